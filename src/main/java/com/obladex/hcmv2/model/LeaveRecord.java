/*
 * Holds one team member's leave for display, all as text fixed by the constructor and read through
 * getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A team member's leave. The remark and the hourly flag are accepted but not stored.
 */
public class LeaveRecord implements Serializable {
    private String name;
    private String fromDate;
    private String toDate;
    private String days;
    /**
     * Read back through getEmployeeId, not a getter named after the field, so image path lookups
     * use that method.
     */
    private String imagePath;

    /**
     * remark and isHourly are the last two arguments and are dropped, yet callers still pass them
     * to match the signature.
     */
    public LeaveRecord(String name, String fromDate, String toDate, String days, String imagePath, String remark, boolean isHourly) {
        this.name = name;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.days = days;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * The first day of the leave, as the server sends it.
     */
    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    /**
     * The number of days as text, e.g. "1.5".
     */
    public String getDays() {
        return days;
    }

    /**
     * The image path, joined into the photo URL.
     */
    public String getEmployeeId() {
        return imagePath;
    }
}
