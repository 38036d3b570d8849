package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

/**
 * Serializable reimbursement record with an id, a name, an amount type and an allocation flag.
 */
public class ClaimRecord implements Serializable {

    int reimbursementId;
    /**
     * Both fields are Strings and can be null until set.
     */
    String reimbursementName,amountType;
    boolean allocationEnable;



    public String getAmountType() {
        return amountType;
    }

    public int getReimbursementId() {
        return reimbursementId;
    }

    public String getReimbursementName() {
        return reimbursementName;
    }

    public boolean isAllocationEnable() {
        return allocationEnable;
    }

    public void setAllocationEnable(boolean allocationEnable) {
        this.allocationEnable = allocationEnable;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public void setReimbursementId(int reimbursementId) {
        this.reimbursementId = reimbursementId;
    }

    public void setReimbursementName(String reimbursementName) {
        this.reimbursementName = reimbursementName;
    }
}
