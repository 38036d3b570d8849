/*
 * Carries one pending leave cancellation from the server to the approver screens, with every value
 * fixed at construction and read through getters. Day fields and hourly fields sit side by side,
 * and hourBased marks the hourly case. The approver list is kept as JSON text that readers parse.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * A pending leave cancellation in the approver's queue: the leave, the days chosen for
 * cancellation and, for hourly leave, its times. halfDayCount is the number of half days chosen.
 */
public class ApproverItem implements Serializable {
    private String employeeName;
    private String employeeNumber;
    private int requestId;
    private int reqDetailId;
    private String approversJson;
    private String startDate;
    private String endDate;
    private String imagePath;
    private String leaveType;
    private String reason;
    /**
     * The list reference is kept as passed and not copied, so later changes to that list show
     * through getSelectedDays. The list object itself must be serializable, such as an ArrayList,
     * or serializing this item fails.
     */
    private List<CancelLeaveDetail> selectedDays;
    /**
     * Kept separately from selectedDays; nothing here checks that it matches the halves chosen in
     * that list.
     */
    private int halfDayCount;
    private boolean skipped;
    /**
     * Taken as given, with no range check.
     */
    private int level;
    private String date;
    private boolean hourBased;
    private String startTime;
    private String endTime;
    /**
     * Kept as text, so the hour count is shown as the server wrote it.
     */
    private String noOfHours;
    private String hourlyStartDate;
    private String hourlyEndDate;
    private boolean multiDay;

    /**
     * multiDay is the request's IsHourlyMidnight flag: an hourly leave that runs past midnight.
     */
    public ApproverItem(String employeeName, String employeeNumber, int requestId, int reqDetailId, String approversJson, String startDate, String endDate, String imagePath, String leaveType, String reason, List<CancelLeaveDetail> selectedDays, int halfDayCount, boolean skipped, int level, String date, boolean hourBased, String startTime, String endTime, String noOfHours, String hourlyStartDate, String hourlyEndDate, boolean multiDay) {
        this.employeeName = employeeName;
        this.employeeNumber = employeeNumber;
        this.requestId = requestId;
        this.reqDetailId = reqDetailId;
        this.approversJson = approversJson;
        this.startDate = startDate;
        this.endDate = endDate;
        this.imagePath = imagePath;
        this.leaveType = leaveType;
        this.reason = reason;
        this.selectedDays = selectedDays;
        this.halfDayCount = halfDayCount;
        this.skipped = skipped;
        this.level = level;
        this.date = date;
        this.hourBased = hourBased;
        this.startTime = startTime;
        this.endTime = endTime;
        this.noOfHours = noOfHours;
        this.hourlyStartDate = hourlyStartDate;
        this.hourlyEndDate = hourlyEndDate;
        this.multiDay = multiDay;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    /**
     * The employee number shown beside the name.
     */
    public String getCode() {
        return employeeNumber;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getReqDetailId() {
        return reqDetailId;
    }

    public String getApproversJson() {
        return approversJson;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this item.
     */
    public List<CancelLeaveDetail> getSelectedDays() {
        return selectedDays;
    }

    public int getHalfDayCount() {
        return halfDayCount;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The requested date as the server sends it.
     */
    public String getDate() {
        return date;
    }

    public boolean isHourBased() {
        return hourBased;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNoOfHours() {
        return noOfHours;
    }

    public String getHourlyStartDate() {
        return hourlyStartDate;
    }

    /**
     * Kept as server text like the other dates; no parsing, and no check that it follows
     * hourlyStartDate.
     */
    public String getHourlyEndDate() {
        return hourlyEndDate;
    }

    public boolean isMultiDay() {
        return multiDay;
    }
}
