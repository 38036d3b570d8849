/*
 * Shows one leave request picked for cancellation, loads its booked half-days from a web service,
 * and lets the user pick which halves to cancel and add a comment. onCreate reads the
 * CancelLeaveItem from the "product_object" extra and then calls initViews. initViews wires the
 * views, starts loadCalendar (after an AppAuth token refresh when the identity-server preference
 * is "true") and fills the header fields through bindLeaveDetails. loadCalendar merges the server
 * rows into one CancelLeaveDetail per date in selectedDayList, and the adapter's toggle listener
 * edits those entries in place. On submit, onClick joins the chosen halves into one day-code
 * string, validateAndSubmit checks it and the comment, and submitLeaveCancel sends a
 * LeaveRequestPayload to a form validator, opening CL_WorkflowActivity with request code 1 on
 * success.
 */
package com.obladex.hcmv2;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.adapter.CancelLeaveDetailAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.LeaveRequestPayload;
import com.obladex.hcmv2.model.CancelLeaveDetail;
import com.obladex.hcmv2.model.CancelLeaveItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are filled by initViews and by network callbacks, so initViews must run before
 * any click or callback reads them.
 */
public class CancelLeaveDetailActivity extends CheckAppIdentityEnableActivity {
    private AppController appController;
    /**
     * Set only from the "product_object" extra in onCreate. Nearly every method dereferences it,
     * so the activity must be started with that extra.
     */
    private CancelLeaveItem leaveDetail;
    private TextView leaveTypeText;
    private TextView coveringPersonText;
    private TextView fromDateText;
    private TextView toDateText;
    private TextView remarkText;
    private TextView statusText;
    /**
     * A TextView used as the submit button. onClick disables it, and every failure path, or a
     * "333" workflow result, enables it again.
     */
    private TextView submitButton;
    private EditText commentInput;
    private MyListView halfDayList;
    private CancelLeaveDetailAdapter halfDayAdapter;

    private LinearLayout tableLayout;
    private LinearLayout bottomLayout;
    private LinearLayout scrollLayout;

    /**
     * One entry per server row. Each entry marks exactly one half and holds -1 as the id of the
     * other half. It is cleared at the start of each successful calendar load.
     */
    private List<CancelLeaveDetail> dayList = new ArrayList<>();
    /**
     * One merged entry per distinct date. The same list object is handed to the adapter, whose
     * toggle listener writes the half flags back into it, and onClick reads it to build the day
     * code.
     */
    private List<CancelLeaveDetail> selectedDayList = new ArrayList<>();

    /**
     * Set by onClick when no half with a real id is selected. validateAndSubmit reads it and
     * resets it to false.
     */
    private boolean noDaysSelected = false;
    /**
     * Tag passed to AppController when the validator request is queued.
     */
    String requestTag = "json_obj_req";

    /**
     * Attachment list parsed in submitLeaveCancel. It is an empty array when the leave has no
     * upload string, and it goes into the payload and, as a string, into the workflow intent.
     */
    private JSONArray uploadFiles = null;
    /**
     * Starts as a single double-quote character. submitLeaveCancel appends each day code followed
     * by a comma, and a closing quote after the last one.
     */
    private String dayListJson = "\"";
    /**
     * Built in submitLeaveCancel. Its JSON travels Base64-encoded in the FormData header and as
     * the "formData" extra.
     */
    private LeaveRequestPayload leaveFormData;
    private RelativeLayout leaveTypeBackground;

    /**
     * Number of halves counted by the last onClick, passed to the workflow as "daysize".
     */
    int halfDayCount = 0;


    /**
     * Turns JSON whose nested objects or arrays arrive as quoted, escaped strings into plain JSON.
     * It removes literal backslash-r-backslash-n sequences, drops the quotes just outside braces
     * and brackets, then deletes every backslash. Example: "[{\"Name\":\"a.pdf\"}]" first loses
     * the quotes around the brackets and then the backslashes, giving [{"Name":"a.pdf"}].
     */
    public static String cleanJsonString(String input) {
        return input.replaceAll("\\\\r\\\\n", "")
                .replace("\"{", "{")
                .replace("}\",", "},")
                .replace("}\"", "}")
                .replace("\"[", "[")
                .replace("]\"", "]")
                .replace("\\", "");
    }
    /**
     * Removes every double quote, wherever it appears in the string.
     */
    public static String stripQuotes(String input) {
        return input.replace("\"", "");
    }

    /**
     * Requests the leave's per-half rows using the employee code from preferences plus the leave
     * entry code and status of leaveDetail. Each array element is read for LeaveDate, FirstHalf
     * and LeaveDetailId.
     */
    private void loadCalendar(){
        String url = AppController.getWserviceBaseUrl(CancelLeaveDetailActivity.this)+this.getResources().getString(R.string.ser_cancel_leave_get_calendar)+"?employeeCode="+
                AppController.getPreference(this.getResources().getString(R.string.tag_employee_code), getApplicationContext()) +
                "&leaveEntryCode="+leaveDetail.getLeaveEntryCode()+"&status="+leaveDetail.getStatus();

        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                // Clears dayList so that rows from an earlier load are not merged again.
                dayList.clear();
                try {
                    // The success data must be a JSONArray. A JSONException on any row skips the
                    // grouping and binding below, but the layouts are still revealed afterwards.
                    JSONArray jsonArray = (JSONArray) data;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CancelLeaveDetail cancelLeave = new CancelLeaveDetail();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        cancelLeave.setLeaveDate(jsonObject.getString("LeaveDate"));
                        // A row stands for one half only: when FirstHalf is true its LeaveDetailId
                        // becomes the first-half id, otherwise the second-half id. The other half
                        // keeps -1, which onClick treats as "nothing to cancel".
                        if(jsonObject.getBoolean("FirstHalf") == true){
                            cancelLeave.setFirstHalf(true);
                            cancelLeave.setFirstHalfId(jsonObject.getInt("LeaveDetailId"));
                            cancelLeave.setSecondHalf(false);
                            cancelLeave.setSecondHalfId(-1);
                        }else{
                            cancelLeave.setSecondHalf(true);
                            cancelLeave.setSecondHalfId(jsonObject.getInt("LeaveDetailId"));
                            cancelLeave.setFirstHalf(false);
                            cancelLeave.setFirstHalfId(-1);
                        }
                        dayList.add(cancelLeave);
                    }


                    // Phase-2: collect distinct dates
                    List<CancelLeaveDetail> diffGroup = new ArrayList<>();
                    // Keeps the first row seen for each date, in server order. Example: rows D1
                    // first half, D1 second half, D2 first half give diffGroup D1, D2.
                    for(int i=0;i<dayList.size(); i++)
                    {
                        String date = dayList.get(i).getLeaveDate();

                        boolean contains = false;
                        // Only sets the flag and does not stop early; the result is the same
                        // either way.
                        for(int j=0; j < diffGroup.size(); j++) {
                            if(diffGroup.get(j).getLeaveDate().equals(date)) {
                                contains = true;
                            }
                        }

                        if(!contains) {
                            diffGroup.add(dayList.get(i));
                        }
                    }

                    // Phase-3: Group by Date
                    for(int i=0; i < diffGroup.size(); i++){
                        // Each date starts with both halves off and both ids at -1, then every row
                        // with that date is folded in. Example: D1 rows with first-half id 7 and
                        // second-half id 8 become one entry true/7, true/8, while D2 with only a
                        // first-half id 9 becomes true/9, false/-1.
                        CancelLeaveDetail cancelLeave = new CancelLeaveDetail();
                        cancelLeave.setFirstHalf(false);
                        cancelLeave.setFirstHalfId(-1);
                        cancelLeave.setSecondHalf(false);
                        cancelLeave.setSecondHalfId(-1);

                        String date = diffGroup.get(i).getLeaveDate();

                        for (int j = 0; j < dayList.size(); j++) {

                            if (dayList.get(j).getLeaveDate().equals(date)) {

                                if (dayList.get(j).isFirstHalf()) {
                                    cancelLeave.setFirstHalf(true);
                                    cancelLeave.setFirstHalfId(dayList.get(j).getFirstHalfId());
                                    // When two rows share a date and a half, the later row's id
                                    // overwrites the earlier one.
                                    cancelLeave.setLeaveDate(dayList.get(j).getLeaveDate());
                                } else {
                                    cancelLeave.setSecondHalf(true);
                                    cancelLeave.setSecondHalfId(dayList.get(j).getSecondHalfId());
                                    cancelLeave.setLeaveDate(dayList.get(j).getLeaveDate());
                                }
                            }
                        }

                        // Entries are appended, so whatever selectedDayList already held stays in
                        // front of them.
                        selectedDayList.add(cancelLeave);
                    }

                    // Binding....
                    halfDayAdapter = new CancelLeaveDetailAdapter(CancelLeaveDetailActivity.this, selectedDayList);
                    // Rebinds the list view to the merged selectedDayList.
                    halfDayList.setAdapter(halfDayAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so the loading status text is always replaced by
                // the form.
                statusText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                scrollLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Object error) {
                // The form is shown on error as well, so the user still sees the header fields
                // without the calendar.
                statusText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                scrollLayout.setVisibility(View.VISIBLE);

                // Assumes ApiRequests reports failures as a VolleyError.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse errorPayload = apiError.networkResponse;

                // A body is decoded with the platform charset and read as JSON with Success and
                // Message. A toast appears only when Success is false; a missing or non-JSON body
                // shows nothing.
                if(errorPayload!=null && errorPayload.data != null){

                    String responseBody = new String(errorPayload.data);
                    try {
                        JSONObject sObj = new JSONObject(responseBody);
                        boolean success = sObj.getBoolean("Success");
                        if(!success){
                            new CustomToast(CancelLeaveDetailActivity.this, sObj.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void bindLeaveDetails(){
        // Using the same color at both ends gives a solid fill. Color.parseColor throws
        // IllegalArgumentException when the leave type color is not a valid color string.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.parseColor(leaveDetail.getLeaveTypeColor()) , Color.parseColor(leaveDetail.getLeaveTypeColor())});
        gd.setShape(GradientDrawable.RECTANGLE) ; //Sets up the rectangular shape
        float radius = 5.0f ;
        // GradientDrawable takes x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. This array rounds only the top-left corner, by 5 pixels.
        float[] radii = {radius, radius, 0, 0, 0, 0, 0, 0} ;
        gd.setCornerRadii(radii);
        leaveTypeBackground.setBackground(gd);

        // Missing server values arrive as the literal text "null" and are shown as "-".
        if(leaveDetail.getCoveringPersonName().equals("null")){
            coveringPersonText.setText("-");
        }else{
            coveringPersonText.setText(leaveDetail.getCoveringPersonName());
        }


        String fd="", td="";
        // Hourly leaves show the hourly from/to dates; other leaves show the start and end dates.
        if(leaveDetail.isHourly()){
             fd = leaveDetail.getHourlyFromDate();
             td = leaveDetail.getHourlyToDate();
        } else {
             fd = leaveDetail.getStartDate();
             td = leaveDetail.getEndDate();
        }

        // Both dates are converted from the server's date-time pattern to a month/day/year display
        // form.
        DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat finalFormat = new SimpleDateFormat("MM/dd/yyyy");

        try {

            // From
            String str = finalFormat.format(serverFormat.parse(fd));
            // Hourly leaves get ":" and the time appended. If either parse fails, the rest of this
            // block is skipped and that date text keeps its layout default.
            if(leaveDetail.isHourly())
                fromDateText.setText(str+":"+leaveDetail.getFromTime());
            else
                fromDateText.setText(str);

            // To
            str = finalFormat.format(serverFormat.parse(td));
            if(leaveDetail.isHourly())
                toDateText.setText(str+":"+leaveDetail.getToTime());
            else
                toDateText.setText(str);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        leaveTypeText.setText(leaveDetail.getLeaveTypeName());

        // The remark shows "-" when the reason is empty or is the text "null".
        if(!leaveDetail.getReason().equals("null") && !leaveDetail.getReason().equals("")){
            remarkText.setText(leaveDetail.getReason());
        }else{
            remarkText.setText("-");
        }

        // Hourly leaves have no half-day sessions, so both the table and the half-day list are
        // hidden.
        if(leaveDetail.isHourly())
            tableLayout.setVisibility(View.GONE);
        else
            tableLayout.setVisibility(View.VISIBLE);

        if(leaveDetail.isHourly())
            halfDayList.setVisibility(View.GONE);
        else
            halfDayList.setVisibility(View.VISIBLE);
    }

    /**
     * The comment is checked first, then the session selection. Either failure falls through to
     * re-enable the button. The submit paths return early, leaving the button disabled until the
     * validator or the workflow answers.
     */
    private void validateAndSubmit(ArrayList<String> dayCode){
        // Day Code Array will give Date and type of Leave...

            // Enter the comment...
        if(commentInput.getText().toString().trim().length() == 0){
            new CustomToast(this,getResources().getString(R.string.lbl_cl_leave_detail_validate_comment),"w");
        }else {
            if (noDaysSelected){
                new CustomToast(this,getResources().getString(R.string.lbl_cl_leave_detail_validate_session),"w");
                // Reset here as well, although onClick recomputes the flag on every submit.
                noDaysSelected = false;
            }
            else{

                // When the company uses the identity server, the AppAuth tokens are refreshed
                // first. The access token is stored before submitting because getHeaders reads the
                // tag_mi_token preference for the Authorization header.
                if (AppController.getPreference(this.getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                    // token checking
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CancelLeaveDetailActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                            } else {
                                // The token is rewritten only when it differs from the stored one.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveDetailActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                submitLeaveCancel(dayCode);
                            }
                        }
                    });

                } else {
                    submitLeaveCancel(dayCode);
                }
                // The submit button stays disabled while the request is running
                return;
            }
        }

        submitButton.setEnabled(true);
        submitButton.setClickable(true);
    }

    // Submit
    void submitLeaveCancel(ArrayList<String> dayCode){

        // Builds the payload and then sends it for validation. A Resources or JSON error while
        // building is only printed, and the validation request below is still made.
        try {
        JSONArray jsonArray = new JSONArray(dayCode);

            uploadFiles = new JSONArray();
            // The stored upload list is parsed only when it is neither empty nor the text "null".
            // It is cleaned with cleanJsonString first, because it arrives as escaped
            // string-wrapped JSON.
            if(!(leaveDetail.getUploadFileList().equals("") || leaveDetail.getUploadFileList().equals("null"))){
                String uploadJsonFile = leaveDetail.getUploadFileList();
                uploadJsonFile = cleanJsonString(uploadJsonFile);
                uploadFiles = new JSONArray(uploadJsonFile);
            }

            String reason = leaveDetail.getReason();
            reason = stripQuotes(reason);

            // With dayCode holding one string A, dayListJson gains A followed by a closing quote.
            for (int i = 0; i < dayCode.size(); i++) {
                String s = dayCode.get(i);
                if (i == dayCode.size()-1)
                    dayListJson += s + "\"";
                else
                    dayListJson += s + ",";
            }

        // Quotes are stripped from the remark and the comment before they are placed in the
        // payload.
        String remark = leaveDetail.getReason();
        remark = remark.replace("\"", "");

        String comment = commentInput.getText().toString();
        comment = comment.replace("\"", "");

            // The arguments are positional, so their order must match the LeaveRequestPayload
            // constructor. The original leave reason fills the remark slot, and the user's cancel
            // comment fills the reason slot. mailToManager, managerReturnDate, topic and
            // lookupTopic are fixed values.
            leaveFormData = new LeaveRequestPayload(
                    AppController.getPreference(this.getResources().getString(R.string.tag_employee_code),this),//employeeCode,
                    leaveDetail.getYear(),// year,
                    leaveDetail.getLeaveTypeCode(),// leaveTypeCode,
                    leaveDetail.getStartDate(),// startDate,
                    leaveDetail.getEndDate(),// endDate,
                    leaveDetail.getNoOfDays(),// noOfDays,
                    leaveDetail.getStartDateSession(),// startDateSession,
                    leaveDetail.getEndDateSession(),// endDateSession,
                    "false",// mailToManager,
                    "1901-01-01T00:00:00",// managerReturnDate,
                    remark,// remark,
                    leaveDetail.getLblStartDate(),// lblStartDate,
                    leaveDetail.getLblEndDate(),// lblEndDate,
                    new JSONArray(dayCode),// splDateList,
                    leaveDetail.getLeaveSysTypeCode(),// leaveSysTypeCode,
                    leaveDetail.getLeaveTypeName(),// leaveTypeName,
                    "",// topic,
                    "",// lookupTopic,
                    leaveDetail.getReasonLookup(),//reasonLookup,
                    uploadFiles,// uploadFileList,
                    leaveDetail.getCoveringPersonCode(),// coveringPersonCode,
                    leaveDetail.getCoveringPersonName(),// coveringPersonName,
                    leaveDetail.getRequestId(),//requestId,
                    leaveDetail.getLeaveEntryCode(),// leaveEntryCode,
                    comment,// reason
                    leaveDetail.isHourly(),// isHourly
                    leaveDetail.getFromTime(),//fromTime
                    leaveDetail.getToTime(),// toTime
                    leaveDetail.getHourString(), // hourString
                    leaveDetail.getHourlyFromDate(),//hourlyFromDate
                    leaveDetail.getHourlyToDate(),//hourlyToDate
                    leaveDetail.getIsHourlyMidnight()//isHourlyMidnight
            );
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Volley method 0 is GET with no body, so the payload travels only in the FormData
            // header that getHeaders adds.
            String url = getResources().getString(R.string.ser_ot_request_form_validator)+"?moduleId=2&objectId=22&modelType=SingleModel";
            Request<JSONObject> formValidator = new com.android.volley.toolbox.JsonObjectRequest(0, AppController.getWserviceBaseUrl(this) + url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        boolean success = jsonObject.getBoolean("Success");
                        // On success the workflow screen gets the leave fields, the serialized
                        // payload and the day code list. The submit button stays disabled until
                        // onActivityResult handles the outcome.
                        if(success){

                        Intent intent = new Intent(CancelLeaveDetailActivity.this, CL_WorkflowActivity.class);
                        intent.putExtra("year", leaveDetail.getYear());
                        intent.putExtra("lblStartDate", leaveDetail.getLblStartDate());
                        intent.putExtra("lblEndDate", leaveDetail.getLblEndDate());
                        intent.putExtra("startDate", leaveDetail.getStartDate());
                        intent.putExtra("endDate", leaveDetail.getEndDate());
                        intent.putExtra("leaveTypeName", leaveDetail.getLeaveTypeName());
                        intent.putExtra("leaveTypeCode", leaveDetail.getLeaveTypeCode());
                        intent.putExtra("leaveSysTypeCode", leaveDetail.getLeaveSysTypeCode());
                        intent.putExtra("noOfDays", leaveDetail.getNoOfDays());
                        intent.putExtra("reason",leaveDetail.getReason());
                        // Carries the count of selected halves from the last onClick.
                        intent.putExtra("daysize", halfDayCount);
                        intent.putExtra("formData",leaveFormData.toJson());
                        intent.putExtra("startDateSession", leaveDetail.getStartDateSession()); // populate start date half value
                        intent.putExtra("endDateSession", leaveDetail.getEndDateSession()); // populate end date half value
                        intent.putExtra("strLeaveDayList", dayCode);
                        intent.putExtra("LeaveReasonCode", leaveDetail.getLeaveReasonCode());
                        intent.putExtra("LeaveReasonNaem", leaveDetail.getLeaveEntryCode());
                        intent.putExtra("uploadFileList", uploadFiles.toString());
                        intent.putExtra("coveringPersonCode", leaveDetail.getCoveringPersonCode());
                        intent.putExtra("coveringPersonName", leaveDetail.getCoveringPersonName());
                        intent.putExtra("requestId", leaveDetail.getRequestId());
                        intent.putExtra("leaveEntryCode", leaveDetail.getLeaveEntryCode());
                        intent.putExtra("isHourly", leaveDetail.isHourly());
                        intent.putExtra("hourlyFromDate", leaveDetail.getHourlyFromDate());
                        intent.putExtra("fromTime", leaveDetail.getFromTime());
                        intent.putExtra("toTime", leaveDetail.getToTime());
                        intent.putExtra("hourString", leaveDetail.getHourString());
                        intent.putExtra("hourlyToDate", leaveDetail.getHourlyToDate());
                        intent.putExtra("IsHourlyMidnight", leaveDetail.getIsHourlyMidnight());
                        // Request code 1 is the case handled in onActivityResult.
                        CancelLeaveDetailActivity.this.startActivityForResult(intent, 1);
                    }else{
                        // On a failed validation the button is enabled again, and each action
                        // status whose Success is false is shown as a warning toast.
                        submitButton.setEnabled(true);
                        submitButton.setClickable(true);
                        JSONArray actionStatuses = jsonObject.getJSONArray("ActionStatuses");

                        if(actionStatuses.length() > 0){
                            for(int i = 0; i<actionStatuses.length(); i++){
                                JSONObject obj = actionStatuses.getJSONObject(i);
                                if(!obj.getBoolean("Success")){
                                    new CustomToast(CancelLeaveDetailActivity.this, obj.getString("Message"), "W");
                                }
                            }
                        }
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every error type gets the same generic toast and re-enables the button; the
                    // type checks below have empty bodies.
                    Toast.makeText(CancelLeaveDetailActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();
                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);
                    // No handling specific to the error type
                    if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof com.android.volley.ServerError) {
                    } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                    } else if (volleyError instanceof ParseError) {
                    } else if (volleyError instanceof NoConnectionError) {
                    } else if (volleyError instanceof TimeoutError) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The Authorization value is the auth_join_key resource, a space, then the
                    // stored token. NO_WRAP keeps the Base64 payload on one line, as a header
                    // value requires.
                    String key = getResources().getString(R.string.auth_join_key);
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", key + " " + AppController.getPreference(CancelLeaveDetailActivity.this.getResources().getString(R.string.tag_mi_token), CancelLeaveDetailActivity.this));
                    headers.put("FormData", Base64.encodeToString(leaveFormData.toJson().getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            // Uses a 2500 ms timeout with zero retries, so a slow validator response goes straight
            // to the error listener.
            formValidator.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(2500, 0, 0.0F));
            // The request is queued under requestTag through the AppController singleton.
            AppController.getInstance().addToRequestQueue(formValidator, requestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views must be found before loadCalendar and bindLeaveDetails run, because both write to
     * them. The toolbar title is copied into the custom title view, and the default title is
     * hidden.
     */
    void initViews(){

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolText = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        toolText.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Toolbar


        // App Controller
        if (AppController.getPreference(this.getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // The application object is stored only when the identity server is enabled.
            appController = (AppController)getApplication();
        }

        statusText = (TextView)findViewById(R.id.txt_cl_status);
        tableLayout = (LinearLayout)findViewById(R.id.tablay);
        bottomLayout = (LinearLayout)findViewById(R.id.botlay);
        scrollLayout = (LinearLayout)findViewById(R.id.scroll);

        DateUtils2.getDayFirstFormat();

        // Half day List
        halfDayList = (MyListView) findViewById(R.id.recyclerView_half);
        // Binds an adapter over the empty selectedDayList up front, so the list view has an
        // adapter before the calendar data arrives.
        halfDayAdapter = new CancelLeaveDetailAdapter(this, selectedDayList);
        halfDayList.setAdapter(halfDayAdapter);
        // Toggles copy only the half flags back into selectedDayList; the ids are left unchanged.
        // A half turned on where no booking exists keeps id -1 and is therefore skipped by
        // onClick.
        halfDayAdapter.setListener(new CancelLeaveDetailAdapter.LeaveDetailListener() {

            @Override
            public void onToggle(CancelLeaveDetail cancelLeaveDetail, int position) {
                selectedDayList.get(position).setSecondHalf(cancelLeaveDetail.isSecondHalf());
                selectedDayList.get(position).setFirstHalf(cancelLeaveDetail.isFirstHalf());
            }
        });

        // Leave Type
        leaveTypeText = (TextView)findViewById(R.id.leave_type);

        // Covering Person Text
        coveringPersonText = (TextView)findViewById(R.id.leave_covering_person);

        // From Date
        fromDateText = (TextView)findViewById(R.id.leave_from);

        // To Date
        toDateText = (TextView)findViewById(R.id.leave_to);

        // Remark Text
        remarkText = (TextView)findViewById(R.id.txt_remark);

        // Comment Input
        commentInput = (EditText)findViewById(R.id.editTextComment);
        // Submit Button
        submitButton = (TextView)findViewById(R.id.textViewSubmit);
        // Cancel Button
        RelativeLayout cancelButton = (RelativeLayout) findViewById(R.id.textViewCancel);

        // Background
        leaveTypeBackground = (RelativeLayout)findViewById(R.id.leaveTypeBg);

        // Load Calendar
        if (AppController.getPreference(this.getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

            // token checking
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                // Runs after AppAuth tries to refresh the token. On failure only a toast is shown
                // and loadCalendar is never called.
                @Override
                public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(CancelLeaveDetailActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveDetailActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        loadCalendar();
                    }
                }
            });

        } else {
            // Without the identity server the calendar loads at once.
            loadCalendar();
        }

        // Binding leave detail...
        bindLeaveDetails();

        // A hardware or IME Enter key-down hides the soft keyboard and consumes the event. Other
        // editor actions, including those with a null event, return false so default handling
        // applies.
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Request code 1 comes from the workflow screen, and RESULT_OK requires a "result" extra.
     * "1010" closes this screen and "333" enables the submit button again. Any other outcome
     * leaves the button disabled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK) {
                    String strEditText = data.getStringExtra("result");
                    if (strEditText.equals("1010")){
                        finish();
                    }else if(strEditText.equals("333")){
                        submitButton.setEnabled(true);
                        submitButton.setClickable(true);
                    }
                }
        }
    }

    /**
     * Only the submit view is handled. The button is disabled first so that repeated taps cannot
     * start a second submission while this one runs.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewSubmit: {

                submitButton.setEnabled(false);
                submitButton.setClickable(false);

                ArrayList<String> dayCode = new ArrayList<String>();
                String requiredString = "";
                int halfCount = 0;
                for (int i = 0; i< selectedDayList.size(); i++) {
                    CancelLeaveDetail detail = selectedDayList.get(i);
                    String currentDate = detail.getLeaveDate();
                    // If a date fails to parse, strDate stays empty and that day's codes begin
                    // with the separator.
                    DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    DateFormat finalFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    String strDate = "";
                    try {
                        strDate = finalFormat.format(serverFormat.parse(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // A half is included only when it is selected and has a real id. Example: D1
                    // halves 7 and 8 plus D2 first half 9 give "D1|fh|7,D1|sh|8,D2|fh|9," with
                    // halfCount 3, and the trailing comma is trimmed below.
                    if (detail.isFirstHalf()) {
                        if(detail.getFirstHalfId() != -1) {

                            requiredString += strDate + "|fh|" + detail.getFirstHalfId() + ",";

                            halfCount ++;
                        }
                    }

                    if (detail.isSecondHalf()) {
                        if(detail.getSecondHalfId() != -1) {

                            requiredString += strDate + "|sh|" + detail.getSecondHalfId() + ",";

                            halfCount ++;
                        }
                    }
                }

                // dayCode always ends up with exactly one element: the empty string or the joined
                // codes without the trailing comma.
                if(requiredString.equals("")){
                    dayCode.add(requiredString);
                }else {
                    requiredString = requiredString.substring(0, (requiredString.length() - 1));
                    dayCode.add(requiredString);
                }
                halfDayCount = halfCount;

                // An empty single element means nothing was selected, which validateAndSubmit
                // reports as a warning.
                if(dayCode.get(0).equals("")){
                    noDaysSelected = true;
                }
                else{
                    noDaysSelected = false;
                }

                validateAndSubmit(dayCode);

                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_leave_detail);

        // leaveDetail must be set before initViews, because initViews calls bindLeaveDetails,
        // which reads it.
        if(getIntent().getExtras() != null) { // get the object
            leaveDetail = (CancelLeaveItem) getIntent().getSerializableExtra("product_object");
        }
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen, and the event is still passed to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
