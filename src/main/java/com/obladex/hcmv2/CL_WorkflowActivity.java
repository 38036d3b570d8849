/*
 * Shows a summary of one leave request passed in through intent extras, lets the user pick a
 * workflow and an approver from lists loaded from the server, and then posts the request. onCreate
 * reads the extras and calls initViews, which fills the summary and loads the workflows. When
 * exactly one workflow comes back it is selected and its approvers are loaded, and a single
 * approver is selected the same way. Tapping the workflow or approver field opens a dialog that
 * reloads that list into the shared items list. When the identity-server preference is "true",
 * each server call first refreshes the access token and stores any new one. The caller gets a
 * "result" extra back.
 */
package com.obladex.hcmv2;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state (workflowId, approverCode) that the dialogs, the automatic selection
 * and the submit step all read and write. Its onClick is the only click listener for the workflow
 * field, the approver field and the apply button.
 */
public class CL_WorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {


    CircleImageView profileImage;

    TextView userNameView, yearView, leaveNameView, fromDateView, toDateView, noOfDaysView, reasonView, workflowView, approverView;

    Button applyButton;

    String year, startDate, endDate, leaveTypeName, reason, formData;

    Dialog dialog;
    ListView dialogListView;
    EditText searchEdit;
    TextView countView, dialogTitleView, dialogSubTitleView;
    ImageView dialogCloseImage;
    /**
     * Read from the intent with a default of 0. cancelLeave sends "0" for any value that is not
     * positive.
     */
    int coveringPersonCode = 0;
    /**
     * Set together with authType and approvalType only from the approver response, and posted back
     * to the server unchanged by cancelLeave.
     */
    int noOfLevels;
    int authType;
    int dayCount;
    /**
     * Every request in this screen is queued under this one tag.
     */
    String requestTag = "json_arr_req";
    /**
     * Holds the rows of whichever list was loaded last, workflows or approvers, because both
     * loaders clear and refill it. The dialog's item click reads this list by position, so it
     * relies on the adapter having been built from the same list.
     */
    ArrayList<Approver2> items = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected yet. onClick checks for it before opening the
     * approver dialog and before submitting.
     */
    int workflowId = -1, approverCode = -1;
    /**
     * Taken from LevelType in the approver response, and posted as ApprovalType. It stays empty
     * until approvers have loaded at least once.
     */
    String approvalType = "";
    private boolean isHourly = false;
    private String hourlyFromDate, fromTime, toTime, hourString;
    //HourlyDate
    TextView fromTitleView;
    TextView toTitleView;
    TextView totalTitleView;
    /**
     * Assigned in initViews only when the identity-server preference is "true", and otherwise left
     * null.
     */
    private AppController appController;

    /**
     * Builds the pattern with the ordinal suffix quoted as a literal. For example, 1 March gives "
     * 1st March ", including the leading and trailing spaces from the pattern.
     */
    private String formatDate(Calendar cal) {

        String suffix = daySuffix(cal.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat format = new SimpleDateFormat(" d'" + suffix + "' MMMM ");
        return format.format(cal.getTime());

    }

    /**
     * The range 11 to 13 is checked first because those numbers would otherwise follow their last
     * digit. For example, 11 gives "th" rather than "st", 22 gives "nd" and 23 gives "rd".
     */
    private String daySuffix(int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    @Override
    public void onBackPressed() {
        // Returns "333" as the result, the same value the toolbar home button sends, so the caller
        // cannot tell the two exits apart.
        Intent intent = new Intent();
        intent.putExtra("result", "333");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The workflow dialog can always be opened. The approver dialog needs a workflow first,
        // because loadApprovers puts workflowId into its query.
        if (view == workflowView) {

            showSelectionDialog(1);
        } else if (view == approverView) {
            if (workflowId == -1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
            } else {
                showSelectionDialog(2);
            }
        } else if (view == applyButton) {
            // Submitting needs both selections. When one is missing, the matching warning toast is
            // shown and no request is made.
            if (workflowId != -1) {
                if (approverCode != -1) {
                    // The button is disabled before any async work so repeated taps cannot queue
                    // duplicate requests. It is turned back on when the token refresh fails, or
                    // by cancelLeave when the server rejects the request or the call fails.
                    applyButton.setEnabled(false);
                    applyButton.setClickable(false);

                    // The preference is compared with "true" case-insensitively, and only then is
                    // a token refresh done before sending.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                if (ex != null) {
                                    applyButton.setEnabled(true);
                                    applyButton.setClickable(true);
                                    new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {

                                    // The access token is written back only when it differs from
                                    // the stored one, so the Authorization header built later uses
                                    // the refreshed value.
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    cancelLeave();
                                }

                            }
                        });
                    } else {
                        cancelLeave();
                    }

                } else {
                    new CustomToast(this, getResources().getString(R.string.msg_war_select_approver), "W");
                }
            } else {
                new CustomToast(this, getResources().getString(R.string.msg_war_select_workflow), "W");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cl__workflow);

        // Only the values kept in fields here reach initViews and the requests. The display labels
        // and the other extras are read into locals.
        year = getIntent().getStringExtra("year");

        String startDate1 = getIntent().getStringExtra("lblStartDate");
        String endDate1 = getIntent().getStringExtra("lblEndDate");

        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");

        // The default of 0 makes the non-hourly day total show "0.0".
        dayCount = getIntent().getIntExtra("daysize", 0);

        leaveTypeName = getIntent().getStringExtra("leaveTypeName");

        String leaveTypeCode = getIntent().getStringExtra("leaveTypeCode");
        String noOfDays = getIntent().getStringExtra("noOfDays");

        reason = getIntent().getStringExtra("reason");
        String newreason = getIntent().getStringExtra("newreason");

        formData = getIntent().getStringExtra("formData");

        String startDateSession = getIntent().getStringExtra("startDateSession");
        String endDateSession = getIntent().getStringExtra("endDateSession");

        ArrayList strLeaveDayList = (ArrayList) getIntent().getSerializableExtra("strLeaveDayList");
        String leaveSysTypeCode = getIntent().getStringExtra("leaveSysTypeCode");
        String LeaveReasonCode = getIntent().getStringExtra("LeaveReasonCode");
        String LeaveReasonNaem = getIntent().getStringExtra("LeaveReasonNaem");
        String uploadFileList = getIntent().getStringExtra("uploadFileList");

        coveringPersonCode = getIntent().getIntExtra("coveringPersonCode", 0);

        String coveringPersonName = getIntent().getStringExtra("coveringPersonName");
        String leaveEntryCode = getIntent().getStringExtra("leaveEntryCode");

        String requestId = getIntent().getStringExtra("requestId");

        // Without the extra this defaults to false, and initViews then shows the start and end
        // dates instead of the hourly layout.
        isHourly = getIntent().getBooleanExtra("isHourly", false);
        hourlyFromDate = getIntent().getStringExtra("hourlyFromDate");
        fromTime = getIntent().getStringExtra("fromTime");
        toTime = getIntent().getStringExtra("toTime");
        hourString = getIntent().getStringExtra("hourString");
        String hourlyToDate = getIntent().getStringExtra("hourlyToDate");
        boolean isHourlyMidnight = getIntent().getBooleanExtra("IsHourlyMidnight", false);


        JSONArray json_Leave_dateList = null;
        // A JSONException from either parse is only printed, so setup still reaches initViews.
        try {
            json_Leave_dateList = new JSONArray(strLeaveDayList);
            JSONArray json_Leave_FileList = new JSONArray(uploadFileList);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Must run after the extras are read, because initViews displays them and starts the first
        // load.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow ends the screen the same way as the back button, with result
            // "333".
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("result", "333");
                setResult(RESULT_OK, intent);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    void loadApprovers(boolean isBottomSheetLoad) {

        // The query carries the selected workflowId and level 1, so this must only run after
        // workflowId is set. It uses the same endpoint resource as loadWorkflows, with different
        // parameters.
        String url = getResources().getString(R.string.ser_ot_request_get_workflows) + "?workflowId=" + workflowId + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&levelId=1";

        final JsonArrayRequest jsObjRequest = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + url,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The shared list is emptied before parsing, so rows from an earlier
                        // workflow or approver load never mix with this one.
                        items.clear();
                        try {


                            // Only the first element of the response is read. An empty array
                            // throws here, the exception is caught, and items stays empty with the
                            // level fields unchanged.
                            JSONObject jObjStatus = response.getJSONObject(0);

                            JSONArray arrWorkflowList = jObjStatus.getJSONArray("Approvers");

                            approvalType = jObjStatus.getString("LevelType");

                            for (int i = 0; i < arrWorkflowList.length(); i++) {

                                JSONObject jsonObject = arrWorkflowList.getJSONObject(i);

                                Approver2 item = new Approver2(jsonObject.getInt("EmployeeCode"), jsonObject.getString("Name"));

                                items.add(item);
                            }// for loop ends here

                            // These are read after the loop, so a parse failure inside the loop
                            // keeps their earlier values.
                            noOfLevels = jObjStatus.getInt("NoOfLevels");
                            authType = jObjStatus.getInt("AuthType");

                            // When a dialog is open, the list goes into it and the count view is
                            // hidden.
                            if (isBottomSheetLoad) {
                                countView.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(CL_WorkflowActivity.this, items);
                                dialogListView.setAdapter(adapter);
                            }

                            //If only one approver then set it automatically
                            if (items.size() == 1 && !isBottomSheetLoad) {
                                Approver2 approverNew = items.get(0);
                                approverCode = approverNew.getId();
                                approverView.setText(approverNew.getName());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // A network error changes nothing, so the list and the current selection stay as they
            // were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when the request is sent, so a token saved by a refresh just
                // before the call is the one used.
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this));
                headers.put("Content-Type", "json");
                // The form data string from the intent travels as a header on both list requests.
                headers.put("FormData", formData);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);
    }
    void loadWorkflows(boolean isBottomSheetLoad) {

        // Lists the workflows available to the current employee. The module and object ids match
        // the ModuleId and ObjectId that cancelLeave posts.
        String url = getResources().getString(R.string.ser_ot_request_get_workflows) + "?moduleId=2&objectId=22&modelType=SingleModel&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&allowOverrideWorkflows=false";

        final JsonArrayRequest jsObjRequest = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + url,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray responseMain) {
                        items.clear();
                        try {

                            for (int i = 0; i < responseMain.length(); i++) {

                                JSONObject jsonObject = responseMain.getJSONObject(i);

                                // Each workflow row reuses Approver2, with WorkflowId as its id
                                // and WorkflowName as its name.
                                Approver2 item = new Approver2(jsonObject.getInt("WorkflowId"), jsonObject.getString("WorkflowName"));

                                items.add(item);
                            }// for loop ends here

                            if (isBottomSheetLoad) {
                                countView.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(CL_WorkflowActivity.this, items);
                                dialogListView.setAdapter(adapter);
                            }

                            //If only one workflow then set it automatically and load its approvers
                            if (items.size() == 1 && !isBottomSheetLoad) {
                                Approver2 approverNew = items.get(0);
                                workflowId = approverNew.getId();
                                workflowView.setText(approverNew.getName());
                                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    // appController is assigned in initViews only under this same
                                    // identity-server flag, so it is set whenever this branch
                                    // runs.
                                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                            if (ex != null) {
                                                new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            } else {

                                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this).equals(accessToken)) {
                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                }

                                                // workflowId was set just above, so the approver
                                                // query uses the workflow that was selected
                                                // automatically.
                                                loadApprovers(false);
                                            }

                                        }
                                    });
                                } else {
                                    loadApprovers(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this));
                headers.put("Content-Type", "json");
                headers.put("FormData", formData);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);
    }
    //Show Workflow or Approver Selection Dialog
    void showSelectionDialog(final int type) {

        // A new dialog is built on each call, and its views are stored in fields so the list
        // loaders can fill dialogListView and hide countView when their response arrives.
        dialog = new Dialog(CL_WorkflowActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_covering_person);

        searchEdit = (EditText) dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        dialogListView = (ListView) dialog.findViewById(R.id.listViewCoveringPerson);
        countView = (TextView) dialog.findViewById(R.id.txtDcoveringCount);
        dialogTitleView = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        dialogSubTitleView = (TextView) dialog.findViewById(R.id.txtDiaSubTitle);
        dialogCloseImage = (ImageView) dialog.findViewById(R.id.imgDiaCloseCoverPerson);

        // The search box is hidden and the count view shows until a list arrives, at which point
        // the loader hides it.
        searchEdit.clearFocus();
        searchEdit.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);

        // Type 1 loads workflows and type 2 loads approvers. Any other value shows the dialog
        // without loading anything.
        if (type == 1) {
            dialogTitleView.setText(getResources().getString(R.string.lbl_clw_dia_workflow_title));
            dialogSubTitleView.setText(getResources().getString(R.string.lbl_clw_dia_workflow_subtitle));

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {

                        if (ex != null) {
                            new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }

                            loadWorkflows(true);
                        }

                    }
                });
            } else {
                loadWorkflows(true);
            }

        } else if (type == 2) {
            dialogTitleView.setText(getResources().getString(R.string.lbl_clw_dia_approver_title));
            dialogSubTitleView.setText(getResources().getString(R.string.lbl_clw_dia_approver_subtitle));

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {

                        if (ex != null) {
                            new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }

                            loadApprovers(true);
                        }

                    }
                });
            } else {
                loadApprovers(true);
            }
        }

        dialogCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is cleared after dismissing, so a later close or item tap does not
                // dismiss an old dialog again.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the shared items list that the open dialog's adapter was
                // built from.
                Approver2 approver2 = items.get(i);
                if (type == 1) {
                    // Picking a different workflow clears the approver, because it belonged to the
                    // old workflow. For example, moving from workflow 5 to 7 resets approverCode
                    // to -1, so onClick asks for an approver again. Picking 5 again keeps the
                    // approver.
                    if (workflowId != approver2.getId()) {
                        approverCode = -1;
                        approverView.setText("");
                    }
                    workflowId = approver2.getId();
                    workflowView.setText(approver2.getName());
                } else if (type == 2) {
                    approverCode = approver2.getId();
                    approverView.setText(approver2.getName());
                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // The dialog is shown right away and its list fills in when the response arrives.
        dialog.show();
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }


        // appController is kept only when the identity server is enabled; loadWorkflows relies on
        // this same condition.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // The same condition guards the use of appController in loadWorkflows.
            appController = ((AppController) getApplication());
        }
        profileImage = (CircleImageView) findViewById(R.id.imgALW_UserProfile);

        userNameView = (TextView) findViewById(R.id.txtALW_userName);
        yearView = (TextView) findViewById(R.id.txtALW_year);

        leaveNameView = (TextView) findViewById(R.id.txtALW_LeaveName);
        fromDateView = (TextView) findViewById(R.id.txtALW_FromDate);
        toDateView = (TextView) findViewById(R.id.txtALW_ToDate);
        noOfDaysView = (TextView) findViewById(R.id.txtALW_NoOfDays);
        reasonView = (TextView) findViewById(R.id.txtALW_Reason);

        //HourlyTitleId
        fromTitleView = (TextView) findViewById(R.id.textFromTitle);
        toTitleView = (TextView) findViewById(R.id.textToTitle);
        totalTitleView = (TextView) findViewById(R.id.textTotalTitle);

        workflowView = (TextView) findViewById(R.id.txtALW_workflow);
        approverView = (TextView) findViewById(R.id.txtALW_approver);

        applyButton = (Button) findViewById(R.id.btnALW_applyNow);

        //Loading Profile Image
        String userProfilePath = AppController.getImageBaseUrl(getApplicationContext()) + AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path), this) + "/" + AppController.getPreference(getApplicationContext().getResources().getString(R.string.tag_db_schema_code), getApplicationContext());
        Picasso.get()
                .load(userProfilePath)
                .placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile))
                .error(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile))
                .into(profileImage);

        userNameView.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name), this)));
        yearView.setText(year);

        leaveNameView.setText(leaveTypeName + getResources().getString(R.string.lbl_alw_Leave_txt));

        // An empty reason is shown as "-".
        reasonView.setText((!reason.equals("") && !reason.isEmpty()) ? reason : "-");

        // The hourly layout reuses the date views. The from field shows the date, the to title is
        // hidden, the to field shows the time range, and the total shows hourString. A
        // ParseException skips all of these changes, because they sit in the same try block.
        if (isHourly) {
            fromTitleView.setText(getResources().getString(R.string.lbl_clw_hourly_date));
            try {
                fromDateView.setText(formatDate(DateUtils2.parseToCalendar(hourlyFromDate, "yyyy-MM-dd'T'HH:mm:ss")));

                toTitleView.setVisibility(View.GONE);
                toDateView.setText(getResources().getString(R.string.lbl_clw_from) + " : " + fromTime + "   " + getResources().getString(R.string.lbl_clw_to_ca) + " : " + toTime);

                totalTitleView.setText(getResources().getString(R.string.lbl_clw_hourly_no_hourd));
                noOfDaysView.setText(hourString);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Both dates are parsed with the same pattern. If the start date fails to parse,
                // the end date is not set either.
                fromDateView.setText(formatDate(DateUtils2.parseToCalendar(startDate, "yyyy-MM-dd'T'HH:mm:ss")));
                toDateView.setText(formatDate(DateUtils2.parseToCalendar(endDate, "yyyy-MM-dd'T'HH:mm:ss")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The total shown is half of dayCount. For example, 3 shows "1.5" and 4 shows "2.0".
            Double noOfDays = dayCount * 0.5;
            noOfDaysView.setText("" + noOfDays);
        }
        workflowView.setOnClickListener(this);
        approverView.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // The first workflow load runs in the background so that the single-workflow case can be
        // selected automatically.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {

                    if (ex != null) {
                        new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {

                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }

                        loadWorkflows(false);
                    }

                }
            });
        } else {
            loadWorkflows(false);
        }
    }

    void cancelLeave() {
        // Builds the request body from the selections and from the level data that loadApprovers
        // stored. Most values are sent as strings.
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            jsonobj.put("ModuleId", 2);
            jsonobj.put("ObjectId", 22);
            jsonobj.put("RequestForm", formData);
            jsonobj.put("WorkflowId", "" + workflowId);
            // A new request is always posted with RequestId "0", and LevelId "1" matches the
            // levelId=1 used in the approver query.
            jsonobj.put("RequestId", "0");

            //New Parameters
            jsonobj.put("ApproverCode", "" + approverCode);
            jsonobj.put("ReqIpAddress", DateUtils2.getIpAddress(true));

            jsonobj.put("NoOfLevels", "" + noOfLevels);
            jsonobj.put("AuthType", "" + authType);
            jsonobj.put("LevelId", "1");
            jsonobj.put("ApprovalType", approvalType);

            // For example, 57 is sent as "57", and 0 or a negative code is sent as "0".
            jsonobj.put("CoveringPersonCode", coveringPersonCode > 0 ? coveringPersonCode + "" : "0");

        } catch (Resources.NotFoundException e) {

            e.printStackTrace();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        String url = getResources().getString(R.string.ser_ot_request_get_workflows_requestq);

        Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppController.getWserviceBaseUrl(getApplicationContext()) + url, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // On success the screen returns "1010" and closes. Otherwise the
                            // button is enabled again and the server's Message is shown.
                            if (response.getBoolean("Success")) {
                                new CustomToast(CL_WorkflowActivity.this, getResources().getString(R.string.lbl_clw_Leave_cancel_success), "S");
                                //Pass 1010 which defines successful request creation
                                Intent intent = new Intent();
                                intent.putExtra("result", "1010");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                //enable again to edit request values
                                applyButton.setEnabled(true);
                                applyButton.setClickable(true);
                                new CustomToast(CL_WorkflowActivity.this, response.getString("Message"), "E");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //enable again to edit request values
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
                // Only a 400 response with a body is read, and its Message is shown when Success
                // is false. Other failures only enable the button again.
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String result = new String(networkResponse.data);

                    if (networkResponse.statusCode == 400) {
                        try {
                            JSONObject jresponse = new JSONObject(result);
                            if (!jresponse.getBoolean("Success")) {
                                new CustomToast(CL_WorkflowActivity.this, jresponse.getString("Message"), "E");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), CL_WorkflowActivity.this));
                // This content type applies only to this POST. The list requests send their own
                // header value.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Sets a 2.5-second timeout, zero retries and a backoff of 0, so Volley never sends the
        // POST a second time after a timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 0.0F));
        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
    }
}
