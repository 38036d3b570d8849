package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * Mutable settings holder with only the implicit no-arg constructor. Until a setter runs, Strings
 * read as null, ints as 0 and booleans as false.
 */
public class SiteSettings implements Serializable {
    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String overtimeRate4Adjusted;
    String overtimeRate2Requested;
    String overtimeRate1Adjusted;
    String overtimeRate3Requested;
    String subtitle;
    String overtimeRate1Requested;
    String overtimeRate2Adjusted;
    String title;
    String header;
    String overtimeRate4Requested;
    public void setHeader(String header) {
        this.header = header;
    }

    public void setOvertimeRate1Adjusted(String overtimeRate1Adjusted) {
        this.overtimeRate1Adjusted = overtimeRate1Adjusted;
    }

    public void setOvertimeRate3Requested(String overtimeRate3Requested) {
        this.overtimeRate3Requested = overtimeRate3Requested;
    }

    public void setOvertimeRate2Requested(String overtimeRate2Requested) {
        this.overtimeRate2Requested = overtimeRate2Requested;
    }

    public void setOvertimeRate4Adjusted(String overtimeRate4Adjusted) {
        this.overtimeRate4Adjusted = overtimeRate4Adjusted;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setOvertimeRate1Requested(String overtimeRate1Requested) {
        this.overtimeRate1Requested = overtimeRate1Requested;
    }

    public void setOvertimeRate2Adjusted(String overtimeRate2Adjusted) {
        this.overtimeRate2Adjusted = overtimeRate2Adjusted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOvertimeRate4Requested(String overtimeRate4Requested) {
        this.overtimeRate4Requested = overtimeRate4Requested;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeader() {
        return header;
    }

    public String getOvertimeRate1Adjusted() {
        return overtimeRate1Adjusted;
    }

    public String getOvertimeRate1Requested() {
        return overtimeRate1Requested;
    }

    public String getOvertimeRate2Adjusted() {
        return overtimeRate2Adjusted;
    }

    public String getOvertimeRate3Requested() {
        return overtimeRate3Requested;
    }

    public String getOvertimeRate4Requested() {
        return overtimeRate4Requested;
    }

    public String getOvertimeRate2Requested() {
        return overtimeRate2Requested;
    }

    public String getOvertimeRate4Adjusted() {
        return overtimeRate4Adjusted;
    }

    /**
     * pageSize and pageIndex start at 0 and are never range-checked. Negative or zero values are
     * stored as given, so paging code must guard its own bounds.
     */
    int pageSize;
    private String remarks;
    int pageIndex;
    boolean checked;
    private String shiftName;

    /**
     * Stored as is, with no check against pageIndex or any limit.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getShiftName() {
        return shiftName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOvertimeRate2(String overtimeRate2) {
    }

    public void setSortOrder(String sortOrder) {

    }

    public void setOvertimeRate2Approved(String overtimeRate2Approved) {
    }

    public void setLimit(int limit) {
    }

    public void setCreatedBy(int createdBy) {
    }

    public void setOvertimeRate3(String overtimeRate3) {
    }

    public void setOvertimeRate3Approved(String overtimeRate3Approved) {
    }

    public void setRetryCount(int retryCount) {
    }

    public void setOvertimeRate4(String overtimeRate4) {
    }

    public void setOvertimeRate4Approved(String overtimeRate4Approved) {
    }

    public void setOffset(int offset) {
    }

    public void setOvertimeRate5(String overtimeRate5) {
    }

    public void setOvertimeRate5Requested(String overtimeRate5Requested) {
    }

    public void setLate(double late) {
    }

    public void setUpdatedBy(int updatedBy) {
    }

    public void setOvertimeRate5Approved(String overtimeRate5Approved) {
    }

    public void setSubheading(String subheading) {
    }

    public void setDeleted(boolean deleted) {
    }

    public void setOvertimeRate6(String overtimeRate6) {
    }

    public void setStatus(boolean status) {
    }

    public void setOvertimeRate6Requested(String overtimeRate6Requested) {
    }

    public void setOvertimeRate6Approved(String overtimeRate6Approved) {
    }

    public void setDeletedBy(int deletedBy) {
    }

    public void setSource(String source) {
    }

    public void setDayTypeCode(int dayTypeCode) {
    }

    public void setCreatedDate(String createdDate) {
    }

    public void setUpdatedDate(String updatedDate) {
    }

    public void setPresent(boolean present) {
    }

    public void setDeletedDate(String deletedDate) {
    }

    public void setOutDate(String outDate) {
    }

    public void setInTime2(String inTime2) {
    }

    public void setOvertimeRate1Changed(boolean overtimeRate1Changed) {
    }

    public void setOvertimeRate2Changed(boolean overtimeRate2Changed) {
    }

    public void setVersion(String version) {
    }

    public void setOutTime2(String outTime2) {
    }

    public void setOvertimeRate3Changed(boolean overtimeRate3Changed) {
    }

    public void setOutDate2(String outDate2) {
    }

    public void setOvertimeRate4Changed(boolean overtimeRate4Changed) {
    }

    public void setWorkHours(String workHours) {
    }

    public void setTotalOvertime(String totalOvertime) {
    }

    /**
     * overtimeRate3Adjusted is declared after its accessors. Field order does not affect behaviour,
     * and the field still defaults to null.
     */
    public void setOvertimeRate3Adjusted(String overtimeRate3Adjusted) {
        this.overtimeRate3Adjusted = overtimeRate3Adjusted;
    }

    public String getOvertimeRate3Adjusted() {
        return overtimeRate3Adjusted;
    }

    String overtimeRate3Adjusted;
}
