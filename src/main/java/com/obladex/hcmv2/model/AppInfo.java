/*
 * Holds one dashboard app's name, package name and image URL, all fixed at construction and read
 * through getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One external app listed on the apps dashboard. The app code is accepted but not stored.
 */
public class AppInfo implements Serializable {
    private String name;
    private String androidId;
    private String imageUrl;

    public AppInfo(String name, String androidId, int code, String imageUrl) {
        this.name = name;
        this.androidId = androidId;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * The package name used to launch the installed app.
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * Returns the image URL as given; no base URL is joined to it here.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
