/*
 * Builds a screen that creates or edits a performance goal: it loads the goal template, then
 * importance options or a weight field, then appraisal groups and team members, shows the form,
 * checks the input and posts the goal as JSON. Loading is a chain of callbacks, with each step
 * starting the next from its success callback, sometimes after a token refresh. The form stays
 * hidden behind the loading text until handleTeamMembers, populateGoalForm or the self-assign
 * fallback in loadAppraisalGroups shows it. Fields filled along the chain are read later by the
 * picker dialogs and by submitGoal.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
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
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.performance.model.ImportanceItem;
import com.obladex.hcmv2.performance.model.NamedValue;
import com.obladex.hcmv2.schedule.model.TeamMember;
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

public class CreateGoalActivity extends CheckAppIdentityEnableActivity {
    private AppController appController;
    private LinearLayout mainLayout;
    private TextView assignText;
    private TextView loadingText,timePeriodText;
    private EditText goalNameInput;
    private EditText descriptionInput,weightInput;
    private RelativeLayout assignLayout;
    private RelativeLayout importanceLayout,targetDateLayout;
    private TextView importanceText;
    private TextView publicButton;
    private TextView privateButton;
    private TextView teamButton,targetDateText;
    /**
     * Visibility flags. After any visibility click in onClick exactly one is true, with public as
     * the start value. submitGoal maps them to "pub", "pvt" or "tem".
     */
    private boolean isPublic = true;
    private boolean isPrivate = false;
    private boolean isTeam = false;
    private TextView createButton;
    /**
     * Shared between showSelectionDialog and its done listener. The listener reads this field when
     * tapped, so it always indexes the list built last.
     */
    private String[] selectionItems;
    /**
     * Resolved in submitGoal from the displayed importance name. If no name matches, it keeps its
     * last resolved value, 0 at first.
     */
    private int importanceId = 0;
    /**
     * Taken from the "appraisalId" intent extra (default 0) and sent unchanged as AppraiserCode.
     */
    private int appraisalId = 0;
    private String empCode = "";
    /**
     * Recomputed on every submit from type, selfAssign and the assign text. empCode is the intent
     * value it usually copies.
     */
    private String employeeCode = "";
    private String empName = "";
    /**
     * Intent value. "app" and "self" select the assign dialog's entries and the way submitGoal
     * picks the employee code.
     */
    private String type = "";
    private boolean editMode;
    private String dimensionCode = "";
    /**
     * Set from the template. When true, the weight input is shown and checked and importance is
     * never loaded. When false, an importance must be picked.
     */
    private boolean weightEnabled = false;
    private GoalDetail goal;
    /**
     * Set only when the appraisal-group request fails for type "self". It then limits assignment
     * to the current user in the dialog, in submitGoal and in populateGoalForm.
     */
    private boolean selfAssign = false;
    /**
     * Filled by appending in loadImportanceOptions and never cleared in this class. submitGoal and
     * populateGoalForm translate between names and ids through it.
     */
    private ArrayList<ImportanceItem> importanceList = new ArrayList<>();
    private List<TeamMember> teamMemberList = new ArrayList<>();
    private ArrayList<NamedValue> appraiserList = new ArrayList<>();
    /**
     * Uses the MM/dd/yyyy pattern in the US locale, the same pattern validateAndSubmit parses, so
     * dates from the picker always parse there.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePickerDialog;

    /**
     * API Call For Goal Submit
     */
    private void submitGoal(){
        String url = AppController.getWserviceBaseUrl(getApplicationContext())+ getResources().getString(R.string.ser_get_goal_list);
        // Maps the displayed importance name back to its id. When names repeat, the last match
        // wins.
        for(int i=0;i<importanceList.size();i++) {
            if(importanceText.getText().toString().equals(importanceList.get(i).getImportanceName())) {
                importanceId = importanceList.get(i).getImportanceId();
            }
        }

        JSONObject postObject = new JSONObject();
        try {
            // In edit mode the goal's rank value is sent as GoalId. The string "0" marks a new
            // goal.
            if(editMode){
                postObject.put("GoalId", goal.getRank());
            }else{
                postObject.put("GoalId", "0");
            }
            // Type "app", or a self-only assignment, always targets empCode. Otherwise the my-self
            // label means empCode and any other label is looked up among team members.
            if (type.equals("app")) {
                employeeCode = empCode;
            }else if(selfAssign){
                employeeCode = empCode;
            }else {
                if (assignText.getText().toString().equals(getResources().getString(R.string.lbl_team_peformance_create_my_self))) {
                    employeeCode = empCode;
                }else{
                    // Matches by display name and the last match wins. If nothing matches,
                    // employeeCode keeps the value from the previous submit ("" on the first one).
                    for(int i=0;i<teamMemberList.size();i++) {
                        if(assignText.getText().toString().equals(teamMemberList.get(i).getDisplayName())) {
                            employeeCode = teamMemberList.get(i).getEmployeeCode();
                        }
                    }
                }
            }
            postObject.put("EmployeeCode", employeeCode);
            postObject.put("GoalName", goalNameInput.getText().toString());
            postObject.put("GoalDescription", descriptionInput.getText().toString());
            postObject.put("TemplateCode", AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext()));
            // Sent as the displayed text: MM/dd/yyyy from the picker, or whatever
            // DateUtils2.formatMonthFirstDate produced for a prefilled date.
            postObject.put("TargetDate",targetDateText.getText().toString());
            // If all three flags are false, which populateGoalForm leaves after an unknown status,
            // no Visibility key is added.
            if (isPublic) {
                postObject.put("Visibility", "pub");
            } else if (isPrivate) {
                postObject.put("Visibility", "pvt");
            } else if (isTeam) {
                postObject.put("Visibility", "tem");
            }
            postObject.put("AppraiserCode", appraisalId);
            // Sent as raw text whether or not weights are enabled. validateAndSubmit checks it
            // only when weightEnabled is true.
            postObject.put("GoalWeight", weightInput.getText().toString());
            postObject.put("ImportanceId", importanceId);
            postObject.put("DimensionCode", dimensionCode);
            postObject.put("GoalNumber", "0");
            postObject.put("RefGoalId", "0");
            postObject.put("GoalStatus", "");
            postObject.put("ModuleId", "10");
            postObject.put("ObjectId", "139");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The request uses a 60000 ms (60 s) timeout. createButton is re-enabled in onError and
        // when the server reports Success false.
        ApiRequests.postJsonWithRetry(getApplicationContext(), url, postObject, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // On Success true the caller gets RESULT_OK with no data and the screen closes. A
                // response without a boolean "Success" ends in the JSONException catch.
                JSONObject json = (JSONObject) result;
                try {
                    if (json.getBoolean("Success")) {
                        new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.msg_suc_goal_created), "S");
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        createButton.setEnabled(true);
                        String result_message = json.getString("Message");
                        new CustomToast(CreateGoalActivity.this, result_message, "E");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError(Object result) {
                createButton.setEnabled(true);
                VolleyError apiError = (VolleyError) result;
                // Volley errors with no HTTP response, such as a timeout, carry a null
                // networkResponse. In that case only the button is re-enabled and no message
                // appears.
                NetworkResponse errorPayload = apiError.networkResponse;
                if(errorPayload!=null){
                    if(errorPayload.data!=null){
                        // The body is decoded with the platform default charset and parsed as
                        // JSON. A message is shown only when it says Success false; a non-JSON
                        // body is just printed.
                        String error = new String(errorPayload.data);
                        try{
                            JSONObject jsonObject = new JSONObject(error);
                            if(!jsonObject.getBoolean("Success")){
                                new CustomToast(CreateGoalActivity.this, jsonObject.getString("Message"), "E");
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 60000);
    }

    /**
     * API Call For Load Appraisal Group Details
     */
    private void loadAppraisalGroups(){
        // Asks for the appraisal groups where the logged-in employee (from preferences) is the
        // appraiser, with viewData=true. Success continues to handleAppraisalGroups.
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_appraisal_group) + "?appraiserEmployeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&viewData=true", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleAppraisalGroups(result);
            }
            @Override
            public void onError(Object result) {
                // Only type "self" has a fallback: the user may then assign goals only to
                // themselves. For any other type the chain ends here with the loading text still
                // shown.
                if (type.equals("self")) {
                    if (editMode) {
                        selfAssign = true;
                        populateGoalForm();
                    } else {
                        try {
                            // The default target date is the template end date from preferences.
                            // If parsing fails, the date text is left as it is, so validation will
                            // ask for one.
                            targetDateText.setText(DateUtils2.formatMonthFirstDate(AppController.getPreference(getResources().getString(R.string.tag_performance_template_end_date), CreateGoalActivity.this)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        assignText.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                        mainLayout.setVisibility(View.VISIBLE);
                        createButton.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                        selfAssign = true;
                    }
                }
            }
        });
    }

    /**
     * API Call For Load Importance Option
     */
    private void loadImportanceOptions() {
        // Fetches the importance choices. Each array element must carry ImportanceId and
        // ImportanceName.
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_goal_importent_list),
                new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONArray jsonArray = (JSONArray) result;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                ImportanceItem importance = new ImportanceItem();
                                importance.setImportanceId(jObject.getInt("ImportanceId"));
                                importance.setImportanceName(jObject.getString("ImportanceName"));
                                importanceList.add(importance);
                            }
                            // The importance row appears only if the whole array parsed. On a
                            // JSONException the items read so far stay in the list, the row stays
                            // hidden, and the chain still goes on below.
                            importanceLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                                        if (!previousToken.equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadAppraisalGroups();
                                    }
                                }
                            });
                        }else{
                            loadAppraisalGroups();
                        }
                    }
                    // Errors are ignored, so the chain stops with the form hidden.
                    @Override
                    public void onError(Object result) {
                    }
                });
    }

    /**
     * API Call For Load Goal Template details
     */
    private void loadGoalTemplate(){
        // Fetches the template named by the stored template code with byRefTemplate=true. The
        // result decides between the weight and importance paths in handleGoalTemplate.
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_goal_template_format) + "?templateCode=" + AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext()) + "&byRefTemplate=true", null,
                new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleGoalTemplate(result);
                    }
                    @Override
                    public void onError(Object result) {

                    }
                });
    }

    /**
     * API Call For Load Team Members
     */
    private void loadTeamMembers() {
        // With no appraisers there is nothing to query. A synthetic {"TeamMembers": []} sends the
        // same reveal or prefill path through handleTeamMembers with an empty team.
        if (appraiserList.isEmpty()) {
            try {
                handleTeamMembers(new JSONObject().put("TeamMembers", new JSONArray()));
            } catch (JSONException ignored) {
            }
            return;
        }
        String url = "";
        try {
            // Team members are requested for the first appraiser only. An empty appraiserList is
            // handled above as an empty team.
            url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_team_members) +
                    "?appraiserId=" + appraiserList.get(0).getValue();
        } catch (Exception ex) {
        }

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The response must be an object holding a TeamMembers array. An error here stops
                // the chain with the loading text shown.
                handleTeamMembers(result);
            }
            @Override
            public void onError(Object result) {

            }
        });
    }

    /**
     * This Method Is Used For Populate Goal Details In Form
     */
    private void populateGoalForm(){
        // All flags are cleared first so that, when a performClick below reaches onClick, its !isX
        // guard lets the matching branch run and restyle. Otherwise the default public selection
        // would block re-selecting public.
        isPrivate = false;
        isTeam = false;
        isPublic = false;
        goalNameInput.setText(goal.getGoalName());
        // The goal's department value is parsed as HTML into the description, so markup shows as
        // styled text, not tags.
        descriptionInput.setText(Html.fromHtml(goal.getDepartment()));
        // In weight mode the goal's position value fills the weight. Otherwise the importance
        // whose id equals the goal's year value is shown, and the last match wins.
        if(weightEnabled){
            weightInput.setText(goal.getPosition());
        }else{
            for(int i=0;i<importanceList.size();i++) {
                if(importanceList.get(i).getImportanceId()==goal.getYear()) {
                    importanceText.setText(importanceList.get(i).getImportanceName());
                }
            }
        }

        // Uses the same status codes that submitGoal writes as Visibility. Any other value leaves
        // all three flags false.
        if(goal.getStatus().equals("pvt")){
            privateButton.performClick();

        }else if(goal.getStatus().equals("tem")){
            teamButton.performClick();
        }else if(goal.getStatus().equals("pub")){
            publicButton.performClick();
        }
        try {
            // When editing, the target date comes from the goal's comment value, reformatted by
            // DateUtils2.
            if(editMode){
                targetDateText.setText(DateUtils2.formatMonthFirstDate(goal.getComment()));
            }else {
                targetDateText.setText(DateUtils2.formatMonthFirstDate(AppController.getPreference(getResources().getString(R.string.tag_performance_template_end_date), this)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The goal's period value holds the assignee's employee code, with "0" meaning self. If no
        // team member matches, the assign text stays unchanged.
        if (selfAssign) {
            assignText.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
        }
        else if(goal.getPeriod().equals("0")){
            assignText.setText(getResources().getString(R.string.lbl_team_peformance_create_my_self));
            }else{
            for(int i=0;i<teamMemberList.size();i++) {
                if(teamMemberList.get(i).getEmployeeCode().equals(goal.getPeriod())) {
                    assignText.setText(teamMemberList.get(i).getDisplayName());
                }
            }
        }

        // A disabled layout no longer passes taps to its click listener, so the assignee can't be
        // changed while editing.
        assignLayout.setEnabled(false);
        mainLayout.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Method For Handle Result Of LoadAppraisal Group Details Call
     *
     * @param result : Result Of Api Call
     */
    private void handleAppraisalGroups(Object result){
        try {
            // Cleared first so a repeated load doesn't duplicate entries. The nested Appraisers
            // arrays of all groups are flattened into one list; for example, groups with 2 and 1
            // appraisers give 3 entries.
            appraiserList.clear();
            JSONArray apprArray = (JSONArray) result;
            for (int i = 0, count = apprArray.length(); i < count; i++) {
                JSONObject jsonObject = apprArray.getJSONObject(i);

                JSONArray internalArray = jsonObject.getJSONArray("Appraisers");
                for (int j = 0, size = internalArray.length(); j < size; j++) {
                    NamedValue appraiseObj = new NamedValue();
                    JSONObject appr = internalArray.getJSONObject(j);
                    // AppraiserId becomes the value that loadTeamMembers sends as appraiserId for
                    // the first entry.
                    appraiseObj.setValue(appr.getInt("AppraiserId"));
                    appraiseObj.update(appr.getString("AppraiserType"));
                    appraiseObj.setName(appr.getString("AppraisalGroupName"));
                    appraiserList.add(appraiseObj);
                }
            }
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                            if (!previousToken.equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadTeamMembers();
                        }
                    }
                });
            } else {
                loadTeamMembers();
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Method For Handle Result Of Goal Template Details Call
     *
     * @param result : Result Of Api Call
     */
    private void handleGoalTemplate(Object result){
        try{
            JSONObject json = (JSONObject) result;
            // JSONObject.isNull is also true for a missing key, so an absent or null GoalWeight
            // turns weights off. getBoolean accepts true/false or the strings "true"/"false".
            weightEnabled=!json.isNull("GoalWeight") && json.getBoolean("GoalWeight");
            // getString throws when GoalDimensionCode is missing. The catch then stops the chain
            // before any further load.
            dimensionCode=json.getString("GoalDimensionCode");
            // The weight path goes straight to appraisal groups. The importance path loads options
            // first, and loadImportanceOptions then calls loadAppraisalGroups itself.
            if(weightEnabled){
                weightInput.setVisibility(View.VISIBLE);
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                                if (!previousToken.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadAppraisalGroups();
                            }
                        }
                    });
                } else {
                    loadAppraisalGroups();
                }
            }else{
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                                if (!previousToken.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadImportanceOptions();
                            }
                        }
                    });
                }else{
                    loadImportanceOptions();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Method For Handle Result Of LoadTeam Member Details Call
     *
     * @param result : Result Of Api Call
     */
    private void handleTeamMembers(Object result) {
        try {
            // Cleared first so reloading doesn't stack members.
            teamMemberList.clear();
            JSONObject json = (JSONObject) result;
            JSONArray memberArray =json.getJSONArray("TeamMembers");
            for (int i = 0, count = memberArray.length(); i < count; i++) {
                TeamMember tm = new TeamMember();
                JSONObject jObject = memberArray.getJSONObject(i);
                String EmployeeCode = jObject.getString("EmployeeCode");
                // The logged-in employee gets the my-self label as display name, so the dialog and
                // submitGoal treat them as self. submitGoal then sends empCode from the intent
                // rather than this member's code.
                if (EmployeeCode.equals(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this))) {
                    tm.setDisplayName(getResources().getString(R.string.lbl_team_peformance_create_my_self));
                }else {
                    tm.setDisplayName(jObject.getString("DisplayName2"));
                }
                tm.setEmployeeCode(EmployeeCode);
                // Each member must carry EmployeeCode, ImagePath and (unless self) DisplayName2. A
                // missing key aborts the loop, and the empty catch leaves the form hidden.
                tm.setImagePath(jObject.getString("ImagePath"));
                teamMemberList.add(tm);
            }
            int memberCount = teamMemberList.size();
            // Editing prefills from the goal. A new goal gets the template end date as its default
            // target date and shows the form at once.
            if (editMode) {
                populateGoalForm();
            }else{
                try {
                    targetDateText.setText(DateUtils2.formatMonthFirstDate(AppController.getPreference(getResources().getString(R.string.tag_performance_template_end_date), this)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mainLayout.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }

    private void setPickerDividerColor(NumberPicker picker, int color)
    {
        Field field;
        // Recolour the NumberPicker selection divider via reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Only the first field with this name is changed. If the platform's NumberPicker has no
        // such field, the loop ends without effect.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                field = pf;
                field.setAccessible(true);
                try {
                    field.set(picker, new ColorDrawable(color));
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

    /**
     * Input Validation
     */
    private void validateAndSubmit() {
        // Checks run in form order, and the first failure sets an error on its field and returns
        // without submitting.
        if (goalNameInput.getText().toString().trim().length() == 0) {
            goalNameInput.setError(getString(R.string.required));
            return;
        }

        if (weightEnabled) {
            if (weightInput.getText().toString().trim().length() == 0) {
                weightInput.setError(getString(R.string.required));
                return;
            }else{
                int weight;
                try {
                    // Trace: "abc" fails parsing and "150" fails the range check, both showing the
                    // weightset message; "0" and "100" pass because the bounds are inclusive.
                    weight = Integer.parseInt(weightInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    weightInput.setError(getString(R.string.weightset));
                    return;
                }
                if(weight<0 || weight>100){
                    weightInput.setError(getString(R.string.weightset));
                    return;
                }
            }
        }else{
            // A never-picked importance still shows the placeholder label, so matching the label
            // means nothing was chosen.
            if (importanceText.getText().toString().trim().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_importance))) {
                importanceText.setError(getString(R.string.required));
                return;
            } else {
                importanceText.setError(null);
            }
        }

        if (targetDateText.getText().toString().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_target_date))) {
            targetDateText.setError(getString(R.string.required));
            return;
        } else {
            targetDateText.setError(null);
        }

        // New goals must not target a past day. The cutoff is the current time one day back,
        // compared with midnight of the picked date. Trace at 10:00 on the 15th: the cutoff is
        // 10:00 on the 14th; a pick of the 14th (00:00) is before it and rejected, while the 15th
        // passes. On day 1, lenient Calendar turns day 0 into the last day of the previous month.
        if(!editMode){
            Date input_date = null;
            try {
                // If the text doesn't parse as MM/dd/yyyy, the exception is printed and the
                // past-date check is skipped.
                input_date = new SimpleDateFormat("MM/dd/yyyy").parse(targetDateText.getText().toString());
                Calendar cl = Calendar.getInstance();
                int day = cl.get(Calendar.DAY_OF_MONTH);
                cl.set(Calendar.DAY_OF_MONTH, day - 1);
                if (cl.getTime().after(input_date)) {
                    targetDateText.setError(getString(R.string.dateset));
                    new CustomToast(CreateGoalActivity.this,getString(R.string.dateset), "E");
                    return;
                }else{
                    targetDateText.setError(null);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // As with importance, the placeholder label means no assignee was picked.
        if (assignText.getText().toString().equals(getResources().getString(R.string.lbl_team_peformance_create_goal_assign))) {
            assignText.setError(getString(R.string.required));
            return;
        } else {
            assignText.setError(null);
        }
        // Disabled to stop a double submit. submitGoal's callbacks or a failed token refresh turn
        // it back on.
        createButton.setEnabled(false);
        // Every request in this screen follows this pattern when the identity-server preference is
        // "true". It refreshes tokens first and stores the access token only when it differs from
        // the saved one. On refresh failure a toast is shown and the next step never runs, so the
        // form stays in its current state; here createButton is re-enabled first.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                            if (ex != null) {
                                createButton.setEnabled(true);
                                new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                                if (!previousToken.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                submitGoal();
                            }
                        }
                    });
        }else{
            submitGoal();
        }
    }

    /**
     * Builds the picker entries for key "importance" or "assign", then shows them in a
     * NumberPicker dialog. The chosen entry is written to the matching text view.
     */
    public void showSelectionDialog(final String key) {
        if(key.equals("importance")) {
            selectionItems = new String[importanceList.size()];
            for(int i=0;i<importanceList.size();i++) {
                selectionItems[i] = importanceList.get(i).getImportanceName();
            }
        }
        else if(key.equals("assign")){
            if(type.equals("app")){
                selectionItems = new String[1];
                selectionItems[0] = empName;
            }
            if(type.equals("self")){
                if (selfAssign) {
                    selectionItems = new String[1];
                    selectionItems[0] = getResources().getString(R.string.lbl_team_peformance_create_my_self);
                } else {
                    // One extra slot holds the my-self label, so a team of 3 gives 4 entries. If
                    // the team already holds the current user under that label, it appears twice,
                    // and both map to empCode in submitGoal.
                    selectionItems = new String[teamMemberList.size() + 1];
                    selectionItems[0] = getResources().getString(R.string.lbl_team_peformance_create_my_self);
                    for (int i = 0; i < teamMemberList.size(); i++) {
                        selectionItems[i + 1] = teamMemberList.get(i).getDisplayName();
                    }
                }
            }

        }
        // For an empty list, for example importance options not loaded yet, no dialog opens.
        if (selectionItems.length == 0) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector);
        Button done = dialog.findViewById(R.id.button1);
        final NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
        setPickerDividerColor(picker, ContextCompat.getColor(this, R.color.clr_di_img_select));

        // Picker indexes 0 to length-1 map one to one onto selectionItems.
        picker.setMinValue(0);
        picker.setMaxValue(selectionItems.length - 1);
        picker.setDisplayedValues(selectionItems);
        // Blocking descendant focus stops the picker's inner text field from taking focus and
        // opening the keyboard, so values can only be scrolled.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, scrolling stops at the first and last entries.
        picker.setWrapSelectorWheel(false);

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int pos = picker.getValue();
                String item = selectionItems[pos];
                if (key.equals("importance")) {
                    importanceText.setText(String.valueOf(item));
                    importanceText.setError(null);
                } else if (key.equals("assign")) {
                    assignText.setText(String.valueOf(item));
                    assignText.setError(null);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dialog background is set after show so it applies to the window now on screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));

    }

    /**
     * Dispatches by view id: the three visibility buttons restyle and set their flags, and the
     * create button starts validation.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.textViewPublic) {
            // The guard makes a repeat tap on the selected button do nothing. populateGoalForm
            // clears all flags to get past it.
            if (!isPublic) {
                isPublic = true;
                isPrivate = false;
                isTeam = false;

                publicButton.setBackgroundResource(R.drawable.visibility_button_select_back);
                publicButton.setTextColor(ContextCompat.getColor(this,R.color.white));
                publicButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_icon, 0, 0, 0);
                privateButton.setBackgroundResource(R.drawable.visibility_button_back);
                privateButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                privateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_icon_gray, 0, 0, 0);
                teamButton.setBackgroundResource(R.drawable.visibility_button_back);
                teamButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                teamButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.team_icon_gray, 0, 0, 0);
            }
        } else if (view.getId() == R.id.textViewPrivate) {
            if (!isPrivate) {
                isPrivate = true;
                isPublic = false;
                isTeam = false;

                publicButton.setBackgroundResource(R.drawable.visibility_button_back);
                publicButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                publicButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_icon_gray, 0, 0, 0);
                privateButton.setBackgroundResource(R.drawable.visibility_button_select_back);
                privateButton.setTextColor(ContextCompat.getColor(this,R.color.white));
                privateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_icon, 0, 0, 0);
                teamButton.setBackgroundResource(R.drawable.visibility_button_back);
                teamButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                teamButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.team_icon_gray, 0, 0, 0);

            }

        } else if (view.getId() == R.id.textViewTeam) {
            if (!isTeam) {
                isTeam = true;
                isPrivate = false;
                isPublic = false;
                teamButton.setBackgroundResource(R.drawable.visibility_button_select_back);
                teamButton.setTextColor(ContextCompat.getColor(this,R.color.white));
                teamButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.team_icon, 0, 0, 0);
                publicButton.setBackgroundResource(R.drawable.visibility_button_back);
                publicButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                publicButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_icon_gray, 0, 0, 0);
                privateButton.setBackgroundResource(R.drawable.visibility_button_back);
                privateButton.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
                privateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_icon_gray, 0, 0, 0);

            }
        } else if (view.getId() == R.id.textViewCreate) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_goal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title=toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Intent extras set up the mode. goal is read only in edit mode, and populateGoalForm
        // relies on it being present.
        appraisalId = getIntent().getIntExtra("appraisalId", 0);
        empCode = getIntent().getStringExtra("empcode");
        empName = getIntent().getStringExtra("empName");
        type = getIntent().getStringExtra("type");
        editMode = getIntent().getBooleanExtra("editType",false);
        if(editMode) {
            goal =(GoalDetail) getIntent().getSerializableExtra("Goal");
        }

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        loadingText = findViewById(R.id.txtAfeLoading);
        mainLayout = findViewById(R.id.main_lay);
        targetDateLayout = findViewById(R.id.target_date);
        targetDateText = findViewById(R.id.text_view_date);
        importanceLayout = findViewById(R.id.importance);
        importanceText = findViewById(R.id.text_view_importance);
        assignLayout = findViewById(R.id.assign_to);
        assignText = findViewById(R.id.text_view_assign_to);
        goalNameInput = findViewById(R.id.goal_name);
        descriptionInput = findViewById(R.id.editTextDescription);
        weightInput= findViewById(R.id.weight);
        publicButton = findViewById(R.id.textViewPublic);
        privateButton = findViewById(R.id.textViewPrivate);
        teamButton = findViewById(R.id.textViewTeam);
        timePeriodText=findViewById(R.id.txtTimePeriod);
        createButton = findViewById(R.id.textViewCreate);

        // Keeps the text before the first 'T', dropping a time part. A value without 'T' is kept
        // whole.
        String fromDate=AppController.getPreference(getResources().getString(R.string.tag_performance_template_start_date), this).split("[T]")[0];
        String toDate=AppController.getPreference(getResources().getString(R.string.tag_performance_template_end_date), this).split("[T]")[0];
        timePeriodText.setText(getResources().getString(R.string.lbl_team_peformance_create_goal_from)+": "+fromDate+getResources().getString(R.string.lbl_team_peformance_create_goal_to)+": "+toDate);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // The dialog is created further down in onCreate. That works because clicks only arrive
        // after onCreate returns. Any exception when showing it is ignored.
        targetDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    datePickerDialog.show();
                } catch (Exception ignored) {
                }
            }
        });
        final Calendar calendar = Calendar.getInstance();
        // Starts on today. onDateSet gets a zero-based month, as Calendar.set expects, writes
        // MM/dd/yyyy and clears any target-date error.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth);
                targetDateText.setText(dateFormat.format(cal.getTime()));
                targetDateText.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        importanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog("importance");
            }
        });
        assignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog("assign");
            }
        });
        // Starts the load chain with the template, after a token refresh when the identity-server
        // preference is "true".
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(CreateGoalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String previousToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), CreateGoalActivity.this);
                                if (!previousToken.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadGoalTemplate();
                            }
                        }
                    });
        }else{
            loadGoalTemplate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
