/*
 * Holds one attendance menu tile. It is filled in by setters after the no-argument constructor, so
 * every field reads null or zero until set.
 */
package com.obladex.hcmv2.model;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * One tile of the attendance menu. It holds Drawables, so it is not Serializable.
 */
public class AttendanceMenuItem {
    /**
     * A plain int, so a tile whose id was never set reads 0.
     */
    private int id;
    private String title;
    private String subtitle;
    private Drawable background;
    private Drawable icon;
    /**
     * Nothing sets it, so it reads null.
     */
    private GradientDrawable gradientDrawable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Returns the same Drawable instance that was given to setIcon, not a copy.
     */
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }
}
