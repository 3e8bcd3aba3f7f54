/*
 * Robolectric tests that drive the backup, Drive backup, VIP and startup screens through StartApp,
 * then check the stored counters and their notifications. Helpers write and read counters directly
 * through DaoDataAccess, and each click is followed by idle so that dialogs, results and
 * notifications are in place before the checks. Each backup test changes data after a backup,
 * restores, and asserts that the state saved at backup time came back, including which
 * notifications are shown.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.idle;
import static com.galberia.mycounter.StartApp.waitFor;
import static com.galberia.mycounter.StartApp.text;
import static org.robolectric.Shadows.shadowOf;

/** Local-file and Drive backups, auto-backup on leaving, the VIP screen and the network check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupTest {

    /**
     * Idles first, so a dialog posted by the last click is shown before the newest dialog is
     * taken.
     */
    private static AlertDialog latest() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog of the backup screens, which use AppCompat dialogs. */
    private static androidx.appcompat.app.AlertDialog latestCompat() {
        idle();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the menu item on main and returns what StartApp.follow gives back; the tests check
     * that this is the screen the item opens.
     */
    private static Activity open(Activity main, int menuId) throws Exception {
        shadowOf(main).clickMenuItem(menuId);
        return StartApp.follow(main);
    }

    /** A counter stored as ActivityMain stores a new one, with its notification on. */
    private static DaoCounter addCounter(String name, int count) {
        // insertDaoCounter assigns the row id to c, and setCount, count and noti later look the
        // counter up by that id.
        DaoCounter c = DaoCounterWrapper.createNew(RuntimeEnvironment.getApplication(), null).getCounter();
        c.setName(name);
        c.setCount(count);
        c.setShowNoti(true);
        DaoDataAccess.insertDaoCounter(c);
        return c;
    }

    private static void setCount(DaoCounter c, int count) {
        // Loads a fresh copy, so the test's own object is used only for its id; count reads the
        // stored value the same way.
        DaoCounter stored = DaoDataAccess.selectDaoCounter(c.getId());
        stored.setCount(count);
        DaoDataAccess.updateDaoCounter(stored);
    }

    private static int count(DaoCounter c) {
        return DaoDataAccess.selectDaoCounter(c.getId()).getCount();
    }

    /** Adds a counter through the main screen's Add dialog, with its notification on. */
    private static void addOnMain(Activity main, String name) {
        click(main, R.id.activity_main_btn_add);
        AlertDialog d = latest();
        ((TextView) d.findViewById(R.id.dialog_edit_counter_et_name)).setText(name);
        ((CheckBox) d.findViewById(R.id.dialog_edit_counter_cb_noti)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of a counter's notification, or null when none is shown. */
    private static String noti(DaoCounter c) {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the counter id cast to int; the shadow returns null when nothing
        // is posted under that id.
        Notification n = shadowOf(nm).getNotification((int) c.getId().longValue());
        if (n == null) return null;
        // Inflates the custom content view to read its description, which the tests expect in the
        // form "[count] name", such as "[3] Laps".
        return ((TextView) n.contentView.apply(ctx, null).findViewById(R.id.custom_noti_desc)).getText().toString();
    }

    private static DaoCounter stored(String name) {
        // Returns the first stored counter with a matching name, or null if there is none.
        for (DaoCounter c : DaoDataAccess.selectAllDaoCounter()) if (c.getName().equals(name)) return c;
        return null;
    }

    @Test
    public void localBackupRestoresOldCountersAndTheirNotifications() throws Exception {
        DaoCounter laps = addCounter("Laps", 3);
        Activity main = StartApp.launch();
        // Waits until the app has posted the Laps notification with count 3.
        waitFor(() -> "[3] Laps".equals(noti(laps)));
        Activity backup = open(main, R.id.menu_main_backup);
        assertTrue(backup instanceof ActivityBackupMyCounter);
        click(backup, R.id.publib_backup_btn_backup);
        // The saved backup holds Laps at 3 and no Swim.
        waitFor(() -> text(backup, R.id.publib_backup_tv_result).startsWith("Backup saved"));

        click(main, R.id.activity_main_ll_count);                 // Laps is focused: 3 -> 4
        addOnMain(main, "Swim");
        DaoCounter swim = stored("Swim");
        // Both changes are stored and shown in notifications before the restore.
        assertEquals(4, count(laps));
        assertEquals("[4] Laps", noti(laps));
        assertEquals("[0] Swim", noti(swim));

        click(backup, R.id.publib_backup_btn_restore);
        latestCompat().getListView().performItemClick(null, 0, 0);   // the newest backup
        latestCompat().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();                                                     // clears the last result
        waitFor(() -> text(backup, R.id.publib_backup_tv_result).startsWith("Data restored"));
        // The restore brought back the backed-up rows: Laps is 3 again, Swim is gone and its
        // notification was removed.
        assertEquals(3, count(laps));
        assertNull(stored("Swim"));
        assertEquals("[3] Laps", noti(laps));
        assertNull(noti(swim));
    }

    @Test
    public void driveBackupRestoreAndAutoBackupOnLeaving() throws Exception {
        DaoCounter laps = addCounter("Laps", 5);
        Activity main = StartApp.launch();
        main.onBackPressed();                                       // auto-backup off
        idle();
        assertTrue(main.isFinishing());
        // With auto-backup off, leaving the app leaves the auto-backup code empty.
        assertEquals("", DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(main));

        main = StartApp.launch();
        Activity drive = open(main, R.id.menu_main_backup_g);
        assertTrue(drive instanceof ActivityBackupMyCounterG);
        click(drive, R.id.publib_gdrive_sw_auto_backup);
        assertTrue(DataAccess.getConfig_GDRIVE_AUTO_BACKUP(drive));
        click(drive, R.id.publib_gdrive_btn_backup);
        waitFor(() -> text(drive, R.id.publib_gdrive_tv_result).startsWith("Backed up"));
        // A manual Drive backup fills in the code.
        assertFalse(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(drive).isEmpty());

        setCount(laps, 50);
        DaoCounter swim = addCounter("Swim", 1);
        // The restore returns to the backup with count 5 and drops Swim, which was added after
        // that backup.
        restoreFromDrive(drive);
        assertEquals(5, count(laps));
        assertNull(DaoDataAccess.selectDaoCounter(swim.getId()));

        setCount(laps, 77);
        main.onBackPressed();                                       // auto-backup on: backs up, then closes
        waitFor(main::isFinishing);
        // 78 is set after leaving, so a restore that gives 77 shows that leaving uploaded a new
        // backup.
        setCount(laps, 78);
        restoreFromDrive(drive);
        assertEquals(77, count(laps));                              // the Drive holds the state at leaving
    }

    private static void restoreFromDrive(Activity drive) throws Exception {
        click(drive, R.id.publib_gdrive_btn_restore);
        latestCompat().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();                                                     // clears the last result
        waitFor(() -> text(drive, R.id.publib_gdrive_tv_result).startsWith("Restored"));
    }

    @Test
    public void vipScreenShowsDeadlinesAndAPurchaseChangesNone() throws Exception {
        Activity vip = open(StartApp.launch(), R.id.menu_main_vip);
        assertTrue(vip instanceof ActivityVipMyCounter);
        String notActive = vip.getString(R.string.publib_vip_not_active);
        assertEquals(notActive, text(vip, R.id.publib_vip_tv_no_ad_deadline));
        assertEquals(notActive, text(vip, R.id.publib_vip_tv_sf_deadline));
        // Neither purchase completes here: the screen shows the unpaid message and both deadlines
        // stay 0.
        click(vip, R.id.publib_vip_btn_buy_no_ad);
        click(vip, R.id.publib_vip_btn_buy_sf);
        assertEquals(vip.getString(R.string.publib_vip_unpaid), text(vip, R.id.publib_vip_tv_msg));
        assertEquals(0, DataAccess.getNoAdDeadline(vip));
        assertEquals(0, DataAccess.getConfig_SF_DEADLINE(vip));
    }

    @Test
    public void withoutNetworkTheAppClosesUnlessNoAdDeadlineRuns() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, launching main makes it finish at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = StartApp.launch();
        assertTrue(main.isFinishing());

        // A no-ad deadline one hour ahead (60 * 60 * 1000 = 3,600,000 ms) keeps main open without
        // a network, and the VIP screen shows it as active.
        DataAccess.setNoAdDeadline(ctx, System.currentTimeMillis() + 60 * 60 * 1000L);
        main = StartApp.launch();
        assertFalse(main.isFinishing());
        Activity vip = open(main, R.id.menu_main_vip);
        assertFalse(vip.isFinishing());
        assertTrue(text(vip, R.id.publib_vip_tv_no_ad_deadline).startsWith("Active until"));
    }
}
