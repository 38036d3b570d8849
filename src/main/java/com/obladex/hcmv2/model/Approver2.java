package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * An id with a display name: an approver or covering person (employee code), a workflow or a
 * feedback type.
 */
public class Approver2 implements Serializable {
    private int id;
    private String name;

    public Approver2(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
