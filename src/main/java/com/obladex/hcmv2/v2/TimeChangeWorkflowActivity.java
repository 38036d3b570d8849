/*
 * Shows a time-change request passed in as a JSON string, lets the user pick a workflow and then
 * an approver from server lists, and posts the request for approval. onCreate reads the intent
 * extras and calls setupViews, which fills the summary and loads workflows in the background. When
 * exactly one workflow comes back, it is selected and its approvers are loaded the same way. The
 * picker dialog reuses one shared list for both workflows and approvers. When the company
 * preference for the identity server is "true", every server call first refreshes tokens and saves
 * a changed access token, which each request's headers read at send time.
 */
package com.obladex.hcmv2.v2;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.utils.CircleTransform;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

public class TimeChangeWorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * Comes from the "is2nEnable" extra; when false, setupViews hides the second in/out time pair
     * and the "and" label.
     */
    boolean is2nEnabled = false;
    /**
     * formData is the caller's raw request JSON: parsed for display, sent as the FormData header
     * on GET calls and as RequestForm on submit; requestTag tags every queued request.
     */
    String formData = "", requestTag = "json_arr_req";
    TextView userNameView, timeIn1View, timeOut1View, timeIn2View,
            timeOut2View, reasonView, workflowView, approverView, andLabel;
    ImageView profileImage;
    Button applyButton;
    RelativeLayout layoutTime2,layoutTime22;
    Dialog dialog;
    EditText searchEdit;
    ListView listView;
    TextView countText, dialogTitle, dialogSubtitle;
    ImageView dialogClose;
    /**
     * Holds either workflows or approvers, whichever was loaded last; the dialog's item click
     * indexes into it by position, so it must match the list the adapter shows.
     */
    ArrayList<Approver2> approvers =  new ArrayList<Approver2>();
    /**
     * -1 means nothing chosen yet; onClick refuses the approver picker and the submit while either
     * is still -1.
     */
    int workflowId = -1, approverCode = -1;
    /**
     * Both come from the level object of the approver response and are only forwarded in
     * submitRequest.
     */
    int noOfLevels, authType;
    String approvalType = "";
    /**
     * Assigned only when the identity server preference is "true"; its one use in loadWorkflows
     * sits behind the same check.
     */
    private AppController appController;

    /**
     * Returns "1" as the result so the caller can tell a plain exit from a successful submit,
     * which returns "100".
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", "1");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks run in order: an approver can only be picked once a workflow is set, and submit needs
     * both; each failure shows a warning toast instead.
     */
    @Override
    public void onClick(View view) {
        if(view == workflowView) {
            showPickerDialog(1);
        }else if(view == approverView) {
            if (workflowId == -1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
            } else {
                showPickerDialog(2);
            }
        } else if(view == applyButton) {
            if (workflowId == -1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_select_workflow), "W");
            } else if(approverCode == -1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_select_approver), "W");
            }else {

                // Disabling the button before the async token refresh and POST blocks double
                // submission; every failure path below re-enables it.
                applyButton.setEnabled(false);
                applyButton.setClickable(false);
                // The preference is compared case-insensitively with "true"; any other value
                // submits with the already stored token.
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    //Refresh the token and then submit the request
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException e) {
                            if(e != null) {
                                new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                applyButton.setEnabled(true);
                                applyButton.setClickable(true);
                                return;
                            }
                            // The token is saved before submitRequest runs because getHeaders
                            // reads it from preferences when the request is sent, not from this
                            // callback.
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeChangeWorkflowActivity.this).equals(accessToken))
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            submitRequest();
                        }
                    });
                }else {
                    submitRequest();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timechange_workflow);

        formData = getIntent().getStringExtra("formData");
        is2nEnabled = getIntent().getBooleanExtra("is2nEnable", false);
        setupViews();
    }

    /**
     * The toolbar home arrow finishes without setting a result, unlike the back key, which sets
     * "1".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the first approval level of the chosen workflow for this employee. The response is
     * expected to be an array whose element 0 holds Approvers, LevelType, NoOfLevels and AuthType.
     * Network errors are ignored, so the list stays as it was.
     */
    void loadApprovers(boolean showInDialog) {
        String requestUrl = getResources().getString(R.string.ser_ot_request_get_workflows) + "?workflowId="+workflowId+"&requesterCode="+
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)+"&levelId=1";
        com.android.volley.toolbox.JsonArrayRequest jsonObjReq = new com.android.volley.toolbox.JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + requestUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The shared list is cleared before parsing so leftover workflows cannot be picked
                // as approvers.
                approvers.clear();
                try {
                    JSONObject objLevel = response.getJSONObject(0);
                    JSONArray appS = objLevel.getJSONArray("Approvers");
                    approvalType = objLevel.getString("LevelType");
                    for(int i = 0; i < appS.length(); i++) {
                        JSONObject workFlow = appS.getJSONObject(i);
                        Approver2 lt = new Approver2(workFlow.getInt("EmployeeCode"), workFlow.getString("Name"));
                        approvers.add(lt);
                    }
                    // These are read after the approver loop, so a missing key throws after the
                    // list is already filled and leaves the previous level values in place.
                    noOfLevels = objLevel.getInt("NoOfLevels");
                    authType = objLevel.getInt("AuthType");
                    // In dialog mode the count text, made visible when the dialog opened, is
                    // hidden once data arrives, and the adapter is attached to the dialog's list
                    // view.
                    if(showInDialog) {
                        countText.setVisibility(View.GONE);
                        CoveringPersonAdapter mAdapter = new CoveringPersonAdapter(TimeChangeWorkflowActivity.this, approvers);
                        listView.setAdapter(mAdapter);
                    }
                    // Only a background load picks a lone approver automatically, e.g. one entry
                    // with code 1234 sets approverCode to 1234; zero or several entries leave the
                    // choice to the picker.
                    if(approvers.size() == 1) {
                        if(!showInDialog) {
                            Approver2 lt = approvers.get(0);
                            approverCode = lt.getId();
                            approverView.setText(lt.getName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Built on every send, so the Authorization value always uses the token stored at
                // that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeWorkflowActivity.this));
                headers.put("Content-Type", "json");

                headers.put("FormData", formData);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
    }

    /**
     * Fetches the workflows this employee may use for the fixed module and object ids; each
     * element's WorkflowId and WorkflowName are stored as an Approver2 so the same adapter and
     * list serve both pickers.
     */
    void loadWorkflows(boolean showInDialog) {
        String requestUrl = getResources().getString(R.string.ser_ot_request_get_workflows) + "?moduleId=2&objectId=44&modelType=SingleModel&requesterCode="+
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)+"&allowOverrideWorkflows=false";
        com.android.volley.toolbox.JsonArrayRequest jsonObjReq = new com.android.volley.toolbox.JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + requestUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                approvers.clear();
                try {
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject workFlow = response.getJSONObject(i);
                        Approver2 lt = new Approver2(workFlow.getInt("WorkflowId"), workFlow.getString("WorkflowName"));
                        approvers.add(lt);
                    }
                    if(showInDialog) {
                        countText.setVisibility(View.GONE);
                        CoveringPersonAdapter mAdapter = new CoveringPersonAdapter(TimeChangeWorkflowActivity.this, approvers);
                        listView.setAdapter(mAdapter);
                    }
                    // A single workflow in a background load is selected and its approvers fetched
                    // at once, so a setup with one workflow and one approver fills both fields
                    // without the user opening a picker.
                    if(approvers.size() == 1) {
                        if(!showInDialog) {
                            Approver2 lt = approvers.get(0);
                            workflowId = lt.getId();
                            workflowView.setText(lt.getName());

                            // The chained approver load gets its own token refresh; on failure
                            // only a toast shows, and the approver stays unset.
                            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, AuthorizationException e) {
                                        if(e != null) {
                                            new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeChangeWorkflowActivity.this).equals(accessToken))
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        loadApprovers(false);
                                    }
                                });
                            } else
                                loadApprovers(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeWorkflowActivity.this));
                headers.put("Content-Type", "json");

                headers.put("FormData", formData);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
    }

    /**
     * pickerType1 1 picks a workflow and 2 picks an approver. A new dialog is built on each call
     * and its views overwrite the shared fields. The list arrives asynchronously after the dialog
     * is shown, and the load callback attaches the adapter.
     */
    void showPickerDialog(final int pickerType1) {
        dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_covering_person);
        searchEdit = (EditText) dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        listView = (ListView) dialog.findViewById(R.id.listViewCoveringPerson);
        countText = (TextView) dialog.findViewById(R.id.txtDcoveringCount);
        dialogTitle = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        dialogSubtitle = (TextView) dialog.findViewById(R.id.txtDiaSubTitle);
        dialogClose = (ImageView) dialog.findViewById(R.id.imgDiaCloseCoverPerson);

        // Search is hidden here; the count text stays visible until the load callback hides it.
        searchEdit.clearFocus();
        searchEdit.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);

        if(pickerType1 == 1) {
            dialogTitle.setText(getResources().getString(R.string.lbl_alw_dia_workflow_title));
            dialogSubtitle.setText(getResources().getString(R.string.lbl_alw_dia_workflow_subtitle));

            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                //Refresh the token and then load the workflows
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException e) {
                        if(e != null) {
                            new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }
                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeChangeWorkflowActivity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        loadWorkflows(true);
                    }
                });
            } else
                loadWorkflows(true);

        }  else if(pickerType1 == 2) {
            dialogTitle.setText(getResources().getString(R.string.lbl_alw_dia_approver_title));
            dialogSubtitle.setText(getResources().getString(R.string.lbl_alw_dia_approver_subtitle));

            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                //Refresh the token and then load the approvers
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException e) {
                        if(e != null) {
                            new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }
                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeChangeWorkflowActivity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        loadApprovers(true);
                    }
                });
            } else
                loadApprovers(true);
        }

        // Setting dialog to null after dismissing lets both the close button and item clicks skip
        // a second dismiss.
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into the shared list, which the matching load has just
                // filled for this picker type.
                Approver2 lt = approvers.get(position);
                if(pickerType1 == 1) {
                    // Approvers belong to a workflow, so switching to a different workflow clears
                    // any chosen approver; picking the same one keeps it.
                    if(workflowId != lt.getId()) {
                        approverCode = -1;
                        approverView.setText("");
                    }
                    workflowId = lt.getId();
                    workflowView.setText(lt.getName());
                } else if(pickerType1 == 2) {
                    approverCode = lt.getId();
                    approverView.setText(lt.getName());
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        dialog.show();
    }
    /**
     * Returns the English ordinal suffix: the teens 11 to 13 take "th", otherwise the last digit
     * decides, e.g. 1 and 21 give "st", 22 gives "nd", 23 gives "rd", 12 and 24 give "th".
     */
    private String ordinalSuffix(int day) {
        // 11-13 is "th" specific
        if(day >= 11 && day <= 13)
            return "th";
        switch(day % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    /**
     * The suffix is quoted so the formatter prints it literally; e.g. the 3rd of March formats as
     * " 3rd March " with its surrounding spaces, and the month name follows the default locale.
     */
    private String formatDate(Calendar calendar) {
        String suffix = ordinalSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf1 = new SimpleDateFormat(" d'"+suffix+"' MMMM ");
        return sdf1.format(calendar.getTime());
    }

    /**
     * Sets up the toolbar and views, loads the profile picture and name from preferences, fills
     * the time summary from formData, wires the click handlers, then starts the background
     * workflow load.
     */
    void setupViews() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        //Get Support ActionBar and set the Navigation as Home button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController)getApplication();
        }

        profileImage = (ImageView) findViewById(R.id.imgALW_UserProfile);
        userNameView = (TextView) findViewById(R.id.txtALW_userName);
        timeIn1View = (TextView) findViewById(R.id.txtTimein1);
        timeOut1View = (TextView) findViewById(R.id.txtTimeOut1);
        timeIn2View = (TextView) findViewById(R.id.txtTimein2);
        timeOut2View = (TextView) findViewById(R.id.txtTimeOut2);
        reasonView = (TextView) findViewById(R.id.txtALW_Reason);
        layoutTime2 = (RelativeLayout) findViewById(R.id.layoutTime2);
        layoutTime22 = (RelativeLayout) findViewById(R.id.layoutTime22);
        andLabel = (TextView) findViewById(R.id.lblAnd);
        workflowView = (TextView) findViewById(R.id.txtALW_workflow);
        approverView = (TextView) findViewById(R.id.txtALW_approver);
        applyButton = (Button) findViewById(R.id.btnALW_applyNow);

        // The image URL is the image base URL plus the stored profile path, a slash, and the
        // stored schema code; CircleTransform crops it before it is shown.
        RequestCreator pImage = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext()) +
                AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path), this) + "/" + AppController.getPreference(getApplicationContext().getResources().getString(R.string.tag_db_schema_code), getApplicationContext()));
        pImage.transform(new CircleTransform());
        pImage.into(profileImage);

        userNameView.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name), this)));

        // Dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as the formatted day
        // plus the matching time string. A JSON or parse error skips every later step in this
        // block, including hiding the second pair.
        try {
            JSONObject forData = new JSONObject(formData);
            reasonView.setText(forData.getString("Remarks"));
            timeIn1View.setText(formatDate(DateUtils2.parseToCalendar(forData.getString("NewInDate"),"yyyy-MM-dd'T'HH:mm:ss")) +" - "+ forData.getString("NewInTime"));
            timeOut1View.setText(formatDate(DateUtils2.parseToCalendar(forData.getString("NewOutDate"),"yyyy-MM-dd'T'HH:mm:ss"))+" - "+forData.getString("NewOutTime"));
            // The second pair is filled unless both its in date and out date are empty strings.
            if(!(forData.getString("NewInDate2").equals("") && forData.getString("NewOutDate2").equals(""))) {
                timeIn2View.setText(formatDate(DateUtils2.parseToCalendar(forData.getString("NewInDate2"),"yyyy-MM-dd'T'HH:mm:ss"))+" - "+forData.getString("NewInTime2"));
                timeOut2View.setText(formatDate(DateUtils2.parseToCalendar(forData.getString("NewOutDate2"),"yyyy-MM-dd'T'HH:mm:ss"))+" - "+forData.getString("NewOutTime2"));
            }
            // Hiding depends only on the extra, not on whether the second dates were present.
            if(!is2nEnabled) {
                layoutTime2.setVisibility(View.GONE);
                layoutTime22.setVisibility(View.GONE);
                andLabel.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        workflowView.setOnClickListener(this);
        approverView.setOnClickListener(this);
        applyButton.setOnClickListener(this);


        // Loading in background mode lets a lone workflow be preselected before the user touches
        // anything.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            //Refresh the token and then load the workflows
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException e) {
                    if(e != null) {
                        new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeChangeWorkflowActivity.this).equals(accessToken))
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    loadWorkflows(false);
                }
            });
        } else
            loadWorkflows(false);
    }

    /**
     * Builds the submit body from preferences, string resources, the form and the chosen workflow,
     * approver and level values, then posts it. Numbers are sent as strings, RequestId is "0" and
     * LevelId is "1". A thrown exception is only printed, so the POST still goes out with whatever
     * fields were already added.
     */
    void submitRequest() {
        JSONObject jbObject = new JSONObject();
        try {
            jbObject.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            jbObject.put("ModuleId", getResources().getString(R.string.timechange_module_id));
            jbObject.put("ObjectId", getResources().getString(R.string.timechange_object_id));
            jbObject.put("RequestForm", formData);
            jbObject.put("WorkflowId", "" + workflowId);
            jbObject.put("RequestId", "0");
            jbObject.put("ApproverCode", "" + approverCode);
            jbObject.put("ReqIpAddress", DateUtils2.getIpAddress(true));
            jbObject.put("NoOfLevels", "" + noOfLevels);
            jbObject.put("AuthType", "" + authType);
            jbObject.put("LevelId", "1");
            jbObject.put("ApprovalType", approvalType);


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestUrl = getResources().getString(R.string.ser_ot_request_get_workflows_requestq);
        // 1 = POST
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(1,
                AppController.getWserviceBaseUrl(getApplicationContext()) + requestUrl, jbObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonO = response;
                    // On success a toast shows, the result is set to "100" and the screen closes;
                    // a false Success shows the server's Message and re-enables the button for
                    // another try.
                    if(jsonO.getBoolean("Success")) {

                        new CustomToast(TimeChangeWorkflowActivity.this, getResources().getString(R.string.msg_suc_apply_time_change_submit), "S");
                        Intent intent = new Intent();
                        intent.putExtra("result", "100");
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {//Success() false
                        new CustomToast(TimeChangeWorkflowActivity.this, response.getString("Message"), "E");
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only ServerError and TimeoutError get a generic toast; the other error types
                // show nothing from this chain.
                if (error instanceof com.android.volley.NetworkError) {
                } else if (error instanceof ServerError) {
                    new CustomToast(TimeChangeWorkflowActivity.this, "ServerError", "E");
                } else if (error instanceof com.android.volley.AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof com.android.volley.NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                    new CustomToast(TimeChangeWorkflowActivity.this, "TimeoutError", "E");
                }

                // When a body is present and the status is 400, the body is parsed as JSON and its
                // Message is shown if Success is false; the bytes are decoded with the platform
                // default charset.
                com.android.volley.NetworkResponse err = error.networkResponse;
                if (err != null && err.data != null) {
                    String body = new String(err.data);
                    JSONObject nj = null;
                    try {
                        // A 400 response carries the server's error message
                        if(err.statusCode == 400) {
                            nj = new JSONObject(body);
                            if (!nj.getBoolean("Success")) {
                                new CustomToast(TimeChangeWorkflowActivity.this, nj.getString("Message"), "E");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The button is re-enabled after every error, whether or not a message was shown.
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
            }

        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeWorkflowActivity.this));

                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        // 3000 ms timeout, zero retries and no backoff, so each tap sends the POST once and a
        // timeout is not resent.
        jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                3000,
                0,
                0));

        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);

    }
}
