/*
 * Carries one queued approval request, built once through the twelve-argument constructor and read
 * through getters, with no setters. Beside the values the other queue holder keeps, it adds
 * approvalLevel next to level and names the photo value photoPath. Both JSON values stay as
 * unparsed text for whatever shows the form and the next approvers.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A pending post overtime request in the approver's queue. detailsJson is the request form's JSON
 * text, approversJson the JSON array text of the next level approvers. approvalLevel is the
 * request's level id, level the level after skipped ones. The org structure is accepted but not
 * stored.
 */
public class LeaveObject implements Serializable {
    private String employeeName;
    private String employeeNumber;
    private String detailsJson;
    private int requestId;
    private int reqDetailId;
    /**
     * Kept apart from level, so the two can hold different numbers for the same request; read the
     * one the caller means.
     */
    private int approvalLevel;
    private String approversJson;
    private String photoPath;
    private String date;
    /**
     * Read through getSkipped; like every field here it has no setter.
     */
    private boolean skipped;
    private int level;

    /**
     * orgStructure, the tenth argument, is dropped, with skipped and level after it; requestId,
     * reqDetailId and approvalLevel are adjacent ints, so a swap among them compiles without
     * error.
     */
    public LeaveObject(String employeeName, String employeeNumber, String detailsJson, int requestId, int reqDetailId, int approvalLevel, String approversJson, String photoPath, String date, String orgStructure, boolean skipped, int level) {
        this.employeeName = employeeName;
        this.employeeNumber = employeeNumber;
        this.detailsJson = detailsJson;
        this.requestId = requestId;
        this.reqDetailId = reqDetailId;
        this.approvalLevel = approvalLevel;
        this.approversJson = approversJson;
        this.photoPath = photoPath;
        this.date = date;
        this.skipped = skipped;
        this.level = level;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    /**
     * The employee number shown beside the name.
     */
    public String getId() {
        return employeeNumber;
    }

    public String getDetailsJson() {
        return detailsJson;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getReqDetailId() {
        return reqDetailId;
    }

    public int getApprovalLevel() {
        return approvalLevel;
    }

    public String getApproversJson() {
        return approversJson;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * The requested date as the server sends it.
     */
    public String getDate() {
        return date;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public int getLevel() {
        return level;
    }
}
