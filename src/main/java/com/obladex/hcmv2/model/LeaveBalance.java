/*
 * Holds one leave type's figures as given to the constructor, read through getters, with no
 * setters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A leave type with its use and allocation. typeCode is the system leave type code (CAS, LIEU,
 * MED, MAT, ANN...), leaveTypeCode the code of the leave type itself.
 */
public class LeaveBalance implements Serializable {
    private String typeCode;
    private String leaveType;
    /**
     * used and total are doubles so half days fit, and no remaining balance is computed here:
     * callers subtract, e.g. total 14 and used 3.5 leave 10.5.
     */
    private double used;
    private double total;
    private String leaveTypeCode;

    /**
     * typeCode comes first and leaveTypeCode last, both strings, so passing them in swapped order
     * compiles without error.
     */
    public LeaveBalance(String typeCode, String leaveType, double used, double total, String leaveTypeCode) {
        this.typeCode = typeCode;
        this.leaveType = leaveType;
        this.used = used;
        this.total = total;
        this.leaveTypeCode = leaveTypeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * The leave type's name.
     */
    public String getLeaveType() {
        return leaveType;
    }

    public double getUsed() {
        return used;
    }

    public double getTotal() {
        return total;
    }

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }
}
