/*
 * Shows a three-column grid of external apps fetched from the web service and lets the user launch
 * one or find it in the store. When the company preference enables the identity server,
 * setupRecyclerView first asks AppAuth for fresh tokens, stores a changed access token encrypted,
 * and only then loads the list; otherwise it loads at once. setupRecyclerView must run before
 * loadExternalApps, because it creates appList and recyclerView, and appClickListener is set
 * before it because every new adapter receives that listener. Taps come back through onAppClicked,
 * which falls back to a confirm dialog and the store opener.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.AppDashboardAdapter;
import com.obladex.hcmv2.adapter.AppDashboardAdapter.AppClickListener;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.AppInfo;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.team.custom.CustomItemAnimator;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;

import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDashboardActivity extends CheckAppIdentityEnableActivity implements AppClickListener{
    /**
     * One list is handed to every adapter; both load callbacks clear it before refilling it.
     */
    ArrayList<AppInfo> appList;
    private AppClickListener appClickListener;

    private RecyclerView recyclerView;

    private AppController appController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // appController is set only when the identity-server flag reads "true", ignoring case.
        // Otherwise it stays null.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                .equalsIgnoreCase("true")){
            appController = (AppController)getApplication();
        }
        appClickListener = this;
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity, and the super result is still returned so other items
        // keep their default handling.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void loadExternalApps(){
        // The URL is the service base plus the external-app path; the result arrives later on the
        // listener, so the grid is not filled when this method returns.
        JsonArrayRequests.fetchJsonArray(AppDashboardActivity.this,
                AppController.getWserviceBaseUrl(AppDashboardActivity.this)
                        + getResources().getString(R.string.ser_get_external_app_list), new StringResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Clearing first makes a repeated load replace the list instead of appending to
                // it.
                appList.clear();
                JSONArray jsonArray = (JSONArray) result;
                for (int k = 0; k < jsonArray.length(); k++) {
                    // The try sits inside the loop, so an object missing a field or holding a
                    // wrong type is logged and skipped while the others still load: five objects
                    // with one bad give four tiles.
                    try {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                        int appCode = jsonObject1.getInt("ExternalAppCode");
                        String appName = jsonObject1.getString("AppName");
                        String androidId = jsonObject1.getString("AndroidId");
                        String appIcoUrl = jsonObject1.getString("AppIcon");
                        AppInfo appInfo = new AppInfo(appName, androidId, appCode, appIcoUrl);

                        String iconUrl = AppController.getImageBaseUrl(AppDashboardActivity.this)
                                + appIcoUrl
                                + '/' + AppController.getPreference(AppDashboardActivity.this.getResources()
                                .getString(R.string.tag_db_schema_code), AppDashboardActivity.this);
                        appList.add(appInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built on each load rather than notifying the previous one.
                recyclerView.setAdapter(new AppDashboardAdapter(AppDashboardActivity.this, appList, appClickListener));
            }

            @Override
            public void onError(String error) {
                // On failure the grid gets an adapter over the emptied list, so no earlier tiles
                // remain.
                appList.clear();
                recyclerView.setAdapter(new AppDashboardAdapter(AppDashboardActivity.this, appList, appClickListener));
            }
        });
    }

    void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        appList = new ArrayList<>();
        recyclerView.setItemAnimator(new CustomItemAnimator());
        // Three columns, so seven apps fill two full rows and put one tile on a third.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                .equalsIgnoreCase("true")) {
            // performActionWithFreshTokens refreshes the token only when needed, then calls
            // execute with either the tokens or an exception.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService,
                new net.openid.appauth.AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        // On refresh failure only an error toast is shown and loadExternalApps is
                        // not called, so the grid stays empty; the lower-case "e" still selects
                        // the error style because CustomToast ignores case.
                        if (ex != null) {
                            // the token refresh has failed
                            new CustomToast(AppDashboardActivity.this, getResources().getString(R.string.token_refresh_failed),
                                    "e");
                        } else {
                            //  Store the new token if it differs from the saved one

                            if (!AppController.getPreference(AppDashboardActivity.this.getResources().getString(R.string.tag_mi_token),
                                    AppDashboardActivity.this).equals(accessToken)) {
                                // The encrypted write happens only when the stored token differs
                                // from the one just received.
                                AppController.saveEncryptedPreference(AppDashboardActivity.this.getResources().getString(R.string.tag_mi_token),
                                        accessToken, AppDashboardActivity.this.getApplicationContext());
                            }
                            //  load the app list using the new access token
                            loadExternalApps();
                        }
                    }
                }
            );
        }else{
            loadExternalApps();
        }
    }

    @Override
    public void onAppClicked(AppInfo app, int position) {
        // getLaunchIntentForPackage gives null when no installed package has this id or the
        // package has no launcher entry, and both cases lead to the not-installed dialog.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(app.getAndroidId());
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
        else {
            showAppNotInstalledDialog(app.getAndroidId());
        }
    }

    /**
     * Only ActivityNotFoundException is caught and turned into false, which lets openInStore move
     * on to its next target.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    /**
     * Tries three targets in order: the market: scheme handled by a store app, then the https
     * details page, then the http one; each later target is used only when the previous start
     * found no handler.
     */
    private void openInStore(String appPackageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        if (!tryStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + appPackageName));
            if (!tryStartActivity(intent)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    void showAppNotInstalledDialog(final String externalAppPackage) {
        Dialog yesNoDia = new Dialog(this, android.R.style.Theme_NoTitleBar);
        yesNoDia.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        yesNoDia.setContentView(R.layout.dialog_confirm_yes_no);
        // Cancelable, so the back key closes the dialog the same way the No button does.
        yesNoDia.setCancelable(true);

        TextView textDia = (TextView) yesNoDia.findViewById(R.id.txtDiaYesNo);
        textDia.setText(getResources().getString(R.string.lbl_app_error_string));

        Button yesBtn = (Button) yesNoDia.findViewById(R.id.btnDiaYes);
        Button noBtn = (Button) yesNoDia.findViewById(R.id.btnDiaNo);

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // externalAppPackage is the id that failed to launch, so the store page opened is
                // for that same app.
                openInStore(externalAppPackage);
                yesNoDia.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoDia.dismiss();
            }
        });
        yesNoDia.show();
    }
}
