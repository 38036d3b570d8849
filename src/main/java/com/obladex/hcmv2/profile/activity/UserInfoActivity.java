/*
 * Shows a screen with two text tabs, timeline and stats, that swap a fragment in one content
 * container. Two separator views act as underlines, one set to the active colour and the other to
 * the inactive colour. onCreate starts with the timeline selected and committed. onClick repeats
 * that colouring and replacement for whichever tab was tapped.
 */
package com.obladex.hcmv2.profile.activity;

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
import com.obladex.hcmv2.fragment.MyInfoTimelineFragment;
import com.obladex.hcmv2.fragment.MyStatsFragment;

/*
 * <h1>USER INFO ACTIVITY CLASS</h1>
 * User info activity class shows the time line and stats tab fragments.
 */

public class UserInfoActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private TextView timeLineTab;
    private TextView myStatsTab;

    /**
     * separator1 underlines the timeline tab and separator2 the stats tab; exactly one has the
     * active colour at a time.
     */
    private TextView separator1;
    private TextView separator2;

    @Override
    public void onClick(View view) {

        Fragment fragment = null;
        // Each tap builds a new fragment, even when that tab is already showing, and replaces the
        // container's current fragment.
        if (view == timeLineTab) {

            separator1.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            separator2.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

            fragment = new MyInfoTimelineFragment();
            Bundle newsTabBundle = new Bundle();

        } else if (view == myStatsTab) {


            separator1.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            separator2.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));

            fragment = new MyStatsFragment();
            Bundle newsTabBundle = new Bundle();

        } else {
            // A click from any other view leaves fragment null, so it returns before the replace.
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_my_info_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        fragmentManager = getSupportFragmentManager();
        timeLineTab = (TextView) this.findViewById(R.id.txt_tab_time_line);
        myStatsTab = (TextView) this.findViewById(R.id.txt_tab_my_stats);
        separator1 = (TextView) this.findViewById(R.id.txt_per_sep1);
        separator2 = (TextView) this.findViewById(R.id.txt_per_sep2);
        timeLineTab.setOnClickListener(this);
        myStatsTab.setOnClickListener(this);
        // Initial state mirrors a timeLineTab click: timeline underline active and
        // MyInfoTimelineFragment placed in the container.
        separator1.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
        separator2.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
        Fragment fragment = new MyInfoTimelineFragment();
        Bundle inboxTabBundle = new Bundle();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_my_info_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the activity, but control still falls through to the superclass call, whose
        // result is returned for every item.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
