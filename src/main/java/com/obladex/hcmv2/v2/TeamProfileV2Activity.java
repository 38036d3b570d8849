/*
 * Shows the current user's team as a horizontal strip of members. For the selected member it shows
 * a header with name and number and one of four detail fragments. initViews wires the views, then
 * runs a first full-team load, after a token refresh when the identity-server preference is
 * "true". Text typed in the search box starts further loads. Each load refills the shared members
 * list and auto-selects its first entry. That selection sets employeeCode and simulates a tap on
 * the personal tab, which swaps a fragment carrying that code into the content area.
 */
package com.obladex.hcmv2.v2;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.adapter.EmployeeImageAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.team.TeamEducationFragment;
import com.obladex.hcmv2.team.TeamLivingFragment;
import com.obladex.hcmv2.team.TeamPersonalFragment;
import com.obladex.hcmv2.team.TeamTimelineFragment;
import com.obladex.hcmv2.model.ContactItem;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the four tab layouts. onClick tells them apart by
 * comparing view references.
 */
public class TeamProfileV2Activity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * Assigned in initViews. It must be set before any tab click, including the performClick calls
     * made after a load or an item tap.
     */
    FragmentManager fragmentManager;

    LinearLayout profileContainer, personalTab, educationTab, livingTab, timelineTab;
    TextView empNameText, empIdText, searchResultText;
    EditText searchEdit;

    private RecyclerView recyclerView;
    private EmployeeImageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Code of the member whose details are shown. It stays 0 until a load returns at least one
     * member or an item is tapped. Each tab passes it to its fragment under the "EmployeeCode"
     * argument.
     */
    int employeeCode = 0;
    /**
     * Shared between the adapter, which is built with this list, and loadTeamMembers, which clears
     * and refills it in place. Item-click positions index into it.
     */
    ArrayList<ContactItem> members = new ArrayList<>();
    // Incremented for each load; only the response of the most recent load is applied.
    private int loadSeq = 0;
    private AppController appController;

    @Override
    public void onClick(View v) {
        // Each branch builds a new fragment with the current employeeCode and replaces whatever is
        // in layout_profile_content. Tapping the same tab again rebuilds that fragment.
        // commitAllowingStateLoss lets the commit proceed even after the activity's state has been
        // saved, at the cost of that transaction possibly not being restored.
        if (v == personalTab) {
            Fragment fragment = new TeamPersonalFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("EmployeeCode", employeeCode);
            fragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_profile_content, fragment);
            ft.commitAllowingStateLoss();
        } else if (v == educationTab) {
            Fragment fragment = new TeamEducationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("EmployeeCode", employeeCode);
            fragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_profile_content, fragment);
            ft.commitAllowingStateLoss();
        } else if (v == livingTab) {
            Fragment fragment = new TeamLivingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("EmployeeCode", employeeCode);
            fragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_profile_content, fragment);
            ft.commitAllowingStateLoss();
        } else if (v == timelineTab) {
            Fragment fragment = new TeamTimelineFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("EmployeeCode", employeeCode);
            fragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_profile_content, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because initViews looks up every view by
        // id.
        setContentView(R.layout.activity_v2_team_profile);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // initViews enables the up arrow. Pressing it finishes this activity and returns to
        // whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // mode 1 loads the whole team, mode 2 searches it by display name
    void loadTeamMembers(int mode, final String searchStr1) {

        // Stays disabled until a response with at least one member re-enables it.
        recyclerView.setEnabled(false);
        if (adapter != null) {
            // On the main thread runOnUiThread runs at once, so the strip is empty before the
            // request is sent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    members.clear();
                    adapter.updateItems(members);
                }
            });
        }
        searchResultText.setVisibility(View.VISIBLE);

        // Base URL used by mode 1. A mode other than 1 or 2 also keeps this URL, but the status
        // text is left unchanged.
        String contentUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_team_profile) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this);

        if (mode == 1) {
            searchResultText.setText(getResources().getString(R.string.lbl_te_search_loading));
            contentUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_team_profile) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this);
        } else if (mode == 2) {
            searchResultText.setText(getResources().getString(R.string.lbl_te_searching));
            contentUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_team_profile) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&searchFields=DisplayName2&searchText=" + Uri.encode(searchStr1) + "&team=true";
        }

        AppController.getPreference(getResources().getString(R.string.tag_mi_token), this);
        // Every call bumps loadSeq, and each callback keeps its own seq. Example: the initial load
        // is 1, typing "a" starts 2 and "an" starts 3. If the reply for "a" arrives last, its 2
        // differs from loadSeq 3, so it is dropped and cannot overwrite the newer results.
        final int seq = ++loadSeq;
        JsonArrayRequests.fetchJsonArray(this, contentUrl, new StringResultListener() {
            @Override
            public void onSuccess(Object response) {
                if (seq != loadSeq)
                    return;
                if (adapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            members.clear();
                            adapter.updateItems(members);
                        }
                    });
                }

                try {
                    // Each element must be an object with EmployeeCode, Number, DisplayName2 and
                    // ImagePath. A missing key or wrong type throws JSONException, which ends the
                    // loop. The catch then skips every view update below.
                    JSONArray mJsonArray = (JSONArray) response;
                    JSONObject mJsonObject;
                    for (int m = 0; m < mJsonArray.length(); m++) {
                        mJsonObject = mJsonArray.getJSONObject(m);
                        ContactItem item = new ContactItem(mJsonObject.getInt("EmployeeCode"), mJsonObject.getString("Number"),
                                mJsonObject.getString("DisplayName2"), mJsonObject.getString("ImagePath"));
                        members.add(item);
                    }

                    // A non-empty result selects its first member: the header, employeeCode and
                    // personal-tab fragment all follow it. An empty result makes the content area
                    // INVISIBLE, which keeps its space, and blanks the header.
                    if (members.size() > 0) {
                        recyclerView.setEnabled(true);
                        ContactItem firstItem = members.get(0);
                        empIdText.setText(firstItem.getNumber());
                        empNameText.setText(firstItem.getDisplayName());
                        employeeCode = firstItem.getEmployeeCode();
                        personalTab.performClick();

                        profileContainer.setVisibility(View.VISIBLE);
                    } else {
                        profileContainer.setVisibility(View.INVISIBLE);
                        empNameText.setText("");
                        empIdText.setText("");
                    }
                    // The full-team load hides the status line. A search shows the match count,
                    // for example 3 results give "3 " followed by the result label.
                    if (mode == 1) {
                        searchResultText.setVisibility(View.GONE);
                    } else {
                        searchResultText.setVisibility(View.VISIBLE);
                        searchResultText.setText(members.size() + " " + getResources().getString(R.string.lbl_te_search_result));
                    }
                    // The adapter is created in initViews, so normally the else branch runs and
                    // hands the refilled list to the existing adapter.
                    if (adapter == null) {
                        adapter = new EmployeeImageAdapter(TeamProfileV2Activity.this, members);
                        recyclerView.setAdapter(adapter);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItems(members);
                            }
                        });
                    }
                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    void initViews() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The comparison ignores case, so "TRUE" also counts. Otherwise appController stays null.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            appController = (AppController) getApplication();

        fragmentManager = getSupportFragmentManager();
        personalTab = (LinearLayout) findViewById(R.id.layoutPersonal);
        educationTab = (LinearLayout) findViewById(R.id.layoutEducation);
        livingTab = (LinearLayout) findViewById(R.id.layoutLiving);
        timelineTab = (LinearLayout) findViewById(R.id.layoutTimeline);

        profileContainer = (LinearLayout) findViewById(R.id.layout_profile_content);
        personalTab.setOnClickListener(this);
        educationTab.setOnClickListener(this);
        livingTab.setOnClickListener(this);
        timelineTab.setOnClickListener(this);

        empNameText = (TextView) findViewById(R.id.txtEmpName);
        empIdText = (TextView) findViewById(R.id.txtEmpID);

        searchEdit = (EditText) findViewById(R.id.edtxtSDsearch);
        searchResultText = (TextView) findViewById(R.id.txtSDresult);

        // Members scroll left to right. setHasFixedSize tells the RecyclerView that adapter
        // changes do not alter its own size.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewEmpList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Created before the first load so the item-click listener below can be attached to it.
        // Every later load reuses this adapter.
        adapter = new EmployeeImageAdapter(this, members);
        recyclerView.setAdapter(adapter);

        // With the identity server enabled, a fresh token is obtained before each load
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(TeamProfileV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamProfileV2Activity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        loadTeamMembers(1, "");
                    }
                }
            });
        } else
            loadTeamMembers(1, "");

        // position indexes members, the same list the adapter shows. A tap therefore moves the
        // header and employeeCode to that member and reopens the personal tab for them.
        adapter.setOnItemClickListener(new EmployeeImageAdapter.EmployeeImageClickListener() {
            @Override
            public void onItemClick(final ContactItem item, final int position) {
                ContactItem firstItem = members.get(position);
                empIdText.setText(firstItem.getNumber());
                empNameText.setText(firstItem.getDisplayName());
                employeeCode = firstItem.getEmployeeCode();
                personalTab.performClick();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text, not just the changed span. Every keystroke starts
                // a new load, and loadSeq keeps only the latest reply. Non-empty text searches by
                // display name. Clearing the box, for example deleting the only character "a",
                // reloads the full team with mode 1.
                final String searchStr = searchEdit.getText().toString();
                if (searchStr.length() > 0) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TeamProfileV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamProfileV2Activity.this).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    loadTeamMembers(2, searchStr);
                                }
                            }
                        });
                    } else
                        loadTeamMembers(2, searchStr);
                } else {
                    // Follows the same token-refresh steps as the first load. A failure shows the
                    // toast and leaves the strip as the earlier clear left it.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TeamProfileV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamProfileV2Activity.this).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    loadTeamMembers(1, "");
                                }
                            }
                        });
                    } else
                        loadTeamMembers(1, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
