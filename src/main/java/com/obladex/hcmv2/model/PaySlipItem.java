/*
 * Holds one payslip line set once by the constructor and read through getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One payslip line: its name, its amount and the area it belongs to (ERNG, DDCT, EPCT...).
 */
public class PaySlipItem implements Serializable {
    private String title;
    /**
     * A double with no currency attached; type decides which area of the slip the line counts
     * toward.
     */
    private double amount;
    private String type;

    public PaySlipItem(String title, double amount, String type) {
        this.title = title;
        this.amount = amount;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
