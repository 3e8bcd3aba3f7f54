/*
 * Maps DaoCustomIcon objects to the three-column DAO_CUSTOM_ICON table for greenDAO, in the same
 * way as the counter DAO. bindValues writes the id, icon id and image bytes by 1-based index, and
 * readKey and readEntity read them back from a cursor at a column offset. The image is a nullable
 * BLOB: a null array is left unbound and comes back as null.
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
 * DAO for table "DAO_CUSTOM_ICON".
*/
public class DaoCustomIconDao extends AbstractDao<DaoCustomIcon, Long> {

    /**
     * MyOpenHelper.onUpgrade creates this table with ifNotExists set to true when leaving schema 6
     * or older.
     */
    public static final String TABLENAME = "DAO_CUSTOM_ICON";

    /**
     * Properties of entity DaoCustomIcon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets that readEntity reads; each plus one is the bind
         * index that bindValues uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IconId = new Property(1, int.class, "iconId", false, "ICON_ID");
        public final static Property Img = new Property(2, byte[].class, "img", false, "IMG");
    }


    public DaoCustomIconDao(DaoConfig config) {
        super(config);
    }
    
    public DaoCustomIconDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class, since this DAO keeps no session field and the
        // entity has no session to attach.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call be repeated on a database that already holds the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IMG holds the compressed image bytes.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_CUSTOM_ICON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON_ID\" INTEGER NOT NULL ," + // 1: iconId
                "\"IMG\" BLOB);"); // 2: img
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_CUSTOM_ICON\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings runs first so that a null img, left unbound, is written as NULL instead of the
     * previous icon's bytes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoCustomIcon entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // iconId is a NOT NULL column and is always bound, as a long.
        stmt.bindLong(2, entity.getIconId());
 
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform statement type. Keep both overloads
     * in the same index order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoCustomIcon entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIconId());
 
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaoCustomIcon readEntity(Cursor cursor, int offset) {
        // A NULL IMG column gives a null array, not an empty one.
        DaoCustomIcon entity = new DaoCustomIcon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // iconId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // img
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoCustomIcon entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIconId(cursor.getInt(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DaoCustomIcon entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the rowId of the insert is the key and becomes the
        // entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DaoCustomIcon entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DaoCustomIcon entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
