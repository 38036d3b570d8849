/*
 * Immutable record of one timesheet entry: every kept field is set once by the constructor and
 * only read after. Nothing is checked, so empty or malformed values pass through unchanged.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One timesheet entry. The date is accepted but not stored; the header id is 0 until the day is submitted.
 */
public class TimeSheetItem implements Serializable {
    private int itemId;
    private int headerId;
    private int categoryId;
    private String description;
    /**
     * Held as text, not a number, so callers must split and parse the hours and minutes before
     * adding entries up.
     */
    private String hoursSpent;
    private String status;
    /**
     * Carried beside categoryId so the entry can show its category's name without a lookup.
     */
    private String categoryName;

    public TimeSheetItem(String date, int itemId, int headerId, int categoryId, String description, String hoursSpent, String status, String categoryName) {
        this.itemId = itemId;
        this.headerId = headerId;
        this.categoryId = categoryId;
        this.description = description;
        this.hoursSpent = hoursSpent;
        this.status = status;
        this.categoryName = categoryName;
    }

    public int getItemId() {
        return itemId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The time spent as "hours:minutes".
     */
    public String getHoursSpent() {
        return hoursSpent;
    }

    /**
     * The request status: "P" pending, "R" rejected, otherwise approved.
     */
    public String getStatus() {
        return status;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
