/*
 * Generated greenDAO entry point that registers the five DAO classes, creates or drops their
 * tables, and opens DaoSession objects over one database. OpenHelper creates all tables when the
 * database is new. DevOpenHelper handles a version change by dropping every table and creating
 * them again. Each session shares the master's database and its per-DAO configs.
 */
package com.galberia.mycounter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 13): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Any change to SCHEMA_VERSION on an existing install goes through onUpgrade, which for
     * DevOpenHelper deletes all stored data.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DaoCounterDao.createTable(db, ifNotExists);
        DaoCustomIconDao.createTable(db, ifNotExists);
        DaoHistoryEntryDao.createTable(db, ifNotExists);
        DaoMyConfigDao.createTable(db, ifNotExists);
        DaoTypeDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DaoCounterDao.dropTable(db, ifExists);
        DaoCustomIconDao.dropTable(db, ifExists);
        DaoHistoryEntryDao.dropTable(db, ifExists);
        DaoMyConfigDao.dropTable(db, ifExists);
        DaoTypeDao.dropTable(db, ifExists);
    }

    /** Opens a session through a {@link DevOpenHelper}, which drops all tables on upgrade. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the database named name, running onCreate or onUpgrade as
        // the stored version requires.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a new database, where every
            // CREATE TABLE is expected to succeed.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop go ahead even when a table does not exist in the older
            // database.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class registered here gets a DaoConfig in daoConfigMap, which every new session
        // uses.
        registerDaoClass(DaoCounterDao.class);
        registerDaoClass(DaoCustomIconDao.class);
        registerDaoClass(DaoHistoryEntryDao.class);
        registerDaoClass(DaoMyConfigDao.class);
        registerDaoClass(DaoTypeDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // In Session scope, loading the same key twice within one session returns the same cached
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to turn off caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
