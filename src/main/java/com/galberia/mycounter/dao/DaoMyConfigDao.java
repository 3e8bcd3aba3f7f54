/*
 * Maps DaoMyConfig entities to the DAO_MY_CONFIG table of key/value text pairs through greenDAO's
 * AbstractDao. AbstractDao calls createTable and dropTable for schema work, bindValues to fill
 * insert and update statements, and readKey and readEntity to turn cursor rows back into entities.
 * The Properties ordinals 0 to 2 fix the column order, and every binding and cursor read below
 * uses that same order, so all three must change together.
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
 * DAO for table "DAO_MY_CONFIG".
*/
public class DaoMyConfigDao extends AbstractDao<DaoMyConfig, Long> {

    public static final String TABLENAME = "DAO_MY_CONFIG";

    /**
     * Properties of entity DaoMyConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key stored as "_id"; each ordinal is both the cursor offset
         * used in readEntity and, plus one, the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }


    public DaoMyConfigDao(DaoConfig config) {
        super(config);
    }
    
    public DaoMyConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is UNIQUE, so inserting a second row with an existing key fails in SQLite instead of
        // adding a duplicate; "_id" as INTEGER PRIMARY KEY is the rowid, so binding NULL there
        // makes SQLite pick a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_MY_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT NOT NULL UNIQUE ," + // 1: key
                "\"VALUE\" TEXT NOT NULL );"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_MY_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoMyConfig entity) {
        // Statements are reused between entities, so clearing first leaves index 1 NULL when the
        // id is absent instead of keeping the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoMyConfig entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so a cursor with other columns
        // ahead of them can still be read; a NULL "_id" gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaoMyConfig readEntity(Cursor cursor, int offset) {
        DaoMyConfig entity = new DaoMyConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoMyConfig entity, int offset) {
        // Fills an existing instance instead of constructing a new one, so references already held
        // to it see the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DaoMyConfig entity, long rowId) {
        // Copies the rowid SQLite assigned on insert back into the entity, so later updates and
        // deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DaoMyConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DaoMyConfig entity) {
        // An entity whose id is still null counts as not yet saved.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
