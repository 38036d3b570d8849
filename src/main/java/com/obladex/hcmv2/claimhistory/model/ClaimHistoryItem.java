/*
 * A serializable claim history row read by ClaimHistoryAdapter. It stores everything in one set of
 * fields, and a second group of setters with other names writes into those same fields, so the two
 * naming schemes are aliases, not separate data.
 */
package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

public class ClaimHistoryItem implements Serializable {

    String type;
    String description;
    String currency;
    String date;
    String receiptNum;
    int unitCount;
    int exchangeRate;
    int status;
    int count;
    /**
     * Shown after the currency text with no separator.
     */
    int totalAmount;
    /**
     * Kept as text, unlike totalAmount, and likewise shown straight after the currency text.
     */
    String billAmount;


    public String getBillAmount() {
        return billAmount;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public String getReceiptNum() {
        return receiptNum;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setReceiptNum(String receiptNum) {
        this.receiptNum = receiptNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    /*
     * The names ReimbursementRequestSummaryActivity fills the row with, each writing a field above:
     * the reimbursement id is status, the other-item id count and the currency code unitCount.
     */

    public void setItemType(String itemType) {
        // Overwrites type, so a later setType or setItemType replaces the earlier value.
        this.type = itemType;
    }

    public void setComment(String comment) {
        this.description = comment;
    }

    public void setCurrencySymbol(String currencySymbol) {
        // Writes currency, which the adapter trims and puts in front of both the total and bill
        // amounts.
        this.currency = currencySymbol;
    }

    public void setReceiptDate(String receiptDate) {
        this.date = receiptDate;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNum = receiptNo;
    }

    public void setCurrencyCode(int currencyCode) {
        // Stored in unitCount; getUnitCount returns it.
        this.unitCount = currencyCode;
    }

    public void setReimbursementId(int reimbursementId) {
        // Stored in status, so getStatus returns the reimbursement id after this call.
        this.status = reimbursementId;
    }

    public void setReimbursementOtherId(int reimbursementOtherId) {
        this.count = reimbursementOtherId;
    }

    /**
     * Reads count, so setCount and setReimbursementOtherId overwrite each other.
     */
    public int getReimbursementOtherId() {
        return count;
    }

    public void setAmount(int amount) {
        // Writes totalAmount, returned by getTotalAmount.
        this.totalAmount = amount;
    }
}
