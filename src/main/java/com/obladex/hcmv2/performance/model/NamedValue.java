/*
 * A Serializable pair of a name and an integer value, set and read through plain accessors. The
 * name starts as null and the value as 0.
 */
package com.obladex.hcmv2.performance.model;

import java.io.Serializable;

public class NamedValue implements Serializable {
    String name;
    int value;

    public void update(String valueString) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
