/*
 * Immutable holder for one pending shift change request in the approver's queue, set wholly by the
 * constructor and read through getters. Several getters carry other meanings than their names:
 * getFromDate gives the current shift, getToDate the new shift, getLeaveName the date of the
 * change, and getId the employee number. Nothing is parsed, so all dates and names stay server
 * text.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A pending shift change request in the approver's queue. fromDate and toDate hold the current and
 * the new shift names, leaveName the date of the change. approversJson is the JSON array text of
 * the next level approvers. The third constructor parameter is accepted but not stored.
 */
public class TravelApplication implements Serializable {
    private String employeeName;
    private String employeeNumber;
    private int requestId;
    private int reqDetailId;
    /**
     * Left as unparsed text; a reader must turn it into a JSON array before listing the next
     * approvers, and an empty or malformed string is not caught here.
     */
    private String approversJson;
    private String fromDate;
    private String toDate;
    private String photoPath;
    private String leaveName;
    private boolean skipped;
    /**
     * skipped and level are stored as given, with no range check on level.
     */
    private int level;
    private String date;

    public TravelApplication(String employeeName, String employeeNumber, String unused, int requestId, int reqDetailId, String approversJson, String fromDate, String toDate, String photoPath, String leaveName, boolean skipped, int level, String date) {
        this.employeeName = employeeName;
        this.employeeNumber = employeeNumber;
        this.requestId = requestId;
        this.reqDetailId = reqDetailId;
        this.approversJson = approversJson;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.photoPath = photoPath;
        this.leaveName = leaveName;
        this.skipped = skipped;
        this.level = level;
        this.date = date;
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

    public int getRequestId() {
        return requestId;
    }

    public int getReqDetailId() {
        return reqDetailId;
    }

    public String getApproversJson() {
        return approversJson;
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
    public String getPhotoPath() {
        return photoPath;
    }

    public String getLeaveName() {
        return leaveName;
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
}
