/*
 * Shows one goal across five pager tabs: goal, history, milestones, feedback and activity feed.
 * onCreate reads the goal, type, ids, layout type and sign-off flags from the intent, and
 * setupTabLayout builds the fragments, binds them to the TabLayout and gives each tab a custom
 * view. A page listener sets the toolbar title and decides whether the single menu action is
 * visible. currentTab tells onOptionsItemSelected whether that action adds a milestone or opens
 * the feedback dialog. Results from child screens either rebuild the tabs or pass RESULT_OK back
 * to the caller.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.adapter3.TabPagerAdapter;
import com.obladex.hcmv2.performance.fragment.ActivityFeedFragment;
import com.obladex.hcmv2.performance.fragment.GoalFeedbackFragment;
import com.obladex.hcmv2.performance.fragment.GoalHistoryFragment;
import com.obladex.hcmv2.performance.fragment.MilestoneListFragment;
import com.obladex.hcmv2.performance.fragment.MilestoneTabsFragment;
import com.obladex.hcmv2.performance.fragment.MyGoalFragment;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.performance.views.NonSwipeableViewPager;

public class MyGoalActivity extends CheckAppIdentityEnableActivity implements MilestoneListFragment.OnMilestoneChangeListener{

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;

    // Tabs
    private TextView goalTabView;
    private TextView historyTabView;
    private TextView milestonesTabView;
    private TextView feedbackTabView;
    private TextView activityTabView;

    private String type;
    private int appraisalId;
    private String empcode;
    private GoalDetail goal;
    private TextView titleView;

    /**
     * Set only to "milestones" or "feedback" by the page listener. Other pages leave it as it is
     * but hide the menu action.
     */
    private String currentTab = "";
    private TabPagerAdapter pagerAdapter;
    private String layoutType;

    /**
     * Read from intent extras under the keys spelled "proccessSignOff", "appreserSignOff" and
     * "appreseeSignOff", and handed to MyGoalFragment under the same keys. processSignOff also
     * hides the milestone add action.
     */
    private boolean processSignOff = false;
    private boolean appraiserSignOff = false;
    private boolean appraiseeSignOff = false;

    /**
     * Assigned and hidden in onCreateOptionsMenu; the page listener is the only code that shows
     * it.
     */
    private MenuItem cartMenuItem;

    /**
     * Must run after setupWithViewPager, because getTabAt(0) to getTabAt(4) exist only once tabs
     * are created from the adapter's five pages. The indices follow the order in which
     * setupFragments adds the fragments.
     */
    private void addCustomTabs() {
        goalTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        goalTabView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tab_tit_goal));
        goalTabView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.goal_icon, 0, 0);
        tabLayout.getTabAt(0).setCustomView(goalTabView);

        historyTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        historyTabView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tab_tit_his));
        historyTabView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.history, 0, 0);
        tabLayout.getTabAt(1).setCustomView(historyTabView);

        milestonesTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        milestonesTabView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tab_tit_mile));
        milestonesTabView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.milestones, 0, 0);
        tabLayout.getTabAt(2).setCustomView(milestonesTabView);

        feedbackTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        feedbackTabView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tab_tit_fd_bk));
        feedbackTabView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.feedback, 0, 0);
        tabLayout.getTabAt(3).setCustomView(feedbackTabView);

        activityTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_goal, null);
        activityTabView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tab_tit_act_fd));
        activityTabView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.activity_feed, 0, 0);
        tabLayout.getTabAt(4).setCustomView(activityTabView);
    }

    public void onClick(View v) {
    }

    /**
     * Pages are added in a fixed order, 0 goal to 4 activity feed. The page listener and the menu
     * code rely on those positions, such as milestones at 2 and feedback at 3.
     */
    private void setupFragments(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // My Goals
        Fragment obj = new MyGoalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Goal", goal);
        bundle.putString("type", type);
        bundle.putInt("appraisalId", appraisalId);
        bundle.putBoolean("proccessSignOff",processSignOff);
        bundle.putBoolean("appreserSignOff",appraiserSignOff);
        bundle.putBoolean("appreseeSignOff",appraiseeSignOff);
        obj.setArguments(bundle);
        pagerAdapter.addFragment(obj, "Goals");

        // Goal History
        obj = new GoalHistoryFragment();
        bundle = new Bundle();
        bundle.putSerializable("Goal", goal);
        obj.setArguments(bundle);
        pagerAdapter.addFragment(obj, "History");

        // Milestones
        obj = new MilestoneTabsFragment();
        bundle = new Bundle();
        bundle.putSerializable("Goal", goal);
        bundle.putString("type", type);
        bundle.putInt("appraisalId", appraisalId);
        bundle.putString("empcode", empcode);
        obj.setArguments(bundle);
        pagerAdapter.addFragment(obj, "Milestones");

        // Feedback
        obj = new GoalFeedbackFragment();
        // Feedback and activity feed get no arguments bundle.
        pagerAdapter.addFragment(obj, "Feedback");

        // Goal Activity
        obj = new ActivityFeedFragment();
        pagerAdapter.addFragment(obj, "Goal Activity Feed");

        // A limit of 4 keeps all five pages alive whatever page is selected.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goal);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        goal = (GoalDetail) getIntent().getSerializableExtra("Goal");
        type = (String) getIntent().getStringExtra("type");
        // A missing appraisalId becomes 0, and the three sign-off flags default to false.
        appraisalId = (int) getIntent().getIntExtra("appraisalId", 0);
        empcode = (String) getIntent().getStringExtra("empcode");
        layoutType = (String) getIntent().getStringExtra("layType");
        processSignOff = getIntent().getBooleanExtra("proccessSignOff",false);
        appraiserSignOff = getIntent().getBooleanExtra("appreserSignOff",false);
        appraiseeSignOff = getIntent().getBooleanExtra("appreseeSignOff",false);
        setupTabLayout();
    }

    /**
     * Called from onCreate and again after milestone changes or an OK result. Each call creates a
     * new adapter with fresh fragments, which is how the tabs pick up changed data.
     */
    void setupTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        ((NonSwipeableViewPager)viewPager).setPagingEnabled(true);
        setupFragments(viewPager);

        // Creates the tabs from the adapter's pages and titles; addCustomTabs then replaces their
        // views.
        tabLayout.setupWithViewPager(viewPager);

        addCustomTabs();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages 0, 1 and 4 only set their title and hide the action.
                if(position == 0) {
                    titleView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tit_my_gl));
                    cartMenuItem.setVisible(false);
                } else if(position == 1) {
                    titleView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tit_gl_his));
                    cartMenuItem.setVisible(false);
                } else if(position == 2) {
                    titleView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tit_miles));
                    // On milestones, "app" always hides the add action. "self" shows it only when
                    // layoutType is not "completed", processSignOff is false and the goal is not
                    // active, so a self view with layType "completed" hides it. Other type values
                    // leave visibility as the previous page set it.
                    if (type.equals("app")) {
                        cartMenuItem.setVisible(false);
                    } else if (type.equals("self")) {
                        if (layoutType.equals("completed") || processSignOff || goal.isActive()) {
                                cartMenuItem.setVisible(false);
                        }else {
                                cartMenuItem.setVisible(true);
                        }
                    }
                    currentTab = "milestones";
                } else if(position == 3) {
                    titleView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tit_fd_bk));
                    // Feedback always shows the action, which then opens the add-feedback dialog.
                    cartMenuItem.setVisible(true);
                    currentTab = "feedback";
                } else if(position == 4) {
                    titleView.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_tit_act_fd));
                    cartMenuItem.setVisible(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_goal_history, menu);

        cartMenuItem = (MenuItem) menu.findItem(R.id.menuItemCart);
        cartMenuItem.setVisible(false);

        View view = MenuItemCompat.getActionView(cartMenuItem);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Home finishes without setting a result, so the caller gets whatever result was set
            // earlier, if any.
            finish();
            return true;
        } else if(item.getItemId() == R.id.menuItemCart) {
            // New milestones are created in CreateNewMilestoneActivity with editType false and
            // request code 1; its RESULT_OK is handled in onActivityResult.
            if (currentTab.equals("milestones")) {
                Intent intent = new Intent(getApplicationContext(), CreateNewMilestoneActivity.class);
                intent.putExtra("appraisalId", appraisalId);
                intent.putExtra("Goal", goal);
                intent.putExtra("type", type);
                intent.putExtra("empcode", empcode);
                intent.putExtra("editType", false);
                startActivityForResult(intent, 1);
            } else if (currentTab.equals("feedback")) {
                // The fragment's type is checked through getItem. The dialog is opened on the
                // instance that instantiateItem returns for position 3, the feedback page held by
                // the pager.
                Fragment fragment = (Fragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof GoalFeedbackFragment) {
                    GoalFeedbackFragment goalFeedbackFragment = (GoalFeedbackFragment) pagerAdapter.instantiateItem(viewPager, 3);
                    goalFeedbackFragment.showAddFeedbackDialog();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMilestonesChanged() {
        // Rebuilding installs a new adapter, which resets the pager to page 0, so it then moves
        // back to the milestones page at index 2.
        setupTabLayout();
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any RESULT_OK, whatever the request code, rebuilds the tabs, returns to milestones and
        // sets this screen's own result to RESULT_OK. Code 12001 with a non-null intent only
        // forwards RESULT_OK without rebuilding, and a null intent is ignored.
        if(resultCode == Activity.RESULT_OK){
            setupTabLayout();
            viewPager.setCurrentItem(2);
            setResult(Activity.RESULT_OK,null);
        } else if(resultCode == 12001) {
            if(intent != null) {
                setResult(Activity.RESULT_OK,null);
            }
        }
    }

}
