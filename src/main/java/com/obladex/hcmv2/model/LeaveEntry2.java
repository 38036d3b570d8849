/*
 * Holds one of the employee's own leaves as the server reported it, plus its index in a list and
 * an attachment list that can be swapped later. Every value is fixed by the nineteen-argument
 * constructor except attachments and position, which have setters. getSortKey returns the start
 * date text, so entries are ordered by plain string comparison.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * One of the employee's own leaves, pending ("P") or confirmed ("C"), with its attachments.
 * Dates are the server's "yyyy-MM-dd'T'HH:mm:ss" text. The from and to times are accepted but not
 * stored.
 */
public class LeaveEntry2 implements Serializable {
    private String leaveTypeName;
    private String reason;
    private String fromDate;
    private String toDate;
    private String systemLeaveTypeCode;
    /**
     * A double, so half and one-and-a-half days such as 0.5 and 1.5 are held exactly.
     */
    private double noOfDays;
    private String coveringPerson;
    /**
     * The constructor and setAttachments keep the list reference passed in, not a copy, so later
     * changes through the caller's list show here too.
     */
    private List<Attachment> attachments;
    private String color;
    private String leaveEntryCode;
    /**
     * Status letter as text; compare it with equals, since == on strings compares references.
     */
    private String status;
    /**
     * Has a setter but no getter here; after a list is reordered, setPosition is the way to bring
     * the stored index up to date.
     */
    private int position;
    private String halfDayType;
    private boolean hourly;
    private String hours;
    private String hourlyFromDate;
    private String hourlyToDate;

    /**
     * halfDayType is the session of the leave's first day ("fh" for the first half); position is
     * the entry's index in its list.
     */
    public LeaveEntry2(String leaveTypeName, String reason, String fromDate, String toDate, String systemLeaveTypeCode, double noOfDays, String coveringPerson, List<Attachment> attachments, String color, String leaveEntryCode, String status, int position, String halfDayType, boolean hourly, String fromTime, String toTime, String hours, String hourlyFromDate, String hourlyToDate) {
        // fromTime and toTime, the fifteenth and sixteenth arguments, are dropped; the rest are
        // stored without parsing dates or checking the day count.
        this.leaveTypeName = leaveTypeName;
        this.reason = reason;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.systemLeaveTypeCode = systemLeaveTypeCode;
        this.noOfDays = noOfDays;
        this.coveringPerson = coveringPerson;
        this.attachments = attachments;
        this.color = color;
        this.leaveEntryCode = leaveEntryCode;
        this.status = status;
        this.position = position;
        this.halfDayType = halfDayType;
        this.hourly = hourly;
        this.hours = hours;
        this.hourlyFromDate = hourlyFromDate;
        this.hourlyToDate = hourlyToDate;
    }

    public String getLeaveTypeName() {
        return leaveTypeName;
    }

    /**
     * The leave reason's name; may be the text "null".
     */
    public String getReason() {
        return reason;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getSystemLeaveTypeCode() {
        return systemLeaveTypeCode;
    }

    public double getNoOfDays() {
        return noOfDays;
    }

    /**
     * May be empty or the text "null" when nobody covers.
     */
    public String getCoveringPerson() {
        return coveringPerson;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the whole list reference; passing null makes getAttachments return null.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * The leave type's colour as "#rrggbb".
     */
    public String getColor() {
        return color;
    }

    public String getLeaveEntryCode() {
        return leaveEntryCode;
    }

    public String getStatus() {
        return status;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getHalfDayType() {
        return halfDayType;
    }

    public boolean isHourly() {
        return hourly;
    }

    public String getHours() {
        return hours;
    }

    public String getHourlyFromDate() {
        return hourlyFromDate;
    }

    public String getHourlyToDate() {
        return hourlyToDate;
    }

    /**
     * The key the lists are sorted by: the start date text, which sorts in date order.
     */
    public String getSortKey() {
        // Returns fromDate itself, so a null start date makes any String.compareTo on it throw a
        // NullPointerException.
        return fromDate;
    }
}
