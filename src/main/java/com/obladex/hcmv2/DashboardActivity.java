/*
 * Runs the main screen shown after sign-in. It parses the stored login response, copies user and
 * tenant fields into encrypted preferences, builds the menu grid, and then starts two request
 * chains that do not wait for each other. The first fetches role rights, then seven app settings
 * and the face-recognition data. The second fetches the performance template, then the server
 * menu, then the notification counts, and finally may fetch the company logo. For identity-server
 * companies, each chain step first calls performActionWithFreshTokens and stores the access token
 * when it has changed. The firstLoad flag is shared with onResume and decides whether the grid
 * adapter is created or only updated.
 */
package com.obladex.hcmv2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.obladex.hcmv2.activity_feed.ActivityFeedActivity;
import com.obladex.hcmv2.adapter.DashboardAdapter;
import com.obladex.hcmv2.appauth.AuthLauncher;
import com.obladex.hcmv2.appauth.AuthStateManager;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.fcm.GcmConfig;
import com.obladex.hcmv2.fcm.NotificationHandler;
import com.obladex.hcmv2.fcm.RegistrationIntentService;
import com.obladex.hcmv2.model.DashboardMenuItem;
import com.obladex.hcmv2.meal.activity.MealMenuActivity;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.noticeboard.NoticeBoardActivity;
import com.obladex.hcmv2.claim.activity.ClaimSubMenuActivity;
import com.obladex.hcmv2.profile.activity.ProfileActivity;
import com.obladex.hcmv2.profile.activity.UserInfoActivity;
import com.obladex.hcmv2.team.activity.TeamMenuActivity;
import com.obladex.hcmv2.team.activity.TrainingProgramsActivity;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.v2.AppDashboardActivity;
import com.obladex.hcmv2.v2.AttendanceMenuActivity;
import com.obladex.hcmv2.v2.DirectoryV2Activity;
import com.obladex.hcmv2.v2.LeaveDashboardActivity;
import com.obladex.hcmv2.v2.PayslipActivity;
import com.obladex.hcmv2.v2.PayslipPDFViewActivity;
import com.obladex.hcmv2.v2.PerformanceActivity;
import com.obladex.hcmv2.v2.ReachHR_Activity;
import com.obladex.hcmv2.v2.RequestStatusActivity;
import com.obladex.hcmv2.v2.TimeSheetRequestActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Calendar;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.EndSessionRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references, parsed login JSON, menu list and counters that the asynchronous
 * request callbacks below read and write; sign-out goes either through an identity-server
 * end-session request or straight to local logout.
 */
public class DashboardActivity extends CheckAppIdentityEnableActivity implements AuthLauncher.AuthReadyListener {

    /**
     * Bound in initializeView from activity_dashboard, so every id looked up there must exist in
     * that layout or the later setText and setOnClickListener calls fail.
     */
    TextView myInfoButton, profileButton, greetingsText, loggedUserText, signOutText, notifyCountText;
    GridView dashboardGrid;
    DashboardAdapter menuAdapter;
    /**
     * Shared by the grid adapter and the item click listener; the listener looks items up by grid
     * position, so this list must stay in the same order as the adapter shows it. The three local
     * entries come first and fetchMenuDetails appends the server entries.
     */
    ArrayList<DashboardMenuItem> menuItems;

    ImageView bellIcon, companyLogoImage;

    /**
     * sysUser and tenant are parsed from the login response; miWebToken is only read when the
     * company does not use the identity server.
     */
    JSONObject sysUser, tenant, miWebToken;

    /**
     * Used only to pick the greeting from the current time in initializeView.
     */
    Calendar calendar;

    /**
     * Local menu ids that sit above the server ids handled in this class (1 to 19), so local and
     * server entries cannot collide. Entries with either skipped id are neither added to the grid
     * nor opened when clicked.
     */
    int thingsToDoMenuId = 10101, requestStatusMenuId = 10102, skippedMenuIdOne = 10103, skippedMenuIdTwo = 10104;
    /**
     * Only added locally; fetchMenuDetails has no branch for this id, so a server entry carrying
     * 10105 gives a null item and is dropped, and the claims tile is never duplicated.
     */
    int claimMenuId = 10105;

    /**
     * Made visible only when the fetched notificationCount is above zero.
     */
    RelativeLayout notificationLayout;

    /**
     * Raw login JSON read from preferences in onCreate; initializeView parses it, so it must be
     * loaded before that call.
     */
    String loginResponse;

    /**
     * Start at zero and keep their previous values when the count request fails or a field is
     * missing, so the adapter is then built or updated with the last known numbers.
     */
    int notificationCount = 0, toDoCount = 0, noticeBoardCount = 0;

    //For OpenId Connect
    private AppController appController;
    /**
     * False until the performance template response arrives. A tap on the Performance tile before
     * then, or after the template request fails, shows the disabled warning instead of opening the
     * screen.
     */
    private Boolean performanceEnabled = false;
    /**
     * True until the first notification-count response, success or error. It decides whether the
     * adapter is created or updated, and onResume skips its own count refresh while it is true,
     * because the startup chain already fetches the counts.
     */
    Boolean firstLoad = true;

    /**
     * Implemented in native-lib; returns a Base64 text that fetchCustomLogo decodes into the host
     * part of the logo request URL.
     */
    public native String getLogopathHost();

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    static {
        // Runs once when the class is initialised, before any instance exists, so the native
        // getLogopathHost is bound before fetchCustomLogo can call it.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onAuthReady(AuthorizationService response, AuthStateManager authStateManager) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Must be read before initializeView, which parses this string; an empty or non-JSON value
        // makes that parse throw and skips the stored-field step.
        loginResponse = AppController.getPreference(getResources().getString(R.string.tag_login_response), getApplicationContext());

        // appController is set only for identity-server companies. Every later use is guarded by the same
        // preference, so that flag must not change while this screen is alive.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // The cast requires the application class to be AppController; appController stays
            // null otherwise, so any code that dereferences it must sit behind the same
            // identity-server flag check.
            appController = (AppController) getApplication();
        }

        // Starts every startup request chain, so nothing is fetched unless the layout is set and
        // loginResponse is loaded before this call.
        initializeView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //here you handle onClick
        // The toolbar home button closes this screen; other items, and home as well, are still
        // passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 911 is the request code startEndSession uses for the end-session intent. The result code
        // is not checked, so a finished, cancelled or failed end-session screen all lead to local
        // logout.
        if (requestCode == 911) {
            logout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume, which follows onCreate before any count response has
        // arrived; from the second resume on, the counts and badge are refreshed each time the
        // screen returns to the foreground.
        if (!firstLoad) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                // A failed token refresh returns silently here with no toast, and the badge and
                // tile counts keep their previous values.
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            return;
                        } else {
                            // The token is written only when it differs from the stored one, which
                            // avoids an encrypted write on each resume when the token has not
                            // changed.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }

                            ///  Fetch Dashboard Notification Count
                            fetchNotificationCount();
                        }
                    }
                });
            } else {
                ///  Fetch Dashboard Notification Count
                fetchNotificationCount();
            }
        }

        // Called with true, so this only shows or hides the logo from the stored path and never
        // starts a logo request.
        refreshLogo(true);
    }


    /**
     * Shows the stored custom logo when there is one; otherwise hides the image and, on the
     * menu-load path only, fetches the path from the server. fetchCustomLogo only stores the path,
     * so a newly fetched logo is displayed on the next refreshLogo call, which is the next
     * onResume. The greeting and user name views are hidden in both branches.
     */
    private void refreshLogo(boolean isResume) {
        String accountCode = "/" + AppController.getPreference(getResources().getString(R.string.tag_logo_db_schema_code), DashboardActivity.this);

        String customLogoPath = AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext());
        String imageBaseUrl = AppController.getImageBaseUrl(getApplicationContext());

        // "-999" marks an unset path and anything of 10 characters or fewer is treated as missing
        // too. For example, "-999" or "a.png" (5 characters) takes the else branch, while a full
        // URL of 30 characters is loaded.
        if (!customLogoPath.equals("-999") && customLogoPath != null && !customLogoPath.isEmpty() && customLogoPath.length() > 10) {
            companyLogoImage.setVisibility(View.VISIBLE);
            greetingsText.setVisibility(View.GONE);
            loggedUserText.setVisibility(View.GONE);

            RequestCreator cr = Picasso.get().load(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()));
            cr.placeholder(R.drawable.img_login_obladex_new);
            // Both the placeholder and the error image are the bundled default logo, so a slow or
            // failing download still leaves a logo in the view.
            cr.error(R.drawable.img_login_obladex_new);
            cr.into(companyLogoImage);
        } else {
            companyLogoImage.setVisibility(View.GONE);
            greetingsText.setVisibility(View.GONE);
            loggedUserText.setVisibility(View.GONE);

            // Only fetchMenuDetails calls this with false, so the logo request is made at most
            // once per menu load, not on each resume.
            if (!isResume) {
                //Has Identity server
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    // A token refresh failure shows a toast and skips the logo request; the image
                    // stays hidden until a later path is stored.
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                ///  Fetch Custom logo
                                fetchCustomLogo();
                            }
                        }
                    });
                } else {
                    ///  Fetch Custom logo
                    fetchCustomLogo();
                }

            }

        }

    }

    /**
     * Ends the identity server session; logs out locally when no id token is available.
     */
    private void startEndSession() {
        // Builds the end-session request from the stored service configuration, the current id
        // token as hint and the configured post-logout redirect, and starts it with request code
        // 911. onActivityResult then calls logout, so local state is cleared only after the
        // identity-server screen returns.
        try {
            startActivityForResult(
                    appController.authService.getEndSessionRequestIntent(new EndSessionRequest.Builder(
                            appController.identityManager.getAuthState().getAuthorizationServiceConfiguration()).setIdTokenHint(
                            appController.identityManager.getAuthState().getIdToken()).setPostLogoutRedirectUri(
                            appController.authConfig.l()).build()),
                    911);
        } catch (NullPointerException e) {
            // The message is compared ignoring case, so only a NullPointerException carrying
            // exactly this text falls back to logging out locally; any other caught
            // NullPointerException leaves the user signed in.
            if (e.getMessage().equalsIgnoreCase("IdToken can not be null")) {
                logout();
            }
        }
    }

    /**
     * Maps a short settingKey to a server setting name, requests it, and stores the result under a
     * company preference. Geofence keeps the integer as text; each other key becomes "true" only
     * for the value 1. The callers start all seven keys back to back, and each key writes its own
     * preference, so the order in which responses arrive does not matter.
     */
    private void fetchAppSetting(final String settingKey) {
        String url = "";

        if (settingKey.equals("ishourly")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=EnableHourlyLeave";
        } else if (settingKey.equals("leaveperiod")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=EnableLeavePeriod";
        } else if (settingKey.equals("geofence")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=GeoFenceRadius";
        } else if (settingKey.equals("enloccap")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=EnableLocationCapture";
        } else if (settingKey.equals("enmultiloccap")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=EnableMultipleLocationCapture";
        } else if (settingKey.equals("facechecing")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=EnableFaceCheckin";
        } else if (settingKey.equals("fakegpscheck")) {
            url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_app_setting) + "?key=FakeGPSCheck";
        }

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {

                JSONObject response = (JSONObject) result;
                try {
                    int value;
                    // A JSON null Value is treated as 0, so a flag is stored as "false" and the
                    // geofence radius as "0".
                    if (response.isNull("Value")) {
                        value = 0;
                    } else {
                        value = response.getInt("Value");
                    }

                    // The geofence value is stored as its decimal text, for example Value 150
                    // gives "150". For the other keys, 1 gives "true" and any other number, such
                    // as 0, 2 or -1, gives "false".
                    if (settingKey.equals("geofence")) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_geo_fence_enable_company), value + "", getApplicationContext());
                    } else {

                        if (value == 1) {
                            if (settingKey.equals("ishourly")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_hourly_leave_enable_company), "true", getApplicationContext());
                            } else if (settingKey.equals("leaveperiod")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), "true", getApplicationContext());
                            } else if (settingKey.equals("enloccap")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_enable_company), "true", getApplicationContext());
                            } else if (settingKey.equals("enmultiloccap")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_multi_enable_company), "true", getApplicationContext());
                            } else if (settingKey.equals("facechecing")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_face_capture_enable_company), "true", getApplicationContext());
                            } else if (settingKey.equals("fakegpscheck")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_fake_gps_check_enable_company), "true", getApplicationContext());
                            }

                        } else {
                            if (settingKey.equals("ishourly")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_hourly_leave_enable_company), "false", getApplicationContext());
                            } else if (settingKey.equals("leaveperiod")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), "false", getApplicationContext());
                            } else if (settingKey.equals("enloccap")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_enable_company), "false", getApplicationContext());
                            } else if (settingKey.equals("enmultiloccap")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_multi_enable_company), "false", getApplicationContext());
                            } else if (settingKey.equals("facechecing")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_face_capture_enable_company), "false", getApplicationContext());
                            } else if (settingKey.equals("fakegpscheck")) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_fake_gps_check_enable_company), "false", getApplicationContext());
                            }

                        }
                    }

                } catch (JSONException e) {
                    // Reached when Value is missing or not an integer, for example "abc"; nothing
                    // is saved, so the preference keeps whatever an earlier run stored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // A failed request stores the same defaults as a Value of 0: "false" for each flag
                // and "0" for the geofence radius.
                if (settingKey.equals("ishourly")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_hourly_leave_enable_company), "false", getApplicationContext());
                } else if (settingKey.equals("leaveperiod")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), "false", getApplicationContext());
                } else if (settingKey.equals("geofence")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_geo_fence_enable_company), "0", getApplicationContext());
                } else if (settingKey.equals("enloccap")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_enable_company), "false", getApplicationContext());
                } else if (settingKey.equals("enmultiloccap")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_location_capture_multi_enable_company), "false", getApplicationContext());
                } else if (settingKey.equals("facechecing")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_face_capture_enable_company), "false", getApplicationContext());
                } else if (settingKey.equals("fakegpscheck")) {
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_fake_gps_check_enable_company), "false", getApplicationContext());
                }
            }
        });

    }


    private void fetchCustomLogo() {

        // The host is decoded from the native string with Base64 flag 0 (DEFAULT), then the
        // service path, the company tenant code and the fixed key LogoPath are appended.
        String url = new String(Base64.decode(getLogopathHost().getBytes(), 0)) + getResources().getString(R.string.ser_custom_logo_new)
                + "?TenantCode=" + AppController.getPreference(getResources().getString(R.string.tag_is_code_company), getApplicationContext()) + "&Key=LogoPath";

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {

                JSONObject response = (JSONObject) result;
                try {
                    String customLogoPath = response.getString("Value");
                    // Only paths longer than 10 characters are saved, matching the check in
                    // refreshLogo; a shorter value leaves the previous stored path in place. A
                    // failed request stores nothing either.
                    if (customLogoPath.length() > 10) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_custom_logo_path), customLogoPath, getApplicationContext());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    private void fetchNotificationCount() {
        // Requests the three counters for the stored employee code; the response, or the error,
        // also causes the grid adapter to be created on the first call.
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_notification_count) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) + "&mobileType=android", null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;

                try {
                    notificationCount = response.getInt("NotificationCount");
                    toDoCount = response.getInt("ToDoCount");
                    noticeBoardCount = response.getInt("NoticeBoardCount");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The badge shows the notification count only when it is above zero; for zero, or
                // a negative count, the whole badge layout is hidden.
                if (notificationCount > 0) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    notifyCountText.setText(notificationCount + "");
                } else {
                    notificationLayout.setVisibility(View.GONE);
                }

                // The adapter is created only here and in onError, so the grid stays empty until
                // the first count response. If a token refresh fails before this request is made,
                // no adapter is created on that path.
                if (firstLoad) {
                    menuAdapter = new DashboardAdapter(DashboardActivity.this, menuItems, noticeBoardCount, toDoCount);
                    dashboardGrid.setAdapter(menuAdapter);
                } else {
                    menuAdapter.updateData(menuItems, noticeBoardCount, toDoCount);
                }
                // Set after either branch, so from now on onResume fetches the counts itself.
                firstLoad = false;

            }

            @Override
            public void onError(Object error) {
                // On failure the grid is still built or updated with the current counters, which
                // are zero on the first load, so the menu appears even without counts.
                if (firstLoad) {
                    menuAdapter = new DashboardAdapter(DashboardActivity.this, menuItems, noticeBoardCount, toDoCount);
                    dashboardGrid.setAdapter(menuAdapter);
                } else {
                    menuAdapter.updateData(menuItems, noticeBoardCount, toDoCount);
                }
                firstLoad = false;
            }
        });
    }

    private void fetchPerformanceTemplate() {
        // checkPeriod=True is sent fixed; the response supplies the template code, state and
        // appraisal dates.
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_performance_template) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) + "&checkPeriod=True";

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {

                JSONObject response = (JSONObject) result;
                try {
                    // The four values are saved in order. If a later field is missing, the earlier
                    // ones stay saved and the menu is loaded as for a failed request.
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_code), response.getString("TemplateCode"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_state), response.getString("TemplateState"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_start_date), response.getString("AppraisalStartDate"), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_performance_template_end_date), response.getString("AppraisalEndDate"), getApplicationContext());

                    // Reads back the state just saved; "s" or "S" enables the Performance tile,
                    // and any other value disables it.
                    if (AppController.getPreference(getResources().getString(R.string.tag_performance_template_state), DashboardActivity.this).equalsIgnoreCase("s"))
                        performanceEnabled = true;
                    else
                        performanceEnabled = false;

                    // Whether or not the template is usable, the chain continues to the menu
                    // request, so the grid depends on this request finishing first.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    fetchMenuDetails();

                                }
                            }
                        });
                    } else {
                        fetchMenuDetails();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or malformed field is routed to onError with null, so the menu is
                    // still fetched; onError does not read its argument.
                    onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                // A failed template request leaves performanceEnabled at its current value and
                // still continues to fetchMenuDetails.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchMenuDetails();

                            }
                        }
                    });
                } else {
                    fetchMenuDetails();
                }
            }
        });

    }

    private void logout() {
        // "-999" marks the user as not logged in, and the empty login response means a later
        // dashboard start cannot parse the old user.
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "-999", getApplicationContext());
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), "", getApplicationContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The user_id entries are cleared only when one is stored: the key in the default
        // preferences is blanked asynchronously, and the separate "user_id" preference file is
        // cleared with a blocking commit.
        if (!TextUtils.isEmpty(sharedPreferences.getString("user_id", ""))) {
            sharedPreferences.edit().putString("user_id", "").apply();
            getSharedPreferences("user_id", MODE_PRIVATE).edit().clear().commit();
        }

        // appController is only assigned when the identity server flag is "true", so this block must stay
        // behind the same check.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AuthState currentState = appController.identityManager.getAuthState();
            // A new AuthState built from the configuration alone drops the tokens. The
            // registration response, when present, is copied over so the client registration
            // survives the logout.
            AuthState clearedState =
                    new AuthState(currentState.getAuthorizationServiceConfiguration());
            if (currentState.getLastRegistrationResponse() != null) {
                clearedState.update(currentState.getLastRegistrationResponse());
            }
            appController.identityManager.setAuthState(clearedState);
        }

        // The dashboard is finished and the login screen is started in a new task with CLEAR_TOP,
        // so back navigation does not return to this screen.
        finish();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {

        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // 0 is the Play Services success code; any other code blocks push registration.
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // A resolvable problem shows the library's own dialog with request code 9000, and
                // the activity stays open.
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                showToast(getResources().getString(R.string.lbl_dsb_google_play_service_support_text));

                // An unresolvable problem closes the dashboard after the message; false is
                // returned in both failure branches, so registration is skipped.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the device for push notifications when Google Play Services is available.
     */
    public void registerForNotifications() {

        if (checkPlayServices()) {
            // Registration runs in RegistrationIntentService through its enqueueRegistration entry
            // point, not on this screen.
            RegistrationIntentService.enqueueRegistration(this, new Intent(this, RegistrationIntentService.class));
        }
    }

    void fetchFaceAuthId() {
        // Fetches the employee's face-recognition person id and whether it is registered, and
        // stores both for the face check-in screens.
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_face_auth_id), null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject response = (JSONObject) result;
                    // Both fields are read before anything is saved, so a missing field throws
                    // before either preference is written and the previous values stay.
                    String personId = response.getString("PersonId");
                    boolean hasRegistered = response.getBoolean("HasRegistered");

                    // A JSON null arrives from getString as the text "null", so both an empty id
                    // and a null id are stored as "".
                    if (!personId.equals("") && !personId.equals("null"))
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_id), personId, getApplicationContext());
                    else
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_id), "", getApplicationContext());


                    // The flag is stored as the text "true" or "false".
                    if (hasRegistered) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_register), "true", getApplicationContext());
                    } else {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_register), "false", getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

                VolleyError err = (VolleyError) error;
                com.android.volley.NetworkResponse errPayLoad = err.networkResponse;

                // On any request failure the id is cleared and registration is marked "false", so
                // face check-in treats the employee as not registered.
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_id), "", getApplicationContext());
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_register), "false", getApplicationContext());

            }
        });
    }

    void fetchFaceRecognitionRights() {
        // Stores whether face recognition is assigned to this employee as "true" or "false"; a
        // failed request stores "false", and a missing Assigned field stores nothing.
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_mobile_face_recognition_rights), null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject response = (JSONObject) result;
                    boolean assigned = response.getBoolean("Assigned");

                    if (assigned) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_enabled), "true", getApplicationContext());
                    } else {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_enabled), "false", getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

                VolleyError err = (VolleyError) error;
                com.android.volley.NetworkResponse errPayLoad = err.networkResponse;
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_emp_face_auth_enabled), "false", getApplicationContext());


            }
        });
    }

    void fetchMobileRoleRights() {
        // Requests the mobile view right for objectId 14 on android. Success or failure, the chain
        // then starts the seven app settings and both face requests, after a token refresh for
        // identity-server companies.
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_mobile_role_rights) + "?objectId=14&osType=android", null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject response = (JSONObject) result;
                    String viewRight = response.getString("ViewRight");

                    // ViewRight is stored as received, while a failed request stores "false", so
                    // readers of this preference see either the server text or "false".
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mobile_rights), viewRight, getApplicationContext());

                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    // The nine requests are started back to back without waiting
                                    // for one another; each writes different preferences, so they
                                    // may finish in any order.
                                    fetchAppSetting("ishourly");
                                    fetchAppSetting("leaveperiod");
                                    fetchAppSetting("geofence");
                                    fetchAppSetting("enloccap");
                                    fetchAppSetting("enmultiloccap");
                                    fetchAppSetting("facechecing");
                                    fetchAppSetting("fakegpscheck");
                                    fetchFaceRecognitionRights();
                                    fetchFaceAuthId();
                                }
                            }
                        });
                    } else {
                        fetchAppSetting("ishourly");
                        fetchAppSetting("leaveperiod");
                        fetchAppSetting("geofence");
                        fetchAppSetting("enloccap");
                        fetchAppSetting("enmultiloccap");
                        fetchAppSetting("facechecing");
                        fetchAppSetting("fakegpscheck");
                        fetchFaceRecognitionRights();
                        fetchFaceAuthId();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // The rights default to "false" on failure, but the settings and face requests
                // below still run.
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mobile_rights), "false", getApplicationContext());

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchAppSetting("ishourly");
                                fetchAppSetting("leaveperiod");
                                fetchAppSetting("geofence");
                                fetchAppSetting("enloccap");
                                fetchAppSetting("enmultiloccap");
                                fetchAppSetting("facechecing");
                                fetchAppSetting("fakegpscheck");
                                fetchFaceRecognitionRights();
                                fetchFaceAuthId();
                            }
                        }
                    });
                } else {
                    fetchAppSetting("ishourly");
                    fetchAppSetting("leaveperiod");
                    fetchAppSetting("geofence");
                    fetchAppSetting("enloccap");
                    fetchAppSetting("enmultiloccap");
                    fetchAppSetting("facechecing");
                    fetchAppSetting("fakegpscheck");
                    fetchFaceRecognitionRights();
                    fetchFaceAuthId();
                }

            }
        });
    }

    void fetchMenuDetails() {
        // Loads the server menu, turns each known MenuId into a tile with its label and icon,
        // appends these after the local entries, then fetches the counts that create the adapter
        // and finally may fetch the logo.
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_mobile_menu_detail) + "?osType=android", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                DashboardMenuItem menuItem = null;
                JSONArray response = (JSONArray) result;
                for (int index = 0; index < response.length(); index++) {
                    try {
                        JSONObject obj = response.getJSONObject(index);
                        // Reset for each element, so a skipped or unknown id does not add the
                        // previous element's item again.
                        menuItem = null;

                        // For example, [{MenuId:1},{MenuId:10103},{MenuId:42}] adds only the Leave
                        // tile: 10103 is skipped on purpose and 42 matches no branch. An element
                        // without MenuId throws, is logged, and the loop continues with the next
                        // one.
                        if (obj.getInt("MenuId") == thingsToDoMenuId) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_things_to_do), R.drawable.ic_dsb_things_to_do);
                        } else if (obj.getInt("MenuId") == requestStatusMenuId) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_request_status), R.drawable.ic_dsb_requeststatus);
                        } else if (obj.getInt("MenuId") == skippedMenuIdOne || obj.getInt("MenuId") == skippedMenuIdTwo) {
                            // These menu ids are not shown on the dashboard
                        } else if (obj.getInt("MenuId") == 1) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_leave), R.drawable.ic_dsb_leave);
                        } else if (obj.getInt("MenuId") == 5) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_time), R.drawable.ic_dsb_time);
                        } else if (obj.getInt("MenuId") == 4) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_directory), R.drawable.ic_dsb_directory);
                        } else if (obj.getInt("MenuId") == 3) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_reach_hr), R.drawable.ic_dsb_reach_hr);
                        } else if (obj.getInt("MenuId") == 2) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_team), R.drawable.ic_dsb_team);
                        } else if (obj.getInt("MenuId") == 6) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_payslip), R.drawable.ic_dsb_payslips);
                        } else if (obj.getInt("MenuId") == 7) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_notice_board), R.drawable.ic_dsb_noticeboard);
                        } else if (obj.getInt("MenuId") == 8) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_activity_feed), R.drawable.ic_dsb_activity_feed);
                        } else if (obj.getInt("MenuId") == 9) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_performance), R.drawable.performance);
                        } else if (obj.getInt("MenuId") == 10) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_learning), R.drawable.training);
                        } else if (obj.getInt("MenuId") == 11) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_meals), R.drawable.meal);
                        } else if (obj.getInt("MenuId") == 16) {
                            // Ids 6 and 16 share the payslip label and icon but open different
                            // screens in the click listener: PayslipActivity for 6 and
                            // PayslipPDFViewActivity for 16.
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_payslip), R.drawable.ic_dsb_payslips);
                        } else if (obj.getInt("MenuId") == 17) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_time_sheet_request), R.drawable.worksheet_menu);
                        } else if (obj.getInt("MenuId") == 18) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_attendance), R.drawable.attendance_menu_icon);
                        } else if (obj.getInt("MenuId") == 19) {
                            menuItem = new DashboardMenuItem(obj.getInt("MenuId"), getResources().getString(R.string.lbl_dsb_menu_apps), R.drawable.myapps_defult);
                        }

                        // Items are appended in response order after the three local entries,
                        // which keeps grid positions aligned with the click listener.
                        if (menuItem != null)
                            menuItems.add(menuItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Counts are fetched only after the menu list is complete, so the adapter built in
                // fetchNotificationCount already holds the server tiles.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchNotificationCount();

                            }
                        }
                    });
                } else {
                    fetchNotificationCount();
                }

                // Runs right after the count chain is started, not after it finishes; false lets
                // refreshLogo request the logo path when none is stored.
                refreshLogo(false);

            }

            @Override
            public void onError(Object error) {
                // On a failed menu request the grid shows only the local entries once the counts
                // arrive, and no logo fetch is started on this path.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchNotificationCount();

                            }
                        }
                    });
                } else {
                    fetchNotificationCount();
                }
            }
        });
    }

    /**
     * Binds the views, stores fields from the login response, starts the two startup request
     * chains, creates the local menu, wires the click handlers and registers for push
     * notifications.
     */
    void initializeView() {
        notificationLayout = (RelativeLayout) findViewById(R.id.not_lay);
        notifyCountText = (TextView) findViewById(R.id.txtNotifyCount);
        myInfoButton = (TextView) findViewById(R.id.my_info_btn);
        profileButton = (TextView) findViewById(R.id.profile_btn);
        greetingsText = (TextView) findViewById(R.id.txtGreetings);
        loggedUserText = (TextView) findViewById(R.id.txtLoggedUser);
        signOutText = (TextView) findViewById(R.id.txtSignOut);
        dashboardGrid = (GridView) findViewById(R.id.gridviewDashboard);
        bellIcon = (ImageView) findViewById(R.id.bell_icon);
        companyLogoImage = (ImageView) findViewById(R.id.imgCompanyLogo);

        try {
            // An empty or invalid loginResponse throws here, and so does any missing field below.
            // Every save after the failing point is skipped, but the rest of this method still
            // runs.
            JSONObject json = new JSONObject(loginResponse);
            sysUser = json.getJSONObject("sysUser");
            tenant = json.getJSONObject("tenant");

            // Identity-server companies take the schema code from sysUser and get their access
            // token from the auth state. Other companies store the token and schema code from
            // miWebToken, and the later requests depend on that token.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_logo_db_schema_code), sysUser.getString("DbSchemaCode"), getApplicationContext());
            } else {
                miWebToken = json.getJSONObject("miWebToken");
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), miWebToken.getString("AuthorizationToken"), getApplicationContext());
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_logo_db_schema_code), miWebToken.getString("DbSchemaCode"), getApplicationContext());
            }
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_employee_code), sysUser.getString("EmployeeCode"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_employee_name), sysUser.getString("FirstName"), getApplicationContext());
            // encryptDbSchemaCode and permissionStr sit at the top level of the login JSON, not
            // inside sysUser or tenant.
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_db_schema_code), json.getString("encryptDbSchemaCode"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_permission_str), json.getString("permissionStr"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_user_profile_image_path), sysUser.getString("ImagePath"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_legislative_code), tenant.getString("LegislativeCode"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_tenant_code_name), tenant.getString("TenantCodeName"), getApplicationContext());
            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_employee_designation), sysUser.getString("DesignationName"), getApplicationContext());

            loggedUserText.setText(sysUser.getString("FirstName"));

            // The greeting is picked from the AM/PM half and the hour of day. refreshLogo, which
            // runs on each onResume, sets this view to GONE in both of its branches.
            calendar = Calendar.getInstance();
            int periodOfDay = calendar.get(Calendar.AM_PM);
            int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
            if (periodOfDay == Calendar.AM) {
                //AM
                if (hour_of_day <= 12 || hour_of_day >= 0) {
                    greetingsText.setText(getString(R.string.lbl_dsb_good_morning));
                }
            } else if (periodOfDay == Calendar.PM) {
                //PM
                if (hour_of_day >= 12 && hour_of_day < 16) {
                    greetingsText.setText(getString(R.string.lbl_dsb_good_afternoon));
                } else if (hour_of_day >= 16 || hour_of_day <= 23) {
                    greetingsText.setText(getString(R.string.lbl_dsb_good_evening));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // First chain: role rights, then app settings and face data.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        fetchMobileRoleRights();
                    }
                }
            });
        } else {
            fetchMobileRoleRights();
        }

        // Second chain: performance template, then menu, counts and logo. It is started right
        // after the first, without waiting for it.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                        return;
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }

                        ///  Fetch Performance Template
                        fetchPerformanceTemplate();
                    }
                }
            });
        } else {
            fetchPerformanceTemplate();
        }


        // fetchMenuDetails appends to this list and fetchNotificationCount builds the adapter from
        // it, so it must exist before their callbacks run.
        menuItems = new ArrayList<>();

        DashboardMenuItem menuItemThingsToDo = new DashboardMenuItem(thingsToDoMenuId, getResources().getString(R.string.lbl_dsb_menu_things_to_do), R.drawable.ic_dsb_things_to_do);
        DashboardMenuItem menuItemRequestStatus = new DashboardMenuItem(requestStatusMenuId, getResources().getString(R.string.lbl_dsb_menu_request_status), R.drawable.ic_dsb_requeststatus);
        getResources().getString(R.string.lbl_dsb_menu_my_profile);
        DashboardMenuItem menuItemClaims = new DashboardMenuItem(claimMenuId, getResources().getString(R.string.lbl_dsb_menu_claim_request), R.drawable.ic_dsb_claims);

        // The local entries are added first, so they always lead the grid. Server menu entries
        // are appended after them in response order.
        menuItems.add(menuItemThingsToDo);
        menuItems.add(menuItemRequestStatus);
        menuItems.add(menuItemClaims);


        // The position is used as an index into menuItems, so the adapter must show items in the
        // same order as this list.
        dashboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = null;

                int menuId = menuItems.get(position).getMenuId();

                if (menuId == thingsToDoMenuId) {
                    intent = new Intent(getApplicationContext(), ThingsToDoActivity.class);
                } else if (menuId == requestStatusMenuId) {
                    intent = new Intent(getApplicationContext(), RequestStatusActivity.class);
                } else if (menuId == claimMenuId) {
                    intent = new Intent(getApplicationContext(), ClaimSubMenuActivity.class);
                } else if (menuId == skippedMenuIdOne || menuId == skippedMenuIdTwo) {
                    return;
                } else if (menuId == 1) {
                    intent = new Intent(getApplicationContext(), LeaveDashboardActivity.class);
                } else if (menuId == 5) {
                    intent = new Intent(getApplicationContext(), TimeLogMapV2Activity.class);
                } else if (menuId == 4) {
                    intent = new Intent(getApplicationContext(), DirectoryV2Activity.class);
                } else if (menuId == 3) {
                    intent = new Intent(getApplicationContext(), ReachHR_Activity.class);
                } else if (menuId == 2) {
                    intent = new Intent(getApplicationContext(), TeamMenuActivity.class);
                } else if (menuId == 6) {
                    intent = new Intent(getApplicationContext(), PayslipActivity.class);
                } else if (menuId == 7) {
                    intent = new Intent(getApplicationContext(), NoticeBoardActivity.class);
                } else if (menuId == 8) {
                    intent = new Intent(getApplicationContext(), ActivityFeedActivity.class);
                } else if (menuId == 9) {

                    // Tapping Performance while the template state is not "s", or before the
                    // template response arrives, shows a warning instead of opening the screen.
                    if (performanceEnabled) {
                        intent = new Intent(getApplicationContext(), PerformanceActivity.class);
                    } else {
                        new CustomToast(DashboardActivity.this, getResources().getString(R.string.msg_war_performance_disable), "E");
                        return;
                    }

                } else if (menuId == 10) {
                    intent = new Intent(getApplicationContext(), TrainingProgramsActivity.class);
                } else if (menuId == 11) {
                    intent = new Intent(getApplicationContext(), MealMenuActivity.class);
                } else if (menuId == 16) {
                    intent = new Intent(getApplicationContext(), PayslipPDFViewActivity.class);
                } else if (menuId == 17) {
                    intent = new Intent(getApplicationContext(), TimeSheetRequestActivity.class);
                } else if (menuId == 18) {
                    intent = new Intent(getApplicationContext(), AttendanceMenuActivity.class);
                } else if (menuId == 19) {
                    intent = new Intent(getApplicationContext(), AppDashboardActivity.class);
                } else {
                    return;
                }
                startActivity(intent);
            }
        });

        signOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identity-server companies end the remote session first, and logout runs when
                // that screen returns; other companies clear local state immediately.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    startEndSession();
                } else {
                    logout();
                }
            }
        });

        bellIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bell opens the same screen as the Things to do tile.
                Intent intent = new Intent(getApplicationContext(), ThingsToDoActivity.class);
                startActivity(intent);
            }
        });

        myInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
                startActivity(intent);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            }
        });

        // Hooks NotificationHandler into the notifications library for the configured sender id;
        // device registration follows below.
        com.microsoft.windowsazure.notifications.NotificationsManager.handleNotifications(this, GcmConfig.SENDER_ID, NotificationHandler.class);

        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // Registration for identity-server companies waits for a successful token refresh; if
            // the refresh fails, a toast is shown and the device is not registered on this start.
            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(DashboardActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), DashboardActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        registerForNotifications();
                    }
                }
            });
        } else {
            // Without the identity server, registration runs at once, checking Play Services
            // first.
            registerForNotifications();
        }
    }

}
