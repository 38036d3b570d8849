/*
 * A serializable record with two independent groups of fields: a sequence, label and enabled flag,
 * and a budget period id, display text and default flag. No accessor reads or writes a field from
 * the other group.
 */
package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    int sequence;
    String label;
    boolean enabled;

    public int getSequence() {
        return sequence;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    int budgetPeriodId;
    String displayPeriod;
    /**
     * Read through isDefault and written by setDefault; it does not touch enabled.
     */
    boolean isDefault;

    /**
     * Unrelated to sequence; the two are stored and returned separately.
     */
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
