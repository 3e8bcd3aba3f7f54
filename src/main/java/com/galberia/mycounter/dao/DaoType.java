package com.galberia.mycounter.dao;

/**
 * greenDAO entity for a counter type. A counter with typeId -1 has no type.
 */
public class DaoType {

    private Long id;
    /** Not-null value. */
    private String name;
    /** Not-null value; types are listed by sort, then by id. */
    private Integer sort;

    public DaoType(Long id, String name, Integer sort) {
        this.id = id;
        this.name = name;
        this.sort = sort;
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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
