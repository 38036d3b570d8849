/*
 * Holds one day's cancel choice. It is built empty and filled through setters, so both halves read
 * false and both ids read 0 until set.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One day of a leave to cancel: whether its first and second halves are chosen, and the leave
 * detail id of each half (-1 when that half is not on leave).
 */
public class CancelLeaveDetail implements Serializable {
    private String leaveDate;
    private boolean firstHalf;
    private boolean secondHalf;
    /**
     * A new instance holds 0, not -1, so whoever builds it must set -1 for a half that is not on
     * leave.
     */
    private int firstHalfId;
    private int secondHalfId;

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public boolean isFirstHalf() {
        return firstHalf;
    }

    /**
     * Choosing a half does not touch its id; nothing here stops a chosen half from having id -1.
     */
    public void setFirstHalf(boolean firstHalf) {
        this.firstHalf = firstHalf;
    }

    public boolean isSecondHalf() {
        return secondHalf;
    }

    public void setSecondHalf(boolean secondHalf) {
        this.secondHalf = secondHalf;
    }

    public int getFirstHalfId() {
        return firstHalfId;
    }

    public void setFirstHalfId(int firstHalfId) {
        this.firstHalfId = firstHalfId;
    }

    public int getSecondHalfId() {
        return secondHalfId;
    }

    public void setSecondHalfId(int secondHalfId) {
        this.secondHalfId = secondHalfId;
    }
}
