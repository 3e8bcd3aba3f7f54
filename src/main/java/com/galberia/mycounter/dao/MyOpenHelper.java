/*
 * Opens the app's greenDAO database and migrates it step by step between schema versions, also
 * rewriting related values kept in app settings through DataAccess. onUpgrade runs every block
 * whose threshold is at or above the old version, in ascending order, so an install at version 1
 * passes through each step up to the TYPE_ID column. onCreate marks a brand new database, and
 * getHasInitDataThenSetTrue reports that mark once so a caller can seed initial data.
 * checkColumnExist lets a step skip an ALTER when the column is already there.
 */
package com.galberia.mycounter.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.galberia.mycounter.DataAccess;

import org.greenrobot.greendao.database.Database;

import tw.com.albert.publib.PubTool;

public class MyOpenHelper extends DaoMaster.OpenHelper {

    Context context;
    /**
     * Stays true unless onCreate ran during this helper's lifetime; a fresh database sets it false
     * until the first read through getHasInitDataThenSetTrue.
     */
    boolean hasInitData=true;

    public MyOpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // These checks are cumulative, not else-if: upgrading from 3 runs the blocks for 3, 4, 6
        // and every later one, and since no block tests 5, an install at version 5 starts at the
        // custom icon table.
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'CURRENT_HISTORY_MEMO' TEXT;");
            db.execSQL("ALTER TABLE DAO_HISTORY_ENTRY ADD COLUMN 'MEMO' TEXT;");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'SHOW_NOTI' INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'ICON' INTEGER DEFAULT -1;");
        }
        if (oldVersion <= 4) {
            // 將顏色所使用的值改成帶 index 的值
            int supREO_COLOR_CUSTOM_WHITE = Color.parseColor("#FFFFFF");
            int supREO_COLOR_CUSTOM_RED = Color.parseColor("#FF0000");
            int supREO_COLOR_CUSTOM_ORANGE = Color.parseColor("#F28500");
            int supREO_COLOR_CUSTOM_DARK_YELLOW = Color.parseColor("#F0F000");
            int supREO_COLOR_CUSTOM_YELLOW = Color.parseColor("#FFFF00");
            int supREO_COLOR_CUSTOM_GREEN = Color.parseColor("#00FF00");
            int supREO_COLOR_CUSTOM_WATER = Color.parseColor("#7FFFD4");
            int supREO_COLOR_CUSTOM_CYAN = Color.parseColor("#00FFFF");
            int supREO_COLOR_CUSTOM_AZURE = Color.parseColor("#007FFF");
            int supREO_COLOR_CUSTOM_VIOLET = Color.parseColor("#EE82EE");
            int supREO_COLOR_CUSTOM_MAGENTA = Color.parseColor("#FFC0CB");
            int supREO_COLOR_CUSTOM_TEA_BROWN = Color.parseColor("#BC8F8F");
            int supREO_COLOR_CUSTOM_GREY = Color.parseColor("#808080");

            // Taking the column name from the DAO keeps these statements in line with the
            // generated schema.
            String colorColName = DaoCounterDao.Properties.Color.columnName;

            // Each statement matches the decimal text of the parsed colour int and replaces it
            // with a small index; parseColor gives these six-digit colours full alpha, so each
            // parsed value is a negative int, no index from 2 to 12 can match a later WHERE, and
            // the order of these statements doesn't change the result.
            db.execSQL("UPDATE DAO_COUNTER SET " +
                    colorColName + " = '8' WHERE " +
                    colorColName + " = '" + supREO_COLOR_CUSTOM_WHITE + "';");

            db.execSQL("UPDATE DAO_COUNTER SET " +
                    colorColName + " = '2' WHERE " +
                    colorColName + " = '" + supREO_COLOR_CUSTOM_RED + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '3' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_ORANGE + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '4' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_DARK_YELLOW + "';");

            // Both yellows map to index 4, and white and azure both map to 8, so the old colour
            // can't be recovered from the new value.
            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '4' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_YELLOW + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '5' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_GREEN + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '6' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_WATER + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '7' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_CYAN + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '8' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_AZURE + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '9' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_VIOLET + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '10' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_MAGENTA + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '11' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_TEA_BROWN + "';");

            db.execSQL("UPDATE DAO_COUNTER SET "+
                    colorColName+" = '12' WHERE "+
                    colorColName+" = '" + supREO_COLOR_CUSTOM_GREY + "';");

            // 轉換完要看一下原先的 default color 設定, 需要轉換成新的值
            if (DataAccess.getSettingCounterDefaultColorExist(context)){
                // The saved default is mapped with the same table as the rows above; a value
                // matching none of the listed colours is left as it was.
                int oldColor = DataAccess.getSettingCounterDefaultColor(context);
                if (oldColor == supREO_COLOR_CUSTOM_WHITE) {
                    DataAccess.setSettingCounterDefaultColor(context, 8);
                } else if (oldColor == supREO_COLOR_CUSTOM_RED) {
                    DataAccess.setSettingCounterDefaultColor(context, 2);
                } else if (oldColor == supREO_COLOR_CUSTOM_ORANGE) {
                    DataAccess.setSettingCounterDefaultColor(context, 3);
                } else if (oldColor == supREO_COLOR_CUSTOM_DARK_YELLOW) {
                    DataAccess.setSettingCounterDefaultColor(context, 4);
                } else if (oldColor == supREO_COLOR_CUSTOM_YELLOW) {
                    DataAccess.setSettingCounterDefaultColor(context, 4);
                } else if (oldColor == supREO_COLOR_CUSTOM_GREEN) {
                    DataAccess.setSettingCounterDefaultColor(context, 5);
                } else if (oldColor == supREO_COLOR_CUSTOM_WATER) {
                    DataAccess.setSettingCounterDefaultColor(context, 6);
                } else if (oldColor == supREO_COLOR_CUSTOM_CYAN) {
                    DataAccess.setSettingCounterDefaultColor(context, 7);
                } else if (oldColor == supREO_COLOR_CUSTOM_AZURE) {
                    DataAccess.setSettingCounterDefaultColor(context, 8);
                } else if (oldColor == supREO_COLOR_CUSTOM_VIOLET) {
                    DataAccess.setSettingCounterDefaultColor(context, 9);
                } else if (oldColor == supREO_COLOR_CUSTOM_MAGENTA) {
                    DataAccess.setSettingCounterDefaultColor(context, 10);
                } else if (oldColor == supREO_COLOR_CUSTOM_TEA_BROWN) {
                    DataAccess.setSettingCounterDefaultColor(context, 11);
                } else if (oldColor == supREO_COLOR_CUSTOM_GREY) {
                    DataAccess.setSettingCounterDefaultColor(context, 12);
                }
            }
        }
        if (oldVersion <= 6) {
            // Passing true makes creation skip an existing table, so this step doesn't fail on a
            // database that already has it.
            DaoCustomIconDao.createTable(db, true);
        }
        if (oldVersion <= 7) {
            // 新增一擋暫存設定資料表 DAO_MY_CONFIG
            DaoMyConfigDao.createTable(db, true);
            // 將原設定值移動到資料表
            try {
                // A failure while copying the setting goes to PubTool.handleException and the
                // remaining steps still run; because KEY is UNIQUE, an existing ICONS_OTHER_INFO
                // row makes the insert throw, and the old setting is then left uncleared since
                // clearing comes after the insert.
                String ICONS_OTHER_INFO = DataAccess.getConfig_ICONS_OTHER_INFO(context);
                // The key and value are bound as parameters rather than joined into the SQL, so
                // quotes or other characters in the stored setting can't change the statement.
                db.execSQL("INSERT INTO " + DaoMyConfigDao.TABLENAME +
                        " (" +
                            DaoMyConfigDao.Properties.Key.columnName + " , " +
                            DaoMyConfigDao.Properties.Value.columnName +
                        ") VALUES(?,?);", new Object[]{"ICONS_OTHER_INFO", ICONS_OTHER_INFO});
                // 清空原設定值
                if (ICONS_OTHER_INFO.length()>0) DataAccess.putConfig_ICONS_OTHER_INFO(context, "");
            } catch (Exception ex) {
                PubTool.handleException(ex);
            }
        }
        if (oldVersion <= 8) {
            // 新增計數器自訂排序欄位
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'CUST_SORT' INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 9) {
            // 重設壓縮圖片大小設定
            DataAccess.setConfig_ZIP_IMG_SIZE_20200512(context, Long.MAX_VALUE);
        }
        if (oldVersion <= 10) {
            // 新增期限欄位
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'DEADLINE' INTEGER DEFAULT 0;");
        }
        if (oldVersion <= 11) {
            // 新增提醒間隔計數欄位
            db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'REMINDER_INTERVAL_COUNT' INTEGER DEFAULT -1;");
        }
        if (oldVersion <= 12) {
            // 新增分類資料表與計數器分類欄位
            DaoTypeDao.createTable(db, true);
            // SQLite's ADD COLUMN has no IF NOT EXISTS form, so the column is looked up first;
            // without the check, a database that already has TYPE_ID would make the ALTER throw.
            if (!checkColumnExist(db, "DAO_COUNTER", "TYPE_ID")) {
                db.execSQL("ALTER TABLE DAO_COUNTER ADD COLUMN 'TYPE_ID' INTEGER DEFAULT -1;");
            }
        }

        // 尚未設定版本通知值時, 依舊版本給予起始值
        if (DataAccess.getConfig_VERSION_NEWS(context).trim().length()==0){
            // Runs after all steps whatever the old version was, but only while the stored value
            // is blank; for example an upgrade from 4 stores "20", from 5 "21", and from 6 or
            // above "72".
            if (oldVersion<=3){
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(1));
            } else if (oldVersion==4){
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(20));
            } else if (oldVersion==5){
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(21));
            } else {
                DataAccess.setConfig_VERSION_NEWS(context, Integer.toString(72));
            }
        }
    }

    @Override
    public void onCreate(Database db) {
        // Android calls onCreate instead of onUpgrade when the database doesn't exist yet, so a
        // new install never passes through the migration steps above.
        super.onCreate(db);
        // 表示目前是第一次 create
        hasInitData=false;
    }
    /**
     * Returns false exactly once after a fresh create and true on every later call, since the flag
     * is set back to true on the way out; it only reflects onCreate if the database was opened
     * before this call.
     */
    public boolean getHasInitDataThenSetTrue(){
        boolean flag=hasInitData;
        hasInitData=true;
        return flag;
    }

    /**
     * LIMIT 0 returns no rows but the cursor still carries the table's column names, so the check
     * reads no data; the finally block closes the cursor even when the query throws, for example
     * on an unknown table.
     */
    private boolean checkColumnExist(Database db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // query no rows, only the column layout
            cursor = db .rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);

            //getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            if( cursor.getColumnIndex(columnName) != -1 ) result = true;
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;

    }
}
