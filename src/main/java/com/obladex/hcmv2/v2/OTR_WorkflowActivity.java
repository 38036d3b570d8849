/*
 * Shows a summary of an overtime request passed in through the intent, lets the user choose a
 * workflow and an approver from lists fetched from the server, and posts the request. onCreate
 * reads the extras, and setupViews fills the summary card and starts loadWorkflows(false). When
 * exactly one workflow comes back it is selected and loadApprovers(false) follows; a single
 * approver is selected the same way, and the level count, auth type and level type are stored for
 * submitRequest. Both loaders write the shared personList, which the selection dialog indexes by
 * position. When the identity-server preference is "true", every network call first runs inside
 * performActionWithFreshTokens, which saves a changed access token so the request headers read the
 * new one.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Approver2;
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
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the workflow text, the approver text and the apply button itself; the
 * dialog's own views get separate anonymous listeners.
 */
public class OTR_WorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * Sent as CoveringPersonCode by submitRequest, where a value of zero or below is sent as "0".
     */
    int coveringPersonCode=0;

    CircleImageView userProfileImage;
    TextView userNameText,fromDateText,toDateText,daysText,reasonText;

    // Controls
    TextView workflowText,approverText;
    Button applyButton;

    /**
     * Rebuilt by each showSelectionDialog call; the loaders fill listView and hide
     * coveringCountText only when told the load is for the dialog.
     */
    Dialog dialog;
    ListView listView;
    EditText coveringPersonEdit;
    TextView coveringCountText;
    TextView dialogTitle;
    TextView dialogSubtitle;
    ImageView dialogCloseImage;


    /**
     * Tag shared by every request this screen queues on the AppController request queue.
     */
    String requestTag = "json_arr_req";
    /**
     * Shared by both loaders: it holds workflows after loadWorkflows and approvers after
     * loadApprovers, and each load clears it first, so a dialog click reads whatever the last load
     * left.
     */
    ArrayList<Approver2> personList = new ArrayList<Approver2>();


    // parameters
    String fromDate,toDate,fromTime,toTime,reason,formData,totalHours;


    // select values
    int workflowId = -1, approverCode = -1,noOfLevels,authType;
    /**
     * Together with noOfLevels and authType this is filled only by loadApprovers and reset when a
     * different workflow is picked; workflowId and approverCode use -1 to mean nothing chosen,
     * which onClick checks before opening the approver list or submitting.
     */
    String levelType = "";



    // app controller for identity server
    private AppController controller;

    /**
     * Builds a pattern such as " d'nd' MMMM " with the suffix quoted as a literal, so 22 March
     * formats to " 22nd March " with the leading and trailing spaces kept and the month name in
     * the default locale.
     */
    private String formatDate(Calendar currentDate) {
        String date = " d";
        String day = daySuffix(currentDate.get(Calendar.DATE));
        String format = date + "'" + day + "'" + " MMMM ";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(currentDate.getTime());
    }

    /**
     * Teens take "th" first, so 11, 12 and 13 never get "st", "nd" or "rd"; otherwise the last
     * digit decides, e.g. 21 gives "st", 22 gives "nd", 23 gives "rd", 24 gives "th".
     */
    private String daySuffix(final int n) {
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

    /**
     * Finishes without calling setResult, so the caller gets Android's default cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Matches the clicked view by identity against the three views registered in setupViews.
     */
    @Override
    public void onClick(View v) {
        if (v == workflowText)
            showSelectionDialog(1);

        else if (v == approverText) {
            // The approver list URL needs a real workflowId, so approvers can only be listed after
            // a workflow is chosen.
            if (workflowId == -1)
                new CustomToast(this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
            else
                showSelectionDialog(2);

        } else if (v == applyButton) {
            if (workflowId == -1)
                new CustomToast(this, getResources().getString(R.string.msg_war_select_workflow), "W");
            else if (approverCode == -1)
                new CustomToast(this, getResources().getString(R.string.msg_war_select_approver), "W");
            else {
                // Disabled so a second tap cannot send a duplicate request; it is re-enabled on
                // token refresh failure and in both submitRequest callbacks.
                applyButton.setEnabled(false);
                applyButton.setClickable(false);
                if (AppController.getPreference(
                        getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {

                    // controller is assigned in setupViews only under this same preference check,
                    // so this branch relies on that earlier assignment.
                    AuthState state = controller.identityManager.getAuthState();
                    state.performActionWithFreshTokens(
                            controller.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(OTR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        applyButton.setEnabled(true);
                                        applyButton.setClickable(true);
                                    } else {
                                        // Saves the token only when it differs from the stored
                                        // one; submitRequest's getHeaders reads the stored
                                        // preference, so this save must come before the request is
                                        // queued.
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        // Runs only after a successful refresh; on failure the
                                        // button is re-enabled and nothing is sent.
                                        submitRequest();
                                    }
                                }
                            }
                    );

                } else
                    submitRequest();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otr__workflow);

        // formData is forwarded unchanged, as the FormData header on the list requests and as
        // RequestForm in the submitted body.
        formData = getIntent().getStringExtra("formData");
        // Both dates are parsed in setupViews with the pattern yyyy-MM-dd'T'HH:mm:ss, and the time
        // strings are appended after the formatted day.
        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");
        fromTime = getIntent().getStringExtra("fromTime");
        toTime = getIntent().getStringExtra("toTime");
        reason = getIntent().getStringExtra("reason");
        totalHours = getIntent().getStringExtra("totalHours");

        // Must run after the extras are read, because it shows these fields and starts the first
        // workflow load.
        setupViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen just like back.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the first-level approvers of the chosen workflow; it uses the same service path as
     * loadWorkflows but with workflowId, requesterCode and levelId=1 as the query.
     */
    void loadApprovers(final boolean isdialogList) {
        String path = getResources().getString(R.string.ser_ot_request_get_workflows)
                + "?workflowId=" + workflowId
                + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)
                + "&levelId=1";


        // The response is read as an array whose first element holds Approvers, LevelType,
        // NoOfLevels and AuthType.
        JsonArrayRequest Request = new JsonArrayRequest(
                AppController.getWserviceBaseUrl(getApplicationContext()) + path,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arr_data) {
                        //Processing Drop Down list and adding it to adapter
                        personList.clear();
                        JSONObject jsnObj;
                        try{
                            // An empty array throws JSONException here; it is caught below, so
                            // personList stays cleared and nothing is selected.
                            jsnObj = arr_data.getJSONObject(0);
                            JSONArray approvers = jsnObj.getJSONArray("Approvers");
                            // levelType is assigned before the loop, but NoOfLevels and AuthType
                            // are read after it, so a bad approver entry leaves those two at their
                            // earlier values.
                            levelType = jsnObj.getString("LevelType");

                            for (int i = 0; i < approvers.length(); i++) {
                                JSONObject obj = approvers.getJSONObject(i);
                                Approver2 person = new Approver2(obj.getInt("EmployeeCode"),obj.getString("Name"));
                                personList.add(person);
                            }
                            noOfLevels = jsnObj.getInt("NoOfLevels");
                            authType = jsnObj.getInt("AuthType");

                            // In dialog mode the list is bound now; if no data arrives, the count
                            // text stays visible and no adapter is set.
                            if(isdialogList) {
                                coveringCountText.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(OTR_WorkflowActivity.this,personList);
                                listView.setAdapter(adapter);
                            }

                            // set default value
                            if(personList.size()==1 && !isdialogList) {
                                // Only a background load with exactly one approver auto-selects;
                                // with more, the user must pick one from the dialog.
                                Approver2 personObj = personList.get(0);
                                approverCode = personObj.getId();
                                approverText.setText(personObj.getName());
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    // Errors are dropped, so the lists and current selections stay as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls this when the request is sent, so the token stored by a refresh that
            // finished just before queuing is the one used.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this));
                params.put("Content-Type", "json");
                params.put("FormData", formData);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(Request, requestTag);
    }

    /**
     * Requests workflows for a fixed module 2 and object 45, the same ids submitRequest sends as
     * ModuleId and ObjectId, for the logged-in employee.
     */
    void loadWorkflows(final boolean isDialogList){

        // modulId = 2, objectId =45, modelType=SingleModel
        String path = getResources().getString(R.string.ser_ot_request_get_workflows)
                + "?moduleId=2&objectId=45&modelType=SingleModel"
                + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)
                + "&allowOverrideWorkflows=false";

        JsonArrayRequest Request = new JsonArrayRequest(
                AppController.getWserviceBaseUrl(getApplicationContext()) + path,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arr_data) {
                        //Processing Drop Down list and adding it to adapter
                        personList.clear();
                        try{


                            // Each workflow is stored as an Approver2, with WorkflowId as its id
                            // and WorkflowName as its name, so the same adapter and click handler
                            // serve both lists.
                            for (int i = 0; i < arr_data.length(); i++) {
                                JSONObject obj = arr_data.getJSONObject(i);
                                Approver2 person = new Approver2(obj.getInt("WorkflowId"),obj.getString("WorkflowName"));
                                personList.add(person);
                            }

                            if(isDialogList) {
                                coveringCountText.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(OTR_WorkflowActivity.this,personList);
                                listView.setAdapter(adapter);
                            }

                            // set default value
                            if(personList.size()==1 && !isDialogList) {
                                // A single workflow is chosen without asking, and its approvers
                                // are loaded right away so a lone approver can also be filled in.
                                Approver2 personObj = personList.get(0);
                                workflowId = personObj.getId();
                                workflowText.setText(personObj.getName());

                                // NOTE** run the following refresh method again ( in case of token required ) before loading approvers
                                if (AppController.getPreference(
                                        getResources().getString(R.string.tag_is_identity_server_enable_company),
                                        getApplicationContext()).equalsIgnoreCase("true")) {

                                    // A separate refresh is needed because this callback runs
                                    // later than the refresh that started the workflow load, and
                                    // the token may have changed since.
                                    AuthState state = controller.identityManager.getAuthState();
                                    state.performActionWithFreshTokens(
                                            controller.authService,
                                            new AuthState.AuthStateAction() {
                                                @Override
                                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                    if (ex != null) {
                                                        new CustomToast(OTR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        // Runs only after workflowId is set above, so the
                                                        // approver URL carries the real id.
                                                        loadApprovers(false);
                                                    }
                                                }
                                            }
                                    );

                                } else
                                    loadApprovers(false);
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this));
                params.put("Content-Type", "json");
                params.put("FormData", formData);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(Request, requestTag);
    }


    /**
     * Builds a new full-screen dialog on each call and points the shared dialog fields at its
     * views; type 1 lists workflows and type 2 lists approvers.
     */
    void showSelectionDialog(final int dialogType) {
        dialog = new Dialog(OTR_WorkflowActivity.this, android.R.style.Theme_NoTitleBar);
        // A transparent window background lets the layout's own shape show instead of the theme
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_covering_person);

        coveringPersonEdit = dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        listView = dialog.findViewById(R.id.listViewCoveringPerson);
        coveringCountText= dialog.findViewById(R.id.txtDcoveringCount);
        dialogTitle = dialog.findViewById(R.id.txtDiaTitle);
        dialogSubtitle = dialog.findViewById(R.id.txtDiaSubTitle);
        dialogCloseImage =  dialog.findViewById(R.id.imgDiaCloseCoverPerson);

        // setup
        coveringPersonEdit.clearFocus();
        // The search field is hidden; the count text stays visible as a placeholder until a loader
        // hides it after data arrives.
        coveringPersonEdit.setVisibility(View.GONE);
        coveringCountText.setVisibility(View.VISIBLE);

        // The load is asynchronous, so the dialog is shown below before the list is filled, and
        // the adapter is set later by the loader.
        if(dialogType==1) {
            dialogTitle.setText(getResources().getString(R.string.lbl_otrw_dia_workflow_title));
            dialogSubtitle.setText(getResources().getString(R.string.lbl_otrw_dia_workflow_subtitle));

            if(!AppController.getPreference(
                    getResources().getString(R.string.tag_is_identity_server_enable_company),
                    getApplicationContext()).equalsIgnoreCase("true"))
            loadWorkflows(true);
            else {
                // Needs the controller that setupViews assigned under the same preference value.
                AuthState state = controller.identityManager.getAuthState();
                state.performActionWithFreshTokens(
                        controller.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(OTR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadWorkflows(true);
                                }
                            }
                        }
                );
            }
        }
            else if(dialogType == 2) {
                // Approvers load for the workflowId current at this moment; onClick has already
                // ensured it is not -1.
                dialogTitle.setText(getResources().getString(R.string.lbl_otrw_dia_approver_title));
                dialogSubtitle.setText(getResources().getString(R.string.lbl_otrw_dia_approver_subtitle));

                if(!AppController.getPreference(
                        getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true"))
                loadApprovers(true);
                else {
                    AuthState state = controller.identityManager.getAuthState();
                    state.performActionWithFreshTokens(
                            controller.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(OTR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadApprovers(true);
                                    }
                                }
                            }
                    );
                }
            }


        //  onclick listeners
        dialogCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check and reset let a close tap and an item click both run without
                // dismissing twice.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes personList directly, which matches the adapter because the
                // loader built the adapter from that same list.
                Approver2 clickedObj = personList.get(position);
                if(dialogType == 1) {
                    // Approvers and level data belong to a workflow, so choosing a different one
                    // clears them; choosing the same workflow again keeps the current approver.
                    if (workflowId != clickedObj.getId()) {
                        approverCode = -1;
                        approverText.setText("");
                        noOfLevels = 0;
                        authType = 0;
                        levelType = "";
                    }
                    workflowId = clickedObj.getId();
                    workflowText.setText(clickedObj.getName());

                }
                else if(dialogType == 2) {
                    // Only the approver changes; noOfLevels, authType and levelType stay as
                    // loadApprovers set them for this workflow.
                    approverCode = clickedObj.getId();
                    approverText.setText(clickedObj.getName());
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
     * Binds the views, fills the summary card from the intent extras and stored preferences, and
     * starts the first background workflow load.
     */
    void setupViews(){

        // Common toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can be null, so the up-arrow setup is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if (AppController.getPreference(
                getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {
            // controller is assigned only when the identity server is enabled; every later use
            // sits behind the same check.
            controller = (AppController) getApplication();
        }

        userProfileImage = (CircleImageView) findViewById(R.id.imgALW_UserProfile);
        userNameText = (TextView) findViewById(R.id.txtALW_userName);
        TextView txtAr_year=(TextView) findViewById(R.id.txtALW_year);
        fromDateText =(TextView) findViewById(R.id.txtALW_FromDate);
        toDateText =(TextView) findViewById(R.id.txtALW_ToDate);
        TextView txtALWLeaveName =(TextView) findViewById(R.id.txtALW_LeaveName);
        daysText =(TextView) findViewById(R.id.txtALW_NoOfDays);
        reasonText =(TextView) findViewById(R.id.txtALW_Reason);

        // Controls
        workflowText = (TextView) findViewById(R.id.txtALW_workflow);
        approverText = (TextView) findViewById(R.id.txtALW_approver);

        applyButton = (Button) findViewById(R.id.btnALW_applyNow);


        // load user profile image
        RequestCreator creator = Picasso.get().load(
                AppController.getImageBaseUrl(getApplicationContext())
                        +AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path),this)
                        +"/"+AppController.getPreference(getApplicationContext().getResources().getString(R.string.tag_db_schema_code),getApplicationContext())
        );
        // The same drawable is used while loading and on failure, so a missing image still shows
        // the default profile icon.
        creator.placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        creator.error(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        creator.into(userProfileImage);

        // set top card values
        userNameText.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name),this)));

        try {
            // If parsing fromDate throws, toDate is never set either, and both texts keep their
            // layout values.
            fromDateText.setText(formatDate(DateUtils2.parseToCalendar(fromDate,"yyyy-MM-dd'T'HH:mm:ss")) + " " + fromTime);
            toDateText.setText(formatDate(DateUtils2.parseToCalendar(toDate,"yyyy-MM-dd'T'HH:mm:ss")) + " " + toTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The hours total is shown in the days field as received, without formatting.
        daysText.setText(totalHours);

        // An empty reason is shown as "-" so the field is never blank.
        reasonText.setText( reason.equals("") || reason.isEmpty() ? "-" : reason );

        // TextView listeners
        workflowText.setOnClickListener(this);
        approverText.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // Without the identity server the list loads straight away; with it, the load waits for a
        // token refresh and does not run if the refresh fails.
        if(AppController.getPreference(
                getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {

            AuthState state = controller.identityManager.getAuthState();
            state.performActionWithFreshTokens(
                    controller.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(OTR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadWorkflows(false);
                            }
                        }
                    }
            );

        } else
            loadWorkflows(false);

    }

    /**
     * Builds the request body from the current selections and posts it; the apply button stays
     * disabled until one of the two callbacks runs.
     */
    void submitRequest() {
        JSONObject requestObj= new JSONObject();
        try {

            // Every id except ModuleId and ObjectId is sent as a string, e.g. workflowId 7 becomes
            // "7".
            requestObj.put("EmployeeCode", AppController.getPreference(
                    getResources().getString(R.string.tag_employee_code),
                    this
            ));
            requestObj.put("ModuleId", 2);
            requestObj.put("ObjectId",45);
            requestObj.put("RequestForm", formData);
            requestObj.put("WorkflowId", ""+workflowId);
            requestObj.put("RequestId", "0");
            requestObj.put("ApproverCode", ""+approverCode);
            requestObj.put("ReqIpAddress",  DateUtils2.getIpAddress(true));
            // These three values come from the last loadApprovers response, or from the reset
            // values 0, 0 and "" when a different workflow was picked.
            requestObj.put("NoOfLevels", ""+noOfLevels); // from loadApprovers()
            requestObj.put("AuthType", ""+authType); // from loadApprovers()
            requestObj.put("LevelId", "1");
            requestObj.put("ApprovalType", levelType); // from loadApprovers()
            requestObj.put("CoveringPersonCode", coveringPersonCode > 0 ? coveringPersonCode+"" : "0");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // method 1 = POST
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                1,
                AppController.getWserviceBaseUrl(getApplicationContext())+getResources().getString(R.string.ser_ot_request_get_workflows_requestq),
                requestObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The button is re-enabled first so the user can retry after either a
                        // success or a failure reply.
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                        try {

                            // A reply without a Success key throws, is caught below, and the
                            // screen stays open with no message.
                            boolean isSuccess = response.getBoolean("Success");
                            if( isSuccess ){
                                new CustomToast(OTR_WorkflowActivity.this, OTR_WorkflowActivity.this.getResources().getString(R.string.lbl_otrw_ot_request_success), "S");
                                // go back to previous screen
                                Intent intent = new Intent();
                                // The caller receives RESULT_OK with this "result" extra, and the
                                // screen then closes.
                                intent.putExtra("result", "1010111");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            else
                                new CustomToast(OTR_WorkflowActivity.this, response.getString("Message"), "E");
                        } catch (JSONException e) { e.printStackTrace();  }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
                // Only HTTP 400 replies with a JSON body whose Success is false show a message;
                // other status codes and failures with no response stay silent apart from the
                // re-enabled button.
                com.android.volley.NetworkResponse errorPayload = error.networkResponse;
                if(errorPayload != null) {
                    if (errorPayload.data != null) {
                        if (errorPayload.statusCode == 400) {
                            // The error body is decoded with the platform default charset before
                            // being parsed as JSON.
                            String body = new String(errorPayload.data);
                            try {
                                JSONObject obj = new JSONObject(body);
                                boolean isSuccess = obj.getBoolean("Success");
                                if (isSuccess == false)
                                    new CustomToast(OTR_WorkflowActivity.this, obj.getString("Message"), "E");
                            } catch (JSONException je) { je.printStackTrace(); }
                        }
                    }
                }
            }
        }
        ) {

            // Unlike the two list requests, this one sends a full JSON content type and no
            // FormData header, since the form travels in the body as RequestForm.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), OTR_WorkflowActivity.this));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
    }
}
