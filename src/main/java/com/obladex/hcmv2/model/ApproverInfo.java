/*
 * Carries one pending transfer request to the approver screens, with values fixed at construction.
 * The form details and next approvers stay as raw JSON text for readers to parse.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A pending transfer request in the approver's queue. detailsJson is the request form's JSON text,
 * approversJson the JSON array text of the next level approvers. The org structure is accepted but
 * not stored.
 */
public class ApproverInfo implements Serializable {
    private String employeeName;
    private String employeeNumber;
    /**
     * Stored unparsed; nothing here checks that it is valid JSON, so parse errors surface only
     * where it is read.
     */
    private String detailsJson;
    private int requestId;
    private int reqDetailId;
    private String approversJson;
    private String imageId;
    /**
     * Kept as the server's text; no parsing or formatting happens here.
     */
    private String requestDate;
    /**
     * skipped and level are stored as given, and level is a plain int with no range check.
     */
    private boolean skipped;
    private int level;

    public ApproverInfo(String employeeName, String employeeNumber, String detailsJson, int requestId, int reqDetailId, String approversJson, String imageId, String requestDate, String orgStructure, boolean skipped, int level) {
        this.employeeName = employeeName;
        this.employeeNumber = employeeNumber;
        this.detailsJson = detailsJson;
        this.requestId = requestId;
        this.reqDetailId = reqDetailId;
        this.approversJson = approversJson;
        this.imageId = imageId;
        this.requestDate = requestDate;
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

    public String getApproversJson() {
        return approversJson;
    }

    /**
     * The image path, joined into the photo URL.
     */
    public String getImageId() {
        return imageId;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public int getLevel() {
        return level;
    }
}
