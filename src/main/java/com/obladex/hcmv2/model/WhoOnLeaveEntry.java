/*
 * Immutable record set once by the constructor. Of its seven arguments it keeps four, in parameter
 * order: the name, the two dates as unparsed server text, and the image path.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A colleague on leave during a requested leave. The employee code, the number of days and the
 * leave type code are accepted but not stored.
 */
public class WhoOnLeaveEntry implements Serializable {
    private String name;
    /**
     * Both dates stay strings, so no ordering or range check between fromDate and toDate is made.
     */
    private String fromDate;
    private String toDate;
    private String imageId;

    public WhoOnLeaveEntry(String employeeCode, String name, String noOfDays, String fromDate, String toDate, String imageId, String leaveTypeCode) {
        this.name = name;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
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
    public String getImageId() {
        return imageId;
    }
}
