/*
 * greenDAO entity for one counter row: plain column fields with accessors, a lazily loaded to-one
 * DaoType reached through typeId, and active-record delete, refresh and update. Those operations
 * and getType need __setDaoSession to have attached a session; a freshly constructed instance has
 * none and throws DaoException. The relation cache pairs the loaded type with the key it was
 * loaded for, so changing typeId is picked up on the next getType call. setType keeps typeId and
 * the cache in step.
 */
package com.galberia.mycounter.dao;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class DaoCounter {

    /**
     * A boxed Long, so it can be null, which the no-argument constructor leaves it as.
     */
    private Long id;
    private String name;
    /**
     * Foreign key that getType loads by; setType overwrites it with the id of the type it is
     * given.
     */
    private Long typeId;
    private int initCount;
    private int count;
    private boolean targetCountEnabled;
    private int targetCount;
    private int incrementCount;
    private int reminderIntervalCount;
    /**
     * The three Date fields are objects and may be null, unlike deadline, which is a primitive
     * long that defaults to 0.
     */
    private Date initTime;
    private Date lastChangeCountTime;
    private Date lastExecToInitCountTime;
    private int numsOfExecToInitCount;
    private boolean rememberHistory;
    private String currentHistoryMemo;
    private int color;
    private boolean showNoti;
    private int icon;
    private int custSort;
    private long deadline;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DaoCounterDao myDao;

    private DaoType type;
    /**
     * The typeId value that type was loaded for; null means nothing has been resolved yet.
     */
    private transient Long type__resolvedKey;

    /**
     * Fills every column field but no session, so the result is detached until __setDaoSession is
     * called.
     */
    public DaoCounter(Long id, String name, Long typeId, int initCount, int count, boolean targetCountEnabled, int targetCount, int incrementCount, int reminderIntervalCount, Date initTime, Date lastChangeCountTime, Date lastExecToInitCountTime, int numsOfExecToInitCount, boolean rememberHistory, String currentHistoryMemo, int color, boolean showNoti, int icon, int custSort, long deadline) {
        this.id = id;
        this.name = name;
        this.typeId = typeId;
        this.initCount = initCount;
        this.count = count;
        this.targetCountEnabled = targetCountEnabled;
        this.targetCount = targetCount;
        this.incrementCount = incrementCount;
        this.reminderIntervalCount = reminderIntervalCount;
        this.initTime = initTime;
        this.lastChangeCountTime = lastChangeCountTime;
        this.lastExecToInitCountTime = lastExecToInitCountTime;
        this.numsOfExecToInitCount = numsOfExecToInitCount;
        this.rememberHistory = rememberHistory;
        this.currentHistoryMemo = currentHistoryMemo;
        this.color = color;
        this.showNoti = showNoti;
        this.icon = icon;
        this.custSort = custSort;
        this.deadline = deadline;
    }

    /**
     * Leaves id, name, typeId and the Date fields null, ints 0 and booleans false.
     */
    public DaoCounter() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTypeId() {
        return typeId;
    }

    /**
     * Leaves the cached type alone; the next getType sees the key mismatch and reloads it.
     */
    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public int getInitCount() {
        return initCount;
    }

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getTargetCountEnabled() {
        return targetCountEnabled;
    }

    public void setTargetCountEnabled(boolean targetCountEnabled) {
        this.targetCountEnabled = targetCountEnabled;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public int getIncrementCount() {
        return incrementCount;
    }

    public void setIncrementCount(int incrementCount) {
        this.incrementCount = incrementCount;
    }

    public int getReminderIntervalCount() {
        return reminderIntervalCount;
    }

    public void setReminderIntervalCount(int reminderIntervalCount) {
        this.reminderIntervalCount = reminderIntervalCount;
    }

    public Date getInitTime() {
        return initTime;
    }

    public void setInitTime(Date initTime) {
        this.initTime = initTime;
    }

    public Date getLastChangeCountTime() {
        return lastChangeCountTime;
    }

    public void setLastChangeCountTime(Date lastChangeCountTime) {
        this.lastChangeCountTime = lastChangeCountTime;
    }

    public Date getLastExecToInitCountTime() {
        return lastExecToInitCountTime;
    }

    public void setLastExecToInitCountTime(Date lastExecToInitCountTime) {
        this.lastExecToInitCountTime = lastExecToInitCountTime;
    }

    public int getNumsOfExecToInitCount() {
        return numsOfExecToInitCount;
    }

    public void setNumsOfExecToInitCount(int numsOfExecToInitCount) {
        this.numsOfExecToInitCount = numsOfExecToInitCount;
    }

    public boolean getRememberHistory() {
        return rememberHistory;
    }

    public void setRememberHistory(boolean rememberHistory) {
        this.rememberHistory = rememberHistory;
    }

    public String getCurrentHistoryMemo() {
        return currentHistoryMemo;
    }

    public void setCurrentHistoryMemo(String currentHistoryMemo) {
        this.currentHistoryMemo = currentHistoryMemo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean getShowNoti() {
        return showNoti;
    }

    public void setShowNoti(boolean showNoti) {
        this.showNoti = showNoti;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCustSort() {
        return custSort;
    }

    public void setCustSort(int custSort) {
        this.custSort = custSort;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    /** To-one relationship, resolved on first access. */
    public DaoType getType() {
        // Reads typeId once so the comparison, the load and the stored key all use the same value.
        Long __key = this.typeId;
        // Reloads when nothing is cached or typeId changed, e.g. cached for 5 with typeId now 7
        // loads 7. If typeId is null, the stored key stays null, so every call loads again.
        if (type__resolvedKey == null || !type__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DaoTypeDao targetDao = daoSession.getDaoTypeDao();
            // The load runs outside the lock; only the paired write of type and its key is
            // synchronized, so concurrent callers may load twice but never leave a mismatched
            // pair.
            DaoType typeNew = targetDao.load(__key);
            synchronized (this) {
                type = typeNew;
            	type__resolvedKey = __key;
            }
        }
        return type;
    }

    public void setType(DaoType type) {
        if (type == null) {
            // Rejected because typeId is read from the given object's id.
            throw new DaoException("To-one property 'typeId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.type = type;
            // Copies the id of the given type, so a type whose id is still null leaves typeId null
            // too.
            typeId = type.getId();
            type__resolvedKey = typeId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // A detached entity cannot be deleted; the check throws before anything is sent to the
        // DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        // Refresh reloads this instance's fields through the attached DAO, so it needs the same
        // attachment.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        // Update writes the current field values through the attached DAO and is likewise refused
        // when detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, while daoSession is also cleared,
        // so getType then throws whenever a reload is needed.
        myDao = daoSession != null ? daoSession.getDaoCounterDao() : null;
    }

}
