/*
 * Mutable bean pairing an importance id with its display name, filled through setters. Nothing
 * checks that ids are unique or names non-empty, and an unset id reads as 0.
 */
package com.obladex.hcmv2.performance.model;

import java.io.Serializable;

/**
 * An importance level that a goal or milestone can be given.
 */
public class ImportanceItem implements Serializable {
    private int importanceId;
    private String importanceName;

    public int getImportanceId() {
        return importanceId;
    }

    public void setImportanceId(int importanceId) {
        this.importanceId = importanceId;
    }

    public String getImportanceName() {
        return importanceName;
    }

    public void setImportanceName(String importanceName) {
        this.importanceName = importanceName;
    }
}
