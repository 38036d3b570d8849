/*
 * Holds a title, a subtitle and a Spanned text that keeps its styling spans. Three alias getters
 * return the same fields. Unlike the Serializable models here, it does not implement Serializable.
 */
package com.obladex.hcmv2.performance.model;

import android.text.Spanned;

public class StyledTextItem {
    private String title;
    private String subtitle;
    private Spanned styledText;

    public String getSubtitle() {
        return subtitle;
    }

    public Spanned getStyledText() {
        return styledText;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStyledText(Spanned styledText) {
        this.styledText = styledText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns subtitle, the same as getSubtitle.
     */
    public String getCreatedBy() {
        return subtitle;
    }

    /**
     * Returns styledText, the same as getStyledText.
     */
    public Spanned getDescription() {
        return styledText;
    }

    /**
     * Returns title, the same as getTitle.
     */
    public String getTime() {
        return title;
    }
}
