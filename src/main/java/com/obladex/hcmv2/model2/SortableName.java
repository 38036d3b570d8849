/*
 * Orders by plain String.compareTo, character by character. "2019" comes before "2020", but "999"
 * would come after "2020", so calendar order holds only while the names have the same length.
 */
package com.obladex.hcmv2.model2;

import java.io.Serializable;

/**
 * A name with a priority (e.g. a year with its item count). Ordered by name, so years sort in
 * calendar order; the priority is kept but not used for ordering.
 */
public class SortableName implements Serializable, Comparable<SortableName> {
    private String name;
    private int priority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(SortableName other) {
        return name.compareTo(other.name);
    }
}
