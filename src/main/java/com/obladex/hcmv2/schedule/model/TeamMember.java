/*
 * Mutable bean of three strings filled through setters. None is checked or derived, so an unset
 * field reads as null. The employee code is kept as text, so codes with leading zeros survive
 * unchanged.
 */
package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

/**
 * A member of the manager's team: employee code, display name and image path.
 */
public class TeamMember implements Serializable {
    private String employeeCode;
    private String displayName;
    private String imagePath;

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
