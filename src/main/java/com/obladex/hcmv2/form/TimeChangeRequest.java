/*
 * Builds the JSON body of a self-service time change request from form strings and returns it as
 * text. Old dates and times pass through unchanged. New dates are reformatted by convertDate. The
 * optional second in/out pair is replaced by a fallback when a field still equals its placeholder
 * label, read from the given Context's resources. The remaining keys are fixed zero, false, null
 * or constant values.
 */
package com.obladex.hcmv2.form;

import android.content.Context;

import com.obladex.hcmv2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeChangeRequest {
    /**
     * Sent as NewInDate2 or NewOutDate2 when the user left that second date at its placeholder
     * label.
     */
    String defaultDate = "1901-01-01T00:00:00";

    /**
     * Turns a day in month/day/year form into the timestamp form the request uses. Parsing and
     * formatting both use the default time zone, so a day-only input comes out with a 00:00:00
     * time part. Locale.ENGLISH keeps parsing and digits independent of the device locale. Input
     * that does not match the pattern throws ParseException.
     */
    private String convertDate(String date) throws ParseException {
        SimpleDateFormat writeFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date java_date = writeFormat.parse(date);
        Calendar c = Calendar.getInstance();
        c.setTime(java_date);
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        return readFormat.format(c.getTime());
    }

    public String buildRequestJson(String employeeCode, String date, String oldInDate, String oldOutDate, String oldInDate2, String oldOutDate2,
                                   String oldInTime, String oldOutTime, String oldInTime2, String oldOutTime2, String newInDate, String newOutDate,
                                   String newInDate2, String newOutDate2, String newInTime, String newOutTime, String newInTime2, String newOutTime2, String remarks, Context context) {

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("TimeChangeId", 0);
            reqData.put("RequestId", 0);
            reqData.put("EmployeeCode", employeeCode);
            reqData.put("Date", date);
            reqData.put("OldInDate", oldInDate);
            reqData.put("OldOutDate", oldOutDate);
            reqData.put("OldInDate2", oldInDate2);
            reqData.put("OldOutDate2", oldOutDate2);
            reqData.put("OldInTime", oldInTime);
            reqData.put("OldOutTime", oldOutTime);
            reqData.put("OldInTime2", oldInTime2);
            reqData.put("OldOutTime2", oldOutTime2);
            // If any conversion throws, the keys after it in this block are not added. The method
            // still goes on and returns the rest of the body.
            try {
                reqData.put("NewInDate", convertDate(newInDate));
                reqData.put("NewOutDate", convertDate(newOutDate));
                // The second pair is optional. A value equal to its placeholder label is replaced
                // by defaultDate instead of being parsed, because the label text would not match
                // the date pattern.
                reqData.put("NewInDate2", (newInDate2.equals(context.getString(R.string.lbl_tic_in_date2)) ) ? defaultDate : convertDate(newInDate2));
                reqData.put("NewOutDate2", (newOutDate2.equals(context.getString(R.string.lbl_tic_out_date2)) ) ? defaultDate : convertDate(newOutDate2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            reqData.put("NewInTime", newInTime);
            reqData.put("NewOutTime", newOutTime);
            // Second times left at their placeholder labels are sent as empty strings rather than
            // as the label text.
            if (newInTime2.equals(context.getString(R.string.lbl_tic_in_time2))) {
                reqData.put("NewInTime2", "");
            } else {
                reqData.put("NewInTime2", newInTime2);
            }
            if (newOutTime2.equals(context.getString(R.string.lbl_tic_out_time2))) {
                reqData.put("NewOutTime2", "");
            } else {
                reqData.put("NewOutTime2", newOutTime2);
            }

            reqData.put("Remarks", remarks);
            reqData.put("RequestType", "self");
            reqData.put("RequestStatus", JSONObject.NULL);
            reqData.put("Deleted", false);
            reqData.put("Status", false);

            reqData.put("CreatedBy", 0);
            reqData.put("CreatedDate", "0001-01-01T00:00:00");
            reqData.put("UpdatedBy", 0);
            reqData.put("UpdatedDate", "0001-01-01T00:00:00");
            reqData.put("DeletedBy", 0);
            reqData.put("DeletedDate", "0001-01-01T00:00:00");

            reqData.put("ModuleId", 2);
            reqData.put("ObjectId", 44);
            reqData.put("Present", false);
            reqData.put("Expected", false);
            reqData.put("DayTypeCode", 0);
            reqData.put("Late", 0.0);
            reqData.put("LeaveAmount", 0.0);
            reqData.put("ShiftName", JSONObject.NULL);

            reqData.put("OsType", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqData.toString();
    }
}
