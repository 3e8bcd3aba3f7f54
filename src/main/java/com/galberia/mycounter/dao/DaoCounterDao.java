/*
 * Maps DaoCounter objects to rows of the DAO_COUNTER table for greenDAO. createTable and dropTable
 * manage the table, bindValues copies an entity's twenty fields into an insert or update
 * statement, and readKey and both readEntity methods turn a cursor row, starting at a given column
 * offset, back into an entity. All of them share one column order, the ordinals 0 to 19 in
 * Properties, so a column must be added or moved in every one of them together. Booleans are
 * stored as 1 or 0 and the three dates as epoch milliseconds. After an insert, the new row id
 * becomes the entity's id.
 */
package com.galberia.mycounter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DAO_COUNTER".
*/
public class DaoCounterDao extends AbstractDao<DaoCounter, Long> {

    /**
     * Table name for greenDAO. createTable and dropTable spell the name out in their SQL instead
     * of reading this constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "DAO_COUNTER";

    /**
     * Properties of entity DaoCounter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The order is the entity constructor's. The columns added by MyOpenHelper.onUpgrade keep
         * the names it uses there, since older databases already hold them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal is the cursor offset that readEntity reads and, plus one, the bind index
         * that bindValues uses. Name is ordinal 1, so it is read at offset + 1 and bound at index
         * 2.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property TypeId = new Property(2, Long.class, "typeId", false, "TYPE_ID");
        public final static Property InitCount = new Property(3, int.class, "initCount", false, "INIT_COUNT");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property TargetCountEnabled = new Property(5, boolean.class, "targetCountEnabled", false, "TARGET_COUNT_ENABLED");
        public final static Property TargetCount = new Property(6, int.class, "targetCount", false, "TARGET_COUNT");
        public final static Property IncrementCount = new Property(7, int.class, "incrementCount", false, "INCREMENT_COUNT");
        public final static Property ReminderIntervalCount = new Property(8, int.class, "reminderIntervalCount", false, "REMINDER_INTERVAL_COUNT");
        /**
         * The three Date properties map to INTEGER columns that hold Date.getTime() values.
         */
        public final static Property InitTime = new Property(9, java.util.Date.class, "initTime", false, "INIT_TIME");
        public final static Property LastChangeCountTime = new Property(10, java.util.Date.class, "lastChangeCountTime", false, "LAST_CHANGE_COUNT_TIME");
        public final static Property LastExecToInitCountTime = new Property(11, java.util.Date.class, "lastExecToInitCountTime", false, "LAST_EXEC_TO_INIT_COUNT_TIME");
        public final static Property NumsOfExecToInitCount = new Property(12, int.class, "numsOfExecToInitCount", false, "NUMS_OF_EXEC_TO_INIT_COUNT");
        public final static Property RememberHistory = new Property(13, boolean.class, "rememberHistory", false, "REMEMBER_HISTORY");
        public final static Property CurrentHistoryMemo = new Property(14, String.class, "currentHistoryMemo", false, "CURRENT_HISTORY_MEMO");
        public final static Property Color = new Property(15, int.class, "color", false, "COLOR");
        public final static Property ShowNoti = new Property(16, boolean.class, "showNoti", false, "SHOW_NOTI");
        public final static Property Icon = new Property(17, int.class, "icon", false, "ICON");
        public final static Property CustSort = new Property(18, int.class, "custSort", false, "CUST_SORT");
        /**
         * Deadline is a plain long, bound and read as is, with no Date conversion.
         */
        public final static Property Deadline = new Property(19, long.class, "deadline", false, "DEADLINE");
    }

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;


    public DaoCounterDao(DaoConfig config) {
        super(config);
    }
    
    public DaoCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the SQL reads CREATE TABLE IF NOT EXISTS, so it can run against a
        // database that already has the table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The times hold epoch milliseconds. Only NAME and CURRENT_HISTORY_MEMO may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_COUNTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 2: typeId
                "\"INIT_COUNT\" INTEGER NOT NULL ," + // 3: initCount
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"TARGET_COUNT_ENABLED\" INTEGER NOT NULL ," + // 5: targetCountEnabled
                "\"TARGET_COUNT\" INTEGER NOT NULL ," + // 6: targetCount
                "\"INCREMENT_COUNT\" INTEGER NOT NULL ," + // 7: incrementCount
                "\"REMINDER_INTERVAL_COUNT\" INTEGER NOT NULL ," + // 8: reminderIntervalCount
                "\"INIT_TIME\" INTEGER NOT NULL ," + // 9: initTime
                "\"LAST_CHANGE_COUNT_TIME\" INTEGER NOT NULL ," + // 10: lastChangeCountTime
                "\"LAST_EXEC_TO_INIT_COUNT_TIME\" INTEGER NOT NULL ," + // 11: lastExecToInitCountTime
                "\"NUMS_OF_EXEC_TO_INIT_COUNT\" INTEGER NOT NULL ," + // 12: numsOfExecToInitCount
                "\"REMEMBER_HISTORY\" INTEGER NOT NULL ," + // 13: rememberHistory
                "\"CURRENT_HISTORY_MEMO\" TEXT," + // 14: currentHistoryMemo
                "\"COLOR\" INTEGER NOT NULL ," + // 15: color
                "\"SHOW_NOTI\" INTEGER NOT NULL ," + // 16: showNoti
                "\"ICON\" INTEGER NOT NULL ," + // 17: icon
                "\"CUST_SORT\" INTEGER NOT NULL ," + // 18: custSort
                "\"DEADLINE\" INTEGER NOT NULL );"); // 19: deadline
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_COUNTER\"";
        db.execSQL(sql);
    }

    /**
     * Parameter indexes are 1-based, one above the property ordinal: count, ordinal 4, is bound at
     * index 5. clearBindings runs first because the statement is reused, and a null field that is
     * skipped would otherwise keep the previous entity's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoCounter entity) {
        // A null id, name or memo is left unbound and so written as NULL; the three times must be set.
        stmt.clearBindings();
 
        // On insert, an unbound id puts NULL into the INTEGER PRIMARY KEY column, so SQLite picks
        // the next row id, which updateKeyAfterInsert then stores back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTypeId());
        stmt.bindLong(4, entity.getInitCount());
        stmt.bindLong(5, entity.getCount());
        // true is written as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(6, entity.getTargetCountEnabled() ? 1L: 0L);
        stmt.bindLong(7, entity.getTargetCount());
        stmt.bindLong(8, entity.getIncrementCount());
        stmt.bindLong(9, entity.getReminderIntervalCount());
        // Dates are written as epoch milliseconds, so new Date(1) is stored as 1.
        stmt.bindLong(10, entity.getInitTime().getTime());
        stmt.bindLong(11, entity.getLastChangeCountTime().getTime());
        stmt.bindLong(12, entity.getLastExecToInitCountTime().getTime());
        stmt.bindLong(13, entity.getNumsOfExecToInitCount());
        stmt.bindLong(14, entity.getRememberHistory() ? 1L: 0L);
 
        String currentHistoryMemo = entity.getCurrentHistoryMemo();
        if (currentHistoryMemo != null) {
            stmt.bindString(15, currentHistoryMemo);
        }
        stmt.bindLong(16, entity.getColor());
        stmt.bindLong(17, entity.getShowNoti() ? 1L: 0L);
        stmt.bindLong(18, entity.getIcon());
        stmt.bindLong(19, entity.getCustSort());
        // The deadline is written as the raw long with no conversion.
        stmt.bindLong(20, entity.getDeadline());
    }

    /**
     * Binds the same values as the DatabaseStatement overload, for the platform SQLiteStatement.
     * Both overloads must stay identical index for index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoCounter entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTypeId());
        stmt.bindLong(4, entity.getInitCount());
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getTargetCountEnabled() ? 1L: 0L);
        stmt.bindLong(7, entity.getTargetCount());
        stmt.bindLong(8, entity.getIncrementCount());
        stmt.bindLong(9, entity.getReminderIntervalCount());
        stmt.bindLong(10, entity.getInitTime().getTime());
        stmt.bindLong(11, entity.getLastChangeCountTime().getTime());
        stmt.bindLong(12, entity.getLastExecToInitCountTime().getTime());
        stmt.bindLong(13, entity.getNumsOfExecToInitCount());
        stmt.bindLong(14, entity.getRememberHistory() ? 1L: 0L);
 
        String currentHistoryMemo = entity.getCurrentHistoryMemo();
        if (currentHistoryMemo != null) {
            stmt.bindString(15, currentHistoryMemo);
        }
        stmt.bindLong(16, entity.getColor());
        stmt.bindLong(17, entity.getShowNoti() ? 1L: 0L);
        stmt.bindLong(18, entity.getIcon());
        stmt.bindLong(19, entity.getCustSort());
        stmt.bindLong(20, entity.getDeadline());
    }

    /**
     * Attaches the entity to its DaoSession so that getType, delete, refresh and update work on it.
     */
    @Override
    protected final void attachEntity(DaoCounter entity) {
        super.attachEntity(entity);
        // Puts this DAO's session on an entity that was loaded or inserted. It is null when the
        // DAO was built without a session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * A NULL read from a row of an older database gives 0, false or the 1970 date, which the app
     * treats as "never"; only the name and memo can come back null.
     */
    @Override
    public DaoCounter readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus the property ordinal, so the argument order here must
        // match both the DaoCounter constructor and the Properties ordinals.
        DaoCounter entity = new DaoCounter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // typeId
            cursor.getInt(offset + 3), // initCount
            cursor.getInt(offset + 4), // count
            cursor.getShort(offset + 5) != 0, // targetCountEnabled
            cursor.getInt(offset + 6), // targetCount
            cursor.getInt(offset + 7), // incrementCount
            cursor.getInt(offset + 8), // reminderIntervalCount
            new java.util.Date(cursor.getLong(offset + 9)), // initTime
            new java.util.Date(cursor.getLong(offset + 10)), // lastChangeCountTime
            new java.util.Date(cursor.getLong(offset + 11)), // lastExecToInitCountTime
            cursor.getInt(offset + 12), // numsOfExecToInitCount
            cursor.getShort(offset + 13) != 0, // rememberHistory
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // currentHistoryMemo
            cursor.getInt(offset + 15), // color
            cursor.getShort(offset + 16) != 0, // showNoti
            cursor.getInt(offset + 17), // icon
            cursor.getInt(offset + 18), // custSort
            cursor.getLong(offset + 19) // deadline
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoCounter entity, int offset) {
        // Overwrites every field of an existing entity from the row, with the same column order as
        // the constructing form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTypeId(cursor.getLong(offset + 2));
        entity.setInitCount(cursor.getInt(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
        entity.setTargetCountEnabled(cursor.getShort(offset + 5) != 0);
        entity.setTargetCount(cursor.getInt(offset + 6));
        entity.setIncrementCount(cursor.getInt(offset + 7));
        entity.setReminderIntervalCount(cursor.getInt(offset + 8));
        entity.setInitTime(new java.util.Date(cursor.getLong(offset + 9)));
        entity.setLastChangeCountTime(new java.util.Date(cursor.getLong(offset + 10)));
        entity.setLastExecToInitCountTime(new java.util.Date(cursor.getLong(offset + 11)));
        entity.setNumsOfExecToInitCount(cursor.getInt(offset + 12));
        entity.setRememberHistory(cursor.getShort(offset + 13) != 0);
        entity.setCurrentHistoryMemo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setColor(cursor.getInt(offset + 15));
        entity.setShowNoti(cursor.getShort(offset + 16) != 0);
        entity.setIcon(cursor.getInt(offset + 17));
        entity.setCustSort(cursor.getInt(offset + 18));
        entity.setDeadline(cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DaoCounter entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id, and the rowId of
        // the insert is the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DaoCounter entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DaoCounter entity) {
        // True once the id is set, as it is after updateKeyAfterInsert or a read.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
