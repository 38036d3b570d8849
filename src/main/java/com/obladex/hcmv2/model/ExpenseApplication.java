/*
 * Carries one queued request for the approver's list; all ten values are set by the constructor
 * and only read afterwards. Both JSON values stay as unparsed text, so whoever shows the form or
 * the next approvers parses them. The photo path, the date and the two numeric ids come back
 * exactly as they were passed in.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A pending time change request in the approver's queue. detailsJson is the request form's JSON
 * text, approversJson the JSON array text of the next level approvers.
 */
public class ExpenseApplication implements Serializable {
    private String name;
    private String employeeNumber;
    private String detailsJson;
    private int requestId;
    private int reqDetailId;
    private String approversJson;
    private String imageId;
    private String date;
    /**
     * No setter exists for this or any other field, so a changed skip state means building a new
     * object.
     */
    private boolean skipped;
    private int level;

    /**
     * Arguments run name, number, details JSON, requestId, reqDetailId, approvers JSON, image
     * path, date, skipped, level; the two ids are adjacent ints, so swapping them compiles without
     * error.
     */
    public ExpenseApplication(String name, String employeeNumber, String detailsJson, int requestId, int reqDetailId, String approversJson, String imageId, String date, boolean skipped, int level) {
        this.name = name;
        this.employeeNumber = employeeNumber;
        this.detailsJson = detailsJson;
        this.requestId = requestId;
        this.reqDetailId = reqDetailId;
        this.approversJson = approversJson;
        this.imageId = imageId;
        this.date = date;
        this.skipped = skipped;
        this.level = level;
    }

    /**
     * The employee's name.
     */
    public String getName() {
        return name;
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
