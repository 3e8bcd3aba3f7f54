package com.galberia.mycounter.dao;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * greenDAO entity for one history entry of a counter: when it happened, the count reached and an
 * optional memo. Its counter is a to-one relation through daoCounterId.
 */
public class DaoHistoryEntry {

    private Long id;
    /** Not-null value. */
    private Date time;
    private int count;
    private String memo;
    private long daoCounterId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DaoCounter daoCounter;

    public DaoHistoryEntry(Long id, Date time, int count, String memo, long daoCounterId) {
        this.id = id;
        this.time = time;
        this.count = count;
        this.memo = memo;
        this.daoCounterId = daoCounterId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getDaoCounterId() {
        return daoCounterId;
    }

    public void setDaoCounterId(long daoCounterId) {
        this.daoCounterId = daoCounterId;
    }

    public void setDaoCounter(DaoCounter daoCounter) {
        // daoCounterId is not-null, so the relation cannot be cleared through this setter.
        if (daoCounter == null) {
            throw new DaoException("To-one property 'daoCounterId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.daoCounter = daoCounter;
            daoCounterId = daoCounter.getId();
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
