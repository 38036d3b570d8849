/*
 * A Serializable goal entry with a label, code, detail text, total and position. Its fields are
 * read through plain getters and through aliases that return the same fields, and GoalDetail holds
 * a list of these.
 */
package com.obladex.hcmv2.performance.model;

import java.io.Serializable;

public class RankedItem implements Serializable {
    private int total;
    private String label;
    private String code;
    private String detail;
    private int position;

    public String getLabel() {
        return label;
    }


    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public void update(int position) {
    }


    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns label, the same as getLabel.
     */
    public String getName() {
        return label;
    }

    /**
     * Returns detail, the same as getDetail.
     */
    public String getImageId() {
        return detail;
    }

    /**
     * Returns total, the same as getTotal.
     */
    public int getProgress() {
        return total;
    }

    /**
     * Returns code, the same as getCode.
     */
    public String getComment() {
        return code;
    }

    /**
     * Returns position, the same as getPosition.
     */
    public int getRatingCode() {
        return position;
    }
}
