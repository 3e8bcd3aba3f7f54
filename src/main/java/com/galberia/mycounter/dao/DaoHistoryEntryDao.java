/*
 * Generated greenDAO mapping between DaoHistoryEntry objects and the DAO_HISTORY_ENTRY table,
 * keyed by the nullable Long _id. Writes go through bindValues, which fills statement parameters
 * in column order, and reads go through readEntity at a cursor offset; both follow the ordinals
 * declared in Properties. The deep-load methods build a cached SELECT that left-joins each entry
 * to its DAO_COUNTER row. They read the entry columns first and the counter columns after them,
 * then attach the counter to the entry. The DaoSession passed at construction is handed to each
 * attached entity and is used to reach DaoCounterDao.
 */
package com.galberia.mycounter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/** 
 * DAO for table "DAO_HISTORY_ENTRY".
*/
public class DaoHistoryEntryDao extends AbstractDao<DaoHistoryEntry, Long> {

    public static final String TABLENAME = "DAO_HISTORY_ENTRY";

    /**
     * Properties of entity DaoHistoryEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: the bind index is ordinal + 1, and the cursor
         * position is offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, java.util.Date.class, "time", false, "TIME");
        public final static Property Count = new Property(2, int.class, "count", false, "COUNT");
        public final static Property Memo = new Property(3, String.class, "memo", false, "MEMO");
        public final static Property DaoCounterId = new Property(4, long.class, "daoCounterId", false, "DAO_COUNTER_ID");
    }

    /**
     * Text of the deep SELECT, built on first use by getSelectDeep and reused after that.
     */
    private String selectDeep;
    /**
     * Set only by the two-argument constructor; attachEntity and the deep-load methods read it.
     */
    private DaoSession daoSession;


    public DaoHistoryEntryDao(DaoConfig config) {
        super(config);
    }
    
    public DaoHistoryEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME holds the date as epoch milliseconds. DAO_COUNTER_ID is a plain integer with no
        // foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_HISTORY_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"COUNT\" INTEGER NOT NULL ," + // 2: count
                "\"MEMO\" TEXT," + // 3: memo
                "\"DAO_COUNTER_ID\" INTEGER NOT NULL );"); // 4: daoCounterId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_HISTORY_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoHistoryEntry entity) {
        // The statement is reused, so clearing it first matters: an id or memo left unbound below
        // must be NULL, not a value from the previous entity. A null id lets SQLite assign the
        // rowid on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // time must be non-null, and its millisecond value is what gets stored.
        stmt.bindLong(2, entity.getTime().getTime());
        stmt.bindLong(3, entity.getCount());
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(4, memo);
        }
        stmt.bindLong(5, entity.getDaoCounterId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoHistoryEntry entity) {
        // Same binding as the DatabaseStatement overload, for the raw SQLiteStatement path; keep
        // the two overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime().getTime());
        stmt.bindLong(3, entity.getCount());
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(4, memo);
        }
        stmt.bindLong(5, entity.getDaoCounterId());
    }

    @Override
    protected final void attachEntity(DaoHistoryEntry entity) {
        super.attachEntity(entity);
        // Gives each entity the session as it is attached to this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaoHistoryEntry readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, so the same code can read an entry that sits after
        // other columns in a joined row.
        DaoHistoryEntry entity = new DaoHistoryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // time
            cursor.getInt(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memo
            cursor.getLong(offset + 4) // daoCounterId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoHistoryEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setCount(cursor.getInt(offset + 2));
        entity.setMemo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDaoCounterId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DaoHistoryEntry entity, long rowId) {
        // After an insert, the SQLite rowid becomes the entity's id; for an INTEGER PRIMARY KEY
        // column these are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DaoHistoryEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DaoHistoryEntry entity) {
        // Only a non-null id counts as having a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Builds (once) the SELECT that joins each entry with its DaoCounter. */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Entry columns, under alias T, come first and counter columns, under T0, follow;
            // loadCurrentDeep relies on this order. The LEFT JOIN keeps entries whose counter row
            // is gone, with null counter columns. The trailing space lets a WHERE clause be
            // appended directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDaoCounterDao().getAllColumns());
            builder.append(" FROM DAO_HISTORY_ENTRY T");
            builder.append(" LEFT JOIN DAO_COUNTER T0 ON T.\"DAO_COUNTER_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DaoHistoryEntry loadCurrentDeep(Cursor cursor, boolean lock) {
        DaoHistoryEntry entity = loadCurrent(cursor, 0, lock);
        // The counter columns start right after the entry's columns, which here is offset 5.
        int offset = getAllColumns().length;

        DaoCounter daoCounter = loadCurrentOther(daoSession.getDaoCounterDao(), cursor, offset);
        // loadCurrentOther gives null for an unmatched LEFT JOIN, and in that case no counter is
        // set on the entry.
        if (daoCounter != null) {
            entity.setDaoCounter(daoCounter);
        }

        return entity;    
    }

    public DaoHistoryEntry loadDeep(Long key) {
        // Throws unless the table has exactly one primary-key column; a null key returns null
        // without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string to the single ? placeholder built by appendColumnsEqValue
        // above.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // With lock set to true, loadCurrent locks the identity scope around this one entity.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DaoHistoryEntry objects. */
    public List<DaoHistoryEntry> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<DaoHistoryEntry> list = new ArrayList<DaoHistoryEntry>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // so each row below is loaded with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<DaoHistoryEntry> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even if reading throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DaoHistoryEntry> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the join, so it must begin with its own keyword, such
        // as WHERE, and refer to columns through the T and T0 aliases. selectionArg fills its ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
