/*
 * Shows a month calendar of leave entries, either the user's own or a team's, with a horizontal
 * month picker, a year label and a list of the leaves on the selected date. onCreate reads the
 * saved org level id and calls initViews, which builds the views, mounts a CaldroidFragment and
 * starts the first load: either fetchLeavePeriods (which sets the year and then loads) or
 * loadCalendarLeaves directly. loadCalendarLeaves requests the month's leaves for selectedYear,
 * selectedMonth, viewMyLeave and orgLevelId, paints the returned dates, fills leaves, and then
 * filters them to the date held in calendar. When the identity-server preference reads "true",
 * each request is preceded by performActionWithFreshTokens, and a changed access token is saved
 * before the request starts. The shared fields calendar, selectedMonth, selectedYear, leaveYear,
 * viewMyLeave and leaves are read and written by every handler, so their order of updates matters.
 */
package com.obladex.hcmv2.v2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.LeaveAdapter;
import com.obladex.hcmv2.adapter.MonthListAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.LeaveEntry;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both calendar tabs, which initViews registers; the one onClick
 * tells the views apart by reference.
 */
public class LeaveCalenderV2Activity  extends CheckAppIdentityEnableActivity
        implements View.OnClickListener {

    // Month selection views
    private RecyclerView monthRecycler;
    /**
     * Horizontal manager for the month strip; it is also used to scroll the chosen month to the
     * left edge with offset 0.
     */
    private LinearLayoutManager monthLayoutManager;
    /**
     * Wraps monthNames; onChangeMonth hands it the same list again with a new selected index.
     */
    private MonthListAdapter monthAdapter;

    // Year selection views
    private ImageButton prevYearButton;
    private ImageButton nextYearButton;
    /**
     * Shows leaveYear, which is updated whenever leaveYear changes.
     */
    private TextView yearLabel;

    // Calendar state
    private String leaveYear;
    /**
     * Holds the selected date. Its day, month and year drive the date title and the date filter
     * that runs after each load. Month changes set the day to 1 before changing the month.
     */
    private Calendar calendar;
    /**
     * One-based month (1 to 12), unlike Calendar.MONTH (0 to 11). It is sent to the server as
     * leaveMonth and compared in markCasualLeaveDate.
     */
    int selectedMonth;
    /**
     * Sent to the server as leaveYear and used as the fallback year when no leave period is
     * fetched.
     */
    int selectedYear;

    /**
     * At most one dialog is kept here; loadCalendarLeaves dismisses a showing one before creating
     * another, and the field is null when no dialog is open.
     */
    private ProgressDialog progressDialog = null;

    // Calendar view
    private CaldroidListener calendarListener;
    /**
     * Supplies identityManager and authService for token refresh; it is read only on the
     * identity-server path.
     */
    private AppController appController;
    /**
     * changeYear replaces this with a new instance and then reattaches calendarListener, so
     * anything that needs the current calendar must read this field again.
     */
    private CaldroidFragment calendarFragment;

    // Leave data
    ArrayList<LeaveEntry> leaves = new ArrayList<>();
    /**
     * The subset of leaves for the selected date. The list view's adapter is built on this list,
     * so clearing it empties what is shown.
     */
    ArrayList<LeaveEntry> filteredLeaves = new ArrayList<>();
    SimpleDateFormat dateFormatOld = new SimpleDateFormat("dd MMM yyyy");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

    // UI components
    ListView listView;
    /**
     * Shows the selected date as produced by getDayWithSuffix, for example " 3rd March ".
     */
    TextView selectedDateText;
    /**
     * The tab colours and separator colours are swapped in onClick to show which tab is active.
     */
    TextView myCalendarTab;
    TextView teamCalendarTab;
    TextView separator1;
    TextView separator2;
    /**
     * Visible whenever filteredLeaves is empty after a reset or filter.
     */
    TextView emptyMessage;

    // State variables
    boolean viewMyLeave = true;
    /**
     * Sent as the orgLevels parameter on every calendar request. It starts from the saved
     * preference and is replaced by the first RefOrgLevelId that fetchOrgLevels receives, which is
     * also saved back.
     */
    String orgLevelId = "";
    /**
     * Month labels in index order; the code maps index i to month i + 1 (for example, position 0
     * gives selectedMonth 1).
     */
    ArrayList<String> monthNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_leave_calender);
        orgLevelId = AppController.getPreference(
                getResources().getString(R.string.tag_org_level_id), this);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a pattern with the suffix quoted as literal text. For day 22, ordinalSuffix gives
     * "nd", the pattern is " d'nd' MMMM ", and the result is " 22nd " plus the month name in the
     * default locale and a trailing space.
     */
    private final String getDayWithSuffix(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String suffix = ordinalSuffix(day);
        SimpleDateFormat sdf = new SimpleDateFormat(" d'" + suffix + "' MMMM ");
        return sdf.format(cal.getTime());
    }

    /**
     * Days 11 to 13 are checked first because day % 10 would otherwise give 1, 2 or 3. So 12 gives
     * "th" and not "nd", while 23 gives "rd" and 31 gives "st".
     */
    private final String ordinalSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    /**
     * Sets up the toolbar and views, the month strip and the calendar fragment, then starts the
     * first data load, and attaches calendarListener at the end.
     */
    void initViews() {
        // Up navigation shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The flag matches "true" in any case, such as "TRUE"; any other value keeps the plain
        // request path.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // appController is assigned only under this flag. Every later use sits behind the
            // same flag check, so the two must stay in step.
            appController = (AppController) this.getApplication();
        }

        // This list's height is set by hand after each filter, from the measured heights of its
        // rows.
        listView = findViewById(R.id.listViewLeaveHistroy);
        selectedDateText = findViewById(R.id.txtCalClickDate);
        myCalendarTab = findViewById(R.id.txt_lc_myCaldendar);
        teamCalendarTab = findViewById(R.id.txt_lc_teamCalendar);
        separator1 = findViewById(R.id.txt_ls_sep1);
        separator2 = findViewById(R.id.txt_ls_sep2);
        emptyMessage = findViewById(R.id.txtCalendarResult);
        prevYearButton = findViewById(R.id.imgBtnLeaveYearBackward);
        nextYearButton = findViewById(R.id.imgBtnleaveYearForward);
        yearLabel = findViewById(R.id.txtAL_leaveYear);

        // Load month names from string array resource
        loadMonthNames();

        // Initialize calendar with current date
        calendar = Calendar.getInstance();
        // Converts Calendar's zero-based month to one-based; for example, a value of 2 (March)
        // becomes 3.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = calendar.get(Calendar.YEAR);

        // Set up month RecyclerView
        monthLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler = findViewById(R.id.recyclerViewMonth);
        monthRecycler.setLayoutManager(monthLayoutManager);
        // The strip's size does not change with its content, so the RecyclerView can skip relayout
        // of itself when items change.
        monthRecycler.setHasFixedSize(true);
        // The adapter receives the same monthNames list instance, so loadMonthNames must have run
        // before this line.
        monthAdapter = new MonthListAdapter(this, monthNames);
        monthRecycler.setAdapter(monthAdapter);

        // Initialize caldroid fragment
        calendarFragment = new CaldroidFragment();
        androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.layoutCalender, calendarFragment);
        // commit only schedules the transaction, so the arguments set a few lines below are in
        // place before the fragment is created.
        t.commit();

        // Setup calendar with initial arguments
        Bundle args = new Bundle();
        // A second "now" calendar; the month in the arguments is one-based, matching
        // selectedMonth.
        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        // Swiping moves between months, which fires onChangeMonth and so reloads data.
        args.putBoolean("enableSwipe", true);
        // Keeps the grid at six rows whatever the month's length.
        args.putBoolean("sixWeeksInCalendar", true);
        calendarFragment.setArguments(args);
        // The first title is today's date, which is also the date the first load filters by.
        String DateTitle = getDayWithSuffix(cal);
        selectedDateText.setText(DateTitle);

        // Set up month selection callback
        monthAdapter.setListener(new MonthListAdapter.MonthSelectListener() {
            @Override
            public void onMonthSelected(String monthLabel, int position) {

                // Update calendar when month is selected
                selectedMonth = position + 1;

                // Update CaldroidFragment
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day was set to 1 just above so that a lenient Calendar does not roll over.
                // For example, 31 January changed to February would otherwise become early March.
                // selectedYear is not changed here, so the year stays as it was.
                calendar.set(Calendar.MONTH, selectedMonth - 1); // Calendar months: 0-11
                calendarFragment.moveToDate(calendar.getTime()); // update displayed month
                calendarFragment.refreshView(); // refresh calendar view

                // Update selected date title
                String DateTitle = getDayWithSuffix(calendar);
                // The title shows the 1st of the chosen month, for example " 1st July ".
                selectedDateText.setText(DateTitle);
            }
        });

        // Scroll the month list to the selected month
        monthLayoutManager.scrollToPositionWithOffset(selectedMonth - 1, 0);


        // Click listeners for the calendar tabs
        myCalendarTab.setOnClickListener(this);
        // The year buttons are found above, but only the two tabs are registered here.
        teamCalendarTab.setOnClickListener(this);
        // Fetch leave periods from the server
        if (AppController.getPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // With default leave periods enabled, the year comes from the server first; otherwise
            // the current calendar year is used right away.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                // The token step: performActionWithFreshTokens supplies an access token. On an
                // exception a toast is shown and no request is made; otherwise the token is saved
                // if it differs from the stored one, and then the request runs.
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(LeaveCalenderV2Activity.this, LeaveCalenderV2Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            // The encrypted preference is written only when the token has changed,
                            // so an unchanged token causes no write.
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            // Runs after the stored token is brought up to date.
                            fetchLeavePeriods();
                        }
                    }
                });
            } else {
                // Without the identity server there is no token step.
                fetchLeavePeriods();
            }
        } else {
            // The fallback year is the one taken from the current date above.
            leaveYear = Integer.toString(selectedYear);
            yearLabel.setText(""+leaveYear);

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(LeaveCalenderV2Activity.this, LeaveCalenderV2Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            // Loads with the current year, current month and viewMyLeave true.
                            loadCalendarLeaves();
                        }
                    }
                });
            } else {
                loadCalendarLeaves();
            }
        }

        // Set up calendar listener
        calendarListener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated(){
                calendarFragment.getLeftArrowButton();
            }

            @Override
            public void onChangeMonth(int newMonth, int newYear) {
                // Handle month change in calendar
                selectedMonth = newMonth;
                selectedYear = newYear;
                // leaveYear tracks the calendar's year, so changeYear later steps from the year
                // shown.
                leaveYear = "" + selectedYear;
                yearLabel.setText(leaveYear);

                // Update month selection in the recycler view
                monthAdapter.setMonthsAndSelection(monthNames, selectedMonth - 1);
                monthLayoutManager.scrollToPositionWithOffset(selectedMonth - 1, 0);

                // Update calendar
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day is reset to 1 before the month changes, as in the month tap handler, to
                // avoid rollover. The year comes from leaveYear, which was just set from newYear.
                calendar.set(Calendar.MONTH, selectedMonth - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(leaveYear));
                String DateTitle = getDayWithSuffix(calendar);
                // After a month change the title and the later date filter both use the 1st of
                // that month.
                selectedDateText.setText(DateTitle);

                // Refresh leave data
                if (viewMyLeave) {
                    // Refresh data using the same token-handling pattern as at startup
                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        // Own-leave mode reloads the month directly.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadCalendarLeaves();
                                }
                            }
                        });
                    }else{
                        // Plain path without a token step.
                        loadCalendarLeaves();
                    }

                } else {
                    // Refresh org levels with token-guard
                    if(!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        // Team mode goes through fetchOrgLevels, which fetches the org level id
                        // again before loading.
                        fetchOrgLevels();
                    }else{
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    fetchOrgLevels();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Cleared first so that the adapter built below shows only this date's rows.
                filteredLeaves.clear();
                // The same date-time pattern the server's leave dates are parsed with in
                // markLeaveDate.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // calendar now holds the tapped date, so a later reload filters by this date too.
                calendar.setTime(date);
                String DateTitle = getDayWithSuffix(calendar);
                selectedDateText.setText(DateTitle);
                String dateCompare = "";
                String compare = sdf.format(calendar.getTime());
                try {
                    // Both the tapped date and each leave date are passed through
                    // formatMonthFirstDate, so they are compared in one format. If parsing fails,
                    // dateCompare stays empty.
                    dateCompare = DateUtils2.formatMonthFirstDate(compare);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // temp1 to temp3 hold the employee code, leave type and leave date of the last
                // entry added.
                String temp1 = "";
                String temp2 = "";
                String temp3 = "";
                String formatedDate = "";
                // Collect the leaves of the selected date, skipping consecutive duplicates
                for (int x = 0; x < leaves.size(); x++) {
                    try {
                        // If an entry's date fails to parse, formatedDate keeps the value from the
                        // previous entry.
                        formatedDate = DateUtils2.formatMonthFirstDate(leaves.get(x).getLeaveDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (formatedDate.equals(dateCompare)) {
                        // Only consecutive repeats are dropped, because each entry is compared
                        // with the last one added. For example, two adjacent rows with the same
                        // employee, type and date yield one row, while A, B, A yields three.
                        if (!temp1.equals(leaves.get(x).getEmployeeCode()) || !temp2.equals(leaves.get(x).getLeaveTypeCode()) || !temp3.equals(leaves.get(x).getLeaveDate())) {
                            temp1 = leaves.get(x).getEmployeeCode();
                            temp2 = leaves.get(x).getLeaveTypeCode();
                            temp3 = leaves.get(x).getLeaveDate();
                            filteredLeaves.add(leaves.get(x));
                        }
                    }
                }
                // Non-empty result: the empty message is hidden and the list is sized to fit its
                // rows.
                if (filteredLeaves.size() > 0) {
                    emptyMessage.setVisibility(View.GONE);
                    LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
                    listView.setAdapter(adapter);
                    ListAdapter listAdapter = listView.getAdapter();
                    int totalHeight1 = 0;
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        // Each row is inflated fresh with no convert view, only to measure it.
                        View listItem1 = listAdapter.getView(i, null, listView);
                        // measure(0, 0) passes UNSPECIFIED for both sizes, so each row reports its
                        // natural height.
                        listItem1.measure(0, 0);
                        totalHeight1 += listItem1.getMeasuredHeight();
                    }

                    ViewGroup.LayoutParams params1 = listView.getLayoutParams();
                    // Height is the sum of rows plus 20 plus one divider per row. For example,
                    // three 100px rows with 2px dividers give 300 + 20 + 6 = 326, so the list
                    // shows all rows at once.
                    params1.height = totalHeight1 + (20) + (listView.getDividerHeight() * (listAdapter.getCount()));
                    listView.setLayoutParams(params1);
                    String size = "" + filteredLeaves.size();
                } else {
                    emptyMessage.setVisibility(View.VISIBLE);
                    // An adapter on the now empty list clears what was shown before.
                    LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
                    listView.setAdapter(adapter);
                }
            }
        };
        // Attached last, after the first load has been started.
        calendarFragment.setCaldroidListener(calendarListener);
    }

    /**
     * Asks the server for the employee's leave periods and takes its LeaveYear as the year to
     * show. Both success and error go on to loadCalendarLeaves.
     */
    private void fetchLeavePeriods() {
        String serviceUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_all_leave_periods) + "?employeeCode=" +
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) + "&deviceType=mobile";
        ApiRequests.getJsonWithAuth(this, serviceUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    // LeaveYear is read as a string; if the key is missing, leaveYear keeps its
                    // earlier value.
                    leaveYear = response.getString("LeaveYear");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the year changes; the month and day of calendar stay as they were.
                calendar.set(Calendar.YEAR, Integer.parseInt(leaveYear));
                // Both values are re-derived from calendar so that the request parameters match
                // it.
                selectedMonth = calendar.get(Calendar.MONTH) + 1;
                selectedYear = calendar.get(Calendar.YEAR);
                // ""+ turns leaveYear into display text.
                yearLabel.setText(""+leaveYear);
                // Refresh leaves using token-guard like at startup
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    // The same token step as at startup, now ahead of the calendar load.
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadCalendarLeaves();
                            }
                        }
                    });
                } else {
                    // Plain path without a token step.
                    loadCalendarLeaves();
                }
            }

            @Override
            public void onError(Object error) {
                // On failure the year falls back to selectedYear, and the month still loads.
                leaveYear = Integer.toString(selectedYear);
                yearLabel.setText(""+leaveYear);
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadCalendarLeaves();
                            }
                        }
                    });
                } else {
                    // Plain path without a token step.
                    loadCalendarLeaves();
                }
            }
        });
    }

    /**
     * Copies the first twelve entries of the month array. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra entries are ignored. Each call appends, so a
     * second call would add twelve duplicates.
     */
    void loadMonthNames() {
        String[] stringArray = this.getResources().getStringArray(R.array.lbl_lc_months);
        monthNames.add(stringArray[0]);
        monthNames.add(stringArray[1]);
        monthNames.add(stringArray[2]);
        monthNames.add(stringArray[3]);
        monthNames.add(stringArray[4]);
        monthNames.add(stringArray[5]);
        monthNames.add(stringArray[6]);
        monthNames.add(stringArray[7]);
        monthNames.add(stringArray[8]);
        monthNames.add(stringArray[9]);
        monthNames.add(stringArray[10]);
        monthNames.add(stringArray[11]);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference against the stored fields.
        if (view == myCalendarTab) {
            // Set before the load because loadCalendarLeaves sends viewMyLeave as a request
            // parameter.
            viewMyLeave = true;
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(LeaveCalenderV2Activity.this, LeaveCalenderV2Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        }else{
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadCalendarLeaves();
                        }
                    }
                });
            } else {
                loadCalendarLeaves();
            }
            // The tab colours change immediately, whether or not the reload succeeds.
            myCalendarTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
            teamCalendarTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            separator1.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            separator2.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
        } else if (view == teamCalendarTab) {
            // Team mode: the org level is fetched first, then the month is loaded with viewMyLeave
            // false.
            viewMyLeave = false;
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(LeaveCalenderV2Activity.this, LeaveCalenderV2Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        }else{
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            fetchOrgLevels();
                        }
                    }
                });
            }else{
                fetchOrgLevels();
            }

            // Colours mirror the own-leave branch, with active and inactive swapped.
            myCalendarTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            teamCalendarTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
            separator1.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            separator2.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
        } else if (view == prevYearButton) {
            // Go to previous year
            changeYear("-");
        } else if (view == nextYearButton) {
            // Go to next year
            changeYear("+");
        }
    }

    // Method to handle year change
    void changeYear(String yearModifier) {
        // Steps leaveYear by one, rebuilds the calendar fragment for the new year and reloads the
        // current tab. A modifier other than "-" or "+" keeps the year but still rebuilds and
        // reloads. leaveYear must hold a number here, or parseInt throws.
        int year = Integer.parseInt(leaveYear);

        if (yearModifier.equals("-")) {
            leaveYear = "" + (year - 1);
            yearLabel.setText(leaveYear);
        } else if (yearModifier.equals("+")) {
            leaveYear = "" + (year + 1);
            yearLabel.setText(leaveYear);
        }

        // Update calendar and reload data
        calendar.set(Calendar.YEAR, Integer.parseInt(leaveYear));
        // The month and day are kept and only the year changes. For example, 15 March stepped back
        // one year gives selectedMonth 3 and selectedYear one less.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = calendar.get(Calendar.YEAR);
        // Re-attach calendarFragment to reset calendar
        calendarFragment = new CaldroidFragment();
        androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.layoutCalender, calendarFragment);
        // The new fragment replaces the old one in the same container, so the old one's painted
        // dates go with it.
        t.commit();

        // Reset arguments for the fragment
        Bundle args = new Bundle();
        // Arguments are set after commit, as in initViews; the month is one-based.
        args.putInt("month", calendar.get(Calendar.MONTH) + 1);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        calendarFragment.setArguments(args);

        // The title keeps the same day in the new year.
        String dateTitle = getDayWithSuffix(calendar);
        selectedDateText.setText(dateTitle);

        // Reload data
        if (viewMyLeave) {
            if(!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                // Plain path without a token step.
                loadCalendarLeaves();
            }else{
                // The same token step before loading own leaves.
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        }else{
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadCalendarLeaves();
                        }
                    }
                });
            }

        } else {
            if(!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                fetchOrgLevels();
            }else{
                // The same token step before fetching the org level again.
                appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex != null){
                            new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        }else{
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            fetchOrgLevels();
                        }
                    }
                });
            }

        }
        // The new fragment gets the same listener; without this line, swipes and taps on it would
        // reach no callback.
        calendarFragment.setCaldroidListener(calendarListener);
    }

    /**
     * Repaints the dates of the previous leaves with the default background, clears both lists and
     * the shown list, then requests org levels with the fixed query levelId=1 and isLevel=true.
     * The first entry's RefOrgLevelId becomes orgLevelId, is saved, and the month is loaded.
     */
    void fetchOrgLevels() {
        for (int x = 0; x < leaves.size(); x++) {
            // Each date loaded earlier is painted back to the default leave background.
            markLeaveDate(leaves.get(x).getLeaveDate());
        }
        // Refreshing makes the repainted backgrounds visible.
        calendarFragment.refreshView();
        leaves.clear();
        filteredLeaves.clear();

        // The empty message shows while the new request is pending.
        emptyMessage.setVisibility(View.VISIBLE);
        LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
        listView.setAdapter(adapter);

        String serviceUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_leave_org_levels) + "?levelId=1&isLevel=true";
        ApiRequests.getJsonArrayWithPermission(this, serviceUrl, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray orgLevels = (JSONArray) result;
                    // Only the first org level is used. An empty array makes getJSONObject throw
                    // JSONException, which is caught, so no calendar load follows.
                    JSONObject levelObject = orgLevels.getJSONObject(0);
                    orgLevelId = levelObject.getString("RefOrgLevelId");
                    // Saved so that onCreate starts with this id next time.
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_org_level_id), orgLevelId, getApplicationContext());
                    // After saving orgLevelId, refresh the token before loading the calendar
                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                        // The same token step, after the id is saved.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if(ex != null){
                                    new CustomToast(LeaveCalenderV2Activity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                }else{
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LeaveCalenderV2Activity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadCalendarLeaves();
                                }
                            }
                        });
                    }else{
                        // Plain path without a token step.
                        loadCalendarLeaves();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // The error object is cast to VolleyError.
                com.android.volley.VolleyError apiError = (com.android.volley.VolleyError) error;
                // A message is shown only when the server replied with a body; with no response,
                // nothing is shown.
                if (apiError.networkResponse != null) {
                    if (apiError.networkResponse.data != null) {
                        // The body is decoded with the platform default charset.
                        String jsonString = new String(apiError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // A body without a boolean Success field throws JSONException, which
                            // is caught, so no toast appears.
                            boolean success = jsonObject.getBoolean("Success");
                            if (!success) {
                                String message = jsonObject.getString("Message");
                                // The server's Message text is shown as given.
                                new CustomToast(LeaveCalenderV2Activity.this, message, "E");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Paints one date with the default leave background, a colour resource fetched as a drawable.
     * It is used to undo the painting of dates from an earlier load. Unparseable dates are logged
     * and skipped.
     */
    private void markLeaveDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date newDate = sdf.parse(date);
            // Skipped while no fragment exists.
            if(calendarFragment != null){
                calendarFragment.setBackgroundDrawableForDate(this.getResources().getDrawable(R.color.clr_lc_date_leave_deafult_bg), newDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the casual leave icon on a date only if its month equals selectedMonth. For example,
     * a leave that runs into the next month has its later days left unpainted. The year is not
     * compared.
     */
    private void markCasualLeaveDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date newDate = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(newDate);
            if ((cal.get(Calendar.MONTH) + 1) == selectedMonth && calendarFragment != null) {
                calendarFragment.setBackgroundDrawableForDate(this.getResources().getDrawable(R.drawable.ic_calender_casual), newDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets painted dates and lists, shows a progress dialog, builds the request from the current
     * fields and fetches the month's leaves with retry. On success the list is rebuilt and
     * filtered to the date in calendar.
     */
    void loadCalendarLeaves() {
        // Reset the background of previously marked dates
        for (int x = 0; x < leaves.size(); x++) {
            // Each date from the previous load is repainted with the default background before
            // leaves is cleared.
            markLeaveDate(leaves.get(x).getLeaveDate());
        }
        // Refreshing makes the reset visible.
        calendarFragment.refreshView();
        leaves.clear();
        filteredLeaves.clear();

        emptyMessage.setVisibility(View.VISIBLE);
        LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
        // The list shows empty while loading.
        listView.setAdapter(adapter);

        // Show loading indicator
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // The old dialog is dropped so that a new one takes its place.
            progressDialog = null;
        }
        // No dialog is shown for an activity that is finishing, so none is attached to a window
        // that is going away.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
            progressDialog.setMessage(getResources().getString(R.string.lbl_cl_loading));
            progressDialog.show();
        }

        // Fetch leave data
        String getParam = "?leaveYear=" + selectedYear + "&leaveMonth=" +
                selectedMonth + "&viewMyLeave=" + viewMyLeave + "&orgLevels=" + orgLevelId + "&version=1";
        // For example, selectedMonth 3, viewMyLeave false and orgLevelId "7" give "?leaveYear="
        // plus the year, then "&leaveMonth=3&viewMyLeave=false&orgLevels=7&version=1". orgLevels
        // is sent in own-leave mode too.
        String serviceUrl = AppController.getWserviceBaseUrl(this) +
                getResources().getString(R.string.ser_get_calendar) + getParam;

        // The request goes through the retrying variant, with 2500 as its last argument.
        ApiRequests.getJsonArrayWithPermissionRetry(this, serviceUrl, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Dismiss progress dialog
                try {
                    // Any exception from dismissing is swallowed, and the field is nulled in
                    // finally either way.
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                } finally {
                    progressDialog = null;
                }

                // Reset previously marked dates and parse the calendar data
                for (int x = 0; x < leaves.size(); x++) {
                    // leaves was cleared when this load started, so this only repaints dates if
                    // another load filled leaves in between.
                    markLeaveDate(leaves.get(x).getLeaveDate());
                }
                calendarFragment.refreshView();
                leaves.clear();
                try {
                    // Each element must carry every key read below. A missing key throws
                    // JSONException and ends the loop, keeping the entries already added.
                    JSONArray resultObject = (JSONArray) result;
                    for (int j = 0; j < resultObject.length(); j++) {
                        JSONObject object = resultObject.getJSONObject(j);
                        // The date is painted before its entry is built, so it is painted even if
                        // a later key is missing.
                        markCasualLeaveDate(object.getString("LeaveDetailLeaveDate"));
                        LeaveEntry lbean = new LeaveEntry(
                                object.getString("EmployeeCode"),
                                object.getString("DisplayName2"),
                                object.getString("LeaveEntryNoOfDays"),
                                object.getString("LeaveEntryStartDate"),
                                object.getString("LeaveEntryEndDate"),
                                object.getString("ImagePath"),
                                object.getString("LeaveTypeCode"),
                                object.getString("LeaveDetailLeaveDate"),
                                object.getString("LeaveEntryStartDateSession"),
                                object.getBoolean("LeaveEntryIsHourly"),
                                object.getString("LeaveEntryFromTime"),
                                object.getString("LeaveEntryToTime"),
                                object.getString("LeaveEntryHourString"),
                                object.getString("LeaveEntryHourlyFromDate"),
                                object.getString("LeaveEntryHourlyToDate")
                        );
                        // Entries are kept in server order, which the consecutive-duplicate check
                        // below depends on.
                        leaves.add(lbean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Refreshing shows the newly painted dates.
                calendarFragment.refreshView();
                filteredLeaves.clear();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // The title is rewritten from calendar: today after the first load, or the 1st
                // after a month change.
                String DateTitle = getDayWithSuffix(calendar);
                selectedDateText.setText(DateTitle);
                String dateCompare = "";
                String compare = sdf.format(calendar.getTime());
                try {
                    // The filter date is the one in calendar, normalised as in onSelectDate; on a
                    // parse failure it stays empty.
                    dateCompare = DateUtils2.formatMonthFirstDate(compare);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String temp1 = "";
                String temp2 = "";
                String temp3 = "";
                String formatedDate = "";
                // Collect the leaves of the selected date, skipping consecutive duplicates
                for (int x = 0; x < leaves.size(); x++) {
                    try {
                        // A date that fails to parse leaves formatedDate with the previous entry's
                        // value.
                        formatedDate = DateUtils2.formatMonthFirstDate(leaves.get(x).getLeaveDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (formatedDate.equals(dateCompare)) {
                        // Only consecutive entries with the same employee, leave type and date are
                        // dropped, as in onSelectDate.
                        if (!temp1.equals(leaves.get(x).getEmployeeCode()) || !temp2.equals(leaves.get(x).getLeaveTypeCode()) || !temp3.equals(leaves.get(x).getLeaveDate())) {
                            temp1 = leaves.get(x).getEmployeeCode();
                            temp2 = leaves.get(x).getLeaveTypeCode();
                            temp3 = leaves.get(x).getLeaveDate();
                            filteredLeaves.add(leaves.get(x));
                        }
                    }
                }

                if (filteredLeaves.size() > 0) {
                    // Rows exist: the empty message is hidden and the list is sized to fit.
                    emptyMessage.setVisibility(View.GONE);
                    LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
                    listView.setAdapter(adapter);
                    ListAdapter listAdapter = listView.getAdapter();
                    int totalHeight1 = 0;
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        View listItem1 = listAdapter.getView(i, null, listView);
                        // UNSPECIFIED measuring gives each row's natural height.
                        listItem1.measure(0, 0);
                        totalHeight1 += listItem1.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params1 = listView.getLayoutParams();
                    // Sum of rows plus 20 plus one divider per row, the same sizing as in
                    // onSelectDate.
                    params1.height = totalHeight1 + (20) + (listView.getDividerHeight() * (listAdapter.getCount()));
                    listView.setLayoutParams(params1);
                    String size = "" + filteredLeaves.size();
                } else {
                    emptyMessage.setVisibility(View.VISIBLE);
                    LeaveAdapter adapter = new LeaveAdapter(LeaveCalenderV2Activity.this, filteredLeaves);
                    // An empty adapter clears the list.
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Object error) {
                // Dismiss progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                com.android.volley.VolleyError apiError = (com.android.volley.VolleyError) error;
                // A toast appears only when the server returned a body whose Success field is
                // false.
                if (apiError.networkResponse != null) {
                    if (apiError.networkResponse.data != null) {
                        // The body is decoded with the platform default charset.
                        String jsonString = new String(apiError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // A body without a boolean Success field is caught, and no toast is
                            // shown.
                            boolean success = jsonObject.getBoolean("Success");
                            if (!success) {
                                String message = jsonObject.getString("Message");
                                new CustomToast(LeaveCalenderV2Activity.this, message, "E");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        },2500);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; every item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
