/*
 * Shows the team section's menu as a vertical list of cards and opens the chosen team screen after
 * a short shake animation. onCreate builds the items with initMenuItems and wires up the
 * RecyclerView. It then calls checkTeamProfile, after refreshing the access token when the company
 * uses the identity server. That call asks the web service whether the employee has a team: a
 * non-empty answer enables the list, and an empty one shows a blocking dialog that closes the
 * screen. A tap stores the item and its view in fields and shakes the matching row; onAnimationEnd
 * reads those fields to pick the next activity, and animationFinished stops a second launch.
 */
package com.obladex.hcmv2.team.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.TeamAttendanceActivity;
import com.obladex.hcmv2.TeamContactsActivity;
import com.obladex.hcmv2.TeamLeaveActivity;
import com.obladex.hcmv2.adapter5.TeamMenuAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.schedule.model.IconMenuItem;
import com.obladex.hcmv2.team.custom.CustomItemAnimator;
import com.obladex.hcmv2.team.custom.ShakeInterpolator;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.SpacingItemDecoration;
import com.obladex.hcmv2.v2.TeamProfileV2Activity;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;

/**
 * Implements AnimationListener itself so the shared shake animation reports its end back to this
 * activity, which is where navigation happens.
 */
public class TeamMenuActivity extends CheckAppIdentityEnableActivity implements Animation.AnimationListener {

    /**
     * Filled once by initMenuItems and handed to the adapter; each item's index is its 1-based
     * place in this list, which both the click handler and onAnimationEnd rely on.
     */
    private List<IconMenuItem> menuItems = new ArrayList<>();
    private TeamMenuAdapter menuAdapter;
    private RecyclerView recyclerView;
    /**
     * Set on every tap together with clickedView and read in onAnimationEnd; both stay null until
     * the first tap.
     */
    private IconMenuItem selectedItem;
    private LinearLayoutManager layoutManager;
    private View clickedView;
    /**
     * False from a tap until the shake that tap started ends; onAnimationEnd launches a screen
     * only while it is false and then sets it, so a repeated end callback for the same tap does
     * nothing.
     */
    private boolean animationFinished = false;
    private AppController app;

    /**
     * Builds three items (profile, attendance, leave) when the mobile rights preference is exactly
     * the string "false", and four, adding contacts, in every other case; indices run 1 to 3 or 1
     * to 4 and must match the branches in onAnimationEnd.
     */
    private void initMenuItems() {
        IconMenuItem item;
        if(AppController.getPreference(getResources().getString(R.string.tag_mobile_rights),getApplicationContext()).equals("false")){
            item = new IconMenuItem();
            item.setIndex(1);
            item.setTitle(getResources().getString(R.string.lbl_te_team));
            item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_profile));
            item.setBackground(getResources().getDrawable(R.drawable.menu1_bg));
            item.setIcon(getResources().getDrawable(R.drawable.team_profile));
            menuItems.add(item);

            item = new IconMenuItem();
            item.setIndex(2);
            item.setTitle(getResources().getString(R.string.lbl_te_team));
            item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_attendance));
            item.setBackground(getResources().getDrawable(R.drawable.menu2_bg));
            item.setIcon(getResources().getDrawable(R.drawable.team_attendance));
            menuItems.add(item);

            {
                item = new IconMenuItem();
                item.setIndex(3);
                item.setTitle(getResources().getString(R.string.lbl_te_team));
                item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_leave));
                item.setBackground(getResources().getDrawable(R.drawable.menu3_bg));
                item.setIcon(getResources().getDrawable(R.drawable.team_leave));
                menuItems.add(item);
            }

        }else{

            item = new IconMenuItem();
            item.setIndex(1);
            item.setTitle(getResources().getString(R.string.lbl_te_team));
            item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_profile));
            item.setBackground(getResources().getDrawable(R.drawable.menu1_bg));
            item.setIcon(getResources().getDrawable(R.drawable.team_profile));
            menuItems.add(item);

            item = new IconMenuItem();
            item.setIndex(2);
            item.setTitle(getResources().getString(R.string.lbl_te_team));
            item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_attendance));
            item.setBackground(getResources().getDrawable(R.drawable.menu2_bg));
            item.setIcon(getResources().getDrawable(R.drawable.team_attendance));
            menuItems.add(item);

            item = new IconMenuItem();
            item.setIndex(3);
            item.setTitle(getResources().getString(R.string.lbl_te_team));
            item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_leave));
            item.setBackground(getResources().getDrawable(R.drawable.menu3_bg));
            item.setIcon(getResources().getDrawable(R.drawable.team_leave));
            menuItems.add(item);

            {
                // Index 4 exists only in this branch, so only here can onAnimationEnd open the
                // contacts screen.
                item = new IconMenuItem();
                item.setIndex(4);
                item.setTitle(getResources().getString(R.string.lbl_te_team));
                item.setSubtitle(getResources().getString(R.string.lbl_te_leave_menu_contact));
                item.setBackground(getResources().getDrawable(R.drawable.menu6_bg));
                item.setIcon(getResources().getDrawable(R.drawable.team_contacts));
                menuItems.add(item);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false); // show or hide the default title

        // One Animation instance is shared by every row; the activity registers as its listener so
        // it receives the end of whichever row is shaking.
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.click_ivent_animation);
        shake.setInterpolator(new ShakeInterpolator(0.2, 20.0));
        shake.setAnimationListener(this);


        // app is assigned only when the identity server preference reads "true" in any letter
        // case; otherwise it stays null.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            app = (AppController) getApplication();
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Items must exist before the adapter is built from the same list below.
        initMenuItems();

        menuAdapter = new TeamMenuAdapter(this, menuItems);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        recyclerView.setItemAnimator(new CustomItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(-40));
        recyclerView.setAdapter(menuAdapter);
        // Stays disabled until checkTeamProfile receives a non-empty profile array.
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);

        menuAdapter.setListener(new TeamMenuAdapter.TeamMenuListener() {
            @Override
            public void onItemClick(IconMenuItem item, View view) {
                selectedItem = item;
                clickedView = view;
                // Rows are matched by their place among the RecyclerView's attached children:
                // index 3 gives pos 2, so the third attached child shakes and every other child
                // has its animation cleared.
                int pos = (selectedItem.getIndex() - 1);

                for(int x = 0; x < recyclerView.getChildCount(); x++) {
                    View v = recyclerView.getChildAt(x);
                    if (pos == x) {
                        v.startAnimation(shake);
                        // Reset on each tap so the end of this shake is allowed to launch a
                        // screen.
                        animationFinished = false;
                    } else {
                        v.clearAnimation();
                    }
                }
            }
        });

        // With the identity server enabled, the profile check waits for a fresh token; on a
        // refresh error only a toast appears, checkTeamProfile is not called and the list stays
        // disabled.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            // Refresh the token through the identity server before loading
            AppController.identityManager.getAuthState().performActionWithFreshTokens(
                    AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(@Nullable String accessToken, @Nullable String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(TeamMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                // The token is stored only when it differs from the saved one, and
                                // this write happens before checkTeamProfile is called.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamMenuActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                checkTeamProfile();
                            }
                        }
                    });
        }else {
            checkTeamProfile();
        }



    }

    /**
     * Builds the request URL by appending the stored employee code as the employeeCode query
     * parameter. A non-empty JSON array enables the list; an empty array shows the blocking alert
     * instead. On error nothing changes, so the list stays disabled.
     */
    void checkTeamProfile(){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_team_profile)+"?employeeCode="+
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext());
        JsonArrayRequests.fetchJsonArray(getApplicationContext(), url, new StringResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray profiles = (JSONArray) result;
                    if (profiles.length() > 0) {
                        recyclerView.setEnabled(true);
                    } else {
                        showLoginAlertDialog();
                    }

                } catch (Exception e1) {
                }
            }

            @Override
            public void onError(String str) {
            }
        });
    }

    /**
     * Full-screen dialog reusing the time-login alert layout: the icon, permission text and
     * success text are hidden, and the first text shows the lbl_te_result message. Because it is
     * not cancelable, back cannot close it; the proceed button is the only way out, and it also
     * finishes this activity.
     */
    void showLoginAlertDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_time_login_alert);
        dialog.setCancelable(false);
        TextView shiftStart = (TextView) dialog.findViewById(R.id.txtDShiftStart);
        TextView shiftSuccess = (TextView) dialog.findViewById(R.id.txtDshiftSuccess);
        Button proceed = (Button) dialog.findViewById(R.id.btnDShitProceed);
        ImageView loginAlertIcon = (ImageView) dialog.findViewById(R.id.imageView1);
        TextView permission = (TextView) dialog.findViewById(R.id.textView1);
        permission.setVisibility(View.GONE);
        loginAlertIcon.setVisibility(View.GONE);
        shiftSuccess.setVisibility(View.GONE);
        shiftStart.setText(getResources().getString(R.string.lbl_te_result));
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        clickedView.clearAnimation();

        if(!animationFinished) { // to prevent double click trigger

            Intent intent;

            // Repeats the rights test from initMenuItems, so the index-to-screen mapping follows
            // the same item list; the two branches differ only in the index 4 case.
            if(AppController.getPreference(getResources().getString(R.string.tag_mobile_rights),getApplicationContext()).equals("false")){

                if (selectedItem.getIndex() == 1) {
                    intent = new Intent(this, TeamProfileV2Activity.class);
                    startActivity(intent);
                } else if (selectedItem.getIndex() == 2) {
                    intent = new Intent(this, TeamAttendanceActivity.class);
                    startActivity(intent);
                }else if (selectedItem.getIndex() == 3) {
                    intent = new Intent(this, TeamLeaveActivity.class);
                    startActivity(intent);
                }
            }else{

                if (selectedItem.getIndex() == 1) {
                    intent = new Intent(this, TeamProfileV2Activity.class);
                    startActivity(intent);
                } else if (selectedItem.getIndex() == 2) {
                    intent = new Intent(this, TeamAttendanceActivity.class);
                    startActivity(intent);
                }else if (selectedItem.getIndex() == 3) {
                    intent = new Intent(this, TeamLeaveActivity.class);
                    startActivity(intent);
                }else if (selectedItem.getIndex() == 4) {
                    intent = new Intent(this, TeamContactsActivity.class);
                    startActivity(intent);
                }
            }
        }
        // Set after the check so that any further end callback before the next tap skips
        // navigation.
        animationFinished = true;
    }



    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
