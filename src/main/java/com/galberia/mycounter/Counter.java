/*
 * Serializable holder for one counter's name, start value, current count, optional target, step,
 * start time and history flag. It has plain getters and setters and no validation.
 */
package com.galberia.mycounter;

import java.io.Serializable;
import java.util.Date;

public class Counter implements Serializable {
    /**
     * A fixed serial version keeps serialized objects readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until some caller sets an id.
     */
    private Long id = null;
    private String name = "";
    /**
     * Null from the declaration; the constructor sets it to 0.
     */
    private Integer initCount;
    /**
     * A new counter starts at 0, the same as initCount.
     */
    private Integer count = 0;
    private Boolean targetCountEnabled = false;
    /**
     * The target starts disabled, with a target value of 99999.
     */
    private Integer targetCount = 99999;
    /**
     * Each increment adds 1 unless this is changed.
     */
    private Integer incrementCount = 1;
    /**
     * Holds the time the object was constructed.
     */
    private Date initTime = new Date();
    /**
     * History recording starts off.
     */
    private Boolean rememberHistory = false;


    public Counter(String name) {
        this.name = name;
        this.initCount = 0;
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

    public Integer getInitCount() {
        return initCount;
    }

    public void setInitCount(Integer initCount) {
        this.initCount = initCount;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Boolean getTargetCountEnabled() {
        return targetCountEnabled;
    }

    public void setTargetCountEnabled(Boolean targetCountEnabled) {
        this.targetCountEnabled = targetCountEnabled;
    }

    public Integer getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(Integer targetCount) {
        this.targetCount = targetCount;
    }

    public Integer getIncrementCount() {
        return incrementCount;
    }

    public void setIncrementCount(Integer incrementCount) {
        this.incrementCount = incrementCount;
    }

    public Date getInitTime() {
        return initTime;
    }

    public void setInitTime(Date initTime) {
        this.initTime = initTime;
    }

    public Boolean getRememberHistory() {
        return rememberHistory;
    }

    public void setRememberHistory(Boolean rememberHistory) {
        this.rememberHistory = rememberHistory;
    }
}
