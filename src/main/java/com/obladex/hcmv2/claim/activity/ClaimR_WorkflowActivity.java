/*
 * Final step of a claim request. It shows a summary of the form passed in, lets the user pick a
 * workflow and an approver, and posts the request. onCreate reads the formData and amountType
 * extras, and initViews fills the summary and loads workflows in the background. When that load
 * finds exactly one workflow, it selects it and loads approvers, which selects a lone approver the
 * same way. Tapping the workflow or approver field opens showSelectionDialog, which reloads the
 * matching list into the shared approvers list; picking a row writes workflowId or approverCode.
 * Apply needs both to be set, then submitRequest sends them along with levelType, noOfLevels and
 * authType from the last approver load.
 */
package com.obladex.hcmv2.claim.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.obladex.hcmv2.utils.LogHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the workflow field, the approver field and the apply button; initViews
 * registers all three, and the handler tells them apart by comparing view identity.
 */
public class ClaimR_WorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {
    //Layout views


    CircleImageView profileImage;
    /**
     * Bound once in initViews; workflowView and approverView double as the display of the current
     * selections and as the taps that open the selection dialog.
     */
    TextView userNameView,reimbursementView,reimbursementTypeView,amountTypeView,amountView,workflowView,approverView;
    Button applyButton;

    //Dialog views
    EditText searchEdit;
    /**
     * Rebound every time showSelectionDialog builds a new Dialog; the load callbacks write to
     * coveringPersonList and coveringCountView when showDialog is true, so those calls depend on a
     * dialog having been built first.
     */
    ListView coveringPersonList;
    TextView coveringCountView, titleView, subtitleView;
    ImageView closeImage;
    /**
     * Current selection dialog, set back to null when it is dismissed by the close icon or by
     * picking a row.
     */
    Dialog dialog;

    //Selected options
    int workflowId=-1;
    /**
     * -1 means no approver chosen; the apply button refuses to submit while it is -1, and choosing
     * a different workflow puts it back to -1.
     */
    int approverCode=-1;
    /**
     * Sent by submitRequest as its own value when above 0, otherwise as "0".
     */
    int coveringPersonCode=0;

    //others
    String formData, amountType,levelType="";
    /**
     * Filled by loadApprovers from the first element of its response; they keep their defaults (0,
     * 0 and "") until an approver load succeeds.
     */
    int noOfLevels,authType;
    /**
     * Tag under which all three kinds of request are added to the shared queue.
     */
    String requestTag="json_arr_req";
    /**
     * Assigned in initViews only when the identity server preference is "true".
     */
    private AppController controller;
    /**
     * One list reused for two kinds of entry: workflows (id = WorkflowId) and approvers (id =
     * EmployeeCode). Each successful load clears and refills it, and the dialog's row click
     * indexes into it, so a row position means whatever the most recent load put there.
     */
    ArrayList<Approver2> approvers=new ArrayList<>();

    /**
     * Returns RESULT_OK with result "1", which the caller can tell apart from the "1002" set after
     * a successful submit; the toolbar up button only calls finish and sets no result.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","1");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onClick(View view){

        // Both the workflow and the approver branch open the same dialog; the type argument (1 or
        // 2) decides which list is loaded and which selection a row click writes.
        if(view==workflowView) {
            showSelectionDialog(1);
        }else if(view==approverView){
            // The approver list is fetched by workflowId, so it cannot be requested before a
            // workflow is chosen.
            if(workflowId==-1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
            }else {
                showSelectionDialog(2);
            }
        }else if(view==applyButton) {
            if(workflowId==-1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_select_workflow), "W");
            }else if(approverCode==-1) {
                new CustomToast(this, getResources().getString(R.string.msg_war_select_approver), "W");
            }else{
                boolean isIdentityServerEnable = false;
                // The flag is a preference string compared case-insensitively with "true"; any
                // other value sends the request straight away without refreshing the token.
                isIdentityServerEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true");

                if (isIdentityServerEnable) {
                    // AppAuth supplies a fresh access token or an error; on error only a toast is
                    // shown and nothing is submitted.
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException error) {
                            if (error != null) {
                                new CustomToast(ClaimR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }else {
                                // getHeaders reads the same tag_mi_token preference, so the new
                                // token is stored before submitRequest queues the post; it is
                                // written only when it differs from the stored one.
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ClaimR_WorkflowActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                submitRequest();
                            }
                        }
                    });
                }else{


                    submitRequest();
                }
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_r__workflow);
        formData=getIntent().getStringExtra("formData");
        amountType=getIntent().getStringExtra("amountType");
        initViews();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes the screen without setResult, unlike the back key.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Fetches the approvers for the chosen workflowId at level 1. Only the first element of the
     * response array is read: its Approvers array becomes Approver2(EmployeeCode, Name) entries,
     * and LevelType, NoOfLevels and AuthType are kept for submitRequest. With showDialog the list
     * goes into the open dialog; without it, a single approver is selected automatically.
     */
    void loadApprovers(final boolean showDialog){
        String u, finalURL;
        // Same service path as loadWorkflows, told apart only by its query parameters; levelId=1
        // matches the LevelId "1" that submitRequest sends.
        u=getResources().getString(R.string.ser_ot_request_get_workflows)+"?workflowId="+workflowId+"&requesterCode="+ AppController.getPreference(getResources().getString(R.string.tag_employee_code),this)+"&levelId=1";
        finalURL = AppController.getWserviceBaseUrl(getApplicationContext()) + u;
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(finalURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arr) {
                        // Cleared before parsing, so a response that fails to parse leaves the
                        // list empty or partly filled, not holding the previous entries.
                        approvers.clear();
                        try {
                            // An empty response array throws here; the catch below swallows it and
                            // leaves approvers empty, with the level fields unchanged.
                            JSONObject obj=arr.getJSONObject(0);
                            JSONArray array=obj.getJSONArray("Approvers");
                            // LevelType is stored before the loop, but NoOfLevels and AuthType
                            // after it. If one approver entry is malformed, levelType is new while
                            // noOfLevels and authType keep their old values.
                            levelType=obj.getString("LevelType");
                            for(int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                Approver2 model=new Approver2(object.getInt("EmployeeCode"),object.getString("Name"));
                                approvers.add(model);
                            }
                            noOfLevels=obj.getInt("NoOfLevels");
                            authType=obj.getInt("AuthType");
                            if (showDialog) {
                                coveringCountView.setVisibility(View.GONE);
                                CoveringPersonAdapter coverAdapter = new CoveringPersonAdapter(ClaimR_WorkflowActivity.this, approvers);
                                coveringPersonList.setAdapter(coverAdapter);
                            }
                            // Automatic selection happens only in background loads. Example: a
                            // response with one approver {EmployeeCode: 1234, Name: "A"} sets
                            // approverCode to 1234 and shows "A"; with zero or two approvers
                            // approverCode is left as it was.
                            if(approvers.size()==1&&!showDialog){
                                Approver2 model=approvers.get(0);
                                approverCode=model.getId();
                                approverView.setText(model.getName());
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; approvers keeps its previous contents and an
                // open dialog gets no adapter.
                LogHelper.log("FROM NTERNET", "ERRRRORR", "i");
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization",getResources().getString(R.string.auth_join_key)+" "+AppController.getPreference(getResources().getString(R.string.tag_mi_token),ClaimR_WorkflowActivity.this));
                params.put("Content-Type", "json");
                params.put("FormData", formData);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrReq,requestTag);

    }
    /**
     * Lists the workflows for module 14, object 192, the same pair that submitRequest posts. Each
     * element becomes an Approver2 whose id is WorkflowId, so workflow ids and approver codes pass
     * through the same list and adapter.
     */
    void loadWorkflows(final boolean showDialog){

        String u, finalURL;
        // allowOverrideWorkflows is always false here, and the requester is the stored employee
        // code.
        u=getResources().getString(R.string.ser_ot_request_get_workflows)+"?moduleId=14&objectId=192&modelType=SingleModel&requesterCode="+ AppController.getPreference(getResources().getString(R.string.tag_employee_code),this)+"&allowOverrideWorkflows=false";
        finalURL = AppController.getWserviceBaseUrl(getApplicationContext()) + u;
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(finalURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arr) {
                        approvers.clear();
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj=arr.getJSONObject(i);
                                Approver2 model=new Approver2(obj.getInt("WorkflowId"),obj.getString("WorkflowName"));
                                approvers.add(model);
                            }
                            if (showDialog) {
                                coveringCountView.setVisibility(View.GONE);
                                CoveringPersonAdapter coverAdapter = new CoveringPersonAdapter(ClaimR_WorkflowActivity.this, approvers);
                                coveringPersonList.setAdapter(coverAdapter);
                            }
                            // With exactly one workflow, the screen chains on to the approver
                            // load, so a user with one workflow and one approver finds both fields
                            // filled without tapping. With two or more workflows nothing is
                            // selected and approvers are not loaded.
                            if(approvers.size()==1&&!showDialog){
                                Approver2 model=approvers.get(0);
                                workflowId=model.getId();
                                workflowView.setText(model.getName());
                                // Same token refresh and store as in onClick, done before the
                                // follow-up approver request so that it carries the current token.
                                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), ClaimR_WorkflowActivity.this.getApplicationContext()).equalsIgnoreCase("true")) {
                                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException error) {
                                            if (error != null) {
                                                new CustomToast(ClaimR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                return;
                                            }else {
                                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),ClaimR_WorkflowActivity.this).equals(accessToken)) {
                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                }
                                                loadApprovers(false);
                                            }
                                        }
                                    });
                                }else{
                                    loadApprovers(false);
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.log("FROM NTERNET", "ERRRRORR", "i");
            }
        }){
            // Same headers as in loadApprovers, including formData as a header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization",getResources().getString(R.string.auth_join_key)+" "+AppController.getPreference(getResources().getString(R.string.tag_mi_token),ClaimR_WorkflowActivity.this));
                params.put("Content-Type", "json");
                params.put("FormData", formData);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrReq,requestTag);

    }
    /**
     * Builds a new dialog on each call. Type 1 loads workflows and type 2 loads approvers, both
     * with showDialog true. The list stays empty until the load callback sets its adapter, and the
     * count view is visible until then.
     */
    void showSelectionDialog(final int type) {

        // Full-screen theme without a title; the transparent window background lets the dialog
        // layout draw its own frame.
        dialog=new Dialog(this,android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_covering_person);

        searchEdit = (EditText) dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        coveringPersonList = (ListView) dialog.findViewById(R.id.listViewCoveringPerson);
        coveringCountView = (TextView) dialog.findViewById(R.id.txtDcoveringCount);
        titleView = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        subtitleView = (TextView) dialog.findViewById(R.id.txtDiaSubTitle);
        closeImage = (ImageView) dialog.findViewById(R.id.imgDiaCloseCoverPerson);

        searchEdit.clearFocus();
        // Search is hidden for both types, so the list always shows every entry returned.
        searchEdit.setVisibility(View.GONE);
        coveringCountView.setVisibility(View.VISIBLE);

        // Only types 1 and 2 load data; any other value shows the dialog with default titles and
        // an empty list.
        if (type == 1) {
            titleView.setText(getResources().getString(R.string.lbl_alw_dia_workflow_title));
            subtitleView.setText(getResources().getString(R.string.reimbursement_summery_workflow_subtitle));
            boolean isIdentityServerEnable = false;
            isIdentityServerEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true");

            // The same refresh-then-load pattern as in initViews, but with showDialog true so the
            // result fills the dialog instead of selecting an entry automatically.
            if (isIdentityServerEnable) {

                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException error) {
                        if (error != null) {
                            new CustomToast(ClaimR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }else {
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ClaimR_WorkflowActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadWorkflows(true);
                        }
                    }
                });
            }else{
                loadWorkflows(true);
            }

        } else if (type == 2) {
            titleView.setText(getResources().getString(R.string.lbl_alw_dia_approver_title));
            subtitleView.setText(getResources().getString(R.string.reimbursement_summery_approver_subtitle));
            boolean isIdentityServerEnable = false;
            isIdentityServerEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true");

            if (isIdentityServerEnable) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException error) {
                        if (error != null) {
                            new CustomToast(ClaimR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }else {
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ClaimR_WorkflowActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadApprovers(true);
                        }
                    }
                });
            }else{
                loadApprovers(true);
            }
        }


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check matters because a row click may already have dismissed the dialog
                // and cleared the field.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        coveringPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into approvers, which the adapter was built from, so
                // this is correct only while no other load has refilled the list since.
                Approver2 model=approvers.get(i);
                if(type==1){
                    // A new workflow makes the old approver invalid, so the approver is cleared.
                    // Example: workflowId 5 with approverCode 1234, then picking 7 gives
                    // approverCode -1 and a blank approver field; picking 5 again keeps 1234.
                    if(workflowId!=model.getId()){
                        approverCode=-1;
                        approverView.setText("");
                    }
                    workflowId=model.getId();
                    workflowView.setText(model.getName());
                }else if(type==2){
                    approverCode=model.getId();
                    approverView.setText(model.getName());
                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // Shown straight away; the list fills in asynchronously once the load callback runs.
        dialog.show();

    }


    /**
     * Sets up the toolbar, binds the views, fills the summary from formData and the stored
     * profile, and starts the background workflow load that may select a workflow and an approver
     * automatically.
     */
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        boolean isIdentityServerEnable = false;
        isIdentityServerEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");

        if (isIdentityServerEnable) {
            controller = (AppController) getApplication();
        }

        profileImage=(CircleImageView) findViewById(R.id.imgALW_UserProfile);
        userNameView=(TextView) findViewById(R.id.txtALW_userName);
        reimbursementView=(TextView) findViewById(R.id.txt_reimbursement);
        reimbursementTypeView=(TextView) findViewById(R.id.txt_reimbursment_type);
        amountTypeView=(TextView) findViewById(R.id.txt_reimbursment_amount_type);
        amountView=(TextView) findViewById(R.id.txt_amount);
        workflowView=(TextView) findViewById(R.id.txtALW_workflow);
        approverView=(TextView) findViewById(R.id.txtALW_approver);
        applyButton=(Button) findViewById(R.id.btnALW_applyNow);

        try {
            // Any missing key throws and skips the rest of this block. amountType is set outside
            // the try, so it is still shown.
            JSONObject object=new JSONObject(formData);
            reimbursementView.setText(object.getString("ReimbursementName"));
            // Only type "O" (any case) gets a label; any other type leaves the view as the layout
            // defines it.
            if(object.getString("ReimbursementType").equalsIgnoreCase("O")){
                reimbursementTypeView.setText(getResources().getString(R.string.reimbursement_summery_claim_request_re_type_value));
            }
            // Example: TotalRequestAmount "150.00" and CurrencySymbol " $ " give "150.00 $".
            String amount=object.getString("TotalRequestAmount")+" "+object.getString("CurrencySymbol").trim();
            amountView.setText(amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        amountTypeView.setText(amountType);

        workflowView.setOnClickListener(this);
        approverView.setOnClickListener(this);
        applyButton.setOnClickListener(this);


        // Image URL = image base URL + stored profile image path + "/" + stored schema code; the
        // same icon is used while loading and on failure.
        RequestCreator builder = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext()) + AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path), this) + "/" + AppController.getPreference(getApplicationContext().getResources().getString(R.string.tag_db_schema_code), getApplicationContext()));
        builder.placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        builder.error(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));

        builder.into(profileImage);

        // The stored employee name is shown title-cased by DateUtils2.toTitleCase.
        userNameView.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name),this)));

        // The first workflow load runs with showDialog false, after a token refresh when the
        // identity server is enabled.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException error) {
                    if (error != null) {
                        new CustomToast(ClaimR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }else {
                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ClaimR_WorkflowActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        loadWorkflows(false);
                    }
                }
            });
        }else{
            loadWorkflows(false);
        }



    }

    /**
     * Builds the request body from the current selections. ModuleId and ObjectId are numbers, and
     * most other values are turned into strings with "" +, so workflowId 7 is sent as "7".
     * RequestForm holds formData as a plain string, not a nested object.
     */
    void submitRequest(){

        JSONObject object=new JSONObject();
        try {
            object.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            object.put("ModuleId", 14);
            object.put("ObjectId", 192);
            object.put("RequestForm", formData);
            object.put("WorkflowId", "" + workflowId);
            object.put("RequestId", "0");
            object.put("ApproverCode", "" + approverCode);
            object.put("ReqIpAddress", DateUtils2.getIpAddress(true));
            object.put("NoOfLevels", "" + noOfLevels);
            object.put("AuthType", "" + authType);
            object.put("LevelId", "1");
            object.put("ApprovalType", levelType);
            // Either branch becomes a string after concatenation: a positive code gives its
            // digits, anything else gives "0".
            object.put("CoveringPersonCode", "" + (coveringPersonCode > 0 ? coveringPersonCode : "0"));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the request-queue endpoint, not to the workflow lookup used by the loads.
        String finalURL=AppController.getWserviceBaseUrl(getApplicationContext())+getResources().getString(R.string.ser_ot_request_get_workflows_requestq);
        // method 1 is POST
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(1, finalURL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    // On Success the caller receives result "1002" and the screen closes.
                    // Otherwise the server's Message is shown and the screen stays open with the
                    // selections kept, so the user can apply again.
                    if(obj.getBoolean("Success")){

                        new CustomToast(ClaimR_WorkflowActivity.this,getResources().getString(R.string.msg_suc_other_item_save),"S");

                        Intent in= new Intent();
                        in.putExtra("result","1002");
                        setResult(Activity.RESULT_OK, in);
                        finish();


                    }else {
                        new CustomToast(ClaimR_WorkflowActivity.this, obj.getString("Message"), "E");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.log("Request response", error.toString(), "i");
                // The body is decoded only when the payload and its data bytes are present and
                // the statusCode equals 400. The bytes use the platform default charset, and a
                // Message is shown only when Success is false. Every other failure is only logged.
                com.android.volley.NetworkResponse errorPayload=error.networkResponse;
                if(errorPayload !=null && errorPayload.data !=null) {
                    if (errorPayload.statusCode == 400) {
                        String s = new String(errorPayload.data);
                        try {
                            JSONObject obj = new JSONObject(s);
                            if (!obj.getBoolean("Success")) {
                                new CustomToast(ClaimR_WorkflowActivity.this, obj.getString("Message"), "E");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Unlike the two GET loads, this request sends no FormData header, because
                // formData travels in the body as RequestForm.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getResources().getString(R.string.auth_join_key)+" "+AppController.getPreference(getResources().getString(R.string.tag_mi_token),ClaimR_WorkflowActivity.this));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Each tap on apply that passes the checks queues another post; nothing here blocks
        // repeated taps while one is in flight.
        AppController.getInstance().addToRequestQueue(jsonObjReq,requestTag);


    }

}
