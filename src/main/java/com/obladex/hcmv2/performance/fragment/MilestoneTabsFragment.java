/*
 * Shows the milestones of one goal as three tabs, all fed by a single server fetch. onCreateView
 * reads the goal, type, employee code and appraisal id from the activity's Intent. When the
 * identity-server preference is "true", it refreshes tokens first and then calls
 * loadGoalMilestones. The success reply is passed whole to setupPages. setupPages gives the same
 * JSON text to three MilestoneListFragment pages, which filter for in-progress, completed and
 * not-started rows. showTabs then sets each tab's title and selects the first tab.
 */
package com.obladex.hcmv2.performance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;
import java.util.List;

public class MilestoneTabsFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    /**
     * Titles come from a string array resource and are applied by position. The array must not
     * have more than three entries, because getTabAt gives null past the last tab.
     */
    String[] tabTitles;
    private TextView noItemText;
    private GoalDetail goal;
    private String type, empCode;
    AppController controller;
    private int appraisalId;

    private void showTabs(Object result) {
        // The shared empty text is hidden once any reply arrives, even an empty array; each list
        // page shows its own empty message.
        noItemText.setVisibility(View.GONE);
        setupPages(viewPager, result.toString());
        // Linking the pager rebuilds the tabs from the adapter, so the titles are set afterwards,
        // by index.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
    }

    private void setupPages(ViewPager viewPager, String milestones) {
        // A reload reuses the adapter and empties its list before three new pages are added. With
        // no activity, no adapter is made and no pages are added.
        if (pagerAdapter == null) {
            if (getActivity() != null) {
                pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
            }
        } else {
            pagerAdapter.clearFragments();
        }

        // Every page gets the same JSON and context and differs only in layType, which decides the
        // rows it keeps.
        Fragment entyInfoFragment = new MilestoneListFragment();
        Bundle bEntyInfo = new Bundle();
        bEntyInfo.putString("milestoneList", milestones);
        bEntyInfo.putString("type", type);
        bEntyInfo.putString("layType", "inprogress");
        bEntyInfo.putInt("appraisalId", appraisalId);
        bEntyInfo.putString("empCode", empCode);
        bEntyInfo.putSerializable("Goal", goal);
        entyInfoFragment.setArguments(bEntyInfo);

        Fragment entyJobInfoFragment = new MilestoneListFragment();
        Bundle bEntyJobInfo = new Bundle();
        bEntyJobInfo.putString("milestoneList", milestones);
        bEntyJobInfo.putString("type", type);
        bEntyJobInfo.putString("layType", "completed");
        bEntyJobInfo.putInt("appraisalId", appraisalId);
        bEntyJobInfo.putString("empCode", empCode);
        bEntyJobInfo.putSerializable("Goal", goal);
        entyJobInfoFragment.setArguments(bEntyJobInfo);

        Fragment entyPI = new MilestoneListFragment();
        Bundle bEntyPI = new Bundle();
        bEntyPI.putString("milestoneList", milestones);
        bEntyPI.putString("type", type);
        bEntyPI.putString("layType", "notstarted");
        bEntyPI.putInt("appraisalId", appraisalId);
        bEntyPI.putString("empCode", empCode);
        bEntyPI.putSerializable("Goal", goal);
        entyPI.setArguments(bEntyPI);

        if (pagerAdapter != null) {
            pagerAdapter.addFragment(entyInfoFragment);
            pagerAdapter.addFragment(entyJobInfoFragment);
            pagerAdapter.addFragment(entyPI);

            // A limit of 3 keeps all three pages alive, so each tab's list is built once per load
            // rather than on each swipe.
            viewPager.setOffscreenPageLimit(3);
            // Setting the adapter again makes the pager drop its current pages and ask for the
            // refilled ones.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void loadGoalMilestones() {
        // goalId takes the goal's rank. For example, rank 8 gives
        // ?goalId=8&status=all&isMilestone=True, which asks for milestones of every status at
        // once.
        String url = AppController.getWserviceBaseUrl(getActivity())
                + getResources().getString(R.string.ser_get_goal_list) + "?goalId=" + goal.getRank()+"&status=all&isMilestone=True";

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // A reply that comes after the user has left the screen builds no tabs.
                if (isAdded()) showTabs(result);
            }

            // Errors are ignored, so no tabs are built and the empty text stays as laid out.
            @Override
            public void onError(Object result) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_miles_tones_list, container, false);
        String Urlkeys_opt = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
        if (Urlkeys_opt.equalsIgnoreCase("true")) {
            controller = (AppController) getActivity().getApplication();
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.main_tab_content);
        noItemText = (TextView) view.findViewById(R.id.no_item_text);
        goal = (GoalDetail) getActivity().getIntent().getSerializableExtra("Goal");
        type = getActivity().getIntent().getStringExtra("type");
        empCode = getActivity().getIntent().getStringExtra("empcode");
        appraisalId = getActivity().getIntent().getIntExtra("appraisalId", 0);
        tabTitles = getResources().getStringArray(R.array.lbl_peformance_milstone_tabs);
        // Reads the same preference again; controller was set above under this same value, so the
        // refresh below can use it.
        Urlkeys_opt = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
        if (Urlkeys_opt.equalsIgnoreCase("true")) {
            // Refresh the token before loading the milestones
            controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String s, String s1, AuthorizationException e) {
                    // A refresh that finishes after the fragment is detached does nothing, since
                    // getResources needs an attached fragment.
                    if (!isAdded()) return;
                    if (e != null) {
                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        String mi_token = AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity());
                        // The saved token is rewritten only when the fresh access token differs
                        // from it.
                        if (!mi_token.equals(s)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), s, getActivity().getApplicationContext());
                        }
                        loadGoalMilestones();
                    }
                }
            });
        } else {
            loadGoalMilestones();
        }
        return view;
    }

    /**
     * Pages come from a plain list in the order they were added, so tab 0 is in progress, tab 1
     * completed and tab 2 not started.
     */
    class TabsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Only empties the list; setupPages then adds the new pages and resets the pager.
         */
        public void clearFragments() {
            fragments.clear();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }
}
