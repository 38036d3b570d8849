/*
 * Serializes a prior-overtime request into JSON text: the requested and approved time ranges, hour
 * counts, remarks and request status. The constructor stores the values, and toJson writes them in
 * constructor order. The two ids and employeeCode are unquoted, every other field is a quoted,
 * escaped string, and ModuleId and ObjectId are fixed numbers.
 */
package com.obladex.hcmv2.form;

import org.json.JSONException;
import org.json.JSONObject;

public class PriorOverTimePayload {

    private int priorOverTimeId, requestId, moduleId, objectId;
    /**
     * employeeCode is a String but is written unquoted, so it must already read as a JSON number
     * such as 3. hours and approvedHours, although numeric in meaning, are sent as quoted strings.
     */
    private String employeeCode, date, overTimeFrom, toDate, overTimeTo, hours, hourString, approvedFromTime, approvedToTime, approvedHours, approvedHourString, remarks, requestStatus;

    /**
     * Only assigns the arguments to fields, with no parsing or checks.
     */
    public PriorOverTimePayload(int priorOverTimeId, int requestId, String employeeCode, String date, String overTimeFrom, String toDate,
                                String overTimeTo, String hours, String hourString, String approvedFromTime, String approvedToTime,
                                String approvedHours, String approvedHourString, String remarks, String requestStatus, int moduleId, int objectId) {
        this.priorOverTimeId = priorOverTimeId;
        this.requestId = requestId;
        this.employeeCode = employeeCode;
        this.date = date;
        this.overTimeFrom = overTimeFrom;
        this.toDate = toDate;
        this.overTimeTo = overTimeTo;
        this.hours = hours;
        this.hourString = hourString;
        this.approvedFromTime = approvedFromTime;
        this.approvedToTime = approvedToTime;
        this.approvedHours = approvedHours;
        this.approvedHourString = approvedHourString;
        this.remarks = remarks;
        this.requestStatus = requestStatus;
        this.moduleId = moduleId;
        this.objectId = objectId;
    }

    /**
     * The result is the concatenated text at the end, not a serialized library object.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PriorOverTimeId", priorOverTimeId);
            jsonObject.put("RequestId", requestId);
            jsonObject.put("EmployeeCode", employeeCode);
            jsonObject.put("Date", date);
            jsonObject.put("OverTimeFrom", overTimeFrom);
            jsonObject.put("ToDate", toDate);
            jsonObject.put("OverTimeTo", overTimeTo);
            jsonObject.put("Hours", hours);
            jsonObject.put("HourString", hourString);
            jsonObject.put("ApprovedFromTime", approvedFromTime);
            jsonObject.put("ApprovedToTime", approvedToTime);
            jsonObject.put("ApprovedHours", approvedHours);
            jsonObject.put("ApprovedHourString", approvedHourString);
            jsonObject.put("Remarks", remarks);
            jsonObject.put("RequestStatus", requestStatus);
            jsonObject.put("ModuleId", moduleId);
            jsonObject.put("ObjectId", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ModuleId and ObjectId are written as the literals 2 and 45 whatever values the
        // constructor received. A null text field becomes the string "null" through escape.
        return "{\"PriorOverTimeId\":" + priorOverTimeId +
                ",\"RequestId\":" + requestId +
                ",\"EmployeeCode\":" + employeeCode +
                ",\"Date\":\"" + escape(date) + "\"" +
                ",\"OverTimeFrom\":\"" + escape(overTimeFrom) + "\"" +
                ",\"ToDate\":\"" + escape(toDate) + "\"" +
                ",\"OverTimeTo\":\"" + escape(overTimeTo) + "\"" +
                ",\"Hours\":\"" + escape(hours) + "\"" +
                ",\"HourString\":\"" + escape(hourString) + "\"" +
                ",\"ApprovedFromTime\":\"" + escape(approvedFromTime) + "\"" +
                ",\"ApprovedToTime\":\"" + escape(approvedToTime) + "\"" +
                ",\"ApprovedHours\":\"" + escape(approvedHours) + "\"" +
                ",\"ApprovedHourString\":\"" + escape(approvedHourString) + "\"" +
                ",\"Remarks\":\"" + escape(remarks) + "\"" +
                ",\"RequestStatus\":\"" + escape(requestStatus) + "\"" +
                ",\"ModuleId\":2" +
                ",\"ObjectId\":45}";

    }

    /**
     * Escapes through JSONObject.quote and strips the outer quotes, leaving the caller's literal
     * quotes around the value; a null becomes the text null.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }


}
