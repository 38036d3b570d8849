/*
 * Shows the signed-in employee's pending-approval summary as a list and reloads it each time the
 * screen resumes. onCreate only wires the toolbar and finds the list and the loading text.
 * onResume may first refresh the identity-server token, then calls fetchThingsToDo. That method
 * fills the shared items list from the JSON array and sets a new ThingsTodoAdapter over it. The
 * loading text doubles as the empty and error message.
 */
package com.obladex.hcmv2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.adapter.ThingsTodoAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ThingsTodoItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Things to do: one row for each kind of request that waits for the signed-in employee's
 * approval, with how many are waiting. A row opens PR_ApproverListActivity for that kind
 * (ThingsTodoAdapter). Opened by the dashboard's bell and its first tile.
 */
public class ThingsToDoActivity extends CheckAppIdentityEnableActivity {

    ListView thingsToDoList;
    TextView loadingText;
    /**
     * Reused across loads: each response clears it before refilling, and the adapter is handed
     * this same list.
     */
    ArrayList<ThingsTodoItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_things_to_do);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        thingsToDoList = (ListView) findViewById(R.id.listViewThingsToDo);
        loadingText = (TextView) findViewById(R.id.txtLoading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every resume, so the counts are current again after requests were handled in
        // the approver list.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(ThingsToDoActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        // The new token is written, encrypted, only when it differs from the
                        // stored one.
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ThingsToDoActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        fetchThingsToDo();
                    }
                }
            });
        } else {
            fetchThingsToDo();
        }
    }

    /**
     * Asks for the pending requests of the signed-in employee, counted by module and object. Each
     * entry becomes a row; with none, or on error, the no-list message is shown.
     */
    void fetchThingsToDo() {
        // The stored employee code goes in as the employeeCode query value, e.g. base + summary
        // path + ?employeeCode=E001.
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_pending_request_summary)
                + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext());
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONArray response = (JSONArray) result;
                items.clear();
                for (int i = 0; i < response.length(); i++) {
                    // Per-entry try: an entry missing ModuleId, ObjectId, ObjectName or
                    // RequestCount is skipped and the rest still become rows, so three entries
                    // with one bad one give two rows.
                    try {
                        JSONObject entry = response.getJSONObject(i);
                        items.add(new ThingsTodoItem(entry.getInt("ModuleId"), entry.getInt("ObjectId"),
                                entry.getString("ObjectName"), entry.getInt("RequestCount")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                thingsToDoList.setAdapter(new ThingsTodoAdapter(ThingsToDoActivity.this, items));
                // An empty array and an array of only bad entries both end here with the no-list
                // message.
                if (items.isEmpty()) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getResources().getString(R.string.msg_ttd_no_list));
                } else {
                    loadingText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Object error) {
                // The list is emptied so counts from an earlier load are not left on screen after
                // a failed reload.
                items.clear();
                thingsToDoList.setAdapter(new ThingsTodoAdapter(ThingsToDoActivity.this, items));
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(getResources().getString(R.string.msg_ttd_no_list));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
