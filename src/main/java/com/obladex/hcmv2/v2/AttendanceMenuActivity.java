/*
 * Shows an attendance submenu whose entries depend on view rights fetched from the server, then
 * opens the screen for whichever entry the user taps. When the identity-server preference is
 * "true", onCreate first obtains a fresh access token and stores it if it changed, and only then
 * calls loadRoleRights. Otherwise loadRoleRights runs directly. The response sets three rights
 * flags, and populateMenu turns them into up to three items with ids 1 to 3. A tap plays a shake
 * animation on the row, and onAnimationEnd uses the shared selectedItem and hasNavigated state to
 * start the matching activity.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.TimeSheetActivity;
import com.obladex.hcmv2.adapter.AttendanceMenuAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.AttendanceMenuItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.CustomItemAnimator;
import com.obladex.hcmv2.team.custom.ShakeInterpolator;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceMenuActivity extends CheckAppIdentityEnableActivity implements Animation.AnimationListener{

    /**
     * Row clicked last; its animation is cleared when the click animation ends.
     */
    private View selectedView;
    private AppController appController;

    private RecyclerView recyclerView;
    private AttendanceMenuAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Item clicked last; its id, as assigned in populateMenu, picks the screen opened in
     * onAnimationEnd.
     */
    private AttendanceMenuItem selectedItem;

    /**
     * Backing list shared with the adapter; populateMenu clears and refills it.
     */
    private List<AttendanceMenuItem> menuItems = new ArrayList<>();
    /**
     * Lets a finished animation open a screen at most once per click: each click sets it to false,
     * and every end callback sets it to true.
     */
    private boolean hasNavigated = false;
    /**
     * The rights flags are only ever set to true, from the role-rights response, and they decide
     * which items populateMenu adds.
     */
    private boolean hasPostOtRight =false;
    private boolean hasOvertimeRight =false;
    private boolean hasTimeSheetRight =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // One animation instance is shared by every row, and this activity is its listener, so its
        // end callback drives navigation for whichever row was clicked last.
        final Animation clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_ivent_animation);
        ShakeInterpolator sInterpolator = new ShakeInterpolator(0.2, 20.0);
        clickAnimation.setInterpolator(sInterpolator);
        clickAnimation.setAnimationListener(this);

        // appController is assigned only when the identity-server preference is "true";
        // otherwise it stays null.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AttendanceMenuAdapter(this, menuItems);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);

        recyclerView.setItemAnimator(new CustomItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(-40));
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setListener(new AttendanceMenuAdapter.AttendanceMenuListener() {
            @Override
            public void onMenuItemClick(final AttendanceMenuItem item, final View view,final int position) {
                selectedItem = item;
                selectedView = view;

                selectedItem.getId();
                // Animate only the clicked row; navigation happens when the animation ends
                for(int i=0; i<recyclerView.getChildCount(); i++){
                    View childView = recyclerView.getChildAt(i);
                    // The adapter position is compared with the child index, so the child at that
                    // index plays the animation and every other child has any running animation
                    // cleared.
                    if(position==i){
                        childView.startAnimation(clickAnimation);
                        hasNavigated = false;
                    }else{
                        childView.clearAnimation();
                    }
                }
            }
        });
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // Rights are loaded only inside this callback, after a fresh token is available; if
            // the refresh fails, a toast is shown and loadRoleRights is never called, leaving the
            // menu empty.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(
                    AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken,String idToken,AuthorizationException ex) {
                            if(ex!=null){
                                new CustomToast(AttendanceMenuActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }
                            // The stored token is rewritten only when the fresh access token
                            // differs from it.
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), AttendanceMenuActivity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken, getApplicationContext());
                            }
                            loadRoleRights();

                        }
                    }
            );
        } else {
            loadRoleRights();
        }
    }

    /**
     * Requests view rights for object ids 12, 13 and 15, the same ids the response loop checks. On
     * success it sets the matching flags and calls populateMenu; on error it shows the no-item
     * toast and finishes the activity.
     */
    void loadRoleRights() {
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(getApplicationContext()) +
                getResources().getString(R.string.ser_get_mobile_role_rights) + "?objectIds=12,13,15&osType=android", new ResultListener() {
            @Override
            public void onSuccess(Object array) {
                try {
                    JSONArray jsonArray = (JSONArray) array;
                    // Example: a response of [{ObjectId:12, ViewRight:true}, {ObjectId:15,
                    // ViewRight:false}] sets only hasTimeSheetRight, so populateMenu builds one
                    // item with id 1. Entries with any other ObjectId are ignored.
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        boolean viewRight = json.getBoolean("ViewRight");
                        if (json.getInt("ObjectId") == 12) {
                            // Time Sheet
                            if(viewRight){

                                hasTimeSheetRight =true;
                            }
                        } else if (json.getInt("ObjectId") == 13) {
                            // Overtime Request
                            if(viewRight){
                                hasOvertimeRight = true;
                            }
                        } else if (json.getInt("ObjectId") == 15) {
                            // Post OT
                            if(viewRight){
                                hasPostOtRight = true;
                            }
                        }
                    }
                    // When no right is granted, a toast is shown and finish() is requested.
                    if(!hasTimeSheetRight&&!hasOvertimeRight&&!hasPostOtRight){
                        new CustomToast(AttendanceMenuActivity.this,AttendanceMenuActivity.this.getResources().getString(R.string.attendance_menu_noitem), "E");
                        finish();
                    }
                    populateMenu();
                }catch (JSONException jEx){jEx.printStackTrace();}
            }
            @Override
            public void onError(Object error) {

                new CustomToast(AttendanceMenuActivity.this,AttendanceMenuActivity.this.getResources().getString(R.string.attendance_menu_noitem), "E");
                finish();
                // The error is cast to VolleyError; a response body, when present, is parsed as
                // JSON only to read its Success field.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse ePayload = apiError.networkResponse;
                if (ePayload != null && ePayload.data != null) {
                    String jString = new String(ePayload.data);
                    try {
                        JSONObject json = new JSONObject(jString);
                        json.getBoolean("Success");
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Rebuilds the list in a fixed order: time sheet (id 1), post overtime (id 2), then overtime
     * request (id 3), each added only when its flag is true. These ids must stay in step with the
     * checks in onAnimationEnd. All three items share one title and differ in subtitle, background
     * and icon.
     */
    private void populateMenu() {
        menuItems.clear();
        AttendanceMenuItem item;
        if(hasTimeSheetRight){//hasTimeSheetRight
            item = new AttendanceMenuItem();
            item.setId(1);
            item.setTitle(getResources().getString(R.string.attendance_menu_atten));
            item.setSubtitle(getResources().getString(R.string.lbl_dsb_menu_time_sheet));
            item.setBackground(getResources().getDrawable(R.drawable.menu1_bg));
            item.setIcon(getResources().getDrawable(R.drawable.my_attendance_menu_icon));
            menuItems.add(item);
        }
        if(hasPostOtRight) {//hasPostOtRight
            item = new AttendanceMenuItem();
            item.setId(2);
            item.setTitle(getResources().getString(R.string.attendance_menu_atten));
            item.setSubtitle(getResources().getString(R.string.lbl_dsb_menu_post_ot_request));
            item.setBackground(getResources().getDrawable(R.drawable.menu2_bg));
            item.setIcon(getResources().getDrawable(R.drawable.postot_menu_icon));
            menuItems.add(item);
        }
        if(hasOvertimeRight) {//hasOvertimeRight
            item = new AttendanceMenuItem();
            item.setId(3);
            item.setTitle(getResources().getString(R.string.attendance_menu_atten));
            item.setSubtitle(getResources().getString(R.string.lbl_dsb_menu_overtime_request));
            item.setBackground(getResources().getDrawable(R.drawable.menu3_bg));
            item.setIcon(getResources().getDrawable(R.drawable.priorot_menu_icon));
            menuItems.add(item);
        }

        // Hands the refilled list to the adapter so the rows are redrawn.
        adapter.setItems(menuItems);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            AttendanceMenuActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Navigation happens here rather than in the click handler, so the row's shake finishes before
     * the new screen opens. The id of selectedItem picks the screen, and an id outside 1 to 3
     * opens nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        selectedView.clearAnimation();
        if(!hasNavigated) {
            Intent intent;
            if(selectedItem.getId()==1){
                intent = new Intent(AttendanceMenuActivity.this, TimeSheetActivity.class);
                startActivity(intent);
            }else if(selectedItem.getId()==2){
                intent = new Intent(AttendanceMenuActivity.this, PostOverTimeRequestActivity.class);
                startActivity(intent);
            }else if(selectedItem.getId()==3){
                intent = new Intent(AttendanceMenuActivity.this, OverTimeRequestActivity.class);
                startActivity(intent);
            }

        }
        // Setting the flag after the first end callback keeps any later callback for the same
        // click from starting another screen.
        hasNavigated = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
