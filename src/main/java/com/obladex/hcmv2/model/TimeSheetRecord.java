/*
 * Holds one attendance day as display strings, raw server times and flags. The constructor sets
 * every kept field once. The setters then let callers replace the date and each in or out time,
 * display text and raw value separately, so keeping the two forms in step is the caller's job. No
 * time is parsed or checked here, and indicatorCount is a plain int with no bounds.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One day of the employee's attendance. Times come twice: as display text (the *String fields) and
 * as the server's date-time value, where "1901-01-01T00:00:00" means none. The work hours, the day
 * type code, name and description are accepted but not stored. It travels in an Intent extra, so it
 * must stay Serializable.
 */
public class TimeSheetRecord implements Serializable {
    private String date;
    private String inTimeString;
    private String outTimeString;
    private String inTime2String;
    private String outTime2String;
    /**
     * Kept as unparsed text, so the none marker "1901-01-01T00:00:00" is just another string here;
     * telling it from a real time is left to the reader.
     */
    private String inTime;
    private String outTime;
    /**
     * Second in and out pair of the day, held the same two ways as the first and open to the same
     * none marker.
     */
    private String inTime2;
    private String outTime2;
    private String remarks;
    private String shift;
    /**
     * Taken as given; as getColor notes it may be empty, so anything parsing it as a colour has to
     * handle that case.
     */
    private String color;
    private int indicatorCount;
    /**
     * marked and markCleared are independent: nothing keeps them consistent, so a day can have
     * both, either or neither set.
     */
    private boolean marked;
    private boolean markCleared;

    /**
     * color is the day type's colour; indicatorCount is the day's late count; marked is the
     * Expected flag and markCleared the Present flag.
     */
    public TimeSheetRecord(String date, String inTimeString, String outTimeString, String inTime2String, String outTime2String, String inTime, String outTime, String inTime2, String outTime2, String remarks, String workHours, String shift, String dayTypeCode, String dayTypeName, String dayTypeDescription, String color, int indicatorCount, boolean marked, boolean markCleared) {
        this.date = date;
        this.inTimeString = inTimeString;
        this.outTimeString = outTimeString;
        this.inTime2String = inTime2String;
        this.outTime2String = outTime2String;
        this.inTime = inTime;
        this.outTime = outTime;
        this.inTime2 = inTime2;
        this.outTime2 = outTime2;
        this.remarks = remarks;
        this.shift = shift;
        this.color = color;
        this.indicatorCount = indicatorCount;
        this.marked = marked;
        this.markCleared = markCleared;
    }

    public String getDate() {
        return date;
    }

    /**
     * Replacing the date leaves every time field untouched, so the times still belong to the day
     * first given.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getInTimeString() {
        return inTimeString;
    }

    public void setInTimeString(String inTimeString) {
        this.inTimeString = inTimeString;
    }

    public String getOutTimeString() {
        return outTimeString;
    }

    public void setOutTimeString(String outTimeString) {
        this.outTimeString = outTimeString;
    }

    public String getInTime2String() {
        return inTime2String;
    }

    public void setInTime2String(String inTime2String) {
        this.inTime2String = inTime2String;
    }

    public String getOutTime2String() {
        return outTime2String;
    }

    public void setOutTime2String(String outTime2String) {
        this.outTime2String = outTime2String;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getInTime2() {
        return inTime2;
    }

    public void setInTime2(String inTime2) {
        this.inTime2 = inTime2;
    }

    public String getOutTime2() {
        return outTime2;
    }

    public void setOutTime2(String outTime2) {
        this.outTime2 = outTime2;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * The shift's name.
     */
    public String getShift() {
        return shift;
    }

    /**
     * The day type's colour as "#rrggbb"; may be empty.
     */
    public String getColor() {
        return color;
    }

    public int getIndicatorCount() {
        return indicatorCount;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isMarkCleared() {
        return markCleared;
    }
}
