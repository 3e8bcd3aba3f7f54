/*
 * Checks the app's SQLite data layer and its version-upgrade step under Robolectric. One test
 * writes a type, a counter with history and a custom icon through DaoDataAccess, then reopens the
 * session and reads them back. Another builds a schema-version-1 database by hand so that the next
 * open runs the upgrade. The third seeds the stored version code in shared preferences and
 * installs an AppVerTool to see which backup settings it clears. All tests share App.getApp()'s
 * DAO session, and reSetDaoSession is what forces the database file to be opened again.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.galberia.mycounter.dao.App;
import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;
import com.galberia.mycounter.dao.DaoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.albert.publib.AppVerToolBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Database creation and upgrade (MyOpenHelper) and the app upgrade step (AppVerTool). */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void freshStartCreatesTablesAndKeepsData() throws Exception {
        // The launched main activity also serves as the Context for the counter wrapper created
        // below.
        Activity main = StartApp.launch();
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table in the open file; try-with-resources closes the cursor
        // even if a read fails.
        try (Cursor c = App.getApp().getDaoSession().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // containsAll rather than equals, so extra tables such as android_metadata do not fail the
        // test; the list itself is the failure message.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "DAO_COUNTER", "DAO_HISTORY_ENTRY", "DAO_CUSTOM_ICON", "DAO_MY_CONFIG", "DAO_TYPE")));

        // The type is stored first so that the counter can carry its generated id.
        DaoType type = DaoDataAccess.insertDaoType(new DaoType(null, "Work", 1));
        DaoCounterWrapper w = DaoCounterWrapper.createNew(main, type.getId());
        // History is turned on before the insert and the increments, because the check after the
        // reopen expects exactly two entry rows from the two increments.
        w.getCounter().setRememberHistory(true);
        DaoDataAccess.insertDaoCounter(w.getCounter());
        w.doIncrementCount();
        w.doIncrementCount();
        byte[] img = {1, 2, 3, 4};
        // The first custom icon id is expected to be 10000, not 1, as asserted after the reopen.
        int iconId = DaoDataAccess.insertDaoCustomIcon(img).getIconId();
        // The id is read after the insert, once the DAO has filled it in.
        long id = w.getCounter().getId();

        // A new session reads what the old one wrote; the existing file does not run onCreate again.
        App.getApp().reSetDaoSession();
        DaoCounter stored = DaoDataAccess.selectDaoCounter(id);
        // A count of 2 after two increments means the new counter starts at 0 and steps by 1.
        assertEquals(2, stored.getCount());
        assertEquals(type.getId(), stored.getTypeId());
        assertEquals(1, DaoDataAccess.selectDaoCounterByTypeId(type.getId()).size());
        assertEquals(2, DaoDataAccess.selectDaoHistoryEntryCount(id));
        assertEquals(10000, iconId);
        assertArrayEquals(img, DaoDataAccess.selectDaoCustomIcon(iconId).getImg());
        assertEquals("Work", DaoDataAccess.selectDaoType(type.getId()).getName());

        // Deleting the counter also removes its history: the total entry count for all counters,
        // not just this one, drops to 0.
        DaoDataAccess.deleteDaoCounter(stored);
        assertNull(DaoDataAccess.selectDaoCounter(id));
        assertEquals(0, DaoDataAccess.selectDaoHistoryEntryCount());
    }

    @Test
    public void schemaOneDatabaseIsUpgraded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The upgrade is expected to turn the stored red and azure into 2 and 8, and to leave 5 as
        // it is.
        int red = Color.parseColor("#FF0000"), azure = Color.parseColor("#007FFF");
        DataAccess.setSettingCounterDefaultColor(app, Color.parseColor("#F28500"));
        DataAccess.putConfig_ICONS_OTHER_INFO(app, "icons-info");

        // The current session's database is closed before its file is deleted and rebuilt with the
        // old layout, so no open handle keeps the newer schema.
        App.getApp().getDaoSession().getDatabase().close();
        app.deleteDatabase("MyCounter.db");
        // Built with the plain SQLiteDatabase API, so no open helper runs onCreate and only the
        // two original tables exist.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("MyCounter.db"), null);
        old.execSQL("CREATE TABLE DAO_COUNTER (_id INTEGER PRIMARY KEY, NAME TEXT,"
                + " INIT_COUNT INTEGER NOT NULL, COUNT INTEGER NOT NULL, TARGET_COUNT_ENABLED INTEGER NOT NULL,"
                + " TARGET_COUNT INTEGER NOT NULL, INCREMENT_COUNT INTEGER NOT NULL, INIT_TIME INTEGER NOT NULL,"
                + " LAST_CHANGE_COUNT_TIME INTEGER NOT NULL, LAST_EXEC_TO_INIT_COUNT_TIME INTEGER NOT NULL,"
                + " NUMS_OF_EXEC_TO_INIT_COUNT INTEGER NOT NULL, REMEMBER_HISTORY INTEGER NOT NULL,"
                + " COLOR INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE DAO_HISTORY_ENTRY (_id INTEGER PRIMARY KEY, TIME INTEGER NOT NULL,"
                + " COUNT INTEGER NOT NULL, DAO_COUNTER_ID INTEGER NOT NULL)");
        // Three counters with ids 1 to 3, each holding one of these values in the COLOR column.
        int[] colors = {red, azure, 5};
        for (int i = 0; i < colors.length; i++) {
            // The values in order are id, name, init count 0, count 7, goal off, goal 99999,
            // increment 1, init time 1000, last change 2000, reset time 0, reset count 0, history
            // on and color.
            old.execSQL("INSERT INTO DAO_COUNTER VALUES (?, 'Old', 0, 7, 0, 99999, 1, 1000, 2000, 0, 0, 1, ?)",
                    new Object[]{i + 1, colors[i]});
        }
        // One history entry for counter 1 with count 7; the old table has no memo column, so the
        // upgraded memo must read back null.
        old.execSQL("INSERT INTO DAO_HISTORY_ENTRY VALUES (1, 1500000000000, 7, 1)");
        // Version 1 makes the next open run the upgrade path from 1 to the current schema.
        old.setVersion(1);
        old.close();

        // Reopening through the app's session triggers the upgrade on the file just written.
        App.getApp().reSetDaoSession();

        DaoCounter c = DaoDataAccess.selectDaoCounter(1);
        assertEquals(7, c.getCount());
        assertEquals(2, c.getColor());
        assertEquals(8, DaoDataAccess.selectDaoCounter(2).getColor());
        assertEquals(5, DaoDataAccess.selectDaoCounter(3).getColor());
        // Columns added by the upgrade get these values on existing rows: icon and type -1,
        // reminder interval -1, deadline 0, sort 0 and notification off.
        assertEquals(-1, c.getIcon());
        assertEquals(-1L, (long) c.getTypeId());
        assertEquals(-1, c.getReminderIntervalCount());
        assertEquals(0L, c.getDeadline());
        assertEquals(0, c.getCustSort());
        assertFalse(c.getShowNoti());
        // The default-color preference is converted as well, from #F28500 to 3.
        assertEquals(3, DataAccess.getSettingCounterDefaultColor(app));
        // Tool's widest query bounds return the single old entry whatever its time.
        List<DaoHistoryEntry> history = DaoDataAccess.selectDaoHistoryEntry(c, Tool.defaultQueryStartDateMin, Tool.defaultQueryEndTimeMax);
        assertEquals(1, history.size());
        assertNull(history.get(0).getMemo());
        // Later tables exist and the old icon setting moved into DAO_MY_CONFIG.
        assertEquals(0, DaoDataAccess.selectDaoType().size());
        // An insert into the custom-icon table succeeds and starts at 10000, which shows that the
        // upgrade created that table.
        assertEquals(10000, DaoDataAccess.insertDaoCustomIcon(new byte[]{9}).getIconId());
        // The icons info moves out of the preference, which now reads empty, and into the database
        // config.
        assertEquals("icons-info", DataAccess.getDbConfig_ICONS_OTHER_INFO());
        assertEquals("", DataAccess.getConfig_ICONS_OTHER_INFO(app));
        assertEquals("1", DataAccess.getConfig_VERSION_NEWS(app));
        assertEquals(Long.MAX_VALUE, DataAccess.getConfig_ZIP_IMG_SIZE_20200512(app));

        // The upgraded counter can be written again, and the main screen asks for the icon shrink.
        DaoCounterWrapper.createByRefCounter(app, c).doIncrementCount();
        assertEquals(2, DaoDataAccess.selectDaoHistoryEntryCount(1));
        Activity main = StartApp.launch();
        boolean zipStarted = false;
        // Drains every started activity, because the zip-size screen need not be the first one the
        // main screen starts.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            zipStarted |= next.getComponent().getClassName().equals(ActivityZipImgSize.class.getName());
        }
        assertTrue(zipStarted);
    }

    @Test
    public void appUpdateFromOldVersionResetsBackupSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // AppVerTool reads the last seen version from VERSION_CODE in this store and, as checked
        // below, writes 73 back.
        SharedPreferences ver = app.getSharedPreferences("publib_app_ver", Context.MODE_PRIVATE);

        // 49 and older: the backup folder and the pad timer are cleared, the old backup shown.
        ver.edit().putInt("VERSION_CODE", 49).commit();
        setOldBackupSettings(app);
        // Installing a new AppVerTool runs the version check against the stored code.
        AppVerToolBase.setSingleton(new AppVerTool(App.getApp()));
        assertEquals("", DataAccess.getConfig_BACKUP_CHOOSE_DIR(app));
        assertTrue(DataAccess.getConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(app));
        assertEquals(0L, DataAccess.getConfig_USE_TIME_FROM_LAST_PAD(app));
        assertEquals(73, ver.getInt("VERSION_CODE", 0));

        // 50 and newer keep them.
        ver.edit().putInt("VERSION_CODE", 50).commit();
        setOldBackupSettings(app);
        AppVerToolBase.setSingleton(new AppVerTool(App.getApp()));
        assertEquals("/old/dir", DataAccess.getConfig_BACKUP_CHOOSE_DIR(app));
        assertFalse(DataAccess.getConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(app));

        // An update with no stored version counts as version 1.
        ver.edit().remove("VERSION_CODE").commit();
        // Setting lastUpdateTime a minute ahead of now makes this start look like an update rather
        // than a first install.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() + 60_000L;
        AppVerToolBase.setSingleton(new AppVerTool(App.getApp()));
        assertEquals("", DataAccess.getConfig_BACKUP_CHOOSE_DIR(app));
        assertEquals(0L, DataAccess.getConfig_USE_TIME_FROM_LAST_PAD(app));
    }

    /**
     * Sets each value that the upgrade may reset to a non-default, so that a reset is visible.
     */
    private static void setOldBackupSettings(Context app) {
        DataAccess.setConfig_BACKUP_CHOOSE_DIR(app, "/old/dir");
        DataAccess.setConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(app, false);
        DataAccess.setConfig_USE_TIME_FROM_LAST_PAD(app, 1234L);
    }
}
