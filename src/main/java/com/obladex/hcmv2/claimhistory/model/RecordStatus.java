package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

/**
 * Serializable holder for a currency code, its symbol and a default flag, all package-visible.
 */
public class RecordStatus implements Serializable {
    int currencyCode;
    String currencySymbol;
    boolean defaultCurrency;


    public int getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public boolean isDefaultCurrency() {
        return defaultCurrency;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDefaultCurrency(boolean defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }
}
