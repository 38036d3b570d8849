/*
 * Plain mutable holder for two string pairs, label/value and name/code, each with its own getter
 * and setter; all start null and nothing is checked.
 */
package com.obladex.hcmv2.dto;

public class LabelValue {
    /**
     * Package-private, so same-package code can bypass the setters.
     */
    String label, value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /*
     * A meal type as MealMenuActivity lists it: its name and code.
     */
    String name, code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
