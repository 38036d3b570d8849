/*
 * Serializable holder for an employee's profile: first and last name, address, start and end
 * dates, status, note, position, phone, photo URL, and two integers, count and rank. Each of these
 * has a plain getter and setter with nothing derived or checked, and the dates are kept as strings
 * without parsing.
 */
package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

public class EmployeeDetail implements Serializable {

    /**
     * Strings start as null and the two integers as 0 until they are set; nothing here validates
     * or formats them.
     */
    private String firstName, lastName, address, startDate, endDate, status, note, position, phone, photoUrl;
    private int count, rank;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setTag(String tag) {
    }

    /**
     * Start and end dates are stored exactly as given, with no check that the start comes before
     * the end.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }






    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
