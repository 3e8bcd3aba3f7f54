package com.galberia.mycounter.dao;

/**
 * greenDAO entity for one stored setting: a unique key and its text value.
 */
public class DaoMyConfig {

    private Long id;
    /** Not-null value. */
    private String key;
    /** Not-null value. */
    private String value;

    public DaoMyConfig(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
