/*
 * Describes one leave day in the leave calendar, keeping every value as text except the hourly
 * flag. The fifteen-argument constructor is the only way to fill it and there are no setters, so
 * an entry is fixed once built. fromTime and toTime are the eleventh and twelfth arguments and are
 * dropped, so hours, fromDateTime and toDateTime follow them in the argument list.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One leave day of an employee in the leave calendar. Dates are the server's
 * "yyyy-MM-dd'T'HH:mm:ss" text. The from and to times are accepted but not stored.
 */
public class LeaveEntry implements Serializable {
    private String employeeCode;
    private String name;
    /**
     * Text, not a number, so callers parse it before any arithmetic; "1.5" parses to one and a
     * half days.
     */
    private String days;
    /**
     * With the year first in the server format, comparing two such strings orders the dates, as
     * long as both use that same format.
     */
    private String fromDate;
    private String toDate;
    private String imageId;
    private String leaveTypeCode;
    private String leaveDate;
    private String session;
    /**
     * Stored as given; nothing here ties it to hours or the date-time fields, which may be null
     * whatever this flag says.
     */
    private boolean hourly;
    private String hours;
    private String fromDateTime;
    private String toDateTime;

    /**
     * session is the session of the leave's first day ("fh" for the first half); fromDateTime and
     * toDateTime are the hourly leave's from and to dates.
     */
    public LeaveEntry(String employeeCode, String name, String days, String fromDate, String toDate, String imageId, String leaveTypeCode, String leaveDate, String session, boolean hourly, String fromTime, String toTime, String hours, String fromDateTime, String toDateTime) {
        this.employeeCode = employeeCode;
        this.name = name;
        this.days = days;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.imageId = imageId;
        this.leaveTypeCode = leaveTypeCode;
        this.leaveDate = leaveDate;
        this.session = session;
        this.hourly = hourly;
        this.hours = hours;
        this.fromDateTime = fromDateTime;
        this.toDateTime = toDateTime;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of days as text, e.g. "0.5".
     */
    public String getDays() {
        return days;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    /**
     * The image path, joined into the photo URL.
     */
    public String getImageId() {
        return imageId;
    }

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public String getSession() {
        return session;
    }

    public boolean isHourly() {
        return hourly;
    }

    public String getHours() {
        return hours;
    }

    public String getFromDateTime() {
        return fromDateTime;
    }

    public String getToDateTime() {
        return toDateTime;
    }
}
