package com.obladex.hcmv2.dto;

/**
 * Plain name/code pair. Both fields stay null until set.
 */
public class LabelValue {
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
