/*
 * Mutable bean pairing an int location code with its display name through plain accessors. Neither
 * value is checked, and an unset code reads as 0.
 */
package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

/**
 * A work location to filter the staff directory by.
 */
public class LocationItem implements Serializable {
    private int locationCode;
    private String locationName;

    public int getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(int locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
