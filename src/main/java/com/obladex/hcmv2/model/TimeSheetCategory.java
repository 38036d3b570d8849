/*
 * Immutable pair of a category id and its display name, set once in the constructor; Serializable
 * so it can be written with Java serialization.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A timesheet work category.
 */
public class TimeSheetCategory implements Serializable {
    private int categoryId;
    private String categoryName;

    public TimeSheetCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
