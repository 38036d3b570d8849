/*
 * Serializes one post-overtime record into JSON text. The record covers attendance in and out
 * times, six overtime rate groups that each carry a base, requested and approved value, audit
 * fields, and the lieu and day-off payments. The constructor copies each argument into its
 * same-named field. toJson writes every field back in constructor order, with ints, doubles and
 * booleans unquoted and strings quoted after escape, and ends with OsType Android.
 */
package com.obladex.hcmv2.form;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOverTimePayload {

    /**
     * Written as bare JSON numbers, with no range check, so a month of 13 goes out as 13 and a
     * zero id as 0.
     */
    private int postOverTimeId, requestId, employeeCode, year, month, moduleId, objectId, dayTypeCode, createdBy, updatedBy, deletedBy;
    /**
     * Written through Java's double-to-string form, so a late value of 2 appears as 2.0 and 0.25
     * as 0.25.
     */
    private double late, lieuPayment, dayOffPayment;
    /**
     * Every string here is sent as a quoted, escaped JSON string and never as a number, including
     * the overtime rate amounts, work hours and total overtime. So "1.5" goes out as "1.5", and a
     * null value is written as the text "null".
     */
    private String date, inTime, outTime, inTimeString, outTimeString, overtimeRate1, overtimeRate1Requested, overtimeRate1Approved,
            overtimeRate2, overtimeRate2Requested, overtimeRate2Approved, overtimeRate3, overtimeRate3Requested, overtimeRate3Approved, overtimeRate4, overtimeRate4Requested
            , overtimeRate4Approved, overtimeRate5, overtimeRate5Requested, overtimeRate5Approved, overtimeRate6, overtimeRate6Requested, overtimeRate6Approved, remarks, requestStatus
            , createdDate, updatedDate, deletedDate, outDate, inTime2, outTime2, inTime2String, outTime2String, outDate2, workHours, totalOvertime, shiftName, requestedDates;
    /**
     * Written as bare true or false.
     */
    private boolean deleted, status, selected, present, lieu, dayOff;

    /**
     * Stores each argument in its same-named field with no parsing or checks. Neighbouring
     * parameters share a type, so only their position keeps, for example, overtimeRate1Requested
     * apart from overtimeRate1Approved.
     */
    public PostOverTimePayload(int postOverTimeId, int requestId, int employeeCode, int year, int month, String date, String inTime, String outTime,
                               String inTimeString, String outTimeString, String overtimeRate1, String overtimeRate1Requested, String overtimeRate1Approved, String overtimeRate2,
                               String overtimeRate2Requested, String overtimeRate2Approved, String overtimeRate3, String overtimeRate3Requested, String overtimeRate3Approved, String overtimeRate4, String overtimeRate4Requested, String overtimeRate4Approved,
                               String overtimeRate5, String overtimeRate5Requested, String overtimeRate5Approved, String overtimeRate6, String overtimeRate6Requested, String overtimeRate6Approved, String remarks,
                               String requestStatus, boolean deleted, boolean status, int createdBy, String createdDate, int updatedBy, String updatedDate, int deletedBy, String deletedDate, int moduleId, int objectId, boolean selected, int dayTypeCode,
                               String outDate, String inTime2, String outTime2, String inTime2String, String outTime2String, String outDate2, String workHours, String totalOvertime, boolean present, double late,
                               String shiftName, String requestedDates, boolean lieu, double lieuPayment, boolean dayOff, double dayOffPayment) {
        this.postOverTimeId = postOverTimeId;
        this.requestId = requestId;
        this.employeeCode = employeeCode;
        this.year = year;
        this.month = month;
        this.date = date;
        this.inTime = inTime;
        this.outTime = outTime;
        this.inTimeString = inTimeString;
        this.outTimeString = outTimeString;
        this.overtimeRate1 = overtimeRate1;
        this.overtimeRate1Requested = overtimeRate1Requested;
        this.overtimeRate1Approved = overtimeRate1Approved;
        this.overtimeRate2 = overtimeRate2;
        this.overtimeRate2Requested = overtimeRate2Requested;
        this.overtimeRate2Approved = overtimeRate2Approved;
        this.overtimeRate3 = overtimeRate3;
        this.overtimeRate3Requested = overtimeRate3Requested;
        this.overtimeRate3Approved = overtimeRate3Approved;
        this.overtimeRate4 = overtimeRate4;
        this.overtimeRate4Requested = overtimeRate4Requested;
        this.overtimeRate4Approved = overtimeRate4Approved;
        this.overtimeRate5 = overtimeRate5;
        this.overtimeRate5Requested = overtimeRate5Requested;
        this.overtimeRate5Approved = overtimeRate5Approved;
        this.overtimeRate6 = overtimeRate6;
        this.overtimeRate6Requested = overtimeRate6Requested;
        this.overtimeRate6Approved = overtimeRate6Approved;
        this.remarks = remarks;
        this.requestStatus = requestStatus;
        this.deleted = deleted;
        this.status = status;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
        this.updatedBy = updatedBy;
        this.updatedDate = updatedDate;
        this.deletedBy = deletedBy;
        this.deletedDate = deletedDate;
        this.moduleId = moduleId;
        this.objectId = objectId;
        this.selected = selected;
        this.dayTypeCode = dayTypeCode;
        this.outDate = outDate;
        this.inTime2 = inTime2;
        this.outTime2 = outTime2;
        this.inTime2String = inTime2String;
        this.outTime2String = outTime2String;
        this.outDate2 = outDate2;
        this.workHours = workHours;
        this.totalOvertime = totalOvertime;
        this.present = present;
        this.late = late;
        this.shiftName = shiftName;
        this.requestedDates = requestedDates;
        this.lieu = lieu;
        this.lieuPayment = lieuPayment;
        this.dayOff = dayOff;
        this.dayOffPayment = dayOffPayment;
    }

    /**
     * The returned string is the whole result. Its key order matches the constructor's parameter
     * order, with OsType appended last.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ModuleId", moduleId);
            jsonObject.put("ObjectId", objectId);
            jsonObject.put("EmployeeCode", employeeCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Numbers and booleans are concatenated unquoted, for example EmployeeCode 17 and Deleted
        // false. Each string passes through escape inside literal quotes, so a remark a"b is
        // written as "a\"b".
        return "{\"PostOverTimeId\":" + postOverTimeId +
                ",\"RequestId\":" + requestId +
                ",\"EmployeeCode\":" + employeeCode +
                ",\"Year\":" + year +
                ",\"Month\":" + month +
                ",\"Date\":\"" + escape(date) + "\"" +
                ",\"InTime\":\"" + escape(inTime) + "\"" +
                ",\"OutTime\":\"" + escape(outTime) + "\"" +
                ",\"InTimeString\":\"" + escape(inTimeString) + "\"" +
                ",\"OutTimeString\":\"" + escape(outTimeString) + "\"" +
                ",\"OvertimeRate1\":\"" + escape(overtimeRate1) + "\"" +
                ",\"OvertimeRate1Requested\":\"" + escape(overtimeRate1Requested) + "\"" +
                ",\"OvertimeRate1Approved\":\"" + escape(overtimeRate1Approved) + "\"" +
                ",\"OvertimeRate2\":\"" + escape(overtimeRate2) + "\"" +
                ",\"OvertimeRate2Requested\":\"" + escape(overtimeRate2Requested) + "\"" +
                ",\"OvertimeRate2Approved\":\"" + escape(overtimeRate2Approved) + "\"" +
                ",\"OvertimeRate3\":\"" + escape(overtimeRate3) + "\"" +
                ",\"OvertimeRate3Requested\":\"" + escape(overtimeRate3Requested) + "\"" +
                ",\"OvertimeRate3Approved\":\"" + escape(overtimeRate3Approved) + "\"" +
                ",\"OvertimeRate4\":\"" + escape(overtimeRate4) + "\"" +
                ",\"OvertimeRate4Requested\":\"" + escape(overtimeRate4Requested) + "\"" +
                ",\"OvertimeRate4Approved\":\"" + escape(overtimeRate4Approved) + "\"" +
                ",\"OvertimeRate5\":\"" + escape(overtimeRate5) + "\"" +
                ",\"OvertimeRate5Requested\":\"" + escape(overtimeRate5Requested) + "\"" +
                ",\"OvertimeRate5Approved\":\"" + escape(overtimeRate5Approved) + "\"" +
                ",\"OvertimeRate6\":\"" + escape(overtimeRate6) + "\"" +
                ",\"OvertimeRate6Requested\":\"" + escape(overtimeRate6Requested) + "\"" +
                ",\"OvertimeRate6Approved\":\"" + escape(overtimeRate6Approved) + "\"" +
                ",\"Remarks\":\"" + escape(remarks) + "\"" +
                ",\"RequestStatus\":\"" + escape(requestStatus) + "\"" +
                ",\"Deleted\":" + deleted +
                ",\"Status\":" + status +
                ",\"CreatedBy\":" + createdBy +
                ",\"CreatedDate\":\"" + escape(createdDate) + "\"" +
                ",\"UpdatedBy\":" + updatedBy +
                ",\"UpdatedDate\":\"" + escape(updatedDate) + "\"" +
                ",\"DeletedBy\":" + deletedBy +
                ",\"DeletedDate\":\"" + escape(deletedDate) + "\"" +
                ",\"ModuleId\":" + moduleId +
                ",\"ObjectId\":" + objectId +
                ",\"Selected\":" + selected +
                ",\"DayTypeCode\":" + dayTypeCode +
                ",\"OutDate\":\"" + escape(outDate) + "\"" +
                ",\"InTime2\":\"" + escape(inTime2) + "\"" +
                ",\"OutTime2\":\"" + escape(outTime2) + "\"" +
                ",\"InTime2String\":\"" + escape(inTime2String) + "\"" +
                ",\"OutTime2String\":\"" + escape(outTime2String) + "\"" +
                ",\"OutDate2\":\"" + escape(outDate2) + "\"" +
                ",\"WorkHours\":\"" + escape(workHours) + "\"" +
                ",\"TotalOvertime\":\"" + escape(totalOvertime) + "\"" +
                ",\"Present\":" + present +
                ",\"Late\":" + late +
                ",\"ShiftName\":\"" + escape(shiftName) + "\"" +
                ",\"RequestedDates\":\"" + escape(requestedDates) + "\"" +
                ",\"Lieu\":" + lieu +
                ",\"LieuPayment\":" + lieuPayment +
                ",\"DayOff\":" + dayOff +
                ",\"DayOffPayment\":" + dayOffPayment + ",\"OsType\":\"Android\"}";
    }

    /**
     * Uses JSONObject.quote to escape quotes, backslashes and control characters in free text such
     * as remarks and shift names, then removes the two outer quotes it adds. An empty string comes
     * back empty, and a null becomes the text null.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
