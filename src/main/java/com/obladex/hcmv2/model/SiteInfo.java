/*
 * Serializable record filled once by a 25-argument constructor and read through getters. Besides
 * the getters named after each field, a second set returns the same fields under leave-request
 * names, so one instance serves both kinds of reader. A value passed as the city, for example, is
 * also what getLocation returns.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

public class SiteInfo implements Serializable {

    private String name;
    private String address;
    private String city;
    private String country;
    private String region ;
    private String postalCode ;
    private double distance ;
    private String phone ;
    private String email ;
    private String fax;
    private String website ;
    private String notes ;
    private String tag ;
    private String label ;
    private boolean active;
    private boolean visible;
    private int startIndex;
    private int endIndex;
    private int count;
    private String comment;
    private String code;
    private String type ;
    private String owner ;
    private String group ;

    // the fourth parameter is accepted but not stored
    public SiteInfo(String name, String address, String city, String state, int startIndex, int endIndex, String region, String country, String postalCode, double abcdUnrounded, String phone, String email, String website, String fax, String notes,
                    String tag, boolean isActive,  String label, String code, String type, String owner, String group,  boolean visible,  int count, String comment) {
        // Arguments follow their own order, not the field order; read as leave data, the fifth
        // argument is the request id, the eighth and ninth the start and end dates, the tenth the
        // number of days and the seventeenth the hour-based flag.
        this.name=name;
        this.address=address;
        this.city=city;
        this.startIndex=startIndex;
        this.endIndex=endIndex;
        this.region=region;
        this.country=country;
        this.postalCode=postalCode;
        // Stored as passed with no rounding, so getDistance and getNoOfDays return the same
        // unrounded double.
        this.distance=abcdUnrounded;
        this.phone = phone;
        this.email=email;
        this.website = website;
        this.fax=fax;
        this.notes=notes;
        this.tag=tag;
        this.active=isActive;
        this.label=label;
        this.code=code;
        this.type=type;
        this.owner=owner;
        this.group=group;
        this.visible=visible;
        this.count=count;
        this.comment=comment;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getNotes() {
        return notes;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public String getGroup() {
        return group;
    }

    public String getOwner() {
        return owner;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public int getCount() {
        return count;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public double getDistance() {
        return distance;
    }

    public String getType() {
        return type;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getComment() {
        return comment;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    /*
     * The names the leave approval screens read. Each returns one of the fields above, as the
     * approver list fills them for a leave request.
     */

    public boolean isHourBased() {
        return active;
    }

    public String getAttachmentsJson() {
        return notes;
    }

    /**
     * Start and end dates are plain strings taken from the country and postal code fields; no date
     * parsing or ordering check happens here.
     */
    public String getStartDate() {
        return country;
    }

    public String getEndDate() {
        return postalCode;
    }

    public String getHalfDayType() {
        return tag;
    }

    /**
     * Times and hourly dates are likewise raw strings, read from label, code, owner and group.
     */
    public String getStartTime() {
        return label;
    }

    public String getEndTime() {
        return code;
    }

    public String getHourlyStartDate() {
        return owner;
    }

    public String getHourlyEndDate() {
        return group;
    }

    /**
     * Returns phone: the image path of a leave request travels in the phone argument.
     */
    public String getImagePath() {
        return phone;
    }

    public String getRequestReason() {
        return website;
    }

    public String getReason() {
        return fax;
    }

    public String getLeaveType() {
        return email;
    }

    public String getLocation() {
        return city;
    }

    public String getEmployeeName() {
        return name;
    }

    public double getNoOfDays() {
        return distance;
    }

    /**
     * The number of hours is a String (from type) while the number of days is a double, so callers
     * convert them differently.
     */
    public String getNoOfHours() {
        return type;
    }

    /**
     * The request id is the startIndex int; endIndex has no counterpart among these leave getters.
     */
    public int getRequestId() {
        return startIndex;
    }
}
