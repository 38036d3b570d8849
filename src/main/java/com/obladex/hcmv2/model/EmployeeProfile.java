/*
 * Holds one employee's profile as text set once by the constructor and read through getters; with
 * no setters, a changed profile means building a new object. The constructor takes thirteen
 * arguments but keeps ten, so their order matters: department is fourth, and personalTpNumber and
 * residentialTpNumber sit ninth and tenth, between personalMobileNumber and orgStructures.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A staff member's profile. The department, the personal and residential phone numbers are
 * accepted but not stored. orgStructures is the JSON array text of the org levels, or null.
 */
public class EmployeeProfile implements Serializable {
    private String displayName;
    private String designation;
    private String employeeNumber;
    private String imagePath;
    private String officeEmail;
    private String officeMobileNumber;
    private String personalMobileNumber;
    /**
     * Kept as raw text, so a reader parses it as a JSON array itself and checks for null before
     * doing so.
     */
    private String orgStructures;
    private String reportingPersonName;
    private String skypeId;

    /**
     * Every kept argument is stored as given, with no null check, trimming or parsing, so any
     * getter may return null or empty text.
     */
    public EmployeeProfile(String displayName, String designation, String employeeNumber, String department, String imagePath, String officeEmail, String officeMobileNumber, String personalMobileNumber, String personalTpNumber, String residentialTpNumber, String orgStructures, String reportingPersonName, String skypeId) {
        this.displayName = displayName;
        this.designation = designation;
        this.employeeNumber = employeeNumber;
        this.imagePath = imagePath;
        this.officeEmail = officeEmail;
        this.officeMobileNumber = officeMobileNumber;
        this.personalMobileNumber = personalMobileNumber;
        this.orgStructures = orgStructures;
        this.reportingPersonName = reportingPersonName;
        this.skypeId = skypeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getOfficeEmail() {
        return officeEmail;
    }

    public String getOfficeMobileNumber() {
        return officeMobileNumber;
    }

    public String getPersonalMobileNumber() {
        return personalMobileNumber;
    }

    public String getOrgStructures() {
        return orgStructures;
    }

    public String getReportingPersonName() {
        return reportingPersonName;
    }

    public String getSkypeId() {
        return skypeId;
    }
}
