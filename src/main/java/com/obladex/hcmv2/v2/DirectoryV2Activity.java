/*
 * Runs a staff directory screen: paged searches fill a horizontal carousel, and the centred
 * profile is shown with a five-slot wheel of contact actions. initViews binds views, registers
 * listeners and starts the first search plus the location, job-category and top org-level filter
 * loads. When the identity-server preference reads "true", each request first waits for a fresh
 * access token and saves it if it changed. searchStaff builds the query from the filter codes and
 * skipCount and passes the reply to StaffSearchCallback, which fills staffList and calls
 * showStaffProfile; reaching the last loaded item requests the next page. onClick acts on the
 * slot, number and profile that showStaffProfile and the wheel listener keep current.
 */
package com.obladex.hcmv2.v2;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.view.MenuItemCompat;

import com.gallalio.wheelview.WheelView;
import com.gallalio.wheelview.adapter.WheelArrayAdapter;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter3.TeamTrainingProfileAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.EmployeeProfile;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.schedule.model.CodedValue;
import com.obladex.hcmv2.schedule.model.JobCategoryItem;
import com.obladex.hcmv2.schedule.model.LocationItem;
import com.obladex.hcmv2.utils.CustomToast;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on the call and message buttons through onClick, and to carousel scroll and
 * item changes. Of the carousel callbacks only onCurrentItemChanged has a body: it shows the
 * centred profile and drives paging.
 */
public class DirectoryV2Activity extends CheckAppIdentityEnableActivity implements View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<TeamTrainingProfileAdapter.ProfileViewHolder>, DiscreteScrollView.OnItemChangedListener<TeamTrainingProfileAdapter.ProfileViewHolder> {

    EditText searchEdit;
    DiscreteScrollView staffScroller;
    /**
     * Null until the first search reply arrives. StaffSearchCallback creates it around staffList
     * and uses the null check to tell first setup from later refreshes, and it posts ClearListTask
     * only once the adapter exists.
     */
    TeamTrainingProfileAdapter staffAdapter;
    LinearLayoutManager layoutManager;
    private AlphaAnimation fadeAnimation;
    /**
     * wheelLayout stays hidden until a search succeeds. StaffSearchCallback shows it together with
     * bottomLayout and scrollView, and a failed fresh search hides them again.
     */
    FrameLayout callLayout, messageLayout, wheelLayout;

    TextView staffNameText, designationText, employeeIdText, departmentText, reportingPersonText;
    TextView actionLabel, actionValue;
    TextView resultText, filterButton;
    RelativeLayout bottomLayout;
    ScrollView scrollView;
    WheelView wheelView;
    /**
     * Rebuilt on every showStaffProfile. ProfileWheelAdapter reads it by wheel position, so the
     * icon order must match positions 0 to 4 in the wheel listener and in onClick: email, contact,
     * Viber, WhatsApp, Skype.
     */
    Drawable[] actionIcons;
    /**
     * Number of wheel slots taken from the colour map in showStaffProfile. It may not exceed the
     * five entries of actionIcons, because getDrawable indexes that array by slot position.
     */
    int wheelItemCount = 5;

    /**
     * Current wheel slot, 0 to 4, written only by the wheel selection listener; onClick switches
     * on it for both buttons.
     */
    int selectedActionType = 0;
    /**
     * Phone number used by every phone action. "0" is the sentinel for none, and each action also
     * demands at least 9 characters before it builds a call, SMS, Viber or WhatsApp intent.
     */
    String selectedContactNumber = "0";

    /**
     * Filter codes sent with each search; 0 is the value that both the header row and the "all"
     * row carry. searchType is 1 for a browse with empty text, 2 for a name search and 3 for a
     * filter search. It is kept together with searchText so that the paging request in
     * onCurrentItemChanged repeats the same query.
     */
    private int locationCode, jobCategoryCode, level1Code, level2Code, level3Code, searchType;
    /**
     * skipCount is the offset the next page request will send, and it equals the number of items
     * asked for so far. selectedIndex is the carousel position that was last made current.
     */
    int skipCount, selectedIndex;
    /**
     * Passed to the carousel adapter's constructor. StaffSearchCallback and ClearListTask change
     * it and then call notifyDataSetChanged on that adapter.
     */
    ArrayList<EmployeeProfile> staffList = new ArrayList<>();
    private String searchText;
    private LinearLayout advanceSearchLayout;
    private ImageView searchButton;
    private  Spinner locationSpinner,jobSpinner,orgLevel1Spinner,orgLevel2Spinner,orgLevel3Spinner;
    private RelativeLayout orgLevel2Panel,orgLevel3Panel;
    /**
     * Each filter list mirrors its spinner row for row. Index 0 is a greyed header that the
     * dropdown will not let the user pick, index 1 is "all" with code 0, and server items start at
     * index 2, so a spinner position is used directly as a list index.
     */
    public List<JobCategoryItem> jobCategories = new ArrayList<JobCategoryItem>();
    public List<LocationItem> locations = new ArrayList<LocationItem>();
    public List<CodedValue> orgLevel1Items = new ArrayList<CodedValue>();
    public List<CodedValue> orgLevel2Items = new ArrayList<CodedValue>();
    public List<CodedValue> orgLevel3Items = new ArrayList<CodedValue>();
    /**
     * Level id and parent id of the org-level row picked last, at any depth. loadChildOrgLevels
     * builds its query from them and reads selectedLevelId again when the reply comes back.
     */
    private int selectedRefLevelId = 0,selectedLevelId = 0;
    /**
     * Null until showStaffProfile runs for the first time. The email path checks it, and the wheel
     * listener and onClick read it for email and Skype.
     */
    EmployeeProfile selectedProfile;
    /**
     * Supplies identityManager and authService to performActionWithFreshTokens, which every
     * request path calls only after the same preference check.
     */
    private AppController appController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directoryv2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // The preference is compared as text, ignoring case. Any other value keeps the plain
        // request path, and appController stays null.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
            // The same preference check guards each later use of appController, so the token step
            // is reached only where that check passes.
            appController = (AppController) getApplication();
        }
        // Filter codes and paging start at 0, the value the "all" rows carry. initViews sets
        // searchType, searchText and skipCount again before the first request.
        locationCode = jobCategoryCode = level1Code = level2Code = level3Code = skipCount = selectedIndex = 0;
        // initViews both binds the views and starts the first network requests, so it must run
        // after setContentView.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        // Clicks on an item's custom action view go to that view's own listener rather than to
        // onOptionsItemSelected. The panel toggle is therefore repeated here and must stay in step
        // with the copy there.
        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.menuItemFilter));
        if (actionView != null) {

            actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Open panel: fade from full opacity to 0 over 400 ms, and set GONE only once
                    // the fade ends so the animation stays visible. The search box and the
                    // carousel become usable again.
                    if (advanceSearchLayout.getVisibility() == View.VISIBLE) {
                        advanceSearchLayout.setAlpha(1.0f);
                        advanceSearchLayout.animate()
                                .alpha(0.0f)
                                .setDuration(400)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        advanceSearchLayout.setVisibility(View.GONE);
                                    }
                                });

                        searchEdit.setEnabled(true);
                        staffScroller.setEnabled(true);
                    } else {
                        // Closed panel: set alpha to 0 before making it VISIBLE so it does not
                        // flash opaque, then fade in. Clearing the listener stops the GONE-on-end
                        // listener left by an earlier fade-out from hiding the panel as soon as it
                        // appears.
                        advanceSearchLayout.setAlpha(0.0f);
                        advanceSearchLayout.setVisibility(View.VISIBLE);
                        advanceSearchLayout.animate()
                                .alpha(1.0f)
                                .setDuration(400)
                                .setListener(null);

                        // While the filter panel is open, the search box and the carousel are
                        // disabled. The filter button or a second toggle enables them again.
                        searchEdit.setEnabled(false);
                        staffScroller.setEnabled(false);
                        advanceSearchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The toolbar's up arrow, set up in onCreate, closes the screen.
            case android.R.id.home:
                finish();
                return true;
            // Same toggle as the action view listener in onCreateOptionsMenu; keep the two copies
            // identical.
            case R.id.menuItemFilter:
                if (advanceSearchLayout.getVisibility() == View.VISIBLE) {
                    advanceSearchLayout.setAlpha(1.0f);
                    advanceSearchLayout.animate()
                            .alpha(0.0f)
                            .setDuration(400)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    advanceSearchLayout.setVisibility(View.GONE);
                                }
                            });

                    searchEdit.setEnabled(true);
                    staffScroller.setEnabled(true);
                } else {
                    advanceSearchLayout.setAlpha(0.0f);
                    advanceSearchLayout.setVisibility(View.VISIBLE);
                    advanceSearchLayout.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null);

                    searchEdit.setEnabled(false);
                    staffScroller.setEnabled(false);
                    advanceSearchLayout.setVisibility(View.VISIBLE);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reports whether the package manager knows the package; a lookup that throws
     * NameNotFoundException counts as not installed. Only the Skype action uses it.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 comes from the call action in onClick. On a grant, the call is placed
            // with the current number under the same validity rule. A denial, or an empty result
            // from an interrupted request, does nothing.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedContactNumber));
                        try {
                            //noinspection MissingPermission
                            startActivity(intent);
                        } catch (SecurityException e) {
                            // If the call is still refused with a SecurityException, the trace is
                            // printed and nothing is shown to the user.
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Fills the top org-level spinner from a GET with levelId=1&isLevel=true. The first element's
     * OrgEntity becomes the header row, then comes an "all" row with level 0, then one row per
     * element; 3 elements give 5 rows, and spinner position 3 is element 1. An empty array makes
     * getJSONObject(0) throw. That JSONException and any request error are ignored, which leaves
     * the spinner without an adapter.
     */
    private void loadOrgLevels(){
        // The whole level-1 list comes back in one call; deeper levels are fetched per selection
        // by loadChildOrgLevels.
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory_org_level) + "?levelId=1&isLevel=true", new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    orgLevel1Items.clear();
                    JSONArray jsonArray = (JSONArray) response;
                    int cnt = jsonArray.length();
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    CodedValue orgLevel1item = new CodedValue();
                    orgLevel1item.setLevelId(0);
                    orgLevel1item.setRefOrgLevelId(0);
                    orgLevel1item.setOrgLevelName(jsonObject.getString("OrgEntity"));
                    orgLevel1item.setOrgEntity(jsonObject.getString("OrgEntity"));
                    orgLevel1Items.add(orgLevel1item);

                    // The "all" row uses level 0 and parent 0, so picking it sets level1Code to 0
                    // just as the header would.
                    orgLevel1item = new CodedValue();
                    orgLevel1item.setLevelId(0);
                    orgLevel1item.setRefOrgLevelId(0);
                    orgLevel1item.setOrgLevelName(getResources().getString(R.string.lbl_sd_filter_all));
                    orgLevel1item.setOrgEntity(jsonObject.getString("OrgEntity"));
                    orgLevel1Items.add(orgLevel1item);

                    for (int i = 0; i < cnt; i++) {
                        orgLevel1item = new CodedValue();
                        jsonObject = jsonArray.getJSONObject(i);
                        orgLevel1item.setLevelId(jsonObject.getInt("LevelId"));
                        orgLevel1item.setRefOrgLevelId(jsonObject.getInt("RefOrgLevelId"));
                        orgLevel1item.setOrgLevelName(jsonObject.getString("OrgLevelName"));
                        orgLevel1item.setOrgEntity(jsonObject.getString("OrgEntity"));
                        orgLevel1Items.add(orgLevel1item);
                    }

                    // Labels are copied in list order, which keeps spinner positions and list
                    // indexes equal.
                    String[] spinnerArray = new String[orgLevel1Items.size()];
                    for(int n = 0; n < orgLevel1Items.size(); n++) {
                        spinnerArray[n] = orgLevel1Items.get(n).getOrgLevelName();
                    }

                    // The dropdown greys row 0, and isEnabled keeps that row from being picked
                    // there; the spinner can still show row 0 as its starting selection. Every
                    // filter spinner uses an adapter of this same shape.
                    ArrayAdapter adapter = new ArrayAdapter(DirectoryV2Activity.this, R.layout.spinner_item_tranceparent, spinnerArray) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            if (position == 0) {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_gray));
                            } else {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_holo_blue_dark));
                            }
                            return mView;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return position != 0;
                        }
                    };

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    orgLevel1Spinner.setAdapter(adapter);
                } catch (JSONException e) {

                }
            }

            // Request errors are ignored, so the top org-level spinner stays empty.
            @Override
            public void onError(Object object) {

            }
        });
    }

    /**
     * Fills the job-category spinner from ProfileConfig/JobCategories: a job-category header row,
     * an "all" row with code 0, then one row per element, so an empty array still gives the two
     * fixed rows. It runs only after locations have loaded. Because filterButton is enabled at the
     * end, a filter search can start only once both of these spinners have adapters; if either
     * request fails, the button stays disabled.
     */
    private void loadJobCategories(){
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(getApplicationContext()) + "ProfileConfig/JobCategories", new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    jobCategories.clear();
                    JSONArray jsonArray = (JSONArray) response;
                    int cnt = jsonArray.length();
                    JobCategoryItem jobCategoryItem = new JobCategoryItem();
                    jobCategoryItem.setJobCategoryCode(0);
                    jobCategoryItem.setJobCategoryName(getResources().getString(R.string.lbl_sd_filter_job_category));
                    jobCategories.add(jobCategoryItem);

                    jobCategoryItem = new JobCategoryItem();
                    jobCategoryItem.setJobCategoryCode(0);
                    jobCategoryItem.setJobCategoryName(getResources().getString(R.string.lbl_sd_filter_all));
                    jobCategories.add(jobCategoryItem);

                    for (int i = 0; i < cnt; i++) {
                        jobCategoryItem = new JobCategoryItem();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        jobCategoryItem.setJobCategoryCode(jsonObject.getInt("JobCategoryCode"));
                        jobCategoryItem.setJobCategoryName(jsonObject.getString("JobCategoryName"));
                        jobCategories.add(jobCategoryItem);
                    }

                    String[] spinnerArray = new String[jobCategories.size()];
                    for(int n = 0; n < jobCategories.size(); n++) {
                        spinnerArray[n] = jobCategories.get(n).getJobCategoryName();
                    }

                    ArrayAdapter adapter = new ArrayAdapter(DirectoryV2Activity.this, R.layout.spinner_item_tranceparent, spinnerArray) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            if (position == 0) {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_gray));
                            } else {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_holo_blue_dark));
                            }
                            return mView;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return position != 0;
                        }
                    };

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    jobSpinner.setAdapter(adapter);
                    filterButton.setEnabled(true);
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Object object) { }
        });
    }

    /**
     * Fills the location spinner from ProfileConfig/Locations with the same header, "all" and
     * server-rows shape. It then chains loadJobCategories, behind a fresh-token step when the
     * identity-server preference is "true". A request error or a JSONException ends the chain and
     * leaves the job spinner empty.
     */
    private void loadLocations(){
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(getApplicationContext()) + "ProfileConfig/Locations", new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    locations.clear();
                    JSONArray jsonArray = (JSONArray) response;
                    int cnt = jsonArray.length();
                    LocationItem locationItem = new LocationItem();
                    locationItem.setLocationCode(0);
                    locationItem.setLocationName(getResources().getString(R.string.lbl_sd_filter_location));
                    locations.add(locationItem);

                    locationItem = new LocationItem();
                    locationItem.setLocationCode(0);
                    locationItem.setLocationName(getResources().getString(R.string.lbl_sd_filter_all));
                    locations.add(locationItem);

                    for (int i = 0; i < cnt; i++) {
                        locationItem = new LocationItem();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        locationItem.setLocationCode(jsonObject.getInt("LocationCode"));
                        locationItem.setLocationName(jsonObject.getString("LocationName"));
                        locations.add(locationItem);
                    }

                    String[] spinnerArray = new String[locations.size()];
                    for(int n = 0; n < locations.size(); n++) {
                        spinnerArray[n] = locations.get(n).getLocationName();
                    }

                    ArrayAdapter adapter = new ArrayAdapter(DirectoryV2Activity.this, R.layout.spinner_item_tranceparent, spinnerArray) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            if (position == 0) {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_gray));
                            } else {
                                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_holo_blue_dark));
                            }
                            return mView;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return position != 0;
                        }
                    };

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    locationSpinner.setAdapter(adapter);

                    // If the token refresh fails, only a toast is shown. Job categories are then
                    // not requested, and filterButton stays disabled.
                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if(ex != null){
                                    new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                    return;
                                }else{
                                    // performActionWithFreshTokens hands over an access token,
                                    // refreshed when needed. It is written to the encrypted
                                    // preference only when it differs from the stored one, so the
                                    // saved token follows the latest one. The same step precedes
                                    // every request started in this class.
                                    String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                    if(!newToken.equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadJobCategories();
                                }
                            }
                        });
                    }else{
                        loadJobCategories();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Object object) {

            }
        });
    }

    /**
     * Loads the children of the org-level row picked last, asking for childLevelId one above the
     * picked level. For example, picking a level-1 row with LevelId 1 and RefOrgLevelId 7 sends
     * refOrgLevelId=7&levelId=1&childLevelId=2. The level argument is used only by onError;
     * onSuccess branches on selectedLevelId as it stands when the reply arrives.
     */
    private void loadChildOrgLevels(final int level){
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory_org_level) + "?refOrgLevelId=" + selectedRefLevelId + "&levelId=" + selectedLevelId + "&childLevelId=" + (selectedLevelId + 1), new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // LevelId 1 fills the level-2 spinner and LevelId 2 fills the level-3 one.
                    // With a header or "all" row picked, selectedLevelId is 0, so a reply fills
                    // neither list and nothing new is shown.
                    if(selectedLevelId == 1){
                        orgLevel2Items.clear();
                        JSONArray jsonArray = (JSONArray) response;
                        int cnt = jsonArray.length();

                        // The header row takes OrgEntity from the first element. An empty array
                        // therefore throws here, and the panel stays hidden because the selection
                        // listener hid it before the request.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        CodedValue orgLevel2item = new CodedValue();
                        orgLevel2item.setLevelId(0);
                        orgLevel2item.setRefOrgLevelId(0);
                        orgLevel2item.setOrgLevelName(jsonObject.getString("OrgEntity"));
                        orgLevel2item.setOrgEntity(jsonObject.getString("OrgEntity"));
                        orgLevel2Items.add(orgLevel2item);

                        orgLevel2item = new CodedValue();
                        orgLevel2item.setLevelId(0);
                        orgLevel2item.setRefOrgLevelId(0);
                        orgLevel2item.setOrgLevelName(getResources().getString(R.string.lbl_sd_filter_all));
                        orgLevel2item.setOrgEntity(jsonObject.getString("OrgEntity"));
                        orgLevel2Items.add(orgLevel2item);

                        for (int i = 0; i < cnt; i++) {
                            orgLevel2item = new CodedValue();
                            jsonObject = jsonArray.getJSONObject(i);
                            orgLevel2item.setLevelId(jsonObject.getInt("LevelId"));
                            orgLevel2item.setRefOrgLevelId(jsonObject.getInt("RefOrgLevelId"));
                            orgLevel2item.setOrgLevelName(jsonObject.getString("OrgLevelName"));
                            orgLevel2Items.add(orgLevel2item);
                        }

                        String[] spinnerArray = new String[orgLevel2Items.size()];
                        for(int n = 0; n < orgLevel2Items.size(); n++) {
                            spinnerArray[n] = orgLevel2Items.get(n).getOrgLevelName();
                        }

                        ArrayAdapter adapter = new ArrayAdapter(DirectoryV2Activity.this, R.layout.spinner_item_tranceparent, spinnerArray) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View mView = super.getDropDownView(position, convertView, parent);
                                TextView mTextView = (TextView) mView;
                                if (position == 0) {
                                    mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_gray));
                                } else {
                                    mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_holo_blue_dark));
                                }
                                return mView;
                            }

                            @Override
                            public boolean isEnabled(int position) {
                                return position != 0;
                            }
                        };

                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        orgLevel2Spinner.setAdapter(adapter);
                        // The level-2 panel appears only once its spinner has rows.
                        orgLevel2Panel.setVisibility(View.VISIBLE);
                    } else if(selectedLevelId == 2){
                        orgLevel3Items.clear();
                        JSONArray jsonArray = (JSONArray) response;
                        int cnt = jsonArray.length();

                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        CodedValue orgLevel3item = new CodedValue();
                        orgLevel3item.setLevelId(0);
                        orgLevel3item.setRefOrgLevelId(0);
                        orgLevel3item.setOrgLevelName(jsonObject.getString("OrgEntity"));
                        orgLevel3item.setOrgEntity(jsonObject.getString("OrgEntity"));
                        orgLevel3Items.add(orgLevel3item);

                        orgLevel3item = new CodedValue();
                        orgLevel3item.setLevelId(0);
                        orgLevel3item.setRefOrgLevelId(0);
                        orgLevel3item.setOrgLevelName(getResources().getString(R.string.lbl_sd_filter_all));
                        orgLevel3item.setOrgEntity(jsonObject.getString("OrgEntity"));
                        orgLevel3Items.add(orgLevel3item);

                        for (int i = 0; i < cnt; i++) {
                            orgLevel3item = new CodedValue();
                            jsonObject = jsonArray.getJSONObject(i);
                            orgLevel3item.setLevelId(jsonObject.getInt("LevelId"));
                            orgLevel3item.setRefOrgLevelId(jsonObject.getInt("RefOrgLevelId"));
                            orgLevel3item.setOrgLevelName(jsonObject.getString("OrgLevelName"));
                            orgLevel3Items.add(orgLevel3item);
                        }

                        String[] spinnerArray = new String[orgLevel3Items.size()];
                        for(int n = 0; n < orgLevel3Items.size(); n++) {
                            spinnerArray[n] = orgLevel3Items.get(n).getOrgLevelName();
                        }

                        ArrayAdapter adapter = new ArrayAdapter(DirectoryV2Activity.this, R.layout.spinner_item_tranceparent, spinnerArray) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View mView = super.getDropDownView(position, convertView, parent);
                                TextView mTextView = (TextView) mView;
                                if (position == 0) {
                                    mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_gray));
                                } else {
                                    mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.caldroid_holo_blue_dark));
                                }
                                return mView;
                            }

                            @Override
                            public boolean isEnabled(int position) {
                                return position != 0;
                            }
                        };

                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        orgLevel3Spinner.setAdapter(adapter);
                        orgLevel3Panel.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                }
            }

            // After a level-1 pick, a failed request hides both child panels and clears
            // level2Code; after a level-2 pick, only the level-3 panel is hidden. level3Code is
            // cleared either way, so a filter search does not send a code from a hidden panel.
            @Override
            public void onError(Object object) {
                if(level == 1){
                    orgLevel2Panel.setVisibility(View.GONE);
                    orgLevel3Panel.setVisibility(View.GONE);
                    level2Code = 0;
                }else{
                    orgLevel3Panel.setVisibility(View.GONE);
                }
                level3Code = 0;
            }
        });
    }

    /**
     * Binds views, sets the initial state and registers every listener. The identity-server check
     * then decides whether the first search, the location load and the top org-level load wait for
     * a fresh token. Each of the three sets up its own views when its reply comes.
     */
    void initViews() {
        advanceSearchLayout = (LinearLayout)findViewById(R.id.advance_search_lay);
        locationSpinner = (Spinner) findViewById(R.id.spinnerLocation);
        jobSpinner = (Spinner) findViewById(R.id.spinnerJob);
        orgLevel1Spinner = (Spinner) findViewById(R.id.spinnerOrL1);
        orgLevel2Spinner = (Spinner) findViewById(R.id.spinnerOrL2);
        orgLevel3Spinner = (Spinner) findViewById(R.id.spinnerOrL3);
        // The top org-level panel is never hidden. The level-2 and level-3 panels are shown only
        // by loadChildOrgLevels.
        RelativeLayout orgLevel1Panel = (RelativeLayout)findViewById(R.id.shadow_view2);
        orgLevel2Panel = (RelativeLayout)findViewById(R.id.shadow_view3);
        orgLevel3Panel = (RelativeLayout)findViewById(R.id.shadow_view4);
        filterButton = (TextView) findViewById(R.id.filter_btn);
        staffNameText = (TextView) findViewById(R.id.txtDDVstaffName);
        designationText = (TextView) findViewById(R.id.txtDDVdesignation);
        employeeIdText = (TextView) findViewById(R.id.txtDDVID);
        departmentText = (TextView) findViewById(R.id.txtDDVdepartment);
        reportingPersonText = (TextView) findViewById(R.id.txtDDVreportingPerson);
        actionLabel = (TextView) findViewById(R.id.txtDDVaction);
        actionValue = (TextView) findViewById(R.id.txtDDVactionValue);
        searchEdit = (EditText) findViewById(R.id.edtxtSDsearch);
        resultText = (TextView) findViewById(R.id.txtSDresult);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomlay);
        wheelLayout = (FrameLayout) findViewById(R.id.botlay_weel);
        searchButton = (ImageView) findViewById(R.id.search_btn);

        // Carousel setup: this activity listens for scroll state and current-item changes, items
        // settle in 150 ms, and the scale transformer shrinks off-centre items to 60 percent. It
        // starts disabled; StaffSearchCallback enables it once a search returns at least one item.
        staffScroller = (DiscreteScrollView) findViewById(R.id.lvItems);
        staffScroller.addScrollStateChangeListener(this);
        staffScroller.addOnItemChangedListener(this);
        staffScroller.setItemTransitionTimeMillis(150);
        com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder transformerBuilder = new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder();
        transformerBuilder.setMinScale(0.6f);
        staffScroller.setItemTransformer(transformerBuilder.build());
        staffScroller.setEnabled(false);

        callLayout = (FrameLayout) findViewById(R.id.fLayoutCall);
        messageLayout = (FrameLayout) findViewById(R.id.fLayoutMessage);

        // The action wheel stays hidden until a search returns at least one profile, and
        // filterButton stays disabled until job categories have loaded.
        wheelView = (WheelView) findViewById(R.id.wheelview);
        wheelView.setVisibility(View.GONE);
        callLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        filterButton.setEnabled(false);
        fadeAnimation = new AlphaAnimation(0.2f, 1.0f);
        fadeAnimation.setDuration(500);

        // The initial state is a type-1 browse with empty text from offset 0. The search box
        // restores these same values when it is submitted empty.
        skipCount = 0;
        searchType = 1;
        searchText = "";

        // If the token refresh fails, only a toast is shown, and neither the search nor any filter
        // list is requested.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
            appController.identityManager.getAuthState().performActionWithFreshTokens( appController.authService,  new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if(ex != null){
                        new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                        return;
                    }else{
                        String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                        if(!newToken.equals(accessToken)){
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        // The first search is a type-1 browse with empty text, so with all codes
                        // at 0 it lists staff from offset 0.
                        searchStaff(1, "", false);
                        loadLocations();
                        loadOrgLevels();
                    }
                }
            });
        }else{
            searchStaff(1, "", false);
            loadLocations();
            loadOrgLevels();
        }

        // A non-empty box starts a type-2 name search for its text, and an empty box goes back to
        // a type-1 browse. Both reset skipCount to 0 so the reply replaces the list. The text is
        // not trimmed, so a single space counts as a search. searchTxt is final so that the token
        // callback can read it.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                final String searchTxt = searchEdit.getText().toString();
                if (searchTxt.length() > 0) {
                    skipCount = 0;
                    searchType = 2;
                    searchText = searchTxt;
                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if(ex != null){
                                    new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                    return;
                                }else{
                                    String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                    if(!newToken.equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    searchStaff(2, searchTxt, false);
                                }
                            }
                        });
                    }else{
                        searchStaff(2, searchTxt, false);
                    }
                } else {
                    skipCount = 0;
                    searchType = 1;
                    searchText = "";
                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if(ex != null){
                                    new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                    return;
                                }else{
                                    String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                    if(!newToken.equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    searchStaff(1, "", false);
                                }
                            }
                        });
                    }else{
                        searchStaff(1, "", false);
                    }
                }
                // The keyboard is hidden at once, without waiting for the token step or the reply.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Done on the keyboard runs the same logic as the search button, and the two copies must
        // stay in step. Returning true consumes the action; any other action returns false and
        // gets the default handling.
        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String searchTxt = searchEdit.getText().toString();
                    if (searchTxt.length() > 0) {
                        skipCount = 0;
                        searchType = 2;
                        searchText = searchTxt;
                        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if(ex != null){
                                        new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                        return;
                                    }else{
                                        String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                        if(!newToken.equals(accessToken)){
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        searchStaff(2, searchTxt, false);
                                    }
                                }
                            });
                        }else{
                            searchStaff(2, searchTxt, false);
                        }
                    } else {
                        skipCount = 0;
                        searchType = 1;
                        searchText = "";
                        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if(ex != null){
                                        new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                        return;
                                    }else{
                                        String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                        if(!newToken.equals(accessToken)){
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        searchStaff(1, "", false);
                                    }
                                }
                            });
                        }else{
                            searchStaff(1, "", false);
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // The spinner position indexes locations directly, so positions 0 and 1 both give code 0.
        // A choice is only stored here; the filter button sends it.
        locationSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                locationCode = locations.get(position).getLocationCode();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Works like the location spinner: the position indexes jobCategories, and the code waits
        // for the filter button.
        jobSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                jobCategoryCode =jobCategories.get(position).getJobCategoryCode();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // A new top-level pick records its level and parent ids and uses RefOrgLevelId as
        // level1Code. It clears the deeper codes and hides their panels before asking for
        // children, so a choice from the previous branch cannot stay in the filter.
        orgLevel1Spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedLevelId = orgLevel1Items.get(position).getLevelId(); //lvlid
                selectedRefLevelId = orgLevel1Items.get(position).getRefOrgLevelId();
                level1Code = orgLevel1Items.get(position).getRefOrgLevelId(); //refiId
                level2Code = level3Code = 0;
                orgLevel2Panel.setVisibility(View.GONE);
                orgLevel3Panel.setVisibility(View.GONE);
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if(ex != null){
                                new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }else{
                                String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                if(!newToken.equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadChildOrgLevels(1);
                            }
                        }
                    });
                }else{
                    loadChildOrgLevels(1);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // A level-2 pick works the same way one level down: level2Code comes from RefOrgLevelId,
        // and level3Code is cleared and the level-3 panel hidden until loadChildOrgLevels(2)
        // refills it.
        orgLevel2Spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedLevelId = orgLevel2Items.get(position).getLevelId(); //lvlId
                selectedRefLevelId = orgLevel2Items.get(position).getRefOrgLevelId();
                level2Code = orgLevel2Items.get(position).getRefOrgLevelId(); //refId
                level3Code = 0;
                orgLevel3Panel.setVisibility(View.GONE);
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if(ex != null){
                                new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }else{
                                String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                if(!newToken.equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadChildOrgLevels(2);
                            }
                        }
                    });
                }else{
                    loadChildOrgLevels(2);
                }

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Level 3 is the deepest level handled, so a pick only stores its ids and level3Code and
        // requests nothing.
        orgLevel3Spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedLevelId = orgLevel3Items.get(position).getLevelId(); //lvlId
                selectedRefLevelId = orgLevel3Items.get(position).getRefOrgLevelId();
                level3Code = orgLevel3Items.get(position).getRefOrgLevelId(); //refId
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Starts a type-3 search from offset 0 with empty text, so the query carries only the
        // spinner codes. It then fades the panel out and enables the search box and carousel, as
        // the toggle does.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipCount = 0;
                searchType = 3;
                searchText = "";
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if(ex != null){
                                new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }else{
                                String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                                if(!newToken.equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                searchStaff(3, "", false);
                            }
                        }
                    });
                }else{
                    searchStaff(3, "", false);
                }

                advanceSearchLayout.setAlpha(1.0f);
                advanceSearchLayout.animate()
                        .alpha(0.0f)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                advanceSearchLayout.setVisibility(View.GONE);
                            }
                        });

                searchEdit.setEnabled(true);
                staffScroller.setEnabled(true);
            }
        });
    }

    /**
     * Each failing case stores a toast and breaks to the single show() at the end, while each
     * successful or self-reporting path returns first. The compiler's definite-assignment rule
     * needs toast set on every path that breaks. Skype has no message case because the wheel
     * listener hides messageLayout for it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        PackageManager pm;
        Toast toast;
        if (v == callLayout) {
            switch (selectedActionType) {
                // The email slot has no call action, and its call button is hidden anyway.
                case 0:
                    return;
                case 1:
                    // A number counts as valid when it is not the "0" sentinel and has at least 9
                    // characters: a 10-character number passes, and an 8-character one shows the
                    // not-valid toast.
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedContactNumber));
                        // Without CALL_PHONE, the permission is requested with code 1 and this
                        // click ends; onRequestPermissionsResult places the call if the permission
                        // is granted.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(
                                    DirectoryV2Activity.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    1);
                            return;
                        }
                        // A SecurityException from startActivity is only printed, and the return
                        // below skips any toast.
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }
                    break;
                // Viber is started by explicit class name with a tel: URI whose number is encoded.
                // If that activity does not exist, ActivityNotFoundException shows the no-Viber
                // toast here and the method returns.
                case 2:
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        try {
                            Uri callUri = Uri.parse("tel:" + Uri.encode(selectedContactNumber));
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClassName("com.viber.voip",
                                    "com.viber.voip.WelcomeActivity");
                            intent.setData(callUri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            toast = Toast.makeText(DirectoryV2Activity.this, getResources().getString(R.string.lbl_sd_no_viber), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        return;
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }

                    break;
                // WhatsApp gets a send link with the raw number and empty text, pinned to its
                // package. If resolveActivity returns null, no app matches, and the code falls
                // through to the no-WhatsApp toast.
                case 3:

                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        pm = getPackageManager();
                        intent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://api.whatsapp.com/send?phone=" + selectedContactNumber + "&text=";
                        intent.setPackage("com.whatsapp");
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(pm) != null) {
                            startActivity(intent);
                            return;
                        }
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_no_whats_app), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }
                    break;
                // Skype needs an id longer than 3 characters and the Skype package installed; it
                // then opens a skype: URI through an explicit class.
                case 4:
                    if (selectedProfile.getSkypeId().length() > 3) {
                        if (isPackageInstalled("com.skype.raider")) {
                            intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setClassName("com.skype.raider", "com.skype.raider.Main");
                            intent.setData(Uri.parse("skype:" + selectedProfile.getSkypeId()));
                            startActivity(intent);
                            return;
                        } else {
                            toast = Toast.makeText(getApplicationContext(), "Please install skype.", Toast.LENGTH_SHORT);
                        }
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_skype), Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    return;
            }
        } else if (v == messageLayout) {
            // The message button uses the same slot numbers as the call button above.
            switch (selectedActionType) {
                case 0:
                    // Email needs an address longer than 2 characters. The loop looks for a send
                    // handler whose package contains "android.gm" and points i at it, with the
                    // last match winning. If nothing matches, i keeps the address and mail type
                    // set before the loop, and the chooser opens with that.
                    if (selectedProfile != null) {
                        if (selectedProfile.getOfficeEmail().length() > 2) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{selectedProfile.getOfficeEmail()});
                            pm = getPackageManager();
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("*/*");
                            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
                            for (int num = 0; num < resInfo.size(); num++) {
                                ResolveInfo sharingInfo = resInfo.get(num);
                                if (sharingInfo.activityInfo.packageName.contains("android.gm")) {
                                    i.setComponent(new ComponentName(sharingInfo.activityInfo.packageName, sharingInfo.activityInfo.name));
                                    i.setAction(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{selectedProfile.getOfficeEmail()});
                                    i.setType("message/rfc822");
                                    i.putExtra(Intent.EXTRA_TEXT, "");
                                    i.putExtra(Intent.EXTRA_SUBJECT, "Example HCM Mobile App");
                                }
                            }
                            try {
                                startActivity(Intent.createChooser(i, "Send Email Using: "));
                            } catch (android.content.ActivityNotFoundException ex) {
                                toast = Toast.makeText(DirectoryV2Activity.this, getResources().getString(R.string.lbl_sd_not_valid_email_client_install), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                    }
                    // Email always returns here, so a null profile or an address of 2 characters
                    // or fewer ends with no message at all.
                    return;
                case 1:
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        // Below API 26, the SMS app is reached through the mms-sms MIME type, and
                        // a missing handler is silently ignored; from 26 on, an sms: URI is used.
                        // Both pass the number as the "address" extra with an empty body.
                        if (Build.VERSION.SDK_INT < 26) {
                            try {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setType("vnd.android-dir/mms-sms");
                                intent.putExtra("address", selectedContactNumber);
                                intent.putExtra("sms_body", "");
                                startActivity(intent);
                            } catch (android.content.ActivityNotFoundException ex) {

                            }
                        } else {
                            // use this code on API level 26 and up
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                            intent.putExtra("address", selectedContactNumber);
                            intent.putExtra("sms_body", "");
                            startActivity(intent);
                        }
                        return;
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }
                    break;
                // Same Viber launch as the call button, but here the failure toast is shown by the
                // shared show() below.
                case 2:
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        try {
                            Uri callUri = Uri.parse("tel:" + Uri.encode(selectedContactNumber));
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClassName("com.viber.voip",
                                    "com.viber.voip.WelcomeActivity");
                            intent.setData(callUri);
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException ex) {
                            toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_no_viber), Toast.LENGTH_SHORT);
                        }
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }
                    break;
                // Same WhatsApp link as the call button.
                case 3:
                    if (!selectedContactNumber.equals("0") && selectedContactNumber.length() >= 9) {
                        pm = getPackageManager();
                        intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String url = "https://api.whatsapp.com/send?phone=" + selectedContactNumber + "&text=";
                        intent.setPackage("com.whatsapp");
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(pm) != null) {
                            startActivity(intent);
                            return;
                        }
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_no_whats_app), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_sd_not_valid_no), Toast.LENGTH_SHORT);
                    }
                    break;
                // The Skype slot lands here and does nothing, because its message button is
                // hidden.
                default:
                    return;
            }
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        toast.show();
    }

    /**
     * Makes profile the current one and fills the detail pane and the action wheel from it. It
     * runs on every carousel change and after each search reply, and each time it builds a new
     * wheel adapter and registers the listeners again.
     */
    void showStaffProfile(EmployeeProfile profile) {
        selectedProfile = profile;
        staffNameText.setText(profile.getDisplayName());
        designationText.setText(selectedProfile.getDesignation());
        employeeIdText.setText(getResources().getString(R.string.lbl_sd_id) + " " + selectedProfile.getEmployeeNumber());
        reportingPersonText.setText(selectedProfile.getReportingPersonName());

        // The department line joins OrgLevelName from the last OrgStructures element down to index
        // 1, skipping index 0: names A, B, C give "C, B", and a single element gives an empty
        // line. Invalid JSON only prints a trace and leaves the previous text in place.
        String dept="";
        try {
            JSONArray jsonArray = new JSONArray(selectedProfile.getOrgStructures());
            for (int i = jsonArray.length()-1; i > 0 ; i--) {
                if(i == jsonArray.length()-1){
                    dept = jsonArray.getJSONObject(i).getString("OrgLevelName");
                }else{
                    dept += ", " + jsonArray.getJSONObject(i).getString("OrgLevelName");
                }
            }
            departmentText.setText(dept);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The office mobile is preferred, then the personal one. "0" and "n/a" (and, for the office
        // one, "null" or empty) count as missing; with neither usable, the "0" sentinel turns off
        // every phone action.
        if ((!selectedProfile.getOfficeMobileNumber().equals("0")) && (!selectedProfile.getOfficeMobileNumber().equals("n/a"))
                && (!selectedProfile.getOfficeMobileNumber().equals("null")) && (!selectedProfile.getOfficeMobileNumber().trim().isEmpty())) {
            selectedContactNumber = selectedProfile.getOfficeMobileNumber();
        } else if ((!selectedProfile.getPersonalMobileNumber().equals("0")) && (!selectedProfile.getPersonalMobileNumber().equals("n/a"))) {
            selectedContactNumber = selectedProfile.getPersonalMobileNumber();
        } else {
            selectedContactNumber = "0";
        }

        // The order must match the wheel positions used by the listener below and by onClick.
        actionIcons = new Drawable[] {
                getResources().getDrawable(R.drawable.ic_w_email),
                getResources().getDrawable(R.drawable.ic_w_contacts),
                getResources().getDrawable(R.drawable.ic_w_viber),
                getResources().getDrawable(R.drawable.ic_w_whatsapp),
                getResources().getDrawable(R.drawable.ic_w_skype)
        };

        // The colour entries only give the wheel its item list; ProfileWheelAdapter draws each
        // slot from actionIcons by position. The map needs at least wheelItemCount entries.
        Map<String, Integer> data = new HashMap<>(10);
        data.put("custom_Color1", Color.parseColor("#FFFFFF"));
        data.put("custom_Color2", Color.parseColor("#98ACCB"));
        data.put("custom_Color3", Color.parseColor("#8eb4c4"));
        data.put("custom_Color4", Color.parseColor("#8eb4c4"));
        data.put("custom_Color5", Color.parseColor("#84a2af"));
        data.put("custom_Color6", Color.parseColor("#8eb4c4"));
        data.put("custom_Color7", Color.parseColor("#8eb4c4"));
        data.put("custom_Color8", Color.parseColor("#BCE0EE"));
        data.put("custom_Color9", Color.parseColor("#E9EEFF"));
        data.put("custom_Color10", Color.parseColor("#E3F1FF"));

        // A HashMap does not iterate in insertion order, so the first wheelItemCount entries taken
        // here need not be the first ones put.
        List<Map.Entry<String, Integer>> temp = new ArrayList<>();
        temp.addAll(data.entrySet());
        List<Map.Entry<String, Integer>> temp1 = new ArrayList<>(wheelItemCount);
        for (int i = 0; i < wheelItemCount; i++) {
            temp1.add(temp.get(i));
        }

        // A new adapter is built for each profile. The wheel is turned back to slot 0, and the
        // pane is laid out for email: only the message button shows, labelled with the office
        // email.
        wheelView.setAdapter(new ProfileWheelAdapter(temp1));
        wheelView.setSelected(0);
        callLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);

        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_email));
        actionValue.setText(selectedProfile.getOfficeEmail());

        // Selecting a slot shows the buttons that slot supports: email shows only message, Skype
        // shows only call, and phone, Viber and WhatsApp show both. The label shows the office
        // email, the chosen contact number or the Skype id.
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, Drawable d, int position) {
                // onClick switches on this stored slot for both buttons.
                selectedActionType = position;
                switch (position) {
                    case 0:
                        callLayout.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.VISIBLE);
                        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_email));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_email));
                        actionValue.setText(selectedProfile.getOfficeEmail());
                        break;
                    case 1:
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_contact));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_contact));
                        actionValue.setText(selectedContactNumber);
                        break;
                    case 2:
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_viber));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_viber));
                        actionValue.setText(selectedContactNumber);
                        break;
                    case 3:
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_whatsapp));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_whatsapp));
                        actionValue.setText(selectedContactNumber);
                        break;
                    case 4:
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.GONE);
                        actionLabel.setText(getResources().getString(R.string.lbl_sd_action_skype));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_skype));
                        actionValue.setText(selectedProfile.getSkypeId());
                        break;
                }
            }
        });

        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {

            }
        });

        wheelView.setOnWheelAngleChangeListener(new WheelView.OnWheelAngleChangeListener() {
            @Override
            public void onWheelAngleChange(float angle) {
            }
        });
    }

    /**
     * Starts one page request of up to 20 profiles for the given type and text, taking the filter
     * codes from the fields. isAppend tells StaffSearchCallback whether to keep the current list.
     * The carousel is disabled while the request is out, and the callback enables it again when
     * there is something to scroll.
     */
    void searchStaff(int searchType, String searchText, boolean isAppend) {
        staffScroller.setEnabled(false);
        resultText.setVisibility(View.VISIBLE);
        // searchText is percent-encoded, and level codes 4 to 10 are always 0. For example, a
        // type-2 search for "ann" with no filters from offset 0 sends searchText=ann, every code
        // as 0, skipCount=0 and takeCount=20.
        String staffSearchUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory) + "?searchCriteria=DisplayName&searchText=" + Uri.encode(searchText) + "&locationCode=" + locationCode
                + "&jobCategoryCode=" + jobCategoryCode + "&level1Code=" + level1Code + "&level2Code=" + level2Code + "&level3Code=" + level3Code + "&level4Code=0&level5Code=0&level6Code=0&level7Code=0&level8Code=0&level9Code=0&level10Code=0&skipCount=" + skipCount + "&takeCount=20";
        // The three cases build the same URL and differ only in the status text: "loading" for a
        // browse, "searching" for a name or filter search. Any other type keeps the URL built
        // above and the previous text.
        switch (searchType) {
            case 1:
                resultText.setText(this.getResources().getString(R.string.lbl_te_search_loading));
                staffSearchUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory) + "?searchCriteria=DisplayName&searchText=" + Uri.encode(searchText) + "&locationCode=" + locationCode
                        + "&jobCategoryCode=" + jobCategoryCode + "&level1Code=" + level1Code + "&level2Code=" + level2Code + "&level3Code=" + level3Code + "&level4Code=0&level5Code=0&level6Code=0&level7Code=0&level8Code=0&level9Code=0&level10Code=0&skipCount=" + skipCount + "&takeCount=20";
                break;
            case 2:
                resultText.setText(this.getResources().getString(R.string.lbl_te_searching));
                staffSearchUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory) + "?searchCriteria=DisplayName&searchText=" + Uri.encode(searchText) + "&locationCode=" + locationCode
                        + "&jobCategoryCode=" + jobCategoryCode + "&level1Code=" + level1Code + "&level2Code=" + level2Code + "&level3Code=" + level3Code + "&level4Code=0&level5Code=0&level6Code=0&level7Code=0&level8Code=0&level9Code=0&level10Code=0&skipCount=" + skipCount + "&takeCount=20";
                break;
            case 3:
                resultText.setText(this.getResources().getString(R.string.lbl_te_searching));
                staffSearchUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_staff_directory) + "?searchCriteria=DisplayName&searchText=" + Uri.encode(searchText) + "&locationCode=" + locationCode
                        + "&jobCategoryCode=" + jobCategoryCode + "&level1Code=" + level1Code + "&level2Code=" + level2Code + "&level3Code=" + level3Code + "&level4Code=0&level5Code=0&level6Code=0&level7Code=0&level8Code=0&level9Code=0&level10Code=0&skipCount=" + skipCount + "&takeCount=20";
                break;
        }

        // advance the paging offset by one page of 20 results
        skipCount += 20;
        // Example: a fresh search sends skipCount=0 and leaves it at 20. When position 19 is
        // shown, onCurrentItemChanged requests skipCount=20 and leaves it at 40. StaffSearchCallback.onError
        // subtracts 20 again, so takeCount, the step above and that rollback must stay equal.
        ApiRequests.getJsonArrayWithPermissionRetry(this, staffSearchUrl, new StaffSearchCallback(this, isAppend), 8000);
    }

    @Override
    public void onScrollStart(@Nullable TeamTrainingProfileAdapter.ProfileViewHolder holder, int position) {

    }

    @Override
    public void onScroll(float currentPosition, int holderPosition, int targetPosition, @Nullable TeamTrainingProfileAdapter.ProfileViewHolder currentHolder, @Nullable TeamTrainingProfileAdapter.ProfileViewHolder newCurrent) {

    }

    /**
     * Shows the profile at the new centre position and, when it is the last loaded item, asks for
     * the next page.
     */
    @Override
    public void onCurrentItemChanged(@Nullable TeamTrainingProfileAdapter.ProfileViewHolder currentHolder, int adapterPosition) {

        selectedIndex = adapterPosition;
        showStaffProfile(staffList.get(adapterPosition));

        // the last loaded item is current: fetch the next page
        if(adapterPosition == skipCount-1){
            // skipCount counts items asked for, so skipCount-1 is the last index only when every
            // page came back full. With 20 loaded, position 19 fetches offset 20. If a page holds
            // only 13, the list has 33 items while skipCount is 40, so position 39 never exists
            // and paging stops. The stored searchType and searchText repeat the current query with
            // isAppend true.
            staffScroller.setEnabled(false);
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService,  new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(DirectoryV2Activity.this, getResources().getString(R.string.token_refresh_failed),"e");
                            return;
                        }else{
                            String newToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), DirectoryV2Activity.this);
                            if(!newToken.equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            searchStaff(searchType, searchText, true);
                        }
                    }
                });
            }else{
                searchStaff(searchType, searchText, true);
            }
        }
    }

    @Override
    public void onScrollEnd(@Nullable TeamTrainingProfileAdapter.ProfileViewHolder currentHolder, int newPosition) {

    }

    /**
     * Wheel adapter over the entries list. Each slot's icon is the actionIcons entry at the same
     * position, so the list may not be longer than that array.
     */
    class ProfileWheelAdapter extends WheelArrayAdapter<Map.Entry<String, Integer>> {
        ProfileWheelAdapter(List<Map.Entry<String, Integer>> list) {
            super(list);
        }

        @Override
        public Drawable getDrawable(int position) {
            return actionIcons[position];
        }
    }
}
