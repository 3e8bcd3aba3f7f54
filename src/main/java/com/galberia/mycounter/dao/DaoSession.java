/*
 * Builds one DAO per entity table for a single greenDAO session. Each DaoConfig from the shared
 * map is cloned and given an identity scope of the requested type. The clone is then passed to its
 * DAO, and the DAO is registered under its entity class. Because the configs are cloned, each
 * session keeps its own identity cache, and clear() empties only this session's caches.
 */
package com.galberia.mycounter.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoCounterDaoConfig;
    private final DaoConfig daoCustomIconDaoConfig;
    private final DaoConfig daoHistoryEntryDaoConfig;
    private final DaoConfig daoMyConfigDaoConfig;
    private final DaoConfig daoTypeDaoConfig;

    private final DaoCounterDao daoCounterDao;
    private final DaoCustomIconDao daoCustomIconDao;
    private final DaoHistoryEntryDao daoHistoryEntryDao;
    private final DaoMyConfigDao daoMyConfigDao;
    private final DaoTypeDao daoTypeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line from being shared with other
        // sessions built from the same map; if a DAO class is missing from the map, get returns
        // null and clone throws NullPointerException.
        daoCounterDaoConfig = daoConfigMap.get(DaoCounterDao.class).clone();
        daoCounterDaoConfig.initIdentityScope(type);

        daoCustomIconDaoConfig = daoConfigMap.get(DaoCustomIconDao.class).clone();
        daoCustomIconDaoConfig.initIdentityScope(type);

        daoHistoryEntryDaoConfig = daoConfigMap.get(DaoHistoryEntryDao.class).clone();
        daoHistoryEntryDaoConfig.initIdentityScope(type);

        daoMyConfigDaoConfig = daoConfigMap.get(DaoMyConfigDao.class).clone();
        daoMyConfigDaoConfig.initIdentityScope(type);

        daoTypeDaoConfig = daoConfigMap.get(DaoTypeDao.class).clone();
        daoTypeDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO
        // receives its config at construction.
        daoCounterDao = new DaoCounterDao(daoCounterDaoConfig, this);
        daoCustomIconDao = new DaoCustomIconDao(daoCustomIconDaoConfig, this);
        daoHistoryEntryDao = new DaoHistoryEntryDao(daoHistoryEntryDaoConfig, this);
        daoMyConfigDao = new DaoMyConfigDao(daoMyConfigDaoConfig, this);
        daoTypeDao = new DaoTypeDao(daoTypeDaoConfig, this);

        // Registration lets the session's generic entity methods find the right DAO from an
        // entity's class.
        registerDao(DaoCounter.class, daoCounterDao);
        registerDao(DaoCustomIcon.class, daoCustomIconDao);
        registerDao(DaoHistoryEntry.class, daoHistoryEntryDao);
        registerDao(DaoMyConfig.class, daoMyConfigDao);
        registerDao(DaoType.class, daoTypeDao);
    }
    
    public void clear() {
        // Dropping cached entities means the next load reads rows from the database again instead
        // of returning previously loaded instances.
        daoCounterDaoConfig.clearIdentityScope();
        daoCustomIconDaoConfig.clearIdentityScope();
        daoHistoryEntryDaoConfig.clearIdentityScope();
        daoMyConfigDaoConfig.clearIdentityScope();
        daoTypeDaoConfig.clearIdentityScope();
    }

    public DaoCounterDao getDaoCounterDao() {
        return daoCounterDao;
    }

    public DaoCustomIconDao getDaoCustomIconDao() {
        return daoCustomIconDao;
    }

    public DaoHistoryEntryDao getDaoHistoryEntryDao() {
        return daoHistoryEntryDao;
    }

    public DaoMyConfigDao getDaoMyConfigDao() {
        return daoMyConfigDao;
    }

    public DaoTypeDao getDaoTypeDao() {
        return daoTypeDao;
    }

}
