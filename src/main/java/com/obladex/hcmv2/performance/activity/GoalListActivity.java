/*
 * Shows one employee's goals for the stored performance template on three pager pages (not
 * started, in progress, completed) and lets the user sign off the goal plan. onCreate reads the
 * employee code, name, type and appraisal id from the intent, and setupViews starts a chain of
 * requests. loadProcessState reads the sign-off records and sets the button and menu visibility,
 * fetchGoalTemplate learns whether goal weights apply, and loadGoals fetches the goals and
 * rebuilds the pager. When the company uses an identity server, each step first gets a fresh
 * access token through AuthState and stores it if it changed. Signing off runs showSignOffDialog,
 * showConfirmDialog, validateAndSignOff and submitSignOff, and a success reloads everything
 * through setupViews.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.fragment.GoalListFragment;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for goal changes from its fragments: onChanged reloads the whole screen and keeps
 * the page the user was on.
 */
public class GoalListActivity extends CheckAppIdentityEnableActivity implements GoalListFragment.OnGoalListChangedListener {

    /**
     * Compared with "self" to choose whose sign-off record and comment apply, and "app" puts the
     * employee name in the toolbar. The intent must supply it, because setupViews calls equals on
     * it straight away.
     */
    private String type;
    /**
     * Comes from the intent with 0 as the default. It is sent as AppraiserId on sign-off and
     * passed to each fragment and to CreateGoalActivity.
     */
    private int appraisalId;
    String employeeCode;
    String employeeName;
    GoalPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView noItemText;
    TabLayout tabLayout;
    /**
     * Set when loadProcessState finds any signed-off GS record. onCreateOptionsMenu uses it for
     * the menu item's first visibility, and setupTabs passes it to every fragment.
     */
    private boolean processSignOff = false;
    TextView signOffButton;
    /**
     * Set when a signed-off GS record has assessor type APP. Together with appraiseeSignOff it
     * decides whether a non-self user sees the sign-off button.
     */
    private boolean appraiserSignOff = false;
    /**
     * Set when a signed-off GS record has assessor type SELF.
     */
    private boolean appraiseeSignOff = false;
    /**
     * Filled by the Yes button of the confirm dialog just before validateAndSignOff, and sent by
     * submitSignOff.
     */
    private String comment;
    /**
     * Set to true by the confirm dialog and sent as IsSignOff.
     */
    private boolean signOff;
    /**
     * Null until onCreateOptionsMenu runs. The network callbacks can finish before the menu
     * exists, so each of them null-checks it.
     */
    private MenuItem cartMenuItem;
    /**
     * Pager index: 0 not started, 1 in progress, 2 completed. It is picked from goal progress on
     * the first load; later, the page on screen is saved here before a reload so the same page
     * comes back.
     */
    private int currentTab = 0;
    /**
     * Set only while a sign-off request is running; both callbacks dismiss it and clear it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Comment of an unsigned GS record of the user's own assessor type. The sign-off dialog starts
     * with it.
     */
    private String previousComment = "";
    /**
     * Set from the template's "GoalWeight". When true, validateAndSignOff requires the goal
     * weights to add up to at least 100.
     */
    private boolean goalWeightEnabled;
    /**
     * Sum of GoalWeight over the loaded goals. loadGoals only adds to it, so setupViews sets it
     * back to 0 before each reload.
     */
    private int totalGoalWeight = 0;
    private boolean allGoalsSignedOff;
    /**
     * True only until the first goal list arrives, so the automatic page choice happens once.
     */
    private boolean firstLoad = true;
    /**
     * Tab labels, matched to the pager pages by position.
     */
    String[] tabTitles;
    /**
     * Assigned in onCreate only when the identity-server preference is "true", and every use below
     * sits behind the same check.
     */
    private AppController controller;


    /**
     * Fetches every goal (status=all) for the employee and the stored template, sums the weights
     * and sets the progress flags. It then rebuilds the pager and shows a page. Each fragment
     * receives the same full JSON array and is told apart only by its layType.
     */
    private void loadGoals() {
        String url = AppController.getWserviceBaseUrl(GoalListActivity.this);

        ApiRequests.getJsonArray(GoalListActivity.this, url + getResources().getString(R.string.ser_get_goal_list) + "?employeeCode=" + employeeCode + "&templateCode=" + AppController
                        .getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext())+ "&status=" + "all",
                new ResultListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The success response of getJsonArray is cast straight to a JSONArray.
                        JSONArray sub_goal_list = (JSONArray) response;

                        boolean notStarted = false;
                        boolean inProgress = false;
                        boolean completed = false;

                        // A missing or mistyped field throws inside the try, so the rest of that
                        // goal is skipped and the loop goes on with the next goal. A goal without
                        // GoalWeight adds no weight and sets no progress flag.
                        for (int j = 0; j < sub_goal_list.length(); j++) {
                            try {
                                JSONObject sub_result = sub_goal_list.getJSONObject(j);
                                // For example, weights 40, 30 and 30 give 100, which passes the
                                // check in validateAndSignOff.
                                totalGoalWeight += sub_result.getInt("GoalWeight");

                                if (sub_result.isNull("GoalSignOff")) {
                                    allGoalsSignedOff = false;
                                } else if (!sub_result.getJSONObject("GoalSignOff").getBoolean("IsSignedOff")) {
                                    allGoalsSignedOff = false;
                                }

                                double score = sub_result.getDouble("EmployeeScore");
                                boolean status = sub_result.getBoolean("IsCompleted");

                                // The three tests exclude each other, so one goal sets at most one
                                // flag. Score 50 not completed counts as in progress, score 100 or
                                // a completed goal counts as completed, and score 0 not completed
                                // counts as not started. A negative score on an uncompleted goal
                                // sets none.
                                if (score > 0 && score < 100 && !status) {
                                    inProgress = true;
                                }

                                if (score >= 100 || status) {
                                    completed = true;
                                }

                                if (score == 0 && !status) {
                                    notStarted = true;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The array goes in as a string because Bundle arguments carry it as text.
                        setupTabs(viewPager, response.toString());
                        tabLayout.setupWithViewPager(viewPager);
                        // Titles are set after setupWithViewPager, because that call recreates the
                        // tabs from the adapter.
                        for (int i = 0; i < tabTitles.length; i++) {
                            tabLayout.getTabAt(i).setText(tabTitles[i]);
                        }
                        // The first tab is selected first; the page chosen below is set
                        // afterwards.
                        tabLayout.getTabAt(0).select();
                        // With no goals, only the empty text is made visible, and the pager and
                        // tabs keep their earlier visibility.
                        if (sub_goal_list.length() > 0) {
                            noItemText.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemText.setVisibility(View.VISIBLE);
                        }

                        // On the first load, open the tab that matches the goals' progress
                        if (firstLoad) {
                            // Not started wins, then in progress, then completed. Goals at 0 and
                            // 50 open page 0, goals at 50 and 100 open page 1, and goals that are
                            // all completed open page 2.
                            if (!notStarted) {
                                if (inProgress) {
                                    currentTab = 1;
                                } else if (completed) {
                                    currentTab = 2;
                                } else {
                                    currentTab = 0;
                                }
                            } else {
                                currentTab = 0;
                            }
                            // Later reloads keep the currentTab saved by onChanged,
                            // onActivityResult or a successful sign-off.
                            firstLoad = false;
                        }
                        viewPager.setCurrentItem(currentTab);
                    }

                    @Override
                    public void onError(Object message) {

                        // On a failed goal request the pager, the tabs and the sign-off button are
                        // hidden, so nothing can be signed off.
                        viewPager.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        signOffButton.setVisibility(View.GONE);

                        noItemText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Requests the goal template with byRefTemplate=true and hands a success to handleTemplate. A
     * failure still loads the goals, and goalWeightEnabled keeps its current value (false on the
     * first load), so the weight check is skipped.
     */
    private void fetchGoalTemplate() {
        String url = AppController.getWserviceBaseUrl(GoalListActivity.this) + getResources().getString(R.string.ser_get_goal_template_format) + "?templateCode=" + AppController
                .getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext()) + "&byRefTemplate=" + true;

        ApiRequests.getJsonWithAuth(GoalListActivity.this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                handleTemplate(response);
            }

            @Override
            public void onError(Object message) {
                // Same pattern as every other step: with an identity server, the next request
                // waits for a fresh token; without one, it is made at once.
                if(AppController.getPreference
                        (getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {

                    AuthState authState = controller.identityManager.getAuthState();

                    // performActionWithFreshTokens passes a valid access token to the action and
                    // refreshes it first if needed. On failure ex is set: a toast is shown and the
                    // chain stops, so the goals are never loaded.
                    authState.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                // The token is written to encrypted preferences only when it
                                // differs from the stored one.
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                }
                                loadGoals();

                            }
                        }
                    });
                }else{
                     loadGoals();
                }
            }
        });
    }

    /**
     * Reads the goal-sign-off (GS) process records of this employee for the stored template and
     * cycle 0, sets the sign-off flags, previousComment and the visibility of the button and menu,
     * then continues the chain with fetchGoalTemplate.
     */
    private void loadProcessState() {
        String url = AppController.getWserviceBaseUrl(GoalListActivity.this);

        ApiRequests.getJsonArray(GoalListActivity.this, url
                        + getResources().getString(R.string.ser_get_process_state) + "?templateCode="
                        + AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext())
                        + "&action=GS&assessmentCycleId=0&employeeCode=" + employeeCode,
                new ResultListener() {
                    @Override
                    public void onSuccess(Object response) {

                        JSONArray jsonArray = (JSONArray) response;
                        // An empty array means no one has acted yet and is handled in the else
                        // branch.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String assessorType = jsonObject.getString("AssessorType");
                                    boolean signOff = jsonObject.getBoolean("IsSignOff");

                                    // Only records whose Action is GS affect the flags.
                                    if (jsonObject.getString("Action").equalsIgnoreCase("GS")) {
                                        // A signed record sets the flags. An unsigned record of
                                        // the user's own assessor type (SELF for "self", APP
                                        // otherwise) supplies previousComment, and when there are
                                        // several, the last one in the array wins.
                                        if (signOff) {
                                            processSignOff = true;

                                            if (assessorType.equalsIgnoreCase("SELF")) {
                                                appraiseeSignOff = true;
                                            }

                                            if (assessorType.equalsIgnoreCase("APP")) {
                                                appraiserSignOff = true;
                                            }
                                        } else {
                                            if (type.equalsIgnoreCase("self")) {
                                                if (assessorType.equalsIgnoreCase("SELF")) {
                                                    previousComment = jsonObject.getString("Comment");
                                                }
                                            } else {
                                                if (assessorType.equalsIgnoreCase("APP")) {
                                                    previousComment = jsonObject.getString("Comment");
                                                }
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // For "self" the button and menu stay until the appraisee has signed
                            // off. For other types they show only when the appraisee has signed
                            // off and the appraiser has not. For example, if SELF is signed and
                            // APP is not, the self user sees nothing and the appraiser sees the
                            // button.
                            if (type.equalsIgnoreCase("self")) {
                                if (!appraiseeSignOff) {
                                    signOffButton.setVisibility(View.VISIBLE);

                                    if (cartMenuItem != null) {
                                        cartMenuItem.setVisible(true);
                                    }
                                } else {
                                    signOffButton.setVisibility(View.GONE);

                                    if (cartMenuItem != null) {
                                        cartMenuItem.setVisible(false);
                                    }
                                }
                            } else {
                                if (appraiserSignOff) {
                                    signOffButton.setVisibility(View.GONE);

                                    if (cartMenuItem != null) {
                                        cartMenuItem.setVisible(false);
                                    }
                                } else {
                                    if (appraiseeSignOff) {
                                        signOffButton.setVisibility(View.VISIBLE);

                                        if (cartMenuItem != null) {
                                            cartMenuItem.setVisible(true);
                                        }
                                    } else {
                                        signOffButton.setVisibility(View.GONE);

                                        if (cartMenuItem != null) {
                                            cartMenuItem.setVisible(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            // No records means no one has signed off, so any user gets the button
                            // and the menu item.
                            processSignOff = false;

                            signOffButton.setVisibility(View.VISIBLE);
                            if (cartMenuItem != null) {
                                cartMenuItem.setVisible(true);
                            }
                        }

                        // The goal template is fetched only after the visibility is settled,
                        // whether the records came back or not.
                        if(AppController.getPreference
                                (getResources().getString(R.string.tag_is_identity_server_enable_company),
                                        getApplicationContext()).equalsIgnoreCase("true")) {

                            AuthState authState = controller.identityManager.getAuthState();

                            authState.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    } else {
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,
                                                    getApplicationContext());
                                        }
                                        fetchGoalTemplate();
                                    }
                                }
                            });
                        }else{
                             fetchGoalTemplate();
                        }
                    }

                    @Override
                    public void onError(Object message) {
                        // A failed request is treated as "no sign-off yet": only a "self" user
                        // gets the button, but the menu item is shown for everyone.
                        processSignOff = false;

                        signOffButton.setVisibility(type.equalsIgnoreCase("self") ? View.VISIBLE : View.GONE);

                        if (cartMenuItem != null) {
                            cartMenuItem.setVisible(true);
                        }

                        if(AppController.getPreference
                                (getResources().getString(R.string.tag_is_identity_server_enable_company),
                                getApplicationContext()).equalsIgnoreCase("true")) {

                            AuthState authState = controller.identityManager.getAuthState();

                            authState.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    } else {
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,
                                                    getApplicationContext());
                                        }
                                        fetchGoalTemplate();
                                    }
                                }
                            });
                        }else{
                            fetchGoalTemplate();
                        }
                    }
                }
        );
    }

    /**
     * Posts one GS sign-off record built from the stored template code, the type, comment and
     * signOff. Success reloads the screen, and an error shows the server message only for a 400
     * response.
     */
    private void submitSignOff() {

        String url = AppController.getWserviceBaseUrl(GoalListActivity.this) +
                getResources().getString(R.string.ser_goal_plan_sign_off);

        // No dialog is shown while the activity is finishing; the callbacks check for null before
        // they dismiss it.
        if(!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(GoalListActivity.this);
        }

        JSONObject params = new JSONObject();
        try {
            // Action "GS" with ActionId 0 and AssessmentCycleId 0 matches the records that
            // loadProcessState queries with assessmentCycleId=0.
            params.putOpt("ActionId", 0);
            params.putOpt("TemplateCode", AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getApplicationContext()));
            // AssessorType is SELF when type equals "self" exactly, which is a case-sensitive
            // comparison, and APP otherwise.
            params.putOpt("AssessorType", type.equals("self") ? "SELF" : "APP");
            params.putOpt("Action", "GS");
            params.putOpt("AppraiserId", appraisalId);
            params.putOpt("AssessmentCycleId", 0);
            params.putOpt("EmployeeCode", employeeCode);
            // CompletedBy is the employee code stored in preferences and can differ from
            // EmployeeCode, the owner of the goals.
            params.putOpt("CompletedBy", AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()));

            Calendar c = Calendar.getInstance();
            // Month/day/four-digit year, formatted in the English locale and the device's time zone.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            String formattedDate = df.format(c.getTime());

            params.putOpt("DateCompleted", formattedDate);
            params.putOpt("Comment", comment);
            params.putOpt("IsSignOff", signOff);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJson(GoalListActivity.this, url, params, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try {
                    // When Success is false, the server's Message is shown and the button and menu
                    // stay as they were.
                    if (jsonObject.getBoolean("Success")) {

                        new CustomToast(GoalListActivity.this, getResources().getString(R.string.msg_suc_sign_off_goal), "S");

                        // The visible page is saved so that the reload opens the same page.
                        currentTab = viewPager.getCurrentItem();

                        signOffButton.setVisibility(View.GONE);
                        if (cartMenuItem != null) {
                            cartMenuItem.setVisible(false);
                        }

                        // Runs the whole request chain again so the new sign-off record sets the
                        // flags, the visibility and the fragment arguments.
                        setupViews();
                    } else {
                        new CustomToast(GoalListActivity.this, jsonObject.getString("Message"), "E");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object message) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The error object is cast to VolleyError; networkResponse is null when no HTTP
                // response arrived.
                VolleyError apiError = (VolleyError) message;
                NetworkResponse errorPayload = apiError.networkResponse;

                // A 400 response carries a readable message in its body
                if (errorPayload != null) {
                    if (errorPayload.data != null) {
                        // Other status codes, or a response with no body, give no message; only
                        // the progress dialog is closed.
                        if (errorPayload.statusCode == 400) {
                            // The body bytes are decoded with the platform default charset and
                            // parsed as a JSON object with a "Message" field.
                            String newStr = new String(errorPayload.data);
                            try {
                                JSONObject data = new JSONObject(newStr);

                                String msg = data.getString("Message");
                                new CustomToast(GoalListActivity.this, msg, "w");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the template response into goalWeightEnabled, then loads the goals, refreshing the
     * token first when an identity server is used.
     */
    private void handleTemplate(Object response) {
        JSONObject template = (JSONObject) response;

        try {
            // A missing or null "GoalWeight" counts as false. Any other non-boolean value throws
            // here. Then loadGoals is never called and the tabs are not built.
            goalWeightEnabled = !template.isNull("GoalWeight") && template.getBoolean("GoalWeight");

            // Same token step as elsewhere: a failed refresh shows a toast and the goals are not
            // loaded.
            if(AppController.getPreference
                    (getResources().getString(R.string.tag_is_identity_server_enable_company),
                            getApplicationContext()).equalsIgnoreCase("true")) {
                controller.identityManager.getAuthState()
                        .performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                                    }
                                    loadGoals();
                                }
                            }
                        });
            }else{
                loadGoals();

           }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the three pager pages from the goal JSON and the current sign-off flags. The
     * adapter is made once and is afterwards emptied and refilled on each reload.
     */
    private void setupTabs(ViewPager viewPager, String jsonString) {
        if (pagerAdapter == null) {
            pagerAdapter = new GoalPagerAdapter(getSupportFragmentManager());
        } else {
            // Old fragments are removed so that a reload does not add pages after the three
            // already there.
            pagerAdapter.clearFragments();
        }

        // The three fragments get identical arguments except layType. The key spellings are part
        // of what each fragment receives, so changing one here changes that argument.
        Fragment inpogress = new GoalListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("goalList", jsonString);
        bundle1.putString("type", type);
        bundle1.putString("layType", "inprogress");
        bundle1.putInt("appraisalId", appraisalId);
        bundle1.putString("empCode", employeeCode);
        bundle1.putBoolean("proccessSignOff", processSignOff);
        bundle1.putBoolean("appreserSignOff", appraiserSignOff);
        bundle1.putBoolean("appreseeSignOff", appraiseeSignOff);
        bundle1.putString("empName", employeeName);
        inpogress.setArguments(bundle1);

        Fragment completed = new GoalListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("goalList", jsonString);
        bundle2.putString("type", type);
        bundle2.putString("layType", "completed");
        bundle2.putInt("appraisalId", appraisalId);
        bundle2.putString("empCode", employeeCode);
        bundle2.putBoolean("proccessSignOff", processSignOff);
        bundle2.putBoolean("appreserSignOff", appraiserSignOff);
        bundle2.putBoolean("appreseeSignOff", appraiseeSignOff);
        bundle2.putString("empName", employeeName);
        completed.setArguments(bundle2);

        Fragment notstart = new GoalListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("goalList", jsonString);
        bundle3.putString("type", type);
        bundle3.putString("layType", "notstarted");
        bundle3.putInt("appraisalId", appraisalId);
        bundle3.putString("empCode", employeeCode);
        bundle3.putBoolean("proccessSignOff", processSignOff);
        bundle3.putBoolean("appreserSignOff", appraiserSignOff);
        bundle3.putBoolean("appreseeSignOff", appraiseeSignOff);
        bundle3.putString("empName", employeeName);
        notstart.setArguments(bundle3);

        // The order of adding fixes the page indices: 0 not started, 1 in progress, 2 completed.
        // currentTab and the first-load choice depend on this order.
        pagerAdapter.addFragment(notstart);
        pagerAdapter.addFragment(inpogress);
        pagerAdapter.addFragment(completed);

        // A limit of 3 keeps every one of the three pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The refilled list is reported to the adapter so the pager drops pages from before the
        // reload.
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Second step of signing off: shows the comment that was entered. Yes stores it, sets signOff
     * and starts validation; No only closes the dialog.
     */
    private void showConfirmDialog(String text) {

        final Dialog confirmDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        confirmDialog.setContentView(R.layout.dialog_sign_confirm_yes_no);
        confirmDialog.setCancelable(true);

        TextView txtDiaYesNo = (TextView) confirmDialog.findViewById(R.id.txtDiaYesNo);

        TextView commentText = (TextView) confirmDialog.findViewById(R.id.comment);
        commentText.setText(text);

        Button btnDiaYes = (Button) confirmDialog.findViewById(R.id.btnDiaYes);
        Button btnDiaNo = (Button) confirmDialog.findViewById(R.id.btnDiaNo);

        btnDiaYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read back from the dialog's text view, which holds the text
                // passed in.
                comment = commentText.getText().toString();
                signOff = true;

                validateAndSignOff();

                // The dialog closes right after validation starts; the request itself finishes
                // later in its callbacks.
                confirmDialog.dismiss();
            }
        });

        btnDiaNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();

    }

    /**
     * First step of signing off: asks for a comment, starting from previousComment, and opens the
     * confirm dialog only when the comment is not empty.
     */
    private void showSignOffDialog() {

        final Dialog signOffDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        signOffDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        signOffDialog.setContentView(R.layout.dialog_goal_plan_sign_off);

        EditText commentText = (EditText) signOffDialog.findViewById(R.id.comment);
        TextView btnSignOff = (TextView) signOffDialog.findViewById(R.id.btnSignOff);

        commentText.setText(previousComment);

        btnSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment keeps this dialog open with an error toast. A comment of only
                // spaces is not empty and passes.
                if (commentText.getText().toString().equals("") || commentText.getText().toString().isEmpty()) {
                    new CustomToast(GoalListActivity.this,
                            getResources().getString(R.string.lbl_team_peformance_add_comment), "E");
                } else {
                    // The confirm dialog opens before this one closes, so no gap appears between
                    // them.
                    showConfirmDialog(commentText.getText().toString());
                    signOffDialog.dismiss();

                }
            }
        });

        signOffDialog.show();
    }

    /**
     * Blocks sign-off while goal weights are enabled and add up to less than 100. For example, 60
     * + 30 = 90 shows the weight error and sends nothing, while 100 or more goes on. With weights
     * disabled the sum is ignored. It then posts, after a token refresh when an identity server is
     * used.
     */
    private void validateAndSignOff() {
        if (goalWeightEnabled) {

            if (totalGoalWeight < 100) {
                new CustomToast(GoalListActivity.this,
                        getResources().getString(R.string.lbl_team_peformance_goal_weight_validate), "E");
                return;
            }else{
                if(AppController.getPreference
                        (getResources().getString(R.string.tag_is_identity_server_enable_company),
                                getApplicationContext()).equalsIgnoreCase("true")) {

                    AuthState authState = controller.identityManager.getAuthState();

                    authState.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,
                                            getApplicationContext());
                                }
                                submitSignOff();
                            }
                        }
                    });
                }else{
                    submitSignOff();
                }
            }

        } else {
            if(AppController.getPreference
                    (getResources().getString(R.string.tag_is_identity_server_enable_company),
                            getApplicationContext()).equalsIgnoreCase("true")) {

                AuthState authState = controller.identityManager.getAuthState();
                authState.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        } else {
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,
                                        getApplicationContext());
                            }
                            submitSignOff();
                        }
                    }
                });
            }else{
                submitSignOff();
            }
        }
    }

    /**
     * Sets up the toolbar, finds the tab views, resets the weight sum and starts the reload chain.
     * It is called from onCreate and again after every change.
     */
    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.textView14);
        // Only type "app" replaces the toolbar title with the employee's name.
        if (type.equals("app")) {
            txtTitle.setText(employeeName);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.main_tab_content);

        // Must be reset here because loadGoals only adds weights and this method runs on every
        // reload.
        totalGoalWeight = 0;
        if(AppController.getPreference
                (getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {

            controller.identityManager.getAuthState()
                .performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(GoalListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        } else {
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),GoalListActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken,getApplicationContext());
                            }
                            loadProcessState();
                        }
                    }
                });
        }else{
            loadProcessState();
        }

    }

    /**
     * Called by a fragment after a goal changes. It keeps the page, reloads, and sets RESULT_OK so
     * the activity that opened this screen can tell that data changed.
     */
    @Override
    public void onChanged() {
        currentTab = viewPager.getCurrentItem();
        setupViews();
        setResult(RESULT_OK, null);
    }

    /**
     * Only the result code is checked, so any child that returns RESULT_OK causes a reload on the
     * same page and passes RESULT_OK on to this activity's caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            currentTab = viewPager.getCurrentItem();
            setupViews();
            setResult(RESULT_OK, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_list);

        // These extras drive every request; the fragments and CreateGoalActivity receive the same
        // values again.
        employeeCode = getIntent().getStringExtra("empCode");
        type = getIntent().getStringExtra("type");
        appraisalId = getIntent().getIntExtra("appraisalId", 0);
        employeeName = getIntent().getStringExtra("empName");

        noItemText = (TextView) findViewById(R.id.no_item_text);
        signOffButton = (TextView) findViewById(R.id.btnSignOff);
        tabTitles = getResources().getStringArray(R.array.lbl_team_peformance_team_tabs);

        // The application object is kept only when the company uses an identity server; every
        // token step depends on it.
        if(AppController.getPreference
                (getResources().getString(R.string.tag_is_identity_server_enable_company),
                        getApplicationContext()).equalsIgnoreCase("true")) {

            controller = (AppController) getApplication();
        }
        setupViews();

        // The listener is set after setupViews; the button's visibility is set later by
        // loadProcessState.
        signOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignOffDialog();
            }
        });

    }

    /**
     * Inflates the menu and keeps its item so the network callbacks can show or hide it later. At
     * this point its visibility comes from processSignOff, which may still be false if
     * loadProcessState has not finished.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_goal_history, menu);
        cartMenuItem = menu.findItem(R.id.menuItemCart);

        if (processSignOff) {
            cartMenuItem.setVisible(false);
        } else {
            cartMenuItem.setVisible(true);
        }

        // Taps on a custom action view reach this listener instead of onOptionsItemSelected. This
        // launch asks for no result, with editType false, so returning from it does not cause a
        // reload.
        View cartRoot = androidx.core.view.MenuItemCompat.getActionView(cartMenuItem);

        if (cartRoot != null) {
            cartRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), CreateGoalActivity.class);
                    intent.putExtra("appraisalId", appraisalId);
                    intent.putExtra("empcode", employeeCode);
                    intent.putExtra("empName", employeeName);
                    intent.putExtra("editType", false);
                    intent.putExtra("type", type);
                    startActivity(intent);

                }
            });
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Without an action view, the item opens CreateGoalActivity for a result. A RESULT_OK
            // return reloads the screen through onActivityResult.
            case R.id.menuItemCart:
                Intent intent = new Intent(getApplicationContext(), CreateGoalActivity.class);
                intent.putExtra("appraisalId", appraisalId);
                intent.putExtra("empcode", employeeCode);
                intent.putExtra("empName", employeeName);
                intent.putExtra("type", type);
                // Request code 1 is not checked in onActivityResult; only the result code matters
                // there.
                startActivityForResult(intent, 1);
                return true;
            // The toolbar's back arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Holds the fragments in the order they were added. getCount() returns their count and getItem() returns
     * the one at a position.
     */
    class GoalPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A fragment's position in this list is its page index.
         */
        private final List<Fragment> fragments = new ArrayList<>();

        public GoalPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // Restoring the saved fragment state may fail; such errors are ignored
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            }
            catch(Exception e) {
                String msg = "Error Restore State of Fragment : " + e.getMessage();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Called by setupTabs before it adds new fragments; setupTabs calls notifyDataSetChanged
         * after the list is refilled.
         */
        public void clearFragments() {
            fragments.clear();
        }

        /**
         * Appends at the end, so the next page index is the current size of the list.
         */
        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

    }
}
