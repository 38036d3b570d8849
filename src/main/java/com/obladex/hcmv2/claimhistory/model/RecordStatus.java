/*
 * A serializable record with a rank, title and active flag. Currency accessors read and write
 * these same fields, so a currency code is stored as the rank, its symbol as the title, and the
 * default-currency flag as the active flag.
 */
package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

public class RecordStatus implements Serializable {
    int rank;
    String title;
    boolean active;


    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /*
     * The names ReimbursementRequestSummaryActivity uses: the currency code is the rank, its symbol
     * the title and the default flag the active flag.
     */

    public int getCurrencyCode() {
        // Returns rank, so setRank and setCurrencyCode overwrite each other.
        return rank;
    }

    public void setCurrencyCode(int currencyCode) {
        this.rank = currencyCode;
    }

    public String getCurrencySymbol() {
        return title;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.title = currencySymbol;
    }

    /**
     * There is no matching default-currency getter; the value is read back through isActive.
     */
    public void setDefaultCurrency(boolean defaultCurrency) {
        this.active = defaultCurrency;
    }
}
