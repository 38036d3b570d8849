/*
 * Builds the JSON text for a leave request tied to an earlier leave entry through its reference
 * ids. The text carries the old and new remarks, the day list and the hourly details. The
 * constructor stores the values, and toJson writes text fields quoted after escape and ids, flags
 * and the day list raw. leaveYear must parse as an int whenever toJson runs.
 */
package com.obladex.hcmv2.form;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestPayload {
    /**
     * employeeCode, refLeaveEntryCode and refRequestId are written unquoted, so each must already
     * be a valid JSON number. leaveYear must be an integer string. The remaining text fields are
     * escaped and quoted.
     */
    private String employeeCode, oldRemarks, hourString, leaveYear, fromDate, toDate, systemLeaveTypeCode, leaveTypeName, refRequestId, refLeaveEntryCode, remarks
            , fromTime, toTime, hourlyFromDate, hourlyToDate;
    private boolean isHourly, isHourlyMidnight;
    /**
     * Spliced in through JSONArray's toString, so it appears as compact array text; a null array
     * is written as null.
     */
    private JSONArray leaveDayList;

    /**
     * Only assigns references, so later changes to the passed JSONArray appear in toJson's output.
     */
    public LeaveRequestPayload(String employeeCode, String leaveYear, String leaveEntryCode, String fromDate, String toDate
            , String leaveTypeCode, String status, String cancelledBy, String cancelledDate, String cancelledRemarks, String oldRemarks, String leaveTypeLanguage, String remarksLanguage
            , JSONArray leaveDayList, String systemLeaveTypeCode, String leaveTypeName, String currency, String currencyRate, String rate, JSONArray jsonArray
            , int languageCode, String languageSymbol, String refRequestId, String refLeaveEntryCode, String remarks, boolean isHourly, String fromTime, String toTime
            , String hourString, String hourlyFromDate, String hourlyToDate, boolean isHourlyMidnight) {
        this.employeeCode = employeeCode;
        this.leaveYear = leaveYear;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.oldRemarks = oldRemarks;
        this.leaveDayList = leaveDayList;
        this.systemLeaveTypeCode = systemLeaveTypeCode;
        this.leaveTypeName = leaveTypeName;
        this.refRequestId = refRequestId;
        this.refLeaveEntryCode = refLeaveEntryCode;
        this.remarks = remarks;
        this.isHourly = isHourly;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.hourString = hourString;
        this.hourlyFromDate = hourlyFromDate;
        this.hourlyToDate = hourlyToDate;
        this.isHourlyMidnight = isHourlyMidnight;
    }

    /**
     * The result is the concatenated text at the end, with ModuleId fixed at 2 and ObjectId at 22.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EmployeeCode", employeeCode);
            jsonObject.put("RefLeaveEntryCode", refLeaveEntryCode);
            jsonObject.put("RefRequestId", refRequestId);
            jsonObject.put("Remarks", remarks);
            jsonObject.put("ModuleId", 2);
            jsonObject.put("ObjectId", 22);
            jsonObject.put("LeaveDayList", leaveDayList);
            jsonObject.put("SystemLeaveTypeCode", systemLeaveTypeCode);
            jsonObject.put("LeaveTypeName", leaveTypeName);
            jsonObject.put("LeaveYear", Integer.parseInt(leaveYear));
            jsonObject.put("FromDate", fromDate);
            jsonObject.put("ToDate", toDate);
            jsonObject.put("OldRemarks", oldRemarks);
            jsonObject.put("IsHourly", isHourly);
            jsonObject.put("HourlyFromDate", hourlyFromDate);
            jsonObject.put("FromTime", fromTime);
            jsonObject.put("HourlyToDate", hourlyToDate);
            jsonObject.put("ToTime", toTime);
            jsonObject.put("HourString", hourString);

        } catch (JSONException e) {
            // A failed parse of leaveYear inside the try is only printed here. The second parse in
            // the return statement has no handler.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // LeaveYear is parsed and then written back in quotes, so "007" becomes "7". A null or
        // non-numeric leaveYear throws NumberFormatException out of toJson at this point.
        return "{\"EmployeeCode\":" + employeeCode +
                ",\"RefLeaveEntryCode\":" + refLeaveEntryCode +
                ",\"RefRequestId\":" + refRequestId +
                ",\"Remarks\":\"" + escape(remarks) + "\"" +
                ",\"LeaveDayList\":" + leaveDayList +
                ",\"ModuleId\":2" +
                ",\"ObjectId\":22" +
                ",\"SystemLeaveTypeCode\":\"" + escape(systemLeaveTypeCode) + "\"" +
                ",\"LeaveTypeName\":\"" + escape(leaveTypeName) + "\"" +
                ",\"LeaveYear\":\"" + Integer.parseInt(leaveYear) + "\"" +
                ",\"FromDate\":\"" + escape(fromDate) + "\"" +
                ",\"ToDate\":\"" + escape(toDate) + "\"" +
                ",\"OldRemarks\":\"" + escape(oldRemarks) + "\"" +
                ",\"IsHourly\":" + isHourly +
                ",\"HourString\":\"" + escape(hourString) + "\"" +
                ",\"FromTime\":\"" + escape(fromTime) + "\"" +
                ",\"ToTime\":\"" + escape(toTime) + "\"" +
                ",\"IsHourlyMidnight\":" + isHourlyMidnight +
                ",\"HourlyFromDate\":\"" + escape(hourlyFromDate) + "\"" +
                ",\"HourlyToDate\":\"" + escape(hourlyToDate) + "\"}";
    }

    /**
     * Escapes through JSONObject.quote and strips the outer quotes it adds, leaving the caller's
     * literal quotes around the value; a null becomes the text null.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
