/*
 * Plain holder for one of the employee's own requests, filled through its setters and read back
 * through its getters. No field is checked or derived, so values keep whatever form the caller
 * gives them, and an unset id reads as 0.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One of the employee's own requests. moduleId and objectId tell its kind (e.g. 2 and 20 for a
 * leave request); requestForm is the request's JSON text.
 */
public class RequestItem implements Serializable {
    private int moduleId;
    private int objectId;
    private String objectName;
    private String requestedDate;
    /**
     * Kept as raw JSON text; any reader must parse it before use, and nothing here checks that it
     * is valid JSON.
     */
    private String requestForm;
    private String requestStatus;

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

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getRequestForm() {
        return requestForm;
    }

    public void setRequestForm(String requestForm) {
        this.requestForm = requestForm;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }
}
