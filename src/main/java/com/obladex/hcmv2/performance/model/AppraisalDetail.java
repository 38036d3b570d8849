/*
 * A Serializable holder for one appraisal's employee, template, period, counts, comments and
 * review flags. It is filled through setters and read through getters, with no logic of its own.
 */
package com.obladex.hcmv2.performance.model;

import java.io.Serializable;

/**
 * Being Serializable lets it travel in Intent extras or a Bundle. Its serialVersionUID is computed
 * from the class shape, so adding or changing fields makes copies serialized earlier unreadable.
 */
public class AppraisalDetail implements Serializable {
    private String departmentName;
    private String employeeCode;
    private String employeeName;
    private String designation;
    private int sequence;
    private String templateName;
    private int weight;
    private int totalCount;
    private String periodLabel;
    private String comment;
    private boolean submitted;
    private int completedCount;
    private String reviewer;
    private String remarks;
    private boolean approved;

    /**
     * Fields start at Java defaults until the setters run: null strings, 0 for the ints and false
     * for the flags.
     */
    public AppraisalDetail() {
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * The counts are stored as given, and nothing ties completedCount to totalCount.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setPeriodLabel(String periodLabel) {
        this.periodLabel = periodLabel;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public String getComment() {
        return comment;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getWeight() {
        return weight;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getPeriodLabel() {
        return periodLabel;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getReviewer() {
        return reviewer;
    }

    /**
     * approved and submitted are set separately, and setting one does not change the other.
     */
    public boolean isApproved() {
        return approved;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
