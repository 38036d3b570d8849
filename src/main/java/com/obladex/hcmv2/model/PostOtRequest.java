/*
 * Mutable holder for one overtime day, with only the implicit no-argument constructor, so every
 * field starts at Java's default of 0, false or null and is filled one setter at a time from the
 * server's record. Times and rates stay as text and nothing here parses them, compares a requested
 * rate with the base one or keeps the Edited flags in step with the Requested values; callers do
 * that. The selected and Edited flags sit in the same object as the server values, so a screen can
 * mark a row and its changes and hand the same object back.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One day's overtime for a post overtime request, with every field the server sends and gets back.
 * OvertimeRate1..4 are the normal, double, triple and fourth rates as "HH:mm"; the *Requested
 * values are what the employee asks for, and *Edited tells whether the employee changed that rate.
 * Dates are the server's "yyyy-MM-dd'T'HH:mm:ss" text.
 */
public class PostOtRequest implements Serializable {
    /**
     * Starts at 0 like every int here until its setter runs, so an unset id and an id of 0 look
     * the same.
     */
    private int postOverTimeId;
    private int requestId;
    private int employeeCode;
    /**
     * year and month are stored as the setters receive them; nothing here converts between 0-based
     * and 1-based month numbering.
     */
    private int year;
    private int month;
    /**
     * Date text with the year first, so ordering these strings orders the days when all share the
     * server format.
     */
    private String date;
    /**
     * inTime and outTime keep the server's values, and the String-suffixed pair below is set by
     * its own setters; nothing derives one from the other, so each pair is filled separately.
     */
    private String inTime;
    private String outTime;
    private String inTimeString;
    private String outTimeString;
    /**
     * Each rate carries three "HH:mm" texts kept apart: the base value, the requested and the
     * approved; e.g. setting overtimeRate1Requested to "02:30" leaves overtimeRate1 and
     * overtimeRate1Approved as they were.
     */
    private String overtimeRate1;
    private String overtimeRate1Requested;
    private String overtimeRate1Approved;
    private String overtimeRate2;
    private String overtimeRate2Requested;
    private String overtimeRate2Approved;
    private String overtimeRate3;
    private String overtimeRate3Requested;
    private String overtimeRate3Approved;
    private String overtimeRate4;
    private String overtimeRate4Requested;
    private String overtimeRate4Approved;
    /**
     * Rates 5 and 6 repeat the same three-value pattern as rates 1 to 4 but have no Edited flag.
     */
    private String overtimeRate5;
    private String overtimeRate5Requested;
    private String overtimeRate5Approved;
    private String overtimeRate6;
    private String overtimeRate6Requested;
    private String overtimeRate6Approved;
    private String remarks;
    private String requestStatus;
    /**
     * deleted and status are separate booleans, both false until set; status is unrelated to the
     * requestStatus text above.
     */
    private boolean deleted;
    private boolean status;
    /**
     * Audit values come in pairs, an int user code and a date text for creation, update and
     * deletion; unset codes read 0 and unset dates null.
     */
    private int createdBy;
    private String createdDate;
    private int updatedBy;
    private String updatedDate;
    private int deletedBy;
    private String deletedDate;
    /**
     * Plain ints copied from the server; what each number stands for is not defined in this class.
     */
    private int moduleId;
    private int objectId;
    private int dayTypeCode;
    /**
     * outDate is kept apart from date, and the second span (inTime2, outTime2, their text forms
     * and outDate2) has its own out date, so each out time carries its own date.
     */
    private String outDate;
    private String inTime2;
    private String outTime2;
    private String inTime2String;
    private String outTime2String;
    private String outDate2;
    /**
     * Text, not a number, like the rates, so any total is worked out by the caller after parsing.
     */
    private String workHours;
    private String totalOvertime;
    /**
     * present is a flag and late a double, set independently, so nothing stops late from being
     * non-zero when present is false.
     */
    private boolean present;
    private double late;
    private String shiftName;
    private String requestedDates;
    /**
     * lieu and dayOff each pair a flag with a double payment set through a separate setter, so a
     * true flag with a 0.0 payment is possible until both are set.
     */
    private boolean lieu;
    private double lieuPayment;
    private boolean dayOff;
    private double dayOffPayment;
    /**
     * Screen-side choice kept in the same object as the server values; false until
     * setSelected(true) runs.
     */
    private boolean selected;
    /**
     * Edited flags exist for rates 1 to 4 only; setting a Requested value does not set its flag,
     * so callers set both.
     */
    private boolean overtimeRate1Edited;
    private boolean overtimeRate2Edited;
    private boolean overtimeRate3Edited;
    private boolean overtimeRate4Edited;

    /**
     * Accessors follow the field order, a getter and setter per field, each storing or returning
     * the value as is with no validation.
     */
    public int getPostOverTimeId() {
        return postOverTimeId;
    }

    public void setPostOverTimeId(int postOverTimeId) {
        this.postOverTimeId = postOverTimeId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(int employeeCode) {
        this.employeeCode = employeeCode;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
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

    public String getOvertimeRate1() {
        return overtimeRate1;
    }

    /**
     * No format check: any text, including null or an empty string, is stored as is and later
     * returned unchanged.
     */
    public void setOvertimeRate1(String overtimeRate1) {
        this.overtimeRate1 = overtimeRate1;
    }

    public String getOvertimeRate1Requested() {
        return overtimeRate1Requested;
    }

    public void setOvertimeRate1Requested(String overtimeRate1Requested) {
        this.overtimeRate1Requested = overtimeRate1Requested;
    }

    public String getOvertimeRate1Approved() {
        return overtimeRate1Approved;
    }

    public void setOvertimeRate1Approved(String overtimeRate1Approved) {
        this.overtimeRate1Approved = overtimeRate1Approved;
    }

    public String getOvertimeRate2() {
        return overtimeRate2;
    }

    public void setOvertimeRate2(String overtimeRate2) {
        this.overtimeRate2 = overtimeRate2;
    }

    public String getOvertimeRate2Requested() {
        return overtimeRate2Requested;
    }

    public void setOvertimeRate2Requested(String overtimeRate2Requested) {
        this.overtimeRate2Requested = overtimeRate2Requested;
    }

    public String getOvertimeRate2Approved() {
        return overtimeRate2Approved;
    }

    public void setOvertimeRate2Approved(String overtimeRate2Approved) {
        this.overtimeRate2Approved = overtimeRate2Approved;
    }

    public String getOvertimeRate3() {
        return overtimeRate3;
    }

    public void setOvertimeRate3(String overtimeRate3) {
        this.overtimeRate3 = overtimeRate3;
    }

    public String getOvertimeRate3Requested() {
        return overtimeRate3Requested;
    }

    public void setOvertimeRate3Requested(String overtimeRate3Requested) {
        this.overtimeRate3Requested = overtimeRate3Requested;
    }

    public String getOvertimeRate3Approved() {
        return overtimeRate3Approved;
    }

    public void setOvertimeRate3Approved(String overtimeRate3Approved) {
        this.overtimeRate3Approved = overtimeRate3Approved;
    }

    public String getOvertimeRate4() {
        return overtimeRate4;
    }

    public void setOvertimeRate4(String overtimeRate4) {
        this.overtimeRate4 = overtimeRate4;
    }

    public String getOvertimeRate4Requested() {
        return overtimeRate4Requested;
    }

    public void setOvertimeRate4Requested(String overtimeRate4Requested) {
        this.overtimeRate4Requested = overtimeRate4Requested;
    }

    public String getOvertimeRate4Approved() {
        return overtimeRate4Approved;
    }

    public void setOvertimeRate4Approved(String overtimeRate4Approved) {
        this.overtimeRate4Approved = overtimeRate4Approved;
    }

    public String getOvertimeRate5() {
        return overtimeRate5;
    }

    public void setOvertimeRate5(String overtimeRate5) {
        this.overtimeRate5 = overtimeRate5;
    }

    public String getOvertimeRate5Requested() {
        return overtimeRate5Requested;
    }

    public void setOvertimeRate5Requested(String overtimeRate5Requested) {
        this.overtimeRate5Requested = overtimeRate5Requested;
    }

    public String getOvertimeRate5Approved() {
        return overtimeRate5Approved;
    }

    public void setOvertimeRate5Approved(String overtimeRate5Approved) {
        this.overtimeRate5Approved = overtimeRate5Approved;
    }

    public String getOvertimeRate6() {
        return overtimeRate6;
    }

    public void setOvertimeRate6(String overtimeRate6) {
        this.overtimeRate6 = overtimeRate6;
    }

    public String getOvertimeRate6Requested() {
        return overtimeRate6Requested;
    }

    public void setOvertimeRate6Requested(String overtimeRate6Requested) {
        this.overtimeRate6Requested = overtimeRate6Requested;
    }

    public String getOvertimeRate6Approved() {
        return overtimeRate6Approved;
    }

    public void setOvertimeRate6Approved(String overtimeRate6Approved) {
        this.overtimeRate6Approved = overtimeRate6Approved;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns the request status text, not the boolean read through isStatus.
     */
    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The getter for the status boolean, named from the field rather than from any request state.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public int getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(int deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.deletedDate = deletedDate;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getDayTypeCode() {
        return dayTypeCode;
    }

    public void setDayTypeCode(int dayTypeCode) {
        this.dayTypeCode = dayTypeCode;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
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

    public String getOutDate2() {
        return outDate2;
    }

    public void setOutDate2(String outDate2) {
        this.outDate2 = outDate2;
    }

    public String getWorkHours() {
        return workHours;
    }

    public void setWorkHours(String workHours) {
        this.workHours = workHours;
    }

    /**
     * Stores totalOvertime; this class has no getter for it, so the value is only held.
     */
    public void setTotalOvertime(String totalOvertime) {
        this.totalOvertime = totalOvertime;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    /**
     * Returns the double as set, 0.0 when never set.
     */
    public double getLate() {
        return late;
    }

    public void setLate(double late) {
        this.late = late;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    /**
     * Stores requestedDates as given; like totalOvertime it has a setter only.
     */
    public void setRequestedDates(String requestedDates) {
        this.requestedDates = requestedDates;
    }

    public boolean isLieu() {
        return lieu;
    }

    public void setLieu(boolean lieu) {
        this.lieu = lieu;
    }

    public double getLieuPayment() {
        return lieuPayment;
    }

    public void setLieuPayment(double lieuPayment) {
        this.lieuPayment = lieuPayment;
    }

    public boolean isDayOff() {
        return dayOff;
    }

    public void setDayOff(boolean dayOff) {
        this.dayOff = dayOff;
    }

    public double getDayOffPayment() {
        return dayOffPayment;
    }

    /**
     * Holds the amount as given; it does not check that isDayOff is true.
     */
    public void setDayOffPayment(double dayOffPayment) {
        this.dayOffPayment = dayOffPayment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True only after setOvertimeRate1Edited(true); a fresh object reads false for all four Edited
     * flags.
     */
    public boolean isOvertimeRate1Edited() {
        return overtimeRate1Edited;
    }

    public void setOvertimeRate1Edited(boolean overtimeRate1Edited) {
        this.overtimeRate1Edited = overtimeRate1Edited;
    }

    public boolean isOvertimeRate2Edited() {
        return overtimeRate2Edited;
    }

    public void setOvertimeRate2Edited(boolean overtimeRate2Edited) {
        this.overtimeRate2Edited = overtimeRate2Edited;
    }

    public boolean isOvertimeRate3Edited() {
        return overtimeRate3Edited;
    }

    public void setOvertimeRate3Edited(boolean overtimeRate3Edited) {
        this.overtimeRate3Edited = overtimeRate3Edited;
    }

    public boolean isOvertimeRate4Edited() {
        return overtimeRate4Edited;
    }

    /**
     * Last of the Edited setters; like the others it changes only its own flag, leaving
     * overtimeRate4Requested untouched.
     */
    public void setOvertimeRate4Edited(boolean overtimeRate4Edited) {
        this.overtimeRate4Edited = overtimeRate4Edited;
    }
}
