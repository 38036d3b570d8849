/*
 * Holds one bank account that the salary goes to. It is filled through setters after the
 * no-argument constructor, so unset fields read null.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A bank the salary is paid into, with the employee's cost center and income tax number (the same
 * on every bank). Passed in a Bundle list, so it must stay Serializable.
 */
public class BankAccountItem implements Serializable {
    private String bankName;
    /**
     * Kept as text, so leading zeros in the account number survive.
     */
    private String accountNumber;
    private String costCenter;
    private String taxNumber;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    /**
     * Reads null until setTaxNumber is called.
     */
    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }
}
