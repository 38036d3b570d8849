/*
 * A Serializable record for one employee's goal review: rank, average and maximum scores, goal
 * count, review year, period and department, approval status, three permission flags and the list
 * of RankedItem goals. The constructor sets each field once and the class has no setters. The
 * second half of the getters reads the same fields under other names, so two getters can return
 * one value.
 */
package com.obladex.hcmv2.performance.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoalDetail implements Serializable {
    private int rank;
    private String employeeName;
    private String employeeCode;
    private double averageScore;
    private double structureMaxScore;
    private boolean active;
    private int totalGoals;
    private String employeeDescription;
    private String structurePosition;
    private String reviewDepartment;
    private int reviewYear;
    private String reviewPeriod;
    private String employeePosition;
    private String approvalStatus;
    private boolean canComplete;
    private boolean showScore;
    private boolean canApprove;
    private ArrayList<RankedItem> items;
    private String goalDescription;

    /**
     * The arguments are positional and many share a type, so swapping two Strings or booleans
     * still compiles but stores values in the wrong fields. Check the assignments below to see
     * which parameter fills which field.
     */
    public GoalDetail(int rank, String name, String code, double averageScore, double maxScore,
                      boolean active,
                      int count, String employeeDesc, String position, String positionDesc,
                      String department, int year, String period, String reviewDesc,
                      String reviewDept, String status, String structureDesc,
                      boolean canComplete, boolean showScore, boolean canApprove, ArrayList<RankedItem> items,
                      String gradeDesc, boolean isEmployeeOrReviewer, boolean forSupervisor) {
        this.rank = rank;
        this.employeeName = name;
        this.employeeCode = code;
        this.averageScore = averageScore;
        this.structureMaxScore = maxScore;
        this.active = active;
        this.totalGoals = count;
        this.employeeDescription = employeeDesc;
        this.structurePosition = positionDesc;
        this.reviewDepartment = department;
        this.reviewYear = year;
        this.reviewPeriod = period;
        this.employeePosition = reviewDept;
        this.approvalStatus = status;
        this.canComplete = canComplete;
        this.showScore = showScore;
        this.canApprove = canApprove;
        // The caller's list is kept by reference, so later changes to it show through getItems and
        // getGoals. It serializes with the object because RankedItem is Serializable.
        this.items = items;
        this.goalDescription = gradeDesc;
    }

    public ArrayList<RankedItem> getItems() {
        return items;
    }

    public double getStructureMaxScore() {
        return structureMaxScore;
    }

    public String getReviewPeriod() {
        return reviewPeriod;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getStructurePosition() {
        return structurePosition;
    }

    public int getRank() {
        return rank;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public double getAverageScore() {
        return averageScore;
    }

    public String getGoalDescription() {
        return goalDescription;
    }

    public String getReviewDepartment() {
        return reviewDepartment;
    }

    public int getReviewYear() {
        return reviewYear;
    }

    public int getTotalGoals() {
        return totalGoals;
    }

    public String getEmployeeDescription() {
        return employeeDescription;
    }

    public String getEmployeePosition() {
        return employeePosition;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public boolean isCanComplete() {
        return canComplete;
    }

    public boolean isCanApprove() {
        return canApprove;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isShowScore() {
        return showScore;
    }

    /**
     * Returns structurePosition, the same as getStructurePosition.
     */
    public String getDepartment() {
        return structurePosition;
    }

    /**
     * Returns reviewDepartment, the same as getReviewDepartment.
     */
    public String getPosition() {
        return reviewDepartment;
    }

    public int getYear() {
        return reviewYear;
    }

    public String getPeriod() {
        return reviewPeriod;
    }

    /**
     * Returns employeePosition, the same as getEmployeePosition.
     */
    public String getComment() {
        return employeePosition;
    }

    public String getStatus() {
        return approvalStatus;
    }

    /**
     * Returns totalGoals, the same as getTotalGoals.
     */
    public int getCount() {
        return totalGoals;
    }

    public String getDescription() {
        return employeeDescription;
    }

    public ArrayList<RankedItem> getGoals() {
        return items;
    }

    /**
     * Returns employeeName, the same as getEmployeeName.
     */
    public String getGoalName() {
        return employeeName;
    }

    /**
     * Returns employeeCode, the same as getEmployeeCode.
     */
    public String getGoalDate() {
        return employeeCode;
    }

    /**
     * Returns averageScore, the same as getAverageScore.
     */
    public double getProgress() {
        return averageScore;
    }

    /**
     * Returns structureMaxScore, the same as getStructureMaxScore.
     */
    public double getAppraisalProgress() {
        return structureMaxScore;
    }

    /**
     * Returns goalDescription, the same as getGoalDescription.
     */
    public String getGoalType() {
        return goalDescription;
    }

    /**
     * Returns canApprove, the same as isCanApprove.
     */
    public boolean isLocked() {
        return canApprove;
    }

    /**
     * Returns active, the same as isActive.
     */
    public boolean isClosed() {
        return active;
    }

    /**
     * Returns showScore, the same as isShowScore.
     */
    public boolean isSubmitted() {
        return showScore;
    }

    /**
     * Returns canComplete, the same as isCanComplete.
     */
    public boolean isSelfEditable() {
        return canComplete;
    }
}
