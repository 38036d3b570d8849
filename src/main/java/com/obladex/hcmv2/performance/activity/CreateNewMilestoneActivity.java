/*
 * Runs a form that creates a milestone under a goal, or edits one passed in, and posts it as JSON
 * to a web service. onCreate starts a chain of loads: goal template, then the importance list
 * (only when weights are off), then appraisal groups, then team members. The last step either
 * fills the form from the existing milestone or sets defaults, and then reveals the form. When the
 * identity-server preference is "true", a fresh access token is obtained before each request step,
 * and the stored token is replaced if it changed. Tapping create runs validateAndSubmit, which
 * calls submitGoal; on success the activity finishes with RESULT_OK. The handlers fill shared
 * fields (importanceList, appraisers, teamMembers, weightEnabled, dimensionCode, assignedToSelf)
 * that later steps, the picker dialog and the submit payload read.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.model.AppraisalDetail;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.performance.model.ImportanceItem;
import com.obladex.hcmv2.performance.model.NamedValue;
import com.obladex.hcmv2.schedule.model.TeamMember;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewMilestoneActivity extends CheckAppIdentityEnableActivity {

    /**
     * Stays hidden until the load chain finishes; every path that reveals it also shows
     * createButton and hides loadingView.
     */
    private LinearLayout mainLayout;
    private RelativeLayout targetDateLayout, importanceLayout, assignToLayout;
    private TextView loadingView, targetDateView, importanceView, assignToView, createButton, privateButton, teamButton;
    private EditText goalNameInput, descriptionInput, weightInput;
    /**
     * Rebuilt on each showSelectorDialog call and read by that dialog's OK listener by picker
     * index, so it must match the dialog that is currently open.
     */
    private String[] pickerValues;
    /**
     * isPrivate and isTeam are the visibility toggle; onClick keeps at most one of them true, and
     * only populateExistingMilestone clears both. A new milestone starts as private. editMode
     * comes from the "editType" extra.
     */
    private boolean isPrivate = true, isTeam = false, editMode;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    private ProgressDialog progressDialog = null;
    /**
     * importanceId is resolved from the importance label at submit time. appraisalId comes from
     * the "appraisalId" extra (default 0) and is sent as AppraiserCode.
     */
    private int importanceId = 0, appraisalId = 0;
    /**
     * employeeCode (extra "empcode") scopes the appraisal-group query. contributorCode is chosen
     * in submitGoal. contextType (extra "type") is compared with "self" and "app". dimensionCode
     * is copied from the goal template.
     */
    private String employeeCode = "", contributorCode = "", contextType = "", dimensionCode = "";
    /**
     * Set from the template's GoalWeight. It decides whether the weight field or the importance
     * picker is validated, filled and sent, and whether the importance list is loaded at all.
     */
    private boolean weightEnabled = false;
    private GoalDetail goal;
    /**
     * Assigned only in edit mode, from the "MilesTone" extra; populateExistingMilestone reads it.
     */
    private AppraisalDetail milestone;
    private ArrayList<ImportanceItem> importanceList = new ArrayList<>();
    private List<TeamMember> teamMembers = new ArrayList<>();
    private ArrayList<NamedValue> appraisers = new ArrayList<>();
    /**
     * Assigned only when the identity-server preference is "true", and dereferenced only inside
     * branches guarded by the same check.
     */
    private AppController controller;
    /**
     * Set to true only when the appraisal-group request fails for contextType "self". After that,
     * submit sends a self contributor even under team visibility, and the assign picker offers
     * only the self label.
     */
    private boolean assignedToSelf = false;

    private void submitGoal() {

        String url;

        url = AppController.getWserviceBaseUrl(getApplicationContext()) +
                getResources().getString(R.string.ser_get_goal_list);

        // ImportanceId is sent as the matching item's getImportanceId value. If names repeat, the
        // last match wins. If nothing matches, the earlier value is kept, which starts at 0.
        for (int i = 0; i < importanceList.size(); i++) {
            // Matching is by the exact displayed label, so importanceView must hold a name taken
            // from importanceList for the lookup to succeed.
            if (importanceView.getText().toString().equals(importanceList.get(i).getImportanceName())) {
                importanceId = importanceList.get(i).getImportanceId();
            }
        }

        JSONObject json = new JSONObject();

        try {
            if (editMode) {
                // An edit reuses the milestone's sequence as GoalId; a new milestone is sent with
                // "0".
                json.put("GoalId", milestone.getSequence());
            } else {
                json.put("GoalId", "0");
            }
            // Private forces contributor "0" of type "self". Team looks up the employee code by
            // the chosen display name; if several names match, the last one wins. If neither flag
            // is set, which can happen after populateExistingMilestone, no ContributorType is
            // added and contributorCode keeps its earlier value.
            if (isPrivate) {
                contributorCode = "0";
                json.put("ContributorType", "self");
            } else if (isTeam) {
                if (!assignedToSelf) {
                    json.put("ContributorType", "team");
                    for (int i = 0; i < teamMembers.size(); i++) {
                        // If no display name matches, contributorCode is left as it was, which
                        // starts as an empty string.
                        if (assignToView.getText().toString().equals(teamMembers.get(i).getDisplayName())) {
                            contributorCode = teamMembers.get(i).getEmployeeCode();
                        }
                    }
                } else {
                    contributorCode = "0";
                    json.put("ContributorType", "self");
                }
            }
            json.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            json.put("ContributorCode", contributorCode);
            json.put("GoalName", goalNameInput.getText().toString());
            json.put("GoalDescription", descriptionInput.getText().toString());
            json.put("TemplateCode", AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext()));
            json.put("TargetDate", targetDateView.getText().toString());
            // Visibility follows the same flags: "pvt" or "tem", and nothing when both are false.
            if (isPrivate) {
                json.put("Visibility", "pvt");
            } else if (isTeam) {
                json.put("Visibility", "tem");
            }
            // appraisalId, an int from the intent, is sent under the AppraiserCode key.
            json.put("AppraiserCode", appraisalId);
            json.put("GoalWeight", weightInput.getText().toString());
            json.put("ImportanceId", importanceId);
            json.put("DimensionCode", dimensionCode);
            json.put("GoalNumber", "0");
            // Links the milestone to its parent goal through the goal's getRank value; goal must
            // be non-null here.
            json.put("RefGoalId", goal.getRank());
            json.put("GoalStatus", "");

            json.put("ModuleId", "10");
            json.put("ObjectId", "139");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is skipped while the activity is finishing, so both callbacks check for null
        // and isShowing before dismissing it.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        ApiRequests.postJsonWithRetry(getApplicationContext(), url, json, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject json = (JSONObject) response;
                try {
                    // Only a true "Success" closes the screen with RESULT_OK. Otherwise the
                    // server's "Message" is shown and the form stays open for another try.
                    if (json.getBoolean("Success")) {
                        new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.msg_suc_milestone_created), "S");
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        new CustomToast(CreateNewMilestoneActivity.this, json.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The service's message is shown only when the error body parses as JSON with
                // Success false. Any other failure, including one with no body, just dismisses the
                // progress dialog with no feedback.
                VolleyError error = (VolleyError) response;
                NetworkResponse payload = error.networkResponse;
                if (payload != null && payload.data != null) {
                    String errorBody = new String(payload.data);
                    try {
                        JSONObject errorObj = new JSONObject(errorBody);
                        boolean success = errorObj.getBoolean("Success");
                        if (!success) {
                            new CustomToast(CreateNewMilestoneActivity.this, errorObj.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 60000);
    }

    private void loadAppraisalGroups() {

        // The appraisal groups are requested for the employee code passed in the intent, with
        // viewData=true.
        String url = AppController.getWserviceBaseUrl(this) +
                getResources().getString(R.string.ser_get_appraisal_group) + "?appraiserEmployeeCode=" +
                employeeCode + "&viewData=true";

        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                // On success the chain continues through handleAppraisalGroups and loadTeamMembers
                // to the form.
                handleAppraisalGroups(response);
            }

            @Override
            public void onError(Object response) {
                // Only the "self" context recovers from a failed group load. It falls back to
                // assigning the milestone to the current user, so no team list is needed. For any
                // other context the loading view stays up.
                if (contextType.equals("self")) {
                    if (editMode) {

                        // The flag is set before population so that a team milestone shows the
                        // self label instead of looking up a team member who was never loaded.
                        assignedToSelf = true;

                        populateExistingMilestone();

                    } else {

                        try {
                            // For a new milestone the target date defaults to the template end
                            // date stored in preferences; if that cannot be parsed, the date view
                            // keeps its text.
                            targetDateView.setText(DateUtils2.formatMonthFirstDate(AppController.
                                    getPreference(getResources().getString(R.string.tag_performance_template_end_date), CreateNewMilestoneActivity.this)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        assignToView.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                        mainLayout.setVisibility(View.VISIBLE);
                        createButton.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        assignedToSelf = true;
                    }
                }
            }
        });
    }

    private void loadImportanceList() {

        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) +
                getResources().getString(R.string.ser_get_goal_importent_list), new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONArray json = (JSONArray) response;

                    // Items are appended without clearing the list, so each successful response
                    // adds its entries to whatever is already there.
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject innerJson = json.getJSONObject(i);

                        ImportanceItem importanceItem = new ImportanceItem();
                        importanceItem.setImportanceId(innerJson.getInt("ImportanceId"));
                        importanceItem.setImportanceName(innerJson.getString("ImportanceName"));

                        importanceList.add(importanceItem);
                    }
                    // The importance row is made visible only after the whole array parses; a
                    // malformed entry leaves it with its layout visibility.
                    importanceLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This step sits outside the parse try block, so the chain moves on to appraisal
                // groups even when the importance array was malformed.
                if (AppController.getPreference(CreateNewMilestoneActivity.this.getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {
                    controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadAppraisalGroups();
                        }
                    });
                } else {
                    loadAppraisalGroups();
                }
            }

            // A failed importance request ends the chain here, and the loading view stays visible.
            @Override
            public void onError(Object response) {

            }
        });
    }

    private void loadGoalTemplate() {

        // The template is looked up by the template code stored in preferences, with
        // byRefTemplate=true.
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_goal_template_format) +
                "?templateCode=" + AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext())
                + "&byRefTemplate=true";

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                handleGoalTemplate(response);
            }

            // A failed template request stops the whole load chain, so the form is never revealed.
            @Override
            public void onError(Object response) {

            }
        });
    }

    private void loadTeamMembers() {
        // With no appraisers there is nothing to query. A synthetic empty TeamMembers object still
        // drives handleTeamMembers, so the form appears with an empty team.
        if (appraisers.isEmpty()) {
            try {
                handleTeamMembers(new JSONObject().put("TeamMembers", new JSONArray()));
            } catch (JSONException ignored) {
            }
            return;
        }

        // If building the URL throws, the request below is still issued with an empty URL.
        String url = "";

        try {
            // Team members are requested for the first appraiser only. An empty appraisers list is
            // handled above as an empty team.
            url = AppController.getWserviceBaseUrl(this) +
                    getResources().getString(R.string.ser_get_team_members) + "?appraiserId=" + appraisers.get(0).getValue();
        } catch (Exception ignored) {

        }

        // On success, handleTeamMembers finishes the chain by populating or defaulting the form.
        ApiRequests.getJsonWithAuth(CreateNewMilestoneActivity.this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                handleTeamMembers(response);
            }

            @Override
            public void onError(Object response) {

            }
        });
    }

    private void populateExistingMilestone() {

        // Both flags are cleared first because onClick returns early for the toggle that is
        // already active. With isPrivate's default of true, clicking private would otherwise skip
        // the restyling.
        isPrivate = false;
        isTeam = false;

        goalNameInput.setText(milestone.getEmployeeCode());
        descriptionInput.setText(milestone.getDepartmentName());

        // Weight mode fills the weight field. Otherwise the importance label is found by matching
        // each item's id with milestone.getWeight(); if nothing matches, the label keeps its
        // placeholder.
        if (weightEnabled) {
            weightInput.setText(milestone.getReviewer());
        } else {
            for (int i = 0; i < importanceList.size(); i++) {

                if (importanceList.get(i).getImportanceId() == milestone.getWeight()) {

                    importanceView.setText(importanceList.get(i).getImportanceName());
                }
            }
        }

        // performClick routes through onClick, which sets the flags and styles the buttons, and
        // also resets assignToView, which the code below then overwrites. A value other than
        // "self" or "team" leaves both flags false.
        if (milestone.getComment().equals("self")) {

            privateButton.performClick();
        } else if (milestone.getComment().equals("team")) {

            teamButton.performClick();
        }

        if (editMode) {
            try {
                // A date that fails to parse is only logged, and the view keeps its earlier text,
                // which validation can then reject as the placeholder.
                targetDateView.setText(DateUtils2.formatMonthFirstDate(milestone.
                        getDesignation()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {

            try {
                targetDateView.setText(DateUtils2.formatMonthFirstDate(AppController.
                        getPreference(getResources().getString(R.string.tag_performance_template_end_date), this)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // For a team milestone the assignee is the member whose employee code equals
        // milestone.getRemarks(). If none matches, the text onClick set stays, and validation may
        // flag it.
        if (!isPrivate) {
            if (isTeam) {
                if (!assignedToSelf) {
                    for (int i = 0; i < teamMembers.size(); i++) {
                        if (teamMembers.get(i).getEmployeeCode().equals(milestone.getRemarks())) {
                            assignToView.setText(teamMembers.get(i).getDisplayName());
                        }
                    }
                } else {
                    assignToView.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                }
            }
        } else {
            assignToView.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
        }

        // Visibility and assignee are locked only after the programmatic clicks above, so an edit
        // keeps the original contributor choice.
        assignToLayout.setEnabled(false);
        privateButton.setEnabled(false);
        teamButton.setEnabled(false);

        mainLayout.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void handleAppraisalGroups(Object response) {
        try {
            // Cleared first so a repeated response replaces the list instead of extending it.
            appraisers.clear();
            JSONArray json = (JSONArray) response;
            int length = json.length();

            // The nested groups are flattened into one list. For example, groups holding 2 and 1
            // appraisers give 3 entries, and loadTeamMembers uses only the first entry of the
            // first group.
            for (int i = 0; i < length; i++) {

                JSONObject innerJson = json.getJSONObject(i);
                JSONArray appraisersJson = innerJson.getJSONArray("Appraisers");
                int count = appraisersJson.length();

                for (int j = 0; j < count; j++) {

                    NamedValue ne = new NamedValue();
                    JSONObject appraiserJson = appraisersJson.getJSONObject(j);
                    ne.setValue(appraiserJson.getInt("AppraiserId"));
                    ne.update(appraiserJson.getString("AppraiserType"));
                    // Each entry keeps AppraiserId as its value and the group name as its name;
                    // AppraiserType goes to update().
                    ne.setName(appraiserJson.getString("AppraisalGroupName"));

                    appraisers.add(ne);
                }
            }

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                    getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        loadTeamMembers();
                    }
                });
            } else {
                loadTeamMembers();
            }

        } catch (JSONException ignored) {

        }
    }

    private void handleGoalTemplate(Object response) {
        try {
            JSONObject json = (JSONObject) response;

            // A missing or null "GoalWeight" counts as false. A missing "GoalDimensionCode" or a
            // non-boolean "GoalWeight" stops the chain here and the form never appears.
            weightEnabled = !json.isNull("GoalWeight") && json.getBoolean("GoalWeight");
            dimensionCode = json.getString("GoalDimensionCode");

            // With weights on, the weight field is shown and the importance load is skipped. Both
            // branches then reach loadAppraisalGroups, directly or through loadImportanceList.
            if (weightEnabled) {
                weightInput.setVisibility(View.VISIBLE);
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {
                    controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadAppraisalGroups();
                        }
                    });
                } else {
                    loadAppraisalGroups();
                }
            } else {
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {
                    controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadImportanceList();
                        }
                    });
                } else {
                    loadImportanceList();
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void handleTeamMembers(Object response) {

        try {
            // Cleared so a reload replaces the members instead of adding to them.
            teamMembers.clear();
            JSONObject json = (JSONObject) response;
            JSONArray memberArray = json.getJSONArray("TeamMembers");
            int count = memberArray.length();
            for (int i = 0; i < count; i++) {

                TeamMember teamMember = new TeamMember();
                JSONObject memberJson = memberArray.getJSONObject(i);

                String empCode = memberJson.getString("EmployeeCode");

                // The current user's own entry is relabelled with the self label.
                // showSelectorDialog filters on that same label to leave the user out of team
                // choices, while submitGoal can still map it back to the user's code.
                if (empCode.equals(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this))) {

                    teamMember.setDisplayName(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                } else {

                    teamMember.setDisplayName(memberJson.getString("DisplayName2"));
                }
                teamMember.setEmployeeCode(empCode);
                teamMember.setImagePath(memberJson.getString("ImagePath"));

                teamMembers.add(teamMember);
            }

            // Edit mode fills the form from the milestone. A new milestone gets the template end
            // date, the self label as assignee and the default private visibility.
            if (editMode) {

                populateExistingMilestone();

            } else {
                try {
                    targetDateView.setText(DateUtils2.formatMonthFirstDate(AppController.
                            getPreference(getResources().getString(R.string.tag_performance_template_end_date), this)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                assignToView.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                mainLayout.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        } catch (JSONException ignored) {

        }
    }

    private void setPickerDividerColor(NumberPicker picker, int color) {
        // Finds NumberPicker's private selection-divider field by reflection and replaces its
        // drawable with a solid colour. If no field has that name, the loop ends and the divider
        // is left unchanged; after the first match the loop stops.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void validateAndSubmit() {

        // Checks run in form order, and the first failure marks its field and returns, so only one
        // error shows at a time.
        if (goalNameInput.getText().toString().trim().length() == 0) {
            goalNameInput.setError(getString(R.string.required));
            return;
        }

        if (weightEnabled) {
            if (weightInput.getText().toString().trim().length() == 0) {
                weightInput.setError(getString(R.string.required));
                return;
            } else {

                int weight;
                try {
                    // Accepts only whole numbers from 0 to 100 inclusive. For example, "100"
                    // passes, while "101" or "12.5" is rejected with the weightset message.
                    weight = Integer.parseInt(weightInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    weightInput.setError(getString(R.string.weightset));
                    return;
                }

                if (weight < 0 || weight > 100) {
                    weightInput.setError(getString(R.string.weightset));
                    return;
                }
            }
        } else {
            // Comparing with the placeholder string detects that no importance was picked.
            if (importanceView.getText().toString().trim().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_importance))) {
                importanceView.setError(getString(R.string.required));
                return;
            } else {
                importanceView.setError(null);
            }
        }

        // The date view still showing its placeholder means no date was chosen.
        if (targetDateView.getText().toString().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_target_date))) {
            targetDateView.setError(getString(R.string.required));
            return;
        } else {
            targetDateView.setError(null);
        }

        if (!editMode) {
            // Parses with the default locale. If parsing fails, the error is only logged and the
            // remaining checks still run.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date dateToCheck = null;
            try {

                dateToCheck = sdf.parse(targetDateView.getText().toString());

                Calendar now = Calendar.getInstance();

                // The threshold is the current time minus one day, and the picked date parses to
                // midnight. At 10:00 on the 15th the threshold is 10:00 on the 14th: the 14th is
                // rejected, while the 15th (today) and later pass. Edits skip this check.
                now.set(Calendar.DATE, now.get(Calendar.DATE) - 1);

                if (now.getTime().after(dateToCheck)) {

                    targetDateView.setError(getString(R.string.dateset));
                    return;
                } else {

                    targetDateView.setError(null);
                }
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }

        // The assign label still equal to its placeholder string counts as no assignee.
        if (assignToView.getText().toString().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_assign))) {
            assignToView.setError(getString(R.string.required));
            return;
        } else {
            assignToView.setError(null);
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {
            controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    submitGoal();
                }
            });
        } else {
            submitGoal();
        }
    }

    public void showSelectorDialog(final String type) {

        // The choices depend on type and context. Importance lists every loaded name. Assign
        // offers only the self label for "app", for an assignedToSelf fallback, and for private
        // visibility; team visibility lists every member except the self-labelled entry.
        if (type.equals("importance")) {
            pickerValues = new String[importanceList.size()];
            for (int i = 0; i < importanceList.size(); i++) {

                pickerValues[i] = importanceList.get(i).getImportanceName();
            }
        } else if (type.equals("assign")) {

            // For any other contextType the array keeps whatever the previous call left in it.
            if (contextType.equals("app")) {
                pickerValues = new String[1];
                pickerValues[0] = getResources().getString(R.string.lbl_team_peformance_create_my_self);
            } else if (contextType.equals("self")) {

                if (assignedToSelf) {

                    pickerValues = new String[1];
                    pickerValues[0] = getResources().getString(R.string.lbl_team_peformance_create_my_self);
                } else {

                    if (isTeam) {

                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < teamMembers.size(); i++) {

                            if (!teamMembers.get(i).getDisplayName().equals(getResources().getString(R.string.lbl_team_peformance_create_my_self))) {

                                names.add(teamMembers.get(i).getDisplayName());
                            }
                        }
                        pickerValues = names.toArray(new String[0]);
                    } else {

                        pickerValues = new String[1];
                        pickerValues[0] = getResources().getString(R.string.lbl_team_peformance_create_my_self);
                    }
                }
            }
        }

        // An empty list, such as a team with no other members or no importance items, opens no
        // dialog, because setMaxValue would otherwise get -1.
        if (pickerValues.length == 0) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector);

        Button okButton = (Button) dialog.findViewById(R.id.button1);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);

        setPickerDividerColor(picker, ContextCompat.getColor(this, R.color.clr_di_img_select));
        picker.setMinValue(0);
        picker.setMaxValue(pickerValues.length - 1);
        picker.setDisplayedValues(pickerValues);
        // Blocking descendant focus keeps the picker's inner text field from taking keyboard
        // input, so a value can only be chosen from the list.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the minimum at 0, the picker value is a direct index into pickerValues.
                int i = picker.getValue();
                String item = pickerValues[i];
                if (type.equals("importance")) {
                    importanceView.setText(String.valueOf(item));
                } else if (type.equals("assign")) {
                    assignToView.setText(String.valueOf(item));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The shadow background is applied after show(), once the dialog has its window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
    }

    public void onClick(View view) {
        if (view.getId() == R.id.textViewPrivate) {
            // Tapping the toggle that is already active does nothing, so the chosen assignee
            // survives.
            if (isPrivate) {
                return;
            }
            // Switching visibility sets the flags exclusively, swaps the two buttons' styles and
            // icons, and then resets the assignee below.
            isPrivate = true;
            isTeam = false;

            privateButton.setBackgroundResource(R.drawable.visibility_button_select_back);
            privateButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            privateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_icon, 0, 0, 0);

            teamButton.setBackgroundResource(R.drawable.visibility_button_back);
            teamButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
            teamButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.team_icon_gray, 0, 0, 0);

        } else if (view.getId() == R.id.textViewTeam) {
            if (isTeam) {
                return;
            }
            isTeam = true;
            isPrivate = false;

            teamButton.setBackgroundResource(R.drawable.visibility_button_select_back);
            teamButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            teamButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.team_icon, 0, 0, 0);

            privateButton.setBackgroundResource(R.drawable.visibility_button_back);
            privateButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
            privateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_icon_gray, 0, 0, 0);
        } else {
            // The create button starts validation; any other view id is ignored. Returning here
            // keeps the assignee label from being reset.
            if (view.getId() == R.id.textViewCreate) {
                validateAndSubmit();
            }
            return;
        }
        // The assignee is reset because the allowed choices differ between private and team.
        assignToView.setText("Assign To");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_milestone);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's title is copied into the custom title view, and the action bar's own title
        // is hidden so only one title shows.
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(mToolbar);
        mTitle.setText(mToolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The intent extras set the context for the whole load and submit chain, and must be read
        // before it starts at the end of onCreate.
        appraisalId = getIntent().getIntExtra("appraisalId", 0);
        employeeCode = getIntent().getStringExtra("empcode");
        getIntent().getStringExtra("empName");
        contextType = getIntent().getStringExtra("type");
        editMode = getIntent().getBooleanExtra("editType", false);
        // goal is read unconditionally, and submitGoal uses it for RefGoalId.
        goal = (GoalDetail) getIntent().getSerializableExtra("Goal");

        if (editMode) {
            milestone = (AppraisalDetail) getIntent().getSerializableExtra("MilesTone");
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) getApplication();
        }
        loadingView = (TextView) findViewById(R.id.txtAfeLoading);

        mainLayout = (LinearLayout) findViewById(R.id.main_lay);

        createButton = (TextView) findViewById(R.id.textViewCreate);

        targetDateLayout = (RelativeLayout) findViewById(R.id.target_date);

        targetDateView = (TextView) findViewById(R.id.text_view_date);

        importanceLayout = (RelativeLayout) findViewById(R.id.importance);

        importanceView = (TextView) findViewById(R.id.text_view_importance);

        assignToLayout = (RelativeLayout) findViewById(R.id.assign_to);

        assignToView = (TextView) findViewById(R.id.text_view_assign_to);

        goalNameInput = (EditText) findViewById(R.id.goal_name);

        descriptionInput = (EditText) findViewById(R.id.editTextDescription);

        weightInput = (EditText) findViewById(R.id.weight);

        privateButton = (TextView) findViewById(R.id.textViewPrivate);

        teamButton = (TextView) findViewById(R.id.textViewTeam);

        // The pinned US locale gives the date picker's output a month/day/year layout that
        // validateAndSubmit parses with the same pattern.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        targetDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // datePickerDialog is created further down in onCreate, before any click can reach
                // this listener; any exception while showing it is swallowed.
                try {
                    datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    datePickerDialog.show();
                } catch (Exception ignored) {
                }
            }
        });

        // The date picker opens on today's date.
        Calendar newCalendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day, but only the date part is
                // formatted into the view.
                newDate.set(year, monthOfYear, dayOfMonth);
                targetDateView.setText(dateFormat.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        importanceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectorDialog("importance");
            }
        });

        assignToLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showSelectorDialog("assign");
            }
        });

        // The load chain starts here, after all views and listeners exist, because its callbacks
        // write to those views.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {
            controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(CreateNewMilestoneActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateNewMilestoneActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    loadGoalTemplate();
                }
            });
        } else {
            loadGoalTemplate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow finishes the activity; the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {

            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
