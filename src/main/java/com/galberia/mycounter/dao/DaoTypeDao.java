/*
 * Maps DaoType entities, each a name plus an integer sort value, to the DAO_TYPE table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema, bindValues fills insert and
 * update statements, and readKey and readEntity rebuild entities from cursor rows. The Properties
 * ordinals 0 to 2 set both the cursor offsets and, plus one, the bind indexes, so schema, bindings
 * and reads must keep the same column order. MyOpenHelper creates this table when upgrading from
 * version 12 or older.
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
 * DAO for table "DAO_TYPE".
*/
public class DaoTypeDao extends AbstractDao<DaoType, Long> {

    public static final String TABLENAME = "DAO_TYPE";

    /**
     * Properties of entity DaoType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id"; the position of each Property here must match the
         * column order in createTable and the reads below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(2, Integer.class, "sort", false, "SORT");
    }


    public DaoTypeDao(DaoConfig config) {
        super(config);
    }
    
    public DaoTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME and SORT are both NOT NULL with no default, so every insert must bind them; unlike
        // DAO_MY_CONFIG there is no UNIQUE column, so two rows may share a name.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"SORT\" INTEGER NOT NULL );"); // 2: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoType entity) {
        // Clearing first stops a reused statement from carrying the previous entity's id into
        // index 1, which must stay NULL for SQLite to assign a rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        // The sort value goes into an INTEGER column through bindLong and comes back through
        // getInt in readEntity.
        stmt.bindLong(3, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoType entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL "_id" yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaoType readEntity(Cursor cursor, int offset) {
        // Reads start at offset, so the entity can be taken from a cursor whose own columns begin
        // later in the row.
        DaoType entity = new DaoType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoType entity, int offset) {
        // Refreshes an already loaded instance in place, so existing references see the row's
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSort(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DaoType entity, long rowId) {
        // Writes the rowid SQLite chose back into the entity, so it can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DaoType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DaoType entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
