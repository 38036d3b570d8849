/*
 * A serializable selectable record holding a numeric code, name, note and selection flag, plus
 * reimbursement name, amount type and allocation flag fields. The reimbursement id accessors read
 * and write the same code field, while reimbursementName is a separate field from name.
 */
package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

public class ClaimRecord implements Serializable {

    int code;
    String name,note;
    boolean selected;



    public String getNote() {
        return note;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
     * The names ReimbursementRequestSummaryActivity uses. The reimbursement id is the code, which
     * ReimbursementRequestActivity sends as ReimbursementId.
     */

    public int getReimbursementId() {
        // Returns code, so setCode and setReimbursementId overwrite each other.
        return code;
    }

    public void setReimbursementId(int reimbursementId) {
        this.code = reimbursementId;
    }

    String reimbursementName, amountType;
    boolean allocationEnable;

    /**
     * A separate field from name; setting one does not change the other.
     */
    public String getReimbursementName() {
        return reimbursementName;
    }

    public void setReimbursementName(String reimbursementName) {
        this.reimbursementName = reimbursementName;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public boolean isAllocationEnable() {
        return allocationEnable;
    }

    public void setAllocationEnable(boolean allocationEnable) {
        this.allocationEnable = allocationEnable;
    }
}
