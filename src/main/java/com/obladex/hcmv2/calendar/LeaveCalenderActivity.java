/*
 * Hosts the leave calendar screen: a two-tab pager holding a calendar page and a list page, with
 * month and year text views that open picker dialogs. The chosen month index and year are kept in
 * selectedMonth and selectedYear; after a pick, setupViewPager rebuilds both fragments with the
 * new values as arguments, setupWithViewPager recreates the tabs, and createTabs reattaches their
 * custom icon and text views. A page change listener swaps the tab text colours so the selected
 * tab is shown in yellow and the other in red.
 */
package com.obladex.hcmv2.calendar;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.views.NonSwipeableViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveCalenderActivity extends CheckAppIdentityEnableActivity {

    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Labels from a string array resource; createTabs reads the first two entries.
     */
    String[] tabTitles;
    /**
     * Month names indexed from 0, matching Calendar.MONTH and the picker values.
     */
    String[] months;
    /**
     * Set to today in onCreate and changed only by the picker dialogs; selectedMonth is a 0-based
     * index.
     */
    private int selectedYear, selectedMonth;
    private TextView monthText, yearText, calendarTabText, listTabText;

    /**
     * A pager adapter backed by a list of fragments that can be cleared and refilled so the pages
     * are rebuilt for a new month or year.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone on
            // notifyDataSetChanged, so it builds the new fragments with their new arguments
            // instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No title is given; the tab text comes from the custom views that createTabs
            // attaches.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Only the fragment list is emptied; titles keeps growing by two on each rebuild.
         */
        public void clearFragments() {
            fragments.clear();
        }

    }

    /**
     * Must run after every setupWithViewPager, because that call rebuilds the tabs from the
     * adapter and drops any earlier custom views. The colours set here match the first page being
     * selected.
     */
    private void createTabs() {

        calendarTabText = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_leave_calendar, null);
        calendarTabText.setText(tabTitles[0]);
        calendarTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.calendar_tab_icon_selector, 0, 0);
        calendarTabText.setTextColor(getResources().getColor(R.color.clr_lc_tab_text_yellow));
        // getTabAt returns null if the tab layout has fewer tabs than this index, which happens
        // before setupWithViewPager has run.
        tabLayout.getTabAt(0).setCustomView(calendarTabText);

        listTabText = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_leave_calendar, null);
        listTabText.setText(tabTitles[1]);
        listTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.calendar_list_tab_icon_selector, 0, 0);
        listTabText.setTextColor(getResources().getColor(R.color.clr_lc_date_text_red));
        tabLayout.getTabAt(1).setCustomView(listTabText);

    }

    /**
     * The same adapter instance is reused after the first call; its fragments are cleared and two
     * new ones are added, so the pager always holds two pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        } else {
            pagerAdapter.clearFragments();

        }

        // Add the leave calendar fragment to the viewPager
        Fragment leaveCalendarFragment = new LeaveCalendarFragment();
        Bundle fragmentBundle = new Bundle();
        // Month and year are passed as text; month is the 0-based index.
        fragmentBundle.putString("month", String.valueOf(selectedMonth));
        fragmentBundle.putString("year", String.valueOf(selectedYear));
        leaveCalendarFragment.setArguments(fragmentBundle);
        pagerAdapter.addFragment(leaveCalendarFragment, "Calender");

        // Add the leave list fragment to the viewPager
        Fragment leaveListFragment = new LeaveListFragment();
        Bundle leaveListFragmentBundle = new Bundle();
        leaveListFragment.setArguments(leaveListFragmentBundle);
        pagerAdapter.addFragment(leaveListFragment, "List");

        // Set adapter to the viewPager
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Sets the picker's divider through reflection on a field named mSelectionDivider to a solid
     * drawable of colour i. If no such field exists the loop ends without a change; an access
     * failure is printed and otherwise ignored.
     */
    private void setPickerDividerColor(final NumberPicker picker, int i) {
        final Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(i));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void showMonthPicker() {
        final Dialog d = new Dialog(this, R.style.MyDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_selector);
        Button b1 = (Button) d.findViewById(R.id.button1);
        final NumberPicker monthPicker = (NumberPicker) d.findViewById(R.id.numberPicker1);
        setPickerDividerColor(monthPicker, ContextCompat.getColor(this, R.color.clr_di_img_select));
        monthPicker.setMinValue(0);
        // Picker values are indexes into months, so the selected value is used directly as
        // selectedMonth.
        monthPicker.setMaxValue(months.length - 1);
        monthPicker.setDisplayedValues(months);
        // Blocks focus from reaching the picker's text field, so no keyboard opens and the value
        // changes only by scrolling.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setWrapSelectorWheel(false);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int month = monthPicker.getValue();
                String monthName = months[month];
                LeaveCalenderActivity.this.selectedMonth = month;
                monthText.setText(String.valueOf(monthName));
                // Rebuilding the pager with new fragments is what makes the new month take effect;
                // the tabs must then be reset and their custom views reattached in this order.
                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                createTabs();
                d.dismiss();
            }
        });

        d.show();
        // Set after show, once the dialog's window exists.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
    }

    public void showYearPicker() {
        final Calendar c = Calendar.getInstance();
        // The picker spans 50 years on each side of the current year; for example, a current year
        // of Y allows Y-50 to Y+50.
        int max = c.get(Calendar.YEAR);
        final Dialog d = new Dialog(this, R.style.MyDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setTitle("Year Picker");
        d.setContentView(R.layout.dialog_selector);
        Button b1 = (Button) d.findViewById(R.id.button1);
        final NumberPicker yearPicker = (NumberPicker) d.findViewById(R.id.numberPicker1);
        setPickerDividerColor(yearPicker, ContextCompat.getColor(this, R.color.clr_di_img_select));
        yearPicker.setMaxValue(max + 50);
        yearPicker.setMinValue(max - 50);
        yearPicker.setWrapSelectorWheel(false);
        // Set after the range, since setValue clamps to the current minimum and maximum.
        yearPicker.setValue(max);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearText.setText(String.valueOf(yearPicker.getValue()));
                selectedYear = yearPicker.getValue();
                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                createTabs();
                d.dismiss();
            }
        });
        d.show();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
    }

    /**
     * Opens the month picker for the month text, the year picker for the year text, and ignores
     * any other view.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.month_txt) {
            showMonthPicker();
        } else if (v.getId() == R.id.year_txt) {
            showYearPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_calender);
        AppController.getPreference(getResources().getString(R.string.tag_org_level_id), this);
        tabTitles = getResources().getStringArray(R.array.lbl_lc_leave_calendar_tabs);
        months = getResources().getStringArray(R.array.lbl_lc_months);
        // Both values must be set before initViews, because setupViewPager writes them into the
        // calendar fragment's arguments.
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
        yearText = (TextView) findViewById(R.id.year_txt);
        monthText = (TextView) findViewById(R.id.month_txt);
        yearText.setText(selectedYear + "");
        monthText.setText(months[selectedMonth]);

        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Finishes the activity on the toolbar's up button, and still passes the item to the
            // superclass.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (getSupportActionBar() != null) {
            // The toolbar shows no title, only the custom back indicator.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController appController = (AppController) getApplication();
        }

        // Initialize the viewPager and set an adapter
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(true);
        setupViewPager(viewPager);
        // The pager must have its adapter before the tab layout is linked to it, and createTabs
        // can only follow that link.
        tabLayout.setupWithViewPager(viewPager);

        createTabs();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only two pages exist, so any other position leaves the colours unchanged.
                switch (position) {
                    case 0:
                        calendarTabText.setTextColor(getResources().getColor(R.color.clr_lc_tab_text_yellow));
                        listTabText.setTextColor(getResources().getColor(R.color.clr_lc_date_text_red));
                        break;
                    case 1:
                        calendarTabText.setTextColor(getResources().getColor(R.color.clr_lc_date_text_red));
                        listTabText.setTextColor(getResources().getColor(R.color.clr_lc_tab_text_yellow));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
