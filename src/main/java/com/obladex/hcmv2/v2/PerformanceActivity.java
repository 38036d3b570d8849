/*
 * Shows a performance screen with two tabs that swap a "my performance" fragment and a "team
 * performance" fragment inside one content layout. The screen's views are not wired at creation.
 * First, onCreate (and onActivityResult on an OK result) refreshes the identity-server access
 * token when the company flag preference is "true", and stores the token if it changed. It then
 * calls fetchPerformanceTemplate, which requests the current template for the stored employee code
 * and saves four of its fields as encrypted preferences. Only after that does setupViews build the
 * toolbar and tabs and show the first fragment.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.fragment.MyPerformanceFragment;
import com.obladex.hcmv2.performance.fragment.TeamPerformanceFragment;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab state lives only in the view colours and in the fragment that is currently shown; no field
 * records which tab is selected.
 */
public class PerformanceActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * These four view fields stay null until setupViews runs after a successful template fetch,
     * and onClick compares the clicked view against the two tabs by reference.
     */
    TextView myPerformanceTab;
    TextView teamPerformanceTab;

    TextView myPerformanceSeparator;
    TextView teamPerformanceSeparator;

    /**
     * Assigned in setupViews and reused by onClick for every tab switch.
     */
    FragmentManager fragmentManager;

    private AppController appController;

    /**
     * Builds the template request, and on a parsed response persists the template fields and then
     * shows the tabs; the request is sent through the authenticated JSON helper.
     */
    private void fetchPerformanceTemplate() {

        // The URL is base URL + service path + a query built from the stored employee code. For
        // example, code E100 gives "...?employeeCode=E100&checkPeriod=True".
        final String selectedPerformanceTemplateUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_performance_template) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) + "&checkPeriod=True";

        ApiRequests.getJsonWithAuth(this, selectedPerformanceTemplateUrl, null, new ResultListener() {

            @Override
            public void onSuccess(Object dynamicObject) {

                // The cast expects the success payload to be a JSONObject.
                JSONObject jsonObject = (JSONObject) dynamicObject;
                // getString throws if a key is missing. Any values saved before that key stay
                // stored, and the catch skips setupViews.
                try {
                    // Store the current template's code, state and appraisal period
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_code), jsonObject.getString("TemplateCode"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_state), jsonObject.getString("TemplateState"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_start_date), jsonObject.getString("AppraisalStartDate"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_end_date), jsonObject.getString("AppraisalEndDate"), getApplicationContext());

                    // Reached only after all four values are stored, so the views and first
                    // fragment are created after the template preferences are written.
                    setupViews();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object dynamicObject) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            // The flag is compared case-insensitively, so "TRUE" or "True" also takes the
            // token-refresh path.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(final String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(PerformanceActivity.this, PerformanceActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            // The stored token is rewritten only when the fresh one differs.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PerformanceActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            // A second successful fetch runs setupViews again, which resets the
                            // tabs to "my performance" and replaces the shown fragment.
                            fetchPerformanceTemplate();
                        }
                    }
                });
            } else {
                fetchPerformanceTemplate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, which looks up the toolbar, tabs and content
        // container in it.
        setContentView(R.layout.activity_performance);
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            appController = (AppController) getApplication();
        // On a refresh error only a toast is shown, and the template is never fetched on this
        // path.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(final String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(PerformanceActivity.this, PerformanceActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PerformanceActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        fetchPerformanceTemplate();
                    }
                }
            });
        } else {
            // Without the identity server, the template is fetched straight away.
            fetchPerformanceTemplate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen and consumes the event; other items go
                // to the superclass.
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can run more than once, after each successful fetch, and each run re-registers the listeners
     * and replaces the fragment.
     */
    void setupViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        fragmentManager = getSupportFragmentManager();

        // init view
        myPerformanceTab = (TextView) findViewById(R.id.txt_lc_myPerformance);
        teamPerformanceTab = (TextView) findViewById(R.id.txt_lc_teamPerformance);

        myPerformanceSeparator = (TextView) findViewById(R.id.txt_per_sep1);
        teamPerformanceSeparator = (TextView) findViewById(R.id.txt_per_sep2);

        // Both tabs share this activity as listener; onClick tells them apart.
        myPerformanceTab.setOnClickListener(this);
        teamPerformanceTab.setOnClickListener(this);

        // The initial state highlights the "my performance" tab and its separator, matching the
        // fragment committed below.
        myPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
        teamPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));

        myPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
        teamPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

        Fragment fragment = new MyPerformanceFragment();
        Bundle bundle = new Bundle();
        // Each fragment receives an empty arguments bundle.
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_performance_content, fragment);
        // commitAllowingStateLoss does not throw if the activity's state was already saved, which
        // can happen because this runs from a network callback.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        Fragment fragment;
        Bundle bundle;
        FragmentTransaction transaction;

        // A tap on the already active tab still builds a new fragment and replaces the current
        // one.
        if (v == myPerformanceTab) {
            myPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
            teamPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));

            myPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            teamPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

            fragment = new MyPerformanceFragment();
            bundle = new Bundle();
            fragment.setArguments(bundle);

            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_performance_content, fragment);
            transaction.commitAllowingStateLoss();

        } else if (v == teamPerformanceTab) {
            myPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            teamPerformanceTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));

            myPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            teamPerformanceSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));

            fragment = new TeamPerformanceFragment();
            bundle = new Bundle();
            fragment.setArguments(bundle);

            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_performance_content, fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
