/*
 * Holds one team member's day of attendance as text, set once in the constructor and read through
 * getters. It carries a first and a second pair of in and out punches.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A team member's attendance for the day: the first and second in and out times with their
 * addresses. The in and out device types are accepted but not stored.
 */
public class AttendanceRecord implements Serializable {
    private String name;
    private String imagePath;
    /**
     * Times are kept as server text with no parsing, so empty or missing punches reach the screen
     * as given.
     */
    private String inTime;
    private String outTime;
    private String inAddress;
    private String outAddress;
    /**
     * The second pair is stored independently of the first; nothing here checks that a second in
     * follows the first out.
     */
    private String secondInTime;
    private String secondOutTime;
    private String secondInAddress;
    private String secondOutAddress;

    /**
     * The two device types sit between the first addresses and the second times. Because every
     * parameter is a String, a swapped argument still compiles, so callers must keep the order.
     */
    public AttendanceRecord(String name, String imagePath, String inTime, String outTime, String inAddress, String outAddress, String inDeviceType, String outDeviceType, String secondInTime, String secondOutTime, String secondInAddress, String secondOutAddress) {
        this.name = name;
        this.imagePath = imagePath;
        this.inTime = inTime;
        this.outTime = outTime;
        this.inAddress = inAddress;
        this.outAddress = outAddress;
        this.secondInTime = secondInTime;
        this.secondOutTime = secondOutTime;
        this.secondInAddress = secondInAddress;
        this.secondOutAddress = secondOutAddress;
    }

    public String getName() {
        return name;
    }

    /**
     * The image path, joined into the photo URL.
     */
    public String getEmployeeId() {
        return imagePath;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getInAddress() {
        return inAddress;
    }

    public String getOutAddress() {
        return outAddress;
    }

    public String getSecondInTime() {
        return secondInTime;
    }

    public String getSecondOutTime() {
        return secondOutTime;
    }

    public String getSecondInAddress() {
        return secondInAddress;
    }

    public String getSecondOutAddress() {
        return secondOutAddress;
    }
}
