package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

/**
 * Serializable holder for a budget period id, its display text and a default flag. Same-package
 * code can set the fields directly.
 */
public class RecordInfo implements Serializable {
    int budgetPeriodId;
    String displayPeriod;
    boolean isDefault;

    public int getBudgetPeriodId() {
        return budgetPeriodId;
    }

    public String getDisplayPeriod() {
        return displayPeriod;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setBudgetPeriodId(int budgetPeriodId) {
        this.budgetPeriodId = budgetPeriodId;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDisplayPeriod(String displayPeriod) {
        this.displayPeriod = displayPeriod;
    }
}
