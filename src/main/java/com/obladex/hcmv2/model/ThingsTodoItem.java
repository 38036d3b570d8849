/*
 * Adds a display name to the module id, object id and count passed up to ApprovalSummary, so the
 * row can go wherever an ApprovalSummary is expected.
 */
package com.obladex.hcmv2.model;

/**
 * A row of the things-to-do list: a named kind of pending request with its count. The row is sent
 * to the approver list as its ApprovalSummary.
 */
public class ThingsTodoItem extends ApprovalSummary {
    private String name;

    public ThingsTodoItem(int moduleId, int objectId, String name, int count) {
        super(moduleId, objectId, count);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
