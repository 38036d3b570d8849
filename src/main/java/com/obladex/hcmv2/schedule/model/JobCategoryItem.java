/*
 * Mutable bean pairing an int job category code with its display name through plain accessors.
 * Neither value is checked, so a zero code or null name passes through.
 */
package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

/**
 * A job category to filter the staff directory by.
 */
public class JobCategoryItem implements Serializable {
    private int jobCategoryCode;
    private String jobCategoryName;

    public int getJobCategoryCode() {
        return jobCategoryCode;
    }

    public void setJobCategoryCode(int jobCategoryCode) {
        this.jobCategoryCode = jobCategoryCode;
    }

    public String getJobCategoryName() {
        return jobCategoryName;
    }

    public void setJobCategoryName(String jobCategoryName) {
        this.jobCategoryName = jobCategoryName;
    }
}
