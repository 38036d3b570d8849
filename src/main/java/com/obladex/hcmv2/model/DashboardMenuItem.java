/*
 * Holds one dashboard tile's values, fixed by the constructor and read through getters, with no
 * setters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One dashboard tile: the server's menu id, its label and its icon drawable.
 */
public class DashboardMenuItem implements Serializable {
    private int menuId;
    private String title;
    /**
     * A drawable resource id rather than an image, so it is resolved against the app's resources
     * before drawing.
     */
    private int iconResId;

    public DashboardMenuItem(int menuId, String title, int iconResId) {
        this.menuId = menuId;
        this.title = title;
        this.iconResId = iconResId;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
