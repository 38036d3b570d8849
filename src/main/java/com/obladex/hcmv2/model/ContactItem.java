/*
 * Holds one contact list entry whose values are all set by a constructor and only read afterwards,
 * since the class has getters but no setters. Being Serializable, an entry can be written out
 * whole by Java serialization along with its four text fields.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A team member in a contact list. The designation is only given by the five-argument constructor
 * and is null otherwise.
 */
public class ContactItem implements Serializable {
    private int employeeCode;
    private String number;
    private String displayName;
    private String imagePath;
    private String designation;

    public ContactItem(int employeeCode, String number, String displayName, String imagePath) {
        this.employeeCode = employeeCode;
        this.number = number;
        this.displayName = displayName;
        this.imagePath = imagePath;
    }

    public ContactItem(int employeeCode, String number, String displayName, String imagePath, String designation) {
        // Chains to the four-argument constructor so both constructors share one assignment path;
        // designation is assigned only after that call returns.
        this(employeeCode, number, displayName, imagePath);
        this.designation = designation;
    }

    public int getEmployeeCode() {
        return employeeCode;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDesignation() {
        return designation;
    }
}
