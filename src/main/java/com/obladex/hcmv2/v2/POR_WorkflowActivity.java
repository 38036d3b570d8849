/*
 * Lets the user choose an approval workflow and an approver, then posts a request built from form
 * data handed over by the launching screen. onCreate reads the intent extras and calls setUpViews,
 * which fills the header and calls loadWorkflows(false). If exactly one workflow comes back it is
 * selected and loadApprovers(false) runs, which likewise selects a sole approver. Tapping the
 * workflow or approver field opens showSelectionDialog, which reloads that list into a dialog and
 * records the tapped item. When the identity-server preference is "true", each network step first
 * gets fresh tokens through AuthState and stores a changed access token before the call.
 */
package com.obladex.hcmv2.v2;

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

import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POR_WorkflowActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    private ImageView closeView;
    private TextView titleView, subtitleView, countView;
    private ListView listView;
    private EditText searchEdit;
    /**
     * Sent by submitRequest only when positive; otherwise the request carries the string "0".
     */
    private int coveringPersonCode = 0;


    /**
     * The open selection dialog, or null; both the close icon and an item tap dismiss it and null
     * it, so it is dismissed only once.
     */
    private Dialog dialog;

    private AppController appController;


    private CircleImageView profileImage;

    private TextView userNameView,workflowView,approverView,yearView, monthView,noOfHoursView;

    private Button applyButton;

    /**
     * formData is the raw extra passed in by the caller; it goes out as the FormData header on
     * both GET calls and as RequestForm in the POST body, while year, month and totalHours are
     * only displayed.
     */
    private String year, month, formData,totalHours;

    /**
     * One tag shared by all three requests added to the request queue.
     */
    private String requestTag = "json_arr_req";

    /**
     * Shared list behind both dialogs: loadWorkflows fills it with workflow id/name pairs and
     * loadApprovers with employee code/name pairs, so a dialog position means whatever the last
     * completed load put there.
     */
    private ArrayList<Approver2> approvers = new ArrayList<>();
    /**
     * workflowId and approverCode use -1 for "nothing chosen", which onClick checks; noOfLevels
     * and authType come from the approver response and are echoed back in submitRequest.
     */
    private int workflowId = -1 , approverCode = -1, noOfLevels, authType;
    /**
     * Filled from LevelType in the approver response and posted as ApprovalType; stays empty until
     * approvers have loaded once.
     */
    private String levelType = "";


    /**
     * Fetches the approvers of the current workflowId at level 1 and reads the first array
     * element, which carries LevelType, NoOfLevels, AuthType and an Approvers array. With
     * showDialog true the list is bound to the open dialog; otherwise a single approver is
     * selected automatically.
     */
    void loadApprovers(final boolean showDialog) {
        // Same service path as loadWorkflows; the query parameters (workflowId plus levelId)
        // select the approver lookup, and the requester code is read from preferences.
        String url = getResources().getString(R.string.ser_ot_request_get_workflows)
                + "?workflowId=" + workflowId
                + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)
                + "&levelId=" + 1;

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared before parsing so the shared list holds only this response,
                        // including when parsing fails partway.
                        approvers.clear();
                        try {
                            // An empty response array makes getJSONObject(0) throw, which the
                            // catch below absorbs, leaving approvers empty and nothing selected.
                            JSONObject jsonObject = response.getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("Approvers");

                            levelType = jsonObject.getString("LevelType");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Approver2 approver = new Approver2(obj.getInt("EmployeeCode"), obj.getString("Name"));
                                approvers.add(approver);
                            }

                            // Read after the loop, so a missing key here still leaves the
                            // approvers filled but keeps the previous noOfLevels and authType and
                            // skips the binding and auto-selection below.
                            noOfLevels = jsonObject.getInt("NoOfLevels");
                            authType = jsonObject.getInt("AuthType");

                            // showSelectionDialog made the count view visible while waiting; it is
                            // hidden once data arrives and a new adapter is bound to the list.
                            if(showDialog){
                                countView.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(POR_WorkflowActivity.this, approvers);
                                listView.setAdapter(adapter);
                            }

                            // Auto-selection happens only outside the dialog and only for exactly
                            // one approver; with two or more, approverCode stays -1 until the user
                            // picks one in the dialog.
                            if(approvers.size() == 1 && !showDialog){
                                Approver2 approver = approvers.get(0);
                                approverCode = approver.getId();
                                approverView.setText(approver.getName());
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

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from preferences when the request is sent, so a token saved by
                // a refresh just before the call is the one used.
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this));
                headers.put("Content-Type", "json");
                // The caller's form data travels as a header on this GET request.
                headers.put("FormData", formData);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonArrayReq,
                requestTag);
    }


    /**
     * Fetches the workflows open to this employee for fixed module and object ids (the same values
     * submitRequest posts). Each element supplies WorkflowId and WorkflowName, wrapped in
     * Approver2 so the same adapter can show them. With showDialog true the list is bound to the
     * dialog; otherwise a sole workflow is selected and its approvers are loaded.
     */
    void loadWorkflows(final boolean showDialog) {
        String url = getResources().getString(R.string.ser_ot_request_get_workflows)
                + "?moduleId=" + 2
                + "&objectId=" + 46
                + "&modelType=" + "SingleModel"
                + "&requesterCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)
                + "&allowOverrideWorkflows=" + "false";

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        approvers.clear();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                Approver2 approver = new Approver2(obj.getInt("WorkflowId"), obj.getString("WorkflowName"));
                                approvers.add(approver);
                            }

                            if(showDialog){
                                countView.setVisibility(View.GONE);
                                CoveringPersonAdapter adapter = new CoveringPersonAdapter(POR_WorkflowActivity.this, approvers);
                                listView.setAdapter(adapter);
                            }

                            // Exactly one workflow outside the dialog: select it and chain
                            // loadApprovers(false) so a sole approver is picked as well; with zero
                            // or several, nothing is chosen and the user must open the dialog.
                            if(approvers.size() == 1 && !showDialog){
                                Approver2 approver = approvers.get(0);
                                workflowId = approver.getId();
                                workflowView.setText(approver.getName());

                                // Same token-refresh wrapper as the other network entry points,
                                // applied before the chained approver call.
                                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    AuthState authState = AppController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if(ex != null){
                                                new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                return;
                                            }

                                            // The encrypted preference is rewritten only when the
                                            // refreshed token differs from the stored one.
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this));
                headers.put("Content-Type", "json");
                headers.put("FormData", formData);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayReq,
                requestTag);
    }

    /**
     * Opens a full-screen dialog listing workflows (type 1) or approvers (type 2). The dialog is
     * shown at once and the list fills asynchronously, so the count view stays visible until the
     * load hides it. The item listener writes the tapped entry into workflowId or approverCode.
     */
    void showSelectionDialog(final int type){
        dialog = new Dialog(this,  android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_covering_person);

        searchEdit = (EditText) dialog.findViewById(R.id.edtxtDiaCoveringPerson);
        listView = (ListView) dialog.findViewById(R.id.listViewCoveringPerson);
        countView = (TextView) dialog.findViewById(R.id.txtDcoveringCount);
        titleView = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        subtitleView = (TextView) dialog.findViewById(R.id.txtDiaSubTitle);
        closeView = (ImageView) dialog.findViewById(R.id.imgDiaCloseCoverPerson);

        // The search field is not used by this screen, so it is hidden and unfocused.
        searchEdit.clearFocus();
        searchEdit.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);

        // Workflow list: fetched directly, or after a token refresh when the identity server is
        // enabled.
        if(type == 1){
            titleView.setText(getResources().getString(R.string.lbl_otrw_dia_workflow_title));
            subtitleView.setText(getResources().getString(R.string.lbl_otrw_dia_workflow_subtitle));

            if(!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadWorkflows(true);
            }else{
                AuthState authState = AppController.identityManager.getAuthState();

                authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }

                        loadWorkflows(true);
                    }
                });
            }
        }else if(type == 2){

            // Approver list for the current workflowId; onClick opens this type only after a
            // workflow is chosen.
            titleView.setText(getResources().getString(R.string.lbl_otrw_dia_approver_title));
            subtitleView.setText(getResources().getString(R.string.lbl_otrw_dia_approver_subtitle));

            if(!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadApprovers(true);
            }else{
                AuthState authState = AppController.identityManager.getAuthState();

                authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            // On refresh failure only an error toast is shown; the dialog stays
                            // open with the count view and no list.
                            new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }

                        loadApprovers(true);
                    }
                });
            }
        }

        // Closing leaves the current selections unchanged.
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // position indexes the shared approvers list, which the load for this dialog just
        // refilled. Changing the workflow clears the approver, since approvers belong to a
        // workflow; for example, with workflow 5 and approver 12 chosen, tapping workflow 7 resets
        // approverCode to -1 and blanks the field, while tapping 5 again keeps 12.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Approver2 approver = approvers.get(position);

                if(type == 1){
                    if(workflowId != approver.getId()){
                        approverCode = -1;
                        approverView.setText("");
                    }
                    workflowId = approver.getId();
                    workflowView.setText(approver.getName());
                }else if(type == 2){
                    approverCode  = approver.getId();
                    approverView.setText(approver.getName());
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
     * Sets up the toolbar with a back arrow, loads the profile image, shows the employee name and
     * the passed year, month and hours, wires the click listeners, then loads workflows without a
     * dialog so a sole workflow is preselected.
     */
    void setUpViews(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            // add back arrow to toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        profileImage = (CircleImageView) findViewById(R.id.imgALW_UserProfile);

        userNameView = (TextView) findViewById(R.id.txtALW_userName);
        yearView = (TextView) findViewById(R.id.txtALW_Year);
        monthView = (TextView) findViewById(R.id.txtALW_Month);
        noOfHoursView = (TextView) findViewById(R.id.txtALW_NoOfHours);
        workflowView = (TextView) findViewById(R.id.txtALW_workflow);
        approverView = (TextView) findViewById(R.id.txtALW_approver);
        applyButton = (Button) findViewById(R.id.btnALW_applyNow);

        // The image URL joins the image base URL, the stored profile image path, "/" and the
        // stored schema code.
        RequestCreator request = Picasso
                .get()
                .load(AppController.getImageBaseUrl(getApplicationContext()) +
                        AppController.getPreference(getResources().
                                getString(R.string.tag_user_profile_image_path), this) + "/" + AppController.getPreference(getApplicationContext().getResources()
                                .getString(R.string.tag_db_schema_code),
                                getApplicationContext()));
        // The same drawable is shown while loading and when the load fails.
        request.placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));
        request.error(getApplicationContext().getResources().getDrawable(R.drawable.ic_nav_profiile));

        request.into(profileImage);

        userNameView.setText(DateUtils2.toTitleCase(AppController.getPreference(getResources().getString(R.string.tag_employee_name), this)));
        // A leading space separates the value from its label in the layout.
        yearView.setText(" " + year);
        monthView.setText(" " + month);
        noOfHoursView.setText(totalHours);

        workflowView.setOnClickListener(this);
        approverView.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // Initial workflow load, going through a token refresh first when the identity server is
        // enabled.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AuthState authState = AppController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if(ex != null){
                        new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }

                    loadWorkflows(false);
                }
            });
        }else{
            loadWorkflows(false);
        }
    }

    /**
     * Builds the request JSON from the stored selections and posts it. Numeric ids are sent as
     * strings via "" + value, and LevelId is fixed at 1 to match the level loadApprovers queried.
     * On Success the screen returns RESULT_OK to its caller and finishes; otherwise the apply
     * button is enabled again and the server message is shown.
     */
    void submitRequest(){
        JSONObject requestObj = new JSONObject();
        String coveringPerson = "0";

        try {
            requestObj.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            requestObj.put("ModuleId", 2);
            requestObj.put("ObjectId", 46);
            requestObj.put("RequestForm", formData);
            requestObj.put("WorkflowId", "" + workflowId);
            requestObj.put("RequestId", "0");
            requestObj.put("ApproverCode", "" + approverCode);
            // IP address from the helper, called with true.
            requestObj.put("ReqIpAddress", DateUtils2.getIpAddress(true));
            requestObj.put("NoOfLevels", "" + noOfLevels);
            requestObj.put("AuthType", "" + authType);
            requestObj.put("LevelId", "" + 1);
            requestObj.put("ApprovalType", levelType);
            // Positive covering person codes are sent as text; 0 or negative falls back to "0".
            requestObj.put("CoveringPersonCode", coveringPersonCode > 0 ? ("" + coveringPersonCode) : coveringPerson);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_ot_request_get_workflows_requestq),
                requestObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A 2xx response can still report failure through the Success flag, which is
                    // handled in the else branch.
                    if (response.getBoolean("Success")) {
                        new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.lbl_otrw_ot_request_success), "S");

                        Intent returnIntent = new Intent();
                        // The caller receives RESULT_OK with this string under the "result" extra.
                        returnIntent.putExtra("result","1010121");
                        setResult(android.app.Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // onClick disabled the button before sending, so it must be enabled again
                        // here for a retry.
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                        new CustomToast(POR_WorkflowActivity.this, response.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The apply button is enabled again here as well, so the user can retry after a
                // network or server error.
                applyButton.setEnabled(true);
                applyButton.setClickable(true);

                // Only a 400 response with a body is parsed for a server message; other failures
                // just enable the button again without a toast.
                if (error.networkResponse != null && error.networkResponse.data != null &&
                        error.networkResponse.statusCode == 400) {
                    String json = new String(error.networkResponse.data);
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (!obj.getBoolean("Success")) {
                            new CustomToast(POR_WorkflowActivity.this, obj.getString("Message"), "E");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this));
                // Unlike the GET requests, this header declares a JSON body, matching the
                // JSONObject posted.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };


        AppController.getInstance().addToRequestQueue(request,
                requestTag);
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The extras must be read before setUpViews, which displays year, month and hours and starts
     * requests that send formData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_por__workflow);

        formData = getIntent().getStringExtra("formData");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        totalHours = getIntent().getStringExtra("totalHours");

        setUpViews();
    }

    /**
     * The toolbar back arrow closes the screen the same way as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches the three clickable views. The approver dialog needs a workflow first, and apply
     * needs both a workflow and an approver; each missing value shows a warning toast and stops.
     */
    @Override
    public void onClick(View v) {
        if(v == workflowView){
            showSelectionDialog(1);
        }else if(v == approverView){
            if(workflowId == -1){
                new CustomToast(this, getResources().getString(R.string.msg_war_first_select_workflow), "W");
                return;
            }
            showSelectionDialog(2);
        }else if(v == applyButton){
            if(workflowId == -1){
                new CustomToast(this, getResources().getString(R.string.msg_war_select_workflow), "W");
                return;
            }

            if(approverCode == -1){
                new CustomToast(this, getResources().getString(R.string.msg_war_select_approver), "W");
                return;
            }

            // Disabled before any network work to block duplicate submits; every failure path
            // below and in submitRequest enables it again.
            applyButton.setEnabled(false);
            applyButton.setClickable(false);

            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AuthState authState = AppController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        // A failed token refresh never reaches submitRequest, so the button is
                        // enabled again here.
                        if(ex != null){
                            applyButton.setEnabled(true);
                            applyButton.setClickable(true);
                            new CustomToast(POR_WorkflowActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), POR_WorkflowActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }

                        submitRequest();
                    }
                });
            }else{
                submitRequest();
            }

        }
    }
}
