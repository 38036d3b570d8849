package com.obladex.hcmv2.dto;

/**
 * Plain label/value pair. Both fields stay null until set.
 */
public class LabelValue {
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
}
