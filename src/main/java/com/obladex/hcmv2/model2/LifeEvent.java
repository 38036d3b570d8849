/*
 * Mutable bean for one timeline event, filled through its setters. The start date stays unparsed
 * server text and the description HTML markup, so both need converting before display or sorting.
 */
package com.obladex.hcmv2.model2;

import java.io.Serializable;

/**
 * One life event on the employee's timeline: its header, its description (HTML) and its start date
 * as the server sends it.
 */
public class LifeEvent implements Serializable {
    private String startDate;
    /**
     * Holds HTML markup; descriptionHeader is a separate field and is not derived from it.
     */
    private String description;
    private String descriptionHeader;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionHeader() {
        return descriptionHeader;
    }

    public void setDescriptionHeader(String descriptionHeader) {
        this.descriptionHeader = descriptionHeader;
    }
}
