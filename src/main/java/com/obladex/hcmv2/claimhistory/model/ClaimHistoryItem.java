package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

/**
 * Serializable claim row shown by ClaimHistoryAdapter. Its fields are package-visible, so code in
 * this package can bypass the setters.
 */
public class ClaimHistoryItem implements Serializable {

    String itemType;
    String comment;
    String currencySymbol;
    String receiptDate;
    String receiptNo;
    int currencyCode;
    /**
     * A whole number. The adapter shows it as plain text through string concatenation.
     */
    int exchangeRate;
    int reimbursementId;
    int reimbursementOtherId;
    /**
     * An int, while billAmount is a String. The adapter prints both straight after the trimmed
     * currency, so any formatting must already be in the value.
     */
    int amount;
    String billAmount;


    public String getBillAmount() {
        return billAmount;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getItemType() {
        return itemType;
    }

    public String getComment() {
        return comment;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public int getReimbursementId() {
        return reimbursementId;
    }

    public int getReimbursementOtherId() {
        return reimbursementOtherId;
    }

    public int getAmount() {
        return amount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setReimbursementId(int reimbursementId) {
        this.reimbursementId = reimbursementId;
    }

    public void setReimbursementOtherId(int reimbursementOtherId) {
        this.reimbursementOtherId = reimbursementOtherId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
