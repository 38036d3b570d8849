/*
 * Shows the signed-in employee's profile screen. onCreate sets up the toolbar and then setupViews.
 * setupViews wires the views, a two-page pager with custom tab icons, and a profile header that
 * toggles between profile content and a timeline fragment. It then loads the name, employee id and
 * avatar with a Volley GET. When the identity-server preference is "true", AppAuth first supplies
 * fresh tokens, and a changed access token is saved before fetchProfileInfo runs, so the
 * Authorization header carries it. The response callback writes into views found in setupViews, so
 * those lookups must come before the fetch.
 */
package com.obladex.hcmv2.profile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter3.TabPagerAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.fragment.ContactFragment;
import com.obladex.hcmv2.fragment.MyInfoTimelineFragment;
import com.obladex.hcmv2.fragment.ProfileFragment;
import com.obladex.hcmv2.performance.views.NonSwipeableViewPager;
import com.obladex.hcmv2.utils.CustomToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * <h1>PROFILE ACTIVITY CLASS</h1>
 * Profile activity class contain tabs.
 */

public class ProfileActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private FragmentManager fragmentManager;
    private RelativeLayout profileTab;
    private RelativeLayout statsTab;
    private TextView profileTabText;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    /**
     * Toggle state for profileTab. 1 means profile content is shown and the next click opens the
     * timeline; 2 means the timeline is shown and the next click returns.
     */
    private int tabState;
    private TextView profileTabIcon;
    private TextView statsTabIcon;
    private LinearLayout timeLineContent;
    private RelativeLayout profileContent;

    private TextView nameText;
    private TextView employeeIdText;
    private CircleImageView avatarImage;
    private TabPagerAdapter pagerAdapter;

    private AppController appController;

    /**
     * Tag under which the profile request is added to the shared request queue.
     */
    String requestTag = "json_arr_req";

    /**
     * Must run after tabLayout.setupWithViewPager. Tabs 0 and 1 only exist once the adapter's two
     * pages are linked; before that, getTabAt returns null and setCustomView throws.
     */
    private void setupTabIcons() {

        profileTabIcon = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        profileTabIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_nav_profiile_selected, 0, 0);
        tabLayout.getTabAt(0).setCustomView(profileTabIcon);


        statsTabIcon = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        statsTabIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_nav_directory_selected, 0, 0);
        tabLayout.getTabAt(1).setCustomView(statsTabIcon);
    }


    private void setupViewPager(ViewPager viewPager) {

        // The order of addFragment calls fixes the page indexes. Profile is page 0 and Contact is
        // page 1, matching the icons set in setupTabIcons.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ProfileFragment(), "My Profile");
        pagerAdapter.addFragment(new ContactFragment(), "Contact");
        // A limit of 3 exceeds the two pages, so both fragments stay alive once created instead of
        // being destroyed when off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        Fragment fragment = null;
        // statsTab is also registered with this listener, but its clicks fail this test and do
        // nothing.
        if (view == profileTab) {

            switch (tabState) {

                // Profile to timeline: the label switches to the "profile" text to offer the way
                // back. A new MyInfoTimelineFragment replaces whatever is in the timeline
                // container on every such click. commitAllowingStateLoss lets the commit go
                // through even after the activity state is saved.
                case 1:

                    profileTabText.setText(getResources().getString(R.string.profile));
                    timeLineContent.setVisibility(View.VISIBLE);
                    profileContent.setVisibility(View.GONE);
                    fragment = new MyInfoTimelineFragment();
                    Bundle profileTabBundle = new Bundle();
                    fragment.setArguments(profileTabBundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.layout_time_line_content, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    tabState = 2;
                    break;
                // Timeline to profile: only visibility changes. The timeline fragment stays
                // attached in its hidden container until the next toggle replaces it.
                case 2:

                    profileTabText.setText(getResources().getString(R.string.user_info_time_line));
                    timeLineContent.setVisibility(View.GONE);
                    profileContent.setVisibility(View.VISIBLE);
                    tabState = 1;
                    break;
                default:
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleText = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        // The action bar can be absent, so the up-button setup runs only when it exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home (up) button closes this activity; other items go to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void fetchProfileInfo(){

        // Example: base URL + profile endpoint +
        // "?employeeCode=E1&section=personal&legislativeFieldsAdded=true", where E1 is the stored
        // employee code.
        String url = AppController.getWserviceBaseUrl(this.getApplicationContext()) + getResources().getString(R.string.ser_get_profile_info)
                + "?employeeCode="
                + AppController.getPreference(getResources().getString(R.string.tag_employee_code),
                this) + "&section=personal&legislativeFieldsAdded=true";

        // Method 0 is Volley's GET; the null body means no JSON is sent.
        Request<JSONObject> request = new com.android.volley.toolbox.JsonObjectRequest(0, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All four getString calls run before any view is updated. One missing key throws
                // JSONException and leaves the name, id and avatar unchanged.
                try {
                    String firstName = response.getString("FirstName");
                    String lastName = response.getString("Surname");
                    String emp_id = response.getString("Number");
                    String image_path = response.getString("ImagePath");
                    nameText.setText(firstName + " " + lastName);
                    employeeIdText.setText(getResources().getString(R.string.profile_id) + " " + emp_id);
                    // Avatar URL = image base URL + ImagePath + "/" + schema code. Picasso shows
                    // the default person drawable while loading and also on failure.
                    String userImgUrl = AppController.getImageBaseUrl(ProfileActivity.this) + image_path + "/"
                            + AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), ProfileActivity.this);
                    RequestCreator userImage = Picasso.get().load(userImgUrl);
                    userImage.placeholder(R.drawable.ic_default_person);
                    userImage.error(R.drawable.ic_default_person);
                    userImage.into(avatarImage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                // Only an HTTP 400 with a body is handled, and its Message is toasted only when
                // Success is false. Timeouts and connection failures have no networkResponse, and
                // other status codes are ignored.
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case 400:
                            String json = new String(networkResponse.data);
                            try {
                                JSONObject errorObj = new JSONObject(json);
                                if (!errorObj.getBoolean("Success"))
                                    new CustomToast(ProfileActivity.this,  errorObj.getString("Message"), "E");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley asks for them, so they read the token stored at
                // that moment. This includes one just saved by the token refresh in setupViews.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference
                        (getResources().getString(R.string.tag_mi_token), ProfileActivity.this));
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("LegislativeCode", AppController.getPreference
                        (getResources().getString(R.string.tag_legislative_code), ProfileActivity.this));
                return headers;
            }
        };

        int socketTimeout = 2500; // milliseconds, no retries
        // With a 2500 ms timeout, 0 retries and a 0.0 backoff multiplier, a slow server means a
        // single attempt ends in onErrorResponse with no networkResponse, so the user sees
        // nothing.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request, requestTag);

    }

    void setupViews(){

        // The flag is compared to "true" ignoring case. Any other value leaves appController
        // unset.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true"))
            appController = (AppController) this.getApplication();
        // Matches the initial label set below: profile content is visible and the header offers
        // the timeline.
        tabState = 1;
        fragmentManager = getSupportFragmentManager();

        profileTab = (RelativeLayout) this.findViewById(R.id.txt_profile_tab);
        statsTab = (RelativeLayout) this.findViewById(R.id.txt_stats_tab);
        profileTabText = (TextView) this.findViewById(R.id.txt_profile_tab_txt);
        TextView statsTabText = (TextView) this.findViewById(R.id.txt_stats_tab_txt);

        nameText = (TextView) this.findViewById(R.id.txtEmoName);
        employeeIdText = (TextView) this.findViewById(R.id.txtEmpId);
        timeLineContent = (LinearLayout) this.findViewById(R.id.layout_time_line_content);
        profileContent = (RelativeLayout) this.findViewById(R.id.layout_profile_content);

        avatarImage = (CircleImageView) this.findViewById(R.id.img);
        profileTabText.setText(getResources().getString(R.string.user_info_time_line));

        profileTab.setOnClickListener(this);
        statsTab.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        // Swiping is enabled here, so this pager behaves like a plain ViewPager.
        viewPager.setPagingEnabled(true);
        // The adapter must be set before setupWithViewPager creates the tabs, and the tabs must
        // exist before setupTabIcons.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Every callback is empty; page changes need no extra handling.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }

            @Override
            public void onPageSelected(int i) {

            }
        });

        // Same preference test as above. When it is "true", AppAuth hands over current tokens,
        // refreshing them first if needed, before the profile is requested.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getApplicationContext()).equalsIgnoreCase("true")) {
            // Refresh the access token before loading the profile
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new
                net.openid.appauth.AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                            // On a refresh failure the error toast is shown and the profile is not
                            // fetched, so the header keeps its layout defaults.
                            if (ex != null) {
                                new CustomToast(ProfileActivity.this, ProfileActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String current_token = AppController.getPreference(ProfileActivity.this.getResources().getString(R.string.tag_mi_token), ProfileActivity.this);
                                // The new access token is saved only when it differs from the
                                // stored one. fetchProfileInfo then reads the saved value into its
                                // Authorization header.
                                if (!current_token.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(ProfileActivity.this.getResources().getString(R.string.tag_mi_token), accessToken, ProfileActivity.this.getApplicationContext());
                                }
                                fetchProfileInfo();
                            }
                        }
            });
        }else {
            // Identity server off: the stored token is used as is.
            fetchProfileInfo();
        }


    }

}
