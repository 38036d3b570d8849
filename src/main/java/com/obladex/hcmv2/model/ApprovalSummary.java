/*
 * Holds the module and object ids of one kind of pending request, fixed at construction, along
 * with a waiting count that setCount can change afterwards.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * The module and object of one kind of pending request and how many are waiting. Passed to the
 * approver list under the "Object" extra, so it must stay Serializable.
 */
public class ApprovalSummary implements Serializable {
    private int moduleId;
    private int objectId;
    private int count;

    public ApprovalSummary(int moduleId, int objectId, int count) {
        this.moduleId = moduleId;
        this.objectId = objectId;
        this.count = count;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Replaces the count in place, so every holder of this same instance sees the new value.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
