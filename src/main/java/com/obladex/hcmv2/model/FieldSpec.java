/*
 * Immutable description of one input field (name, description, unit, integer bounds, format, hint,
 * tag, enabled flag and display position), all fixed by the constructor and read through getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

public class FieldSpec implements Serializable {
    private String name ;
    private String unit ;
    private int minValue;
    private int maxValue ;
    private String format;
    private String hint;
    private String tag;
    private String description ;
    private boolean enabled;
    private int position ;
    /**
     * Arguments are positional with description second, not in field order; the charset argument
     * is not stored, and minValue and maxValue are kept as given without checking that min is not
     * above max.
     */
    public FieldSpec(String name, String description, String unit, int minValue, int maxValue, String format, String hint, String tag,  String charset, boolean enabled,  int position) {
       this.name=name;
       this.unit=unit;
       this.minValue=minValue;
        this.maxValue=maxValue;
        this.format=format;
        this.hint=hint;
        this.tag=tag;
       this.description=description;
        this.enabled=enabled;
        this.position=position;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public String getHint() {
        return hint;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
