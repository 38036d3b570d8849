/*
 * Mutable holder for one entry of an icon menu: its index, icon, title, subtitle and background
 * drawable, each with a plain getter and setter.
 */
package com.obladex.hcmv2.schedule.model;

import android.graphics.drawable.Drawable;

public class IconMenuItem{

    /**
     * The index defaults to 0 until it is set; the drawables and strings stay null.
     */
    private int index;
    private Drawable icon;
    private String title;
    private String subtitle;
    private Drawable background;

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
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
}
