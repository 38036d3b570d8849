/*
 * Immutable value and layout of one form field: key and value, integer position and size, display
 * strings and a required flag, all set once by the constructor and read through getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

public class FieldValue implements Serializable {
  private String key;
    private int width;
    private boolean required;
    private String value ;
    private int height ;
    /**
     * x and y, like width and height, are stored as given; nothing here checks for negative or
     * zero sizes.
     */
    private int x;
    private int y ;
    private String format;
    private String label;
    private String placeholder;
    private String caption;
    private String note;


    // the third and ninth parameters are accepted but not stored
    public FieldValue(String key, String value, String hint, int width, int height, String placeholder, String format, String label, String comment, boolean required, int x, int y, String caption, String note) {
        // Arguments are positional: value sits second, and width and height come before
        // placeholder, so swapped ints or swapped strings still compile.
        this.key=key;
        this.width=width;
        this.height=height;
        this.placeholder=placeholder;
        this.format=format;
        this.label=label;
        this.value=value;
        this.required=required;
        this.x=x;
        this.y=y;
        this.caption=caption;
        this.note=note;
    }

    public String getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    public String getFormat() {
        return format;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getKey() {
        return key;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }
}
