/*
 * Unlike the other models here it has no constructor of its own, so it starts at 0, 0 and null and
 * is filled through setters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A kind of request (object) with how many requests of that kind the employee has.
 */
public class ObjectSummary implements Serializable {
    private int objectId;
    /**
     * Set through setRequestCount; this class offers no getter for it.
     */
    private int requestCount;
    private String objectName;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
