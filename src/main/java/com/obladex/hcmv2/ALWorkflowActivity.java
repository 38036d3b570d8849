/*
 * Shows a summary of a leave request passed in through the intent and lets the user pick a
 * workflow and an approver before sending it. On start, initViews fills the summary and calls
 * loadWorkflows; when there is exactly one workflow it is selected and loadApprovers runs, which
 * in turn selects a lone approver. showSelectionDialog lets the user choose either one from a list
 * instead. Tapping apply runs three requests in order: submitWithAttachments sends the payload
 * with its attachments, validateRequestForm checks the form, and submitLeaveRequest posts the
 * workflow request, each starting only after the previous one reports Success. Whenever the
 * identity-server preference is "true", each step first obtains a fresh access token and stores it
 * in preferences, because every request reads its Authorization token from there.
 */
package com.obladex.hcmv2;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.LeaveApplicationPayload;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * this page is for leave duration submission to workflow user can can select
 * workflow and then can approver select if there have approver more than one
 * and belows submit button lick call web api put json method function and then
 * get response data
 * </p>
 */
public class ALWorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * Leave details copied from the launching intent in onCreate. They feed the on-screen summary
     * and both LeaveApplicationPayload builds, and formData is also sent unchanged in the lookup
     * headers and as RequestForm in the final submit.
     */
    String year, startDate, endDate, leaveTypeCode, leaveTypeName, noOfDays, reason, formData;
    String startDateSession, endDateSession, leaveDayList, leaveSysTypeCode, leaveReasonCode, leaveReasonName;
    /**
     * The open selection dialog, or null once it has been dismissed; a new one is built on each
     * showSelectionDialog call.
     */
    Dialog dialog;
    /**
     * Views inside the selection dialog, assigned by showSelectionDialog and read by the loaders
     * only when showToDialog is true, so they always point at the dialog that started the load.
     */
    ListView coveringPersonList;
    /**
     * Set from the first element of the approver response and sent as strings in
     * submitLeaveRequest; they stay 0 until an approver lookup succeeds.
     */
    int noOfLevels, authType;
    EditText searchEdit;
    TextView coveringCountView, dialogTitleView, dialogSubtitleView;
    ImageView dialogCloseImage;
    /**
     * Attachment list from the intent, passed unchanged to both payload builds.
     */
    ArrayList<Attachment2> uploadFiles;
    TextView userNameView, yearView, fromDateView, toDateView, leaveNameView, noOfDaysView, reasonView, workflowView, approverView;
    CircleImageView profileImage;
    Button applyButton;
    LeaveApplicationPayload leaveRequest;
    /**
     * Covering person from the intent, with 0 as the default when the extra is absent;
     * submitLeaveRequest sends "0" for any value that is not above 0.
     */
    int coveringPersonCode = 0;
    String coveringPersonName;
    /**
     * Tags under which requests join the shared queue: the workflow and approver lookups and the
     * final submit use the array tag, the validator request uses the object tag.
     */
    String arrRequestTag = "json_arr_req", objRequestTag = "json_obj_req";
    /**
     * One list reused for both lookups: loadWorkflows fills it with workflow ids and names,
     * loadApprovers with approver codes and names, each clearing it first. The dialog's item click
     * indexes into it, so it has to hold whatever the visible adapter shows.
     */
    ArrayList<Approver2> approvers = new ArrayList<Approver2>();
    /**
     * -1 means nothing chosen yet. onClick refuses the approver dialog and the submit while these
     * are -1, and choosing a new workflow puts approverCode back to -1.
     */
    int workflowId = -1, approverCode = -1;
    /**
     * LevelType from the approver response, sent as ApprovalType; it stays empty if no approver
     * lookup has succeeded.
     */
    String approvalType = "";
    /**
     * Application instance used for the token refresh inside the submit and validation callbacks.
     */
    private AppController appController;
    TextView fromTitleView, toTitleView, totalTitleView;
    /**
     * Hourly leave fields from the intent. The hourly dates pass through toIsoDateTime in both
     * payload builds, while the times, hour count and hour string are passed as given.
     */
    private static boolean isHourly;
    private boolean isHourlyMidnight;
    private static String startingSession;
    private static String endingSession;
    private static String hourlyFromDate;
    private String fromTime;
    private static String hourlyToDate;
    private String toTime;
    private Double noOfHours;
    private String hourString;
    private String hourlyFromTime;
    private String hourlyToTime;

    @Override
    public void onClick(View view) {
        // Routes taps from the three views registered in initViews: the workflow row opens the
        // workflow list, the approver row opens the approver list once a workflow exists, and the
        // apply button starts the submit chain.
        if (view == workflowView) {
            showSelectionDialog(1);
        } else if (view == approverView) {
            // Approvers are fetched per workflowId, so without a chosen workflow there is nothing
            // to list and a warning is shown instead.
            if (workflowId != -1) {
                showSelectionDialog(2);
            } else {
                new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
            }
        } else if (view == applyButton) {
            // The button is disabled before anything is checked, so repeated taps can't start a
            // second submit while the token refresh and the request chain are in flight. The
            // warning branches below, a failed token refresh and the request failure handlers turn
            // it back on.
            applyButton.setEnabled(false);
            applyButton.setClickable(false);
            // Both selections are required because submitLeaveRequest sends workflowId and
            // approverCode as they stand; each failed check frees the button again and names the
            // missing choice.
            if (workflowId != -1) {
                if (approverCode != -1) {

                    // The preference is compared case-insensitively; only "true" turns on the
                    // token refresh, and any other value goes straight to the submit.
                    if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                        // performActionWithFreshTokens calls back with the current token,
                        // refreshing it first when needed; the callback moves on only when no
                        // exception came back.
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                    new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }

                                // The token is written only when it differs from the stored one.
                                // Each request's getHeaders reads the token from this preference
                                // at send time, so it has to be saved before the next step queues
                                // its request.
                                if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                                    //set token to preferences
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                }

                                submitWithAttachments();
                            }
                        });
                    }else{
                        submitWithAttachments();
                    }

                } else {
                    applyButton.setEnabled(true);
                    applyButton.setClickable(true);
                    new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.msg_war_select_approver), "W");
                }

            } else {
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
                new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.msg_war_select_workflow), "W");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with result "333", as the toolbar home button does, so the caller can
        // tell a plain exit from a completed submit, which returns "100".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "333");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_workflow);
        // Every extra is read before initViews, which displays the values and starts the workflow
        // lookup.
        year = getIntent().getStringExtra("year");

        // startDate and endDate end up holding the startDate and endDate extras, which initViews
        // parses as MM/dd/yyyy and toIsoDateTime converts for the payloads.
        startDate = getIntent().getStringExtra("lblStartDate");
        endDate = getIntent().getStringExtra("lblEndDate");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");


        leaveTypeName = getIntent().getStringExtra("leaveTypeName");
        leaveTypeCode = getIntent().getStringExtra("leaveTypeCode");
        noOfDays = getIntent().getStringExtra("noOfDays");
        reason = getIntent().getStringExtra("reason");
        formData = getIntent().getStringExtra("formData");
        startDateSession = getIntent().getStringExtra("startDateSession");
        endDateSession = getIntent().getStringExtra("endDateSession");
        leaveDayList = getIntent().getStringExtra("strLeaveDayList");
        leaveSysTypeCode = getIntent().getStringExtra("leaveSysTypeCode");
        leaveReasonCode = getIntent().getStringExtra("LeaveReasonCode");
        leaveReasonName = getIntent().getStringExtra("LeaveReasonNaem");
        // Unchecked cast of the serializable extra; the list goes to both payload builds as it is.
        uploadFiles = (ArrayList<Attachment2>) getIntent().getSerializableExtra("uploadFileList");
        coveringPersonCode = getIntent().getIntExtra("coveringPersonCode", 0);
        coveringPersonName = getIntent().getStringExtra("coveringPersonName");
        startingSession = getIntent().getStringExtra("startingSession");
        endingSession = getIntent().getStringExtra("endingSession");

        //for hourly
        isHourlyMidnight = getIntent().getBooleanExtra("IsHourlyMidnight", false);
        // The hourly extras are read in either mode; isHourly decides in initViews whether the
        // summary shows times or sessions.
        isHourly = getIntent().getBooleanExtra("IsHourly", false);
        hourlyFromDate = getIntent().getStringExtra("HourlyFromDate");
        fromTime = getIntent().getStringExtra("FromTime");
        hourlyToDate = getIntent().getStringExtra("HourlyToDate");
        toTime = getIntent().getStringExtra("ToTime");
        // The long default 0l widens to 0.0 when no hour count was passed.
        noOfHours = getIntent().getDoubleExtra("NoOfHours", 0l);
        hourString = getIntent().getStringExtra("HourString");
        hourlyFromTime = getIntent().getStringExtra("HourlyFromTime");
        hourlyToTime = getIntent().getStringExtra("HourlyToTime");

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow, enabled in initViews, ends the activity with result "333", just
        // like onBackPressed.
        if (id == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "333");
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * builds the leave request and sends it with its attachments to the web api server,
     * then validates the request form on success
     */
    void submitWithAttachments() {
        // First user create json model string
        leaveRequest = new LeaveApplicationPayload(
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), this),
                year,
                leaveTypeCode,
                toIsoDateTime(startDate),
                toIsoDateTime(endDate),
                noOfDays,
                startDateSession,
                endDateSession,
                "false",
                "1901-01-01T00:00:00",
                reason,
                startDate,
                endDate,
                leaveDayList,
                leaveSysTypeCode,
                leaveTypeName,
                "",
                "",
                leaveReasonName,
                leaveReasonCode, 
                uploadFiles, 
                coveringPersonCode, 
                coveringPersonName, 
                startingSession,
                endingSession,
                isHourlyMidnight,
                isHourly,
                toIsoDateTime(hourlyFromDate),
                fromTime,
                toIsoDateTime(hourlyToDate),
                toTime,
                noOfHours,
                hourString,
                hourlyFromTime,
                hourlyToTime);
        // Then use serialize to convert this model to string model
        final String serializedString = leaveRequest.toJson();
        // Pass serializedString to webservice web api server
        try {

            // The payload built above carries ISO dates from toIsoDateTime alongside the raw
            // startDate and endDate strings; a date that can't be parsed goes out as an empty
            // string. The serialized JSON is then sent with ApiRequests.putJson to the attachments
            // endpoint.
            String submitEndpoint = getResources().getString(R.string.ser_ontime_leave_attachments);
            ApiRequests.putJson(
                    this,
                    AppController.getWserviceBaseUrl(this)+submitEndpoint,
                    new JSONObject(serializedString),
                    new ResultListener() {
                        @Override
                        public void onSuccess(Object response) {

                            // The listener hands back the parsed body. Only a true Success moves
                            // on to validation; a false one shows the validation-error toast and
                            // frees the button.
                            JSONObject result = (JSONObject) response;
                            try {
                                // getBoolean throws JSONException when Success is missing or not a
                                // boolean; that exception is caught below and only logged.
                                Boolean success = (boolean) result.getBoolean("Success");
                                if(success){
                                    // appController is assigned in initViews under this same
                                    // preference check, so it is set whenever this branch runs.
                                    if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                            @Override
                                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                // As in onClick, a failed refresh frees the button
                                                // and shows an error, so the user can tap apply
                                                // again.
                                                if (ex != null) {
                                                    applyButton.setEnabled(true);
                                                    applyButton.setClickable(true);
                                                    new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    return;
                                                }

                                                if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                                                    //set token to preferences
                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                                }
                                                validateRequestForm();
                                            }
                                        });
                                    }else{
                                        validateRequestForm();
                                    }
                                }else{
                                    Toast.makeText(ALWorkflowActivity.this, getResources().getString(R.string.lbl_alw_form_validate_error),   Toast.LENGTH_SHORT).show();
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(Object response) {
                            // The button is freed before the error is inspected, so any failure of
                            // this request lets the user retry.
                            applyButton.setEnabled(true);
                            applyButton.setClickable(true);

                            VolleyError error = (VolleyError) response;
                            NetworkResponse payload = error.networkResponse;


                            // Only a 400 with a body gets a message: the body is parsed as JSON
                            // and its Message shown as a warning. Other statuses and empty bodies
                            // give no feedback beyond the freed button.
                            if (payload != null && payload.data != null) {
                                switch (payload.statusCode) {
                                    case 400:
                                        // The bytes are decoded with the platform default charset.
                                        String errorMessage = new String(payload.data);
                                        JSONObject mainObj = null;
                                        try {
                                            mainObj = new JSONObject(errorMessage);

                                            String errMessage = (String) mainObj.getString("Message");
                                            new CustomToast(ALWorkflowActivity.this, errMessage, "w");
                                            applyButton.setEnabled(true);
                                            applyButton.setClickable(true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * builds the leave request again and sends it to the form validator,
     * then submits the request on success
     */
    void validateRequestForm() {
        // Rebuilt from the same fields as the submit payload, except that reason goes through
        // Uri.encode, so spaces and reserved characters arrive percent-encoded; a reason of "sick
        // leave" becomes "sick%20leave".
        leaveRequest = new LeaveApplicationPayload(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this),
                year,
                leaveTypeCode,
                toIsoDateTime(startDate),
                toIsoDateTime(endDate),
                noOfDays,
                startDateSession, endDateSession,
                "false",
                "1901-01-01T00:00:00",
                Uri.encode(reason),
                startDate, endDate,
                leaveDayList,
                leaveSysTypeCode,
                leaveTypeName,
                "",
                "",
                leaveReasonName,
                leaveReasonCode,
                uploadFiles,
                coveringPersonCode,
                coveringPersonName,
                startingSession,
                endingSession,
                isHourlyMidnight,
                isHourly,
                toIsoDateTime(hourlyFromDate),
                fromTime,
                toIsoDateTime(hourlyToDate),
                toTime,
                noOfHours,
                hourString,
                hourlyFromTime,
                hourlyToTime);

        // The query fixes moduleId 2, objectId 20 and SingleModel, the same values used in the
        // workflow lookup.
        String ser_validate_form = getResources().getString(R.string.ser_ot_request_form_validator) +
                "?moduleId=2&objectId=20&modelType=SingleModel";

        try {
            // Method 0 is a GET with no body; the form travels in the FormData header built in
            // getHeaders below.
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(0, AppController.getWserviceBaseUrl(this)+ser_validate_form,null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On Success the chain moves to submitLeaveRequest, after a token
                                // refresh when the identity server is on; a failed refresh frees
                                // the button and stops there.
                                if (response.getBoolean("Success")) {
                                    if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                            @Override
                                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                if (ex != null) {
                                                    applyButton.setEnabled(true);
                                                    applyButton.setClickable(true);
                                                    new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    return;
                                                }

                                                if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                                                    //set token to preferences
                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                                }
                                                submitLeaveRequest();
                                            }
                                        });
                                    }else{
                                        submitLeaveRequest();
                                    }



                                } else {
                                    // Validation failed: the button is freed and each entry of
                                    // ActionStatuses whose Success is false shows its Message as a
                                    // warning, one toast per entry. A response with no failing
                                    // entries shows nothing.
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                    JSONArray ActionStatuses = response.getJSONArray("ActionStatuses");
                                    if (ActionStatuses.length() > 0) {
                                        for (int i = 0; i < ActionStatuses.length(); i++) {
                                            JSONObject status = ActionStatuses.getJSONObject(i);
                                            if (!status.getBoolean("Success")) {
                                                String errMessage = status.getString("Message");
                                                new CustomToast(ALWorkflowActivity.this, errMessage, "W");
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error) {
                            // Any transport or server error frees the button and shows one generic
                            // toast; the checks on the error type that follow change nothing.
                            applyButton.setEnabled(true);
                            applyButton.setClickable(true);
                            Toast.makeText(ALWorkflowActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();
                            if (error instanceof com.android.volley.NetworkError) {
                            } else if (error instanceof ServerError) {
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                            } else if (error instanceof ParseError) {
                            } else if (error instanceof NoConnectionError) {
                            } else if (error instanceof TimeoutError) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this));
                    // The payload JSON is Base64-encoded with NO_WRAP, so the header value is a
                    // single line with no line breaks; getBytes uses the platform default charset.
                    headers.put("FormData", Base64.encodeToString(leaveRequest.toJson().getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, objRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loads the approvers of the selected workflow
     * @param showToDialog true to show them in the selection dialog
     */
    void loadApprovers(boolean showToDialog) {
        // Lists level 1 of the chosen workflow for this requester. workflowId is already set on
        // every call: onClick checks it before opening the approver dialog, and loadWorkflows
        // assigns it just before calling here.
        String  ser_approvers =
                getResources().getString(R.string.ser_ot_request_get_workflows) + "?workflowId=" + workflowId + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&levelId=1";

        com.android.volley.toolbox.JsonArrayRequest jsonArrReq = new com.android.volley.toolbox.JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext())+ser_approvers,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared before parsing, so a response that fails to parse leaves the
                        // list empty rather than still holding workflows.
                        approvers.clear();
                        try {
                            // Only the first element is read; an empty array throws JSONException,
                            // which is caught and logged with the list left empty.
                            JSONObject approverObj = response.getJSONObject(0);
                            JSONArray approverList = approverObj.getJSONArray("Approvers");
                            approvalType = approverObj.getString("LevelType");
                            for (int i = 0; i < approverList.length(); i++) {
                                JSONObject approverItem = approverList.getJSONObject(i);
                                Approver2 approver = new Approver2(approverItem.getInt("EmployeeCode"), approverItem.getString("Name"));
                                approvers.add(approver);

                            }
                            // NoOfLevels and AuthType, with LevelType above, are kept for
                            // submitLeaveRequest.
                            noOfLevels = approverObj.getInt("NoOfLevels");
                            authType = approverObj.getInt("AuthType");
                            // In dialog mode the loading count is hidden and the list shown
                            // through a new adapter over the shared list.
                            if (showToDialog) {
                                coveringCountView.setVisibility(View.GONE);
                                CoveringPersonAdapter cpAdapter = new CoveringPersonAdapter(ALWorkflowActivity.this, approvers);
                                coveringPersonList.setAdapter(cpAdapter);

                            }
                            // Auto-selection happens only outside the dialog: with exactly one
                            // approver its code and name are filled in, so a workflow with a
                            // single approver needs no user choice. With zero or several,
                            // approverCode keeps its previous value.
                            if (approvers.size() == 1 && !showToDialog) {
                                Approver2 approver = approvers.get(0);
                                approverCode = approver.getId();
                                approverView.setText(approver.getName());
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The intent's formData goes into a header unchanged, unlike validateRequestForm,
                // which Base64-encodes its payload.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this));
                headers.put("Content-Type", "json");
                headers.put("FormData", formData);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrReq, arrRequestTag);
    }

    /**
     * convert date time to iso format, empty when it can't be parsed
     */
    String toIsoDateTime(String dateTime) {
        // Parses with the month-first format from DateUtils2 and reformats as
        // yyyy-MM-dd'T'HH:mm:ss in the default locale. A ParseException is logged and leaves the
        // result empty, so callers get "" instead of an exception.
        SimpleDateFormat isoDateTFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String dateCovertedK = "";
        try {
            dateCovertedK = isoDateTFormat.format(DateUtils2.getMonthFirstFormat().parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateCovertedK;
    }

    /**
     * loads the workflows the requester can use
     * @param showToDialog true to show them in the selection dialog
     */
    void loadWorkflows(boolean showToDialog) {
        // Asks for the workflows this requester may use for module 2 and object 20, with
        // overriding workflows disallowed.
        String ser_workflows = getResources().getString(R.string.ser_ot_request_get_workflows) +
                "?moduleId=2&objectId=20&modelType=SingleModel&requesterCode=" +
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&allowOverrideWorkflows=false";


        com.android.volley.toolbox.JsonArrayRequest jsonArrReq = new com.android.volley.toolbox.JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext())+ser_workflows,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared first so entries from an earlier approver lookup never mix with
                        // the workflows; each workflow reuses Approver2, with the workflow id as
                        // its id.
                        approvers.clear();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject workflowObj = response.getJSONObject(i);
                                Approver2 workflow = new Approver2(workflowObj.getInt("WorkflowId"), workflowObj.getString("WorkflowName"));
                                approvers.add(workflow);
                            }
                            if (showToDialog) {
                                coveringCountView.setVisibility(View.GONE);
                                CoveringPersonAdapter cpAdapter = new CoveringPersonAdapter(ALWorkflowActivity.this, approvers);
                                coveringPersonList.setAdapter(cpAdapter);

                            }
                            // Auto-selection outside the dialog: a single workflow is set at once
                            // and its approvers fetched with showToDialog false, so one workflow
                            // with one approver fills both rows without user input. With zero or
                            // several workflows the user picks through the dialog.
                            if (approvers.size() == 1 && !showToDialog) {
                                Approver2 workflow = approvers.get(0);
                                workflowId = workflow.getId();
                                workflowView.setText(workflow.getName());

                                if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            // Unlike the submit chain, a failed refresh here only
                                            // shows a toast; the approver lookup is skipped and
                                            // the approver row keeps its text.
                                            if (ex != null) {
                                                new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                return;
                                            }

                                            if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                                                //set token to preferences
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                            }
                                            loadApprovers(false);
                                        }
                                    });
                                }else{
                                    loadApprovers(false);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this));
                headers.put("Content-Type", "json");
                headers.put("FormData", formData);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrReq, arrRequestTag);
    }

    /**
     * set Selection Dialog
     * @param type 1 for workflows, 2 for approvers
     */
    void showSelectionDialog(final int type) {
        // A new full-screen dialog is built for each call, and its views replace the fields the
        // loaders write to, so the list filled by the load below is always the one in this dialog.
        dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        // Color 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_covering_person);

        searchEdit = (EditText) dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        coveringPersonList = (ListView) dialog.findViewById(R.id.listViewCoveringPerson);
        coveringCountView = (TextView) dialog.findViewById(R.id.txtDcoveringCount);
        dialogTitleView = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        dialogSubtitleView = (TextView) dialog.findViewById(R.id.txtDiaSubTitle);
        dialogCloseImage = (ImageView) dialog.findViewById(R.id.imgDiaCloseCoverPerson);
        searchEdit.clearFocus();
        // The search box is hidden and the count view shown while the list loads; the loader hides
        // the count view once data arrives.
        searchEdit.setVisibility(View.GONE);
        coveringCountView.setVisibility(android.view.View.VISIBLE);
        // Type 1 loads workflows into the list and type 2 loads approvers of the current
        // workflowId; any other value shows the dialog with nothing loaded.
        if (type == 1) {
            dialogTitleView.setText(getResources().getString(R.string.lbl_alw_dia_workflow_title));
            dialogSubtitleView.setText(getResources().getString(R.string.lbl_alw_dia_workflow_subtitle));

            if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                            //set token to preferences
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                        }
                        loadWorkflows(true);
                    }
                });
            }else{
                loadWorkflows(true);
            }

        } else if (type == 2) {
            dialogTitleView.setText(getResources().getString(R.string.lbl_alw_dia_approver_title));
            dialogSubtitleView.setText(getResources().getString(R.string.lbl_alw_dia_approver_subtitle));
            if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                            //set token to preferences
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                        }

                        loadApprovers(true);
                    }
                });
            }else{
                loadApprovers(true);
            }
        }

        // Dismissing also sets the field to null, so the item-click path and this one never
        // dismiss the same dialog twice.
        dialogCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        coveringPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // index is the adapter position, which matches the approvers list because the
                // adapter wraps that same list.
                Approver2 person = approvers.get(index);
                if (type == 1) {
                    workflowId = person.getId();
                    workflowView.setText(person.getName());
                    // A new workflow invalidates the chosen approver, so approverCode goes back to
                    // -1 and the row is cleared; the user has to pick an approver again before
                    // submitting.
                    approverCode = -1;
                    approverView.setText("");

                } else if (type == 2) {
                    approverCode = person.getId();
                    approverView.setText(person.getName());
                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // Shown right away; the list fills in when the asynchronous load answers.
        dialog.show();
    }

    /**
     * set title name fromDate,toDate,support tool bar Control and it's action part
     */
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar acts as the action bar so its back arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // appController is set only when the identity server is enabled. Every later use sits
        // under the same check.
        if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
            appController = (AppController) getApplication();
        }

        profileImage = (CircleImageView) findViewById(R.id.imgALW_UserProfile);
        userNameView = (TextView) findViewById(R.id.txtALW_userName);
        yearView = (TextView) findViewById(R.id.txtALW_year);
        fromDateView = (TextView) findViewById(R.id.txtALW_FromDate);
        toDateView = (TextView) findViewById(R.id.txtALW_ToDate);
        leaveNameView = (TextView) findViewById(R.id.txtALW_LeaveName);
        noOfDaysView = (TextView) findViewById(R.id.txtALW_NoOfDays);
        reasonView = (TextView) findViewById(R.id.txtALW_Reason);
        fromTitleView = (TextView) findViewById(R.id.textFromTitle);
        toTitleView = (TextView) findViewById(R.id.textToTitle);
        totalTitleView = (TextView) findViewById(R.id.textTotalTitle);
        workflowView = (TextView) findViewById(R.id.txtALW_workflow);
        approverView = (TextView) findViewById(R.id.txtALW_approver);
        applyButton = (Button) findViewById(R.id.btnALW_applyNow);

        // The profile image URL is the image base URL, the stored profile path, a slash and the
        // schema code; the same drawable is used as placeholder and on error.
        RequestCreator creator = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext()) +
                AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path), this) + "/" +
                AppController.getPreference(getApplicationContext().getResources().getString(R.string.tag_db_schema_code),getApplicationContext()));

        creator.placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        creator.error(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        creator.into(profileImage);

        userNameView.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name),this)));
        yearView.setText(year);

        leaveNameView.setText(leaveTypeName + " " + getResources().getString(R.string.lbl_alw_Leave_txt));

        // Shows "-" when the reason is empty.
        reasonView.setText(!reason.equals("") && !reason.isEmpty() ? reason :"-");

        // Hourly leave shows one date, the from and to times in the second row, and the hour
        // string as the total; the to-title is hidden because there is no end-date row.
        if (isHourly){
            fromTitleView.setText(getResources().getString(R.string.lbl_hourly_date));
            try {
                // startDate is parsed as MM/dd/yyyy; a ParseException skips the rest of this
                // block, leaving the second row and the total unchanged.
                fromDateView.setText(formatDateWithSuffix(DateUtils2.parseToCalendar(startDate, "MM/dd/yyyy")));
                toTitleView.setVisibility(View.GONE);
                toDateView.setText(getResources().getString(R.string.lbl_alw_from)+" : "+fromTime +"   "+ getResources().getString(R.string.lbl_alw_to_ca)+" : "+toTime);
                totalTitleView.setText(getResources().getString(R.string.lbl_hourly_no_hourd));
                noOfDaysView.setText(hourString);


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // Day leave shows each date with its session, with any double quotes stripped from
                // the session text. For 21 March with session First Half the start reads " 21st
                // March  (" then the starting label and "First Half)".
                String formattedStartDate = formatDateWithSuffix(DateUtils2.parseToCalendar(startDate, "MM/dd/yyyy"))+" ("+ getResources().getString(R.string.lbl_starting_from)+" "+ startingSession.replace("\"","")+")";
                String formattedEndDate = formatDateWithSuffix(DateUtils2.parseToCalendar(endDate, "MM/dd/yyyy"))+" ("+ getResources().getString(R.string.lbl_ending_from)+" "+endingSession.replace("\"","")+")";
                fromDateView.setText(formattedStartDate);
                toDateView.setText(formattedEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The day count is set even when date parsing above failed.
            noOfDaysView.setText(noOfDays);
        }

        workflowView.setOnClickListener(this);
        approverView.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // The workflow lookup starts as soon as the views exist, after a token refresh when the
        // identity server is on; with a single workflow it also fills in the approver.
        if((AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())).equalsIgnoreCase("true")){
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this).equals(accessToken))) {
                        //set token to preferences
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                    }

                    loadWorkflows(false);
                }
            });
        }else{
            loadWorkflows(false);
        }

    }

    /**
     * The suffix is quoted as literal text in the pattern: day 22 gives " d'nd' MMMM " and the
     * output " 22nd March ". The leading and trailing spaces are part of the pattern, and the
     * month name follows the default locale.
     */
    private String formatDateWithSuffix(java.util.Calendar date) {
        String suffix = ordinalSuffix(date.get(java.util.Calendar.DAY_OF_MONTH));
        SimpleDateFormat formatter = new SimpleDateFormat(" d'" + suffix + "' MMMM ");
        return formatter.format(date.getTime());
    }

    private String ordinalSuffix(int day) {
        // 11 to 13 take "th" although their last digits are 1 to 3, giving 11th, 12th and 13th,
        // while 21 gives 21st, 22 gives 22nd and 23 gives 23rd.
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * submits the request to the selected workflow and approver
     */
    void submitLeaveRequest() {
        AppController.getPreference(getResources().getString(R.string.tag_mi_token), this);

        // Combines the intent's formData with the selections and level data gathered by the
        // lookups. Numbers go out as strings through the + "" concatenation, so a workflowId of 7
        // is sent as "7".
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            requestObj.put("ModuleId",getResources().getString(R.string.leave_module_id));
            requestObj.put("ObjectId",getResources().getString(R.string.leave_object_id));
            requestObj.put("RequestForm", formData);
            requestObj.put("WorkflowId", workflowId + "");
            requestObj.put("RequestId", "0");
            requestObj.put("ApproverCode", approverCode + "");
            requestObj.put("ReqIpAddress", DateUtils2.getIpAddress(true));
            requestObj.put("NoOfLevels", noOfLevels + "");
            requestObj.put("AuthType", authType + "");
            requestObj.put("LevelId", "1");
            requestObj.put("ApprovalType", approvalType);
            requestObj.put("CoveringPersonCode", coveringPersonCode >0 ? coveringPersonCode + "" :"0");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Method 1 is a POST of requestObj to the workflow request endpoint.
        com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(1,
               AppController.getWserviceBaseUrl(getApplicationContext())+getResources().getString(R.string.ser_ot_request_get_workflows_requestq), requestObj,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Success shows a confirmation, returns RESULT_OK with result "100"
                            // and closes the activity, so the button stays disabled. A false
                            // Success frees the button and shows the server's Message as an error.
                            if (response.getBoolean("Success")) {
                                new CustomToast(ALWorkflowActivity.this, getResources().getString(R.string.msg_suc_apply_leave_submit), "S");
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result", "100");
                                setResult(RESULT_OK, returnIntent);
                                finish();

                            } else {
                                applyButton.setEnabled(true);
                                applyButton.setClickable(true);
                                String errMessage = response.getString("Message");
                                new CustomToast(ALWorkflowActivity.this, errMessage, "E");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // Any error frees the button; only a 400 body whose Success is false shows
                        // its Message, and every other case stays silent.
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                        NetworkResponse payload = error.networkResponse;
                        if (payload != null && payload.data != null) {
                            switch (payload.statusCode) {
                                case 400:
                                    String errorMessage = new String(payload.data);
                                    JSONObject mainObj = null;
                                    try {
                                        mainObj = new JSONObject(errorMessage);
                                        if (!mainObj.getBoolean("Success")) {

                                            String errMessage = (String) mainObj.getString("Message");
                                            new CustomToast(ALWorkflowActivity.this, errMessage, "E");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",
                        getResources().getString(R.string.auth_join_key) + " " +
                                AppController.getPreference(getResources().getString(R.string.tag_mi_token), ALWorkflowActivity.this));
                // Unlike the lookups, this request declares a full JSON content type with a
                // charset.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued under the array tag, the same tag the workflow and approver lookups use.
        AppController.getInstance().addToRequestQueue(jsonObjReq, arrRequestTag);
    }
}
