/*
 * Holds one claim line. It is filled through setters after the no-argument constructor, so every
 * field starts at null, zero or false until its setter runs.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One line of a reimbursement claim under approval. selected tells whether the approver approves
 * the line; it is sent back as the line's Approved flag. It travels in an Intent extra list, so it
 * must stay Serializable.
 */
public class ClaimItem implements Serializable {
    /**
     * amount and exchangeRate are ints, so they cannot hold fractional values; billAmount is kept
     * as text beside them.
     */
    private int amount;
    /**
     * Kept as text, so receipt numbers with letters or leading zeros survive.
     */
    private String receiptNumber;
    private int exchangeRate;
    private String currencySymbol;
    private String claimType;
    private String billAmount;
    private int reimbursementOtherId;
    private int reimbursementId;
    private int currencyCode;
    private String comment;
    private String approvalStatus;
    /**
     * Starts false, so a line counts as not approved until setSelected(true) is called.
     */
    private boolean selected;
    private String receiptDate;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    public String getClaimType() {
        return claimType;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setReimbursementOtherId(int reimbursementOtherId) {
        this.reimbursementOtherId = reimbursementOtherId;
    }

    public int getReimbursementOtherId() {
        return reimbursementOtherId;
    }

    public void setReimbursementId(int reimbursementId) {
        this.reimbursementId = reimbursementId;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    /**
     * Called when the approver changes the tick. The value later becomes the line's Approved flag,
     * so the last call before sending wins.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Stored as given, with no date parsing or check here.
     */
    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getReceiptDate() {
        return receiptDate;
    }
}
