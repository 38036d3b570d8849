/*
 * Carries one cancellable leave as text and flags, all fixed at construction, so the cancel
 * request can send every field back unchanged. Day leaves use the start and end dates with their
 * sessions. Hourly leaves, marked by hourly, also carry from and to times, an hour string and
 * hourly dates. Nothing is parsed here; readers turn the JSON and date text into values
 * themselves.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A leave that can be cancelled, with every field the cancel request sends back. Dates are the
 * server's "yyyy-MM-dd'T'HH:mm:ss" text. It travels in Intent extras, so it must stay Serializable.
 */
public class CancelLeaveItem implements Serializable {
    /**
     * Text rather than a number, so it goes back exactly as it was received.
     */
    private String requestId;
    private String leaveTypeName;
    private String noOfDays;
    private String reason;
    /**
     * Session codes are free text; this class accepts any value without checking it.
     */
    private String startDateSession;
    private String endDateSession;
    private String coveringPersonName;
    private String leaveEntryCode;
    private String status;
    private String leaveTypeColor;
    private String leaveTypeCode;
    private String year;
    private String startDate;
    private String endDate;
    private String reasonLookup;
    /**
     * Readers parse it, not this class, and must check for empty text and the text "null" before
     * they do.
     */
    private String uploadFileList;
    /**
     * A primitive, so it holds some int even when nobody covers; use coveringPersonName to tell
     * that case.
     */
    private int coveringPersonCode;
    /**
     * The label dates are stored separately from startDate and endDate; nothing here derives one
     * from the other.
     */
    private String lblStartDate;
    private String lblEndDate;
    private String leaveSysTypeCode;
    private String leaveReasonCode;
    private boolean hourly;
    private String fromTime;
    private String toTime;
    private String hourString;
    private String hourlyFromDate;
    private String hourlyToDate;
    private boolean isHourlyMidnight;

    /**
     * The constructor takes 28 values, most of them Strings in a fixed order. Arguments of the
     * same type can be swapped without a compile error, so callers must match the order field by
     * field.
     */
    public CancelLeaveItem(String requestId, String leaveTypeName, String noOfDays, String reason, String startDateSession, String endDateSession, String coveringPersonName, String leaveEntryCode, String status, String leaveTypeColor, String leaveTypeCode, String year, String startDate, String endDate, String reasonLookup, String uploadFileList, int coveringPersonCode, String lblStartDate, String lblEndDate, String leaveSysTypeCode, String leaveReasonCode, boolean hourly, String fromTime, String toTime, String hourString, String hourlyFromDate, String hourlyToDate, boolean isHourlyMidnight) {
        this.requestId = requestId;
        this.leaveTypeName = leaveTypeName;
        this.noOfDays = noOfDays;
        this.reason = reason;
        this.startDateSession = startDateSession;
        this.endDateSession = endDateSession;
        this.coveringPersonName = coveringPersonName;
        this.leaveEntryCode = leaveEntryCode;
        this.status = status;
        this.leaveTypeColor = leaveTypeColor;
        this.leaveTypeCode = leaveTypeCode;
        this.year = year;
        this.startDate = startDate;
        this.endDate = endDate;
        this.reasonLookup = reasonLookup;
        this.uploadFileList = uploadFileList;
        this.coveringPersonCode = coveringPersonCode;
        this.lblStartDate = lblStartDate;
        this.lblEndDate = lblEndDate;
        this.leaveSysTypeCode = leaveSysTypeCode;
        this.leaveReasonCode = leaveReasonCode;
        this.hourly = hourly;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.hourString = hourString;
        this.hourlyFromDate = hourlyFromDate;
        this.hourlyToDate = hourlyToDate;
        this.isHourlyMidnight = isHourlyMidnight;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getLeaveTypeName() {
        return leaveTypeName;
    }

    /**
     * The number of days as text, e.g. "1.5".
     */
    public String getNoOfDays() {
        return noOfDays;
    }

    /**
     * The remarks given with the leave; may be the text "null".
     */
    public String getReason() {
        return reason;
    }

    /**
     * The session of the first day, "fh" for the first half.
     */
    public String getStartDateSession() {
        return startDateSession;
    }

    public String getEndDateSession() {
        return endDateSession;
    }

    /**
     * May be the text "null" when nobody covers.
     */
    public String getCoveringPersonName() {
        return coveringPersonName;
    }

    public String getLeaveEntryCode() {
        return leaveEntryCode;
    }

    /**
     * The status the fragment was asked for ("P" pending or "C" confirmed).
     */
    public String getStatus() {
        return status;
    }

    /**
     * The leave type's colour as "#rrggbb".
     */
    public String getLeaveTypeColor() {
        return leaveTypeColor;
    }

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public String getYear() {
        return year;
    }

    /**
     * Server text in yyyy-MM-dd'T'HH:mm:ss form. Format it only for display, or use lblStartDate
     * when a ready label is needed.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * The leave reason's name.
     */
    public String getReasonLookup() {
        return reasonLookup;
    }

    /**
     * The attached documents' JSON text; empty or the text "null" when none.
     */
    public String getUploadFileList() {
        return uploadFileList;
    }

    /**
     * The int code the request sends back; the matching name is in coveringPersonName.
     */
    public int getCoveringPersonCode() {
        return coveringPersonCode;
    }

    /**
     * The start date as display text.
     */
    public String getLblStartDate() {
        return lblStartDate;
    }

    /**
     * The end date as display text.
     */
    public String getLblEndDate() {
        return lblEndDate;
    }

    public String getLeaveSysTypeCode() {
        return leaveSysTypeCode;
    }

    public String getLeaveReasonCode() {
        return leaveReasonCode;
    }

    /**
     * Tells whether the hourly fields apply; nothing here clears them when it is false.
     */
    public boolean isHourly() {
        return hourly;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    /**
     * The hour count as text, kept as the server wrote it.
     */
    public String getHourString() {
        return hourString;
    }

    public String getHourlyFromDate() {
        return hourlyFromDate;
    }

    /**
     * Kept as server text; nothing here checks it against hourlyFromDate.
     */
    public String getHourlyToDate() {
        return hourlyToDate;
    }

    public boolean getIsHourlyMidnight() {
        return isHourlyMidnight;
    }
}
