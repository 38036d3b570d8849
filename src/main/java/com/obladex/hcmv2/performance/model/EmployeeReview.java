/*
 * A plain holder for one employee review: name, department, period, status, reviewer and an
 * integer rating. A second set of getters reads the same fields under other names.
 */
package com.obladex.hcmv2.performance.model;

public class EmployeeReview {
    String employeeName;
    String departmentName;
    String periodName;
    String status;
    String reviewer;
    int rating;

    public String getReviewer() {
        return reviewer;
    }

    public int getRating() {
        return rating;
    }

    public String getStatus() {
        return status;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    /**
     * Returns employeeName, the same as getEmployeeName.
     */
    public String getName() {
        return employeeName;
    }

    /**
     * Returns the status field, the same as getStatus.
     */
    public String getTime() {
        return status;
    }

    /**
     * Returns departmentName, the same String that getDepartmentName gives.
     */
    public String getFeedbackCount() {
        return departmentName;
    }

    /**
     * Returns reviewer, the same as getReviewer.
     */
    public String getFeedback() {
        return reviewer;
    }

    /**
     * Returns periodName, the same as getPeriodName.
     */
    public String getImageId() {
        return periodName;
    }
}
