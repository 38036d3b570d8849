/*
 * Immutable pair of a team member's life event text and start date, both kept as unparsed server
 * strings and set only by the constructor.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * One life event of a team member: its description (HTML) and its start date as the server sends it.
 */
public class TimelineEntry implements Serializable {
    private String description;
    private String date;

    public TimelineEntry(String description, String date) {
        this.description = description;
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
