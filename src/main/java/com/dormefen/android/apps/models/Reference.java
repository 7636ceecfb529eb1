/*
 * Read-only holder of one reference item. It has no setters or constructor, so its values come
 * only from deserialisation, and an absent sortOrder stays 0.
 */
package com.dormefen.android.apps.models;

/**
 * One item of a raw rd_*.json reference data file.
 */
public class Reference {

    private String code;
    private String description;
    private int sortOrder;
    private String parentCode;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getParentCode() {
        return parentCode;
    }
}
