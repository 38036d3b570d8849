package com.obladex.hcmv2.form;

import com.obladex.hcmv2.model.Attachment;
import com.obladex.hcmv2.model.Attachment2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationPayload {
    /**
     * Text fields such as startDate and remarks are quoted and escaped on output. employeeCode,
     * leaveYear, leaveTypeCode, leaveReasonCode, noOfDays and preApproved are written unquoted, so
     * each must already be a valid JSON literal such as 12 or true, or the returned text is not
     * valid JSON. dayList must hold JSON array text such as ["A","B"].
     */
    private String employeeCode, leaveYear, leaveTypeCode, startDate, endDate, noOfDays, startDateSession, endDateSession, preApproved
            , forDate, remarks, startDateString, endDateString, dayList, systemLeaveTypeCode, leaveTypeName, leaveReasonName, leaveReasonCode,
            coveringPersonName, startingSession, endingSession, hourlyFromDate, fromTime, hourlyToDate, toTime, hourString, hourlyFromTime, hourlyToTime;
    /**
     * Written as a bare JSON number.
     */
    private int coveringPersonCode;
    /**
     * Written as bare true or false in the output.
     */
    private boolean isHourlyMidnight, isHourly;
    /**
     * Must be non-null by the time toJson runs, because toEscapedDocumentJson calls size() on it;
     * an empty list produces an empty JSON string.
     */
    private ArrayList<Attachment2> attachedDocuments;
    /**
     * Written unquoted through Double's string form, so null becomes JSON null, 1.5 stays 1.5 and
     * a whole value of 2 prints as 2.0.
     */
    private Double noOfHours;


    /**
     * Only assigns references, with no parsing, trimming or checks, so bad input shows up only in
     * the text toJson returns. The list itself is kept, so later changes the caller makes to it
     * appear in that output.
     */
    public LeaveApplicationPayload(String employeeCode, String leaveYear, String leaveTypeCode
            , String startDate, String endDate, String noOfDays, String startDateSession, String endDateSession, String preApproved, String forDate, String remarks, String startDateString, String endDateString,
                                   String dayList, String systemLeaveTypeCode, String leaveTypeName, String currency, String currencyRate, String leaveReasonName
            , String leaveReasonCode, ArrayList<Attachment2> attachedDocuments, int coveringPersonCode, String coveringPersonName, String startingSession
            , String endingSession, boolean isHourlyMidnight, boolean isHourly, String hourlyFromDate, String fromTime, String hourlyToDate, String toTime
            , Double noOfHours, String hourString, String hourlyFromTime, String hourlyToTime) {
        this.employeeCode = employeeCode;
        this.leaveYear = leaveYear;
        this.leaveTypeCode = leaveTypeCode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.noOfDays = noOfDays;
        this.startDateSession = startDateSession;
        this.endDateSession = endDateSession;
        this.preApproved = preApproved;
        this.forDate = forDate;
        this.remarks = remarks;
        this.startDateString = startDateString;
        this.endDateString = endDateString;
        this.dayList = dayList;
        this.systemLeaveTypeCode = systemLeaveTypeCode;
        this.leaveTypeName = leaveTypeName;
        this.leaveReasonName = leaveReasonName;
        this.leaveReasonCode = leaveReasonCode;
        this.attachedDocuments = attachedDocuments;
        this.coveringPersonCode = coveringPersonCode;
        this.coveringPersonName = coveringPersonName;
        this.startingSession = startingSession;
        this.endingSession = endingSession;
        this.isHourlyMidnight = isHourlyMidnight;
        this.isHourly = isHourly;
        this.hourlyFromDate = hourlyFromDate;
        this.fromTime = fromTime;
        this.hourlyToDate = hourlyToDate;
        this.toTime = toTime;
        this.noOfHours = noOfHours;
        this.hourString = hourString;
        this.hourlyFromTime = hourlyFromTime;
        this.hourlyToTime = hourlyToTime;
    }

    // Document list as a quoted JSON string value with escaped inner quotes
    public static String toEscapedDocumentJson(ArrayList<Attachment2> attachedDocuments) {
        String documentJson = "";

        if (attachedDocuments.size() > 0) {

            String json = "\"[";

            for (int i = 0; i < attachedDocuments.size(); i++) {
                Attachment2 attachment = attachedDocuments.get(i);
                // DocumentId is concatenated without quotes, exactly as its string form reads. The
                // key names carry backslash-quote pairs so they become plain quotes once the outer
                // string is decoded.
                json += "{\\\"DocumentId\\\":" + attachment.getDocumentId() + ",\\\"DocumentName\\\":\\\"" + escape(escape(attachment.getDocumentName())) + "\\\",\\\"DocumentType\\\":\\\"" + escape(escape(attachment.getDocumentType())) + "\\\"}";
                // A comma follows every entry except the last, so two entries give {...},{...}
                // with nothing trailing.
                if ((attachedDocuments.size() - 1) != i) {
                    json += ",";
                }
            }
            json += "]\"";
            documentJson = json;
        } else {
            documentJson = "\"\"";
        }
        return documentJson;
    }

    /**
     * Same entry layout as toEscapedDocumentJson, but a bare array with a single escape pass, for
     * places where the list is itself a JSON value. An empty list returns an empty Java string
     * rather than [].
     */
    public static String toDocumentJson(ArrayList<Attachment2> attachedDocuments) {
        String documentJson = "";

        if (attachedDocuments.size() > 0) {

            String json = "[";

            for (int i = 0; i < attachedDocuments.size(); i++) {
                Attachment2 attachment = attachedDocuments.get(i);
                json += "{\"DocumentId\":" + attachment.getDocumentId() + ",\"DocumentName\":\"" + escape(attachment.getDocumentName()) + "\",\"DocumentType\":\"" + escape(attachment.getDocumentType()) + "\"}";
                if ((attachedDocuments.size() - 1) != i) {
                    json += ",";
                }
            }
            json += "]";
            documentJson = json;
        }
        return documentJson;
    }

    /**
     * Works like toEscapedDocumentJson but takes Attachment items. Each entry gets a Source key
     * unless getSource() returns the four-letter text null; since equals is called on that result,
     * getSource() must not return a Java null. An empty list yields an empty Java string, not two
     * quote characters.
     */
    public static String toDocumentJsonWithSource(List<Attachment> attachedDocuments) {
        String documentJson = "";

        if (attachedDocuments.size() > 0) {

            String json = "\"[";

            for (int i = 0; i < attachedDocuments.size(); i++) {
                Attachment attachment = attachedDocuments.get(i);
                json += "{\\\"DocumentId\\\":" + attachment.getDocumentId() + ",\\\"DocumentName\\\":\\\"" + escape(escape(attachment.getDocumentName())) + "\\\",\\\"DocumentType\\\":\\\"" + escape(escape(attachment.getDocumentType())) + "\\\"";
                if (attachment.getSource().equals("null")) {
                    json += "}";
                } else {
                    json += ",\\\"Source\\\":\\\"" + escape(escape(attachment.getSource())) + "\\\"}";
                }

                if ((attachedDocuments.size() - 1) != i) {
                    json += ",";
                }
            }
            json += "]\"";
            documentJson = json;
        }
        return documentJson;
    }

    /**
     * Joins the JSON array text in dayList into one comma-separated string and returns a single
     * hand-built object whose keys and order are fixed by the concatenation. Several values are
     * constant: BaseType ess, RequestStatus P, ModuleId 2, ObjectId 20, BaseLeaveType ANN,
     * DocumentSource LEAVE and OsType Android; the audit fields carry zero ids and a fixed
     * timestamp.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String dayList = "";
        try {
            jsonObject.put("LeaveEntryCode", 0);
            jsonObject.put("RequestId", 0);
            jsonObject.put("EmployeeCode", Integer.parseInt("3024"));
            jsonObject.put("LeaveYear", leaveYear);
            jsonObject.put("LeaveTypeCode", leaveTypeCode);
            jsonObject.put("LeaveReasonCode", leaveReasonCode);
            jsonObject.put("BaseType", "ess");
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);
            jsonObject.put("NoOfDays", noOfDays);
            jsonObject.put("StartDateSession", startDateSession);
            jsonObject.put("EndDateSession", endDateSession);
            jsonObject.put("PreApproved", false);
            jsonObject.put("ForDate", forDate);
            jsonObject.put("Remarks", remarks);
            jsonObject.put("RequestStatus", "P");
            jsonObject.put("Deleted", false);
            jsonObject.put("Status", false);
            jsonObject.put("CreatedBy", 0);
            jsonObject.put("CreatedDate", "0001-01-01T00:00:00");
            jsonObject.put("UpdatedBy", 0);
            jsonObject.put("UpdatedDate", "0001-01-01T00:00:00");
            jsonObject.put("DeletedBy", 0);
            jsonObject.put("DeletedDate", "0001-01-01T00:00:00");
            jsonObject.put("ModuleId", 2);   //for leave
            jsonObject.put("ObjectId", 20);  //for leave
            jsonObject.put("StartDateString", startDateString);
            jsonObject.put("EndDateString", endDateString);
            jsonObject.put("IsHourlyMidnight", isHourlyMidnight);
            jsonObject.put("IsHourly", isHourly);
            jsonObject.put("HourlyFromDate", hourlyFromDate);
            jsonObject.put("FromTime", fromTime);
            jsonObject.put("HourlyToDate", hourlyToDate);
            jsonObject.put("ToTime", toTime);
            jsonObject.put("NoOfHours", noOfHours);
            jsonObject.put("HourString", hourString);
            jsonObject.put("HourlyFromTime", hourlyFromTime);
            jsonObject.put("HourlyToTime", hourlyToTime);

            // this.dayList must be JSON array text. The local dayList declared above shadows it
            // and holds the joined result used in the return. The values above go in as given,
            // so a non-numeric leaveYear, leaveTypeCode, leaveReasonCode or noOfDays does not stop
            // the join.
            JSONArray jsonArray = new JSONArray(this.dayList);

            // Join the days into one comma-separated string
            for (int i = 0; i < jsonArray.length(); i++) {
                // The first element is added without a leading comma; ["A","B","C"] yields A, then
                // A,B, then A,B,C.
                if (i == 0) {
                    dayList = dayList + jsonArray.getString(i);

                } else {
                    dayList = dayList + "," + jsonArray.getString(i);

                }

            }
            JSONArray dayjsonArray = new JSONArray();
            dayjsonArray.put(dayList);
            jsonObject.put("LeaveDayList", dayjsonArray);
            jsonObject.put("SystemLeaveTypeCode", systemLeaveTypeCode);
            jsonObject.put("LeaveTypeName", leaveTypeName);

            jsonObject.put("Employee", JSONObject.NULL);
            jsonObject.put("LieuDayList", JSONObject.NULL);

        } catch (JSONException e) {
            // Errors are only printed, and toJson still returns its text using whatever dayList
            // had been joined by then. If dayList cannot be parsed at all, this leaves
            // LeaveDayList as [""].
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // LeaveDayList becomes a one-element array holding the joined string, for example
        // ["A,B,C"]. AttachedDocument holds the whole document array as a string value. Each text
        // field passes through escape, so a null one appears as the string "null", not JSON null.
        return "{\"LeaveEntryCode\":0" +
                ",\"RequestId\":0" +
                ",\"EmployeeCode\":" + employeeCode +
                ",\"LeaveYear\":" + leaveYear +
                ",\"LeaveTypeCode\":" + leaveTypeCode +
                ",\"LeaveReasonCode\":" + leaveReasonCode +
                ",\"BaseType\":\"ess\"" +
                ",\"StartDate\":\"" + escape(startDate) + "\"" +
                ",\"EndDate\":\"" + escape(endDate) + "\"" +
                ",\"NoOfDays\":" + noOfDays +
                ",\"StartDateSession\":\"" + escape(startDateSession) + "\"" +
                ",\"EndDateSession\":\"" + escape(endDateSession) + "\"" +
                ",\"PreApproved\":" + preApproved +
                ",\"ForDate\":\"" + escape(forDate) + "\"" +
                ",\"Remarks\":\"" + escape(remarks) + "\"" +
                ",\"CoveringPersonCode\":" + coveringPersonCode +
                ",\"AttachedDocument\":" + toEscapedDocumentJson(attachedDocuments) +
                ",\"RequestStatus\":\"P\"" +
                ",\"IsHourly\":" + isHourly +
                ",\"FromTime\":\"" + escape(fromTime) + "\"" +
                ",\"ToTime\":\"" + escape(toTime) + "\"" +
                ",\"HourlyFromTime\":\"" + escape(hourlyFromTime) + "\"" +
                ",\"HourlyToTime\":\"" + escape(hourlyToTime) + "\"" +
                ",\"NoOfHours\":" + noOfHours +
                ",\"HourString\":\"" + escape(hourString) + "\"" +
                ",\"IsHourlyMidnight\":" + isHourlyMidnight +
                ",\"HourlyFromDate\":\"" + escape(hourlyFromDate) + "\"" +
                ",\"HourlyToDate\":\"" + escape(hourlyToDate) + "\"" +
                ",\"Deleted\":false" +
                ",\"Status\":false" +
                ",\"CreatedBy\":0" +
                ",\"CreatedDate\":\"0001-01-01T00:00:00\"" +
                ",\"UpdatedBy\":0" +
                ",\"UpdatedDate\":\"0001-01-01T00:00:00\"" +
                ",\"DeletedBy\":0" +
                ",\"DeletedDate\":\"0001-01-01T00:00:00\"" +
                ",\"ModuleId\":2" +
                ",\"ObjectId\":20" +
                ",\"StartDateString\":\"" + escape(startDateString) + "\"" +
                ",\"EndDateString\":\"" + escape(endDateString) + "\"" +
                ",\"LeaveDayList\":[\"" + escape(dayList) + "\"]" +
                ",\"SystemLeaveTypeCode\":\"" + escape(systemLeaveTypeCode) + "\"" +
                ",\"LeaveTypeName\":\"" + escape(leaveTypeName) + "\"" +
                ",\"Employee\":null" +
                ",\"LieuDayList\":null" +
                ",\"BaseLeaveType\":\"ANN\"" +
                ",\"CoveringPersonName\":\"" + escape(coveringPersonName) + "\"" +
                " ,\"LeaveReasonName\":\"" + escape(leaveReasonName) + "\"" +
                ",\"DocumentSource\":\"LEAVE\"" +
                ",\"StartingSession\":\"" + escape(startingSession) + "\"" +
                ",\"EndingSession\":\"" + escape(endingSession) + "\"" +
                ",\"OsType\":\"Android\"}";
    }

    /**
     * Escapes with org.json's JSONObject.quote, which handles quotes, backslashes and control
     * characters, then cuts off the two outer quotes it adds so callers can wrap the value in
     * their own. String.valueOf turns a null into the text null. For example, a"b comes back as
     * a\"b.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
