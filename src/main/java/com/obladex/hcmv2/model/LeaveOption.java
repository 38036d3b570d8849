/*
 * Serves as one holder for two kinds of choice, leave types and leave reasons, with all three
 * values set once by the constructor as text.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A leave type (name, system leave type code, leave type code) or a leave reason (name, "0",
 * reason code).
 */
public class LeaveOption implements Serializable {
    private String name;
    private String systemCode;
    private String code;

    /**
     * All three are stored as given, so a null name or code comes back unchanged from its getter.
     */
    public LeaveOption(String name, String systemCode, String code) {
        this.name = name;
        this.systemCode = systemCode;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getCode() {
        return code;
    }
}
