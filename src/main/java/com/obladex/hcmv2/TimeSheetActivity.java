/*
 * Shows an employee's attendance timesheet one month at a time, with a horizontal strip of month
 * names, a year label stepped by back and forward buttons, and a list of day records. setupViews,
 * run from onCreate, finds the views, seeds the shared calendar, selectedMonth and selectedYear
 * from the current date, and starts the first load. Picking a month or stepping the year updates
 * those shared fields and calls loadTimeSheet, which requests that month's records and rebuilds
 * the list. When the identity server preference is "true", each load path first refreshes tokens
 * through AppAuth and loads only on success.
 */
package com.obladex.hcmv2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.adapter.MonthListAdapter;
import com.obladex.hcmv2.adapter.TimesheetAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TimeSheetRecord;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {
    /**
     * Month labels for the strip; position i in this list stands for month i + 1 in
     * onMonthSelected.
     */
    ArrayList<String> monthNames = new ArrayList<>();
    /**
     * Records of the month shown; the same list is cleared and refilled on each reply and handed
     * to a new TimesheetAdapter.
     */
    ArrayList<TimeSheetRecord> timeSheetRecords = new ArrayList<>();
    private RecyclerView monthRecycler;
    private MonthListAdapter monthAdapter;
    private LinearLayoutManager monthLayoutManager;
    /**
     * Holds the chosen month and year together: month picks set its month, changeYear sets its
     * year, and selectedMonth and selectedYear are read back from it.
     */
    Calendar calendar;
    ListView listView;
    TextView statusText;
    TimesheetAdapter timeSheetAdapter;
    /**
     * One-based month (1 is January) sent as the month query parameter; setupViews replaces the
     * initial value.
     */
    int selectedMonth = 1;
    /**
     * One-based month at setup time; loadTimeSheet compares it only with selectedMonth to decide
     * whether to jump to the last row.
     */
    int currentMonth = 4;
    private ImageButton backButton, forwardButton;
    private TextView yearText;
    /**
     * Text of the year label and the value that changeYear parses and steps; it is only ever set
     * from an int, so parsing it does not fail.
     */
    private String yearString;
    /**
     * Year sent as the year query parameter; setupViews replaces the initial value with the
     * calendar year.
     */
    int selectedYear = 2016;
    /**
     * Set only when the identity server preference is "true"; otherwise it stays null.
     */
    private AppController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);
        // setupViews looks views up by id, so it must run after setContentView has inflated the
        // layout.
        setupViews();
    }

    /**
     * The toolbar's home/up item closes the screen; any other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Copies the first twelve entries of the month-label array in order; a shorter array throws
     * ArrayIndexOutOfBoundsException and extra entries are ignored.
     */
    void loadMonthNames() {
        String[] months = getResources().getStringArray(R.array.lbl_ts_months);
        monthNames.add(months[0]);
        monthNames.add(months[1]);
        monthNames.add(months[2]);
        monthNames.add(months[3]);
        monthNames.add(months[4]);
        monthNames.add(months[5]);
        monthNames.add(months[6]);
        monthNames.add(months[7]);
        monthNames.add(months[8]);
        monthNames.add(months[9]);
        monthNames.add(months[10]);
        monthNames.add(months[11]);
    }

    /**
     * Dispatches by view identity: the back button steps the year down, the forward button steps
     * it up, and other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            changeYear("-");
        } else if (v == forwardButton) {
            changeYear("+");
        }
    }

    /**
     * Steps the shown year by one and reloads the chosen month of the new year. A symbol other
     * than "-" or "+" leaves the year unchanged but still reloads.
     */
    void changeYear(String symbol) {
        int year = Integer.parseInt(yearString);
        if (symbol.equals("-")) {
            year = year - 1;
            yearString = year + "";
            yearText.setText(yearString);
        } else if (symbol.equals("+")) {
            year = year + 1;
            yearString = year + "";
            yearText.setText(yearString);
        }
        // The year goes into the calendar so that selectedYear is read back from one source; the
        // calendar's month is left untouched.
        calendar.set(Calendar.YEAR, Integer.parseInt(yearString));
        // Calendar.MONTH is zero-based, so the month kept from the last pick, say 2 for March,
        // becomes selectedMonth 3.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = calendar.get(Calendar.YEAR);
        // In the identity-server branch the load runs inside the token callback, so it waits for
        // the refresh to finish.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                    // On refresh failure a toast is shown and no request is made, so the list
                    // keeps its previous rows.
                    if (e != null) {
                        new CustomToast(TimeSheetActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    // The fresh access token is written only when it differs from the stored one,
                    // so an unchanged token causes no write.
                    String storedToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeSheetActivity.this);
                    if (!storedToken.equals(accessToken))
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    loadTimeSheet();
                }
            });
        } else
            loadTimeSheet();
    }

    /**
     * Requests the records for selectedYear and selectedMonth and rebuilds the list from the
     * reply. The callbacks run later, so the wait text set first stays until one of them replaces
     * it.
     */
    void loadTimeSheet() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.lbl_tsl_please_wait));


        // The query carries the stored employee code, the year, the one-based month and fixed
        // flags; for March it contains "&month=3" before the flags.
        JsonArrayRequests.fetchJsonArray(TimeSheetActivity.this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_time_sheet) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), TimeSheetActivity.this) + "&year=" + selectedYear + "&month=" + selectedMonth + "&gViewModel=true&module=ess&isWithLocation=true", new StringResultListener() {
            @Override
            public void onSuccess(final Object response) {
                // Cleared first so rows of an earlier month never mix with this one.
                timeSheetRecords.clear();
                // The reply is cast straight to a JSONArray; the status text is hidden for any
                // non-empty array, even if every entry later fails to parse.
                JSONArray shiftRegularizeRecord = (JSONArray) response;
                if (shiftRegularizeRecord.length() > 0) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(R.string.lbl_tsl_records_not_found));
                }
                for (int i = 0; i < shiftRegularizeRecord.length(); i++) {
                    // Each entry is parsed on its own: a JSONException from a missing or mistyped
                    // field drops only that day, prints the trace, and the loop goes on.
                    try {
                        JSONObject jsonObj = shiftRegularizeRecord.getJSONObject(i);
                        // Each entry must hold nested "Attendance", "Shift" and "DayType" objects.
                        // The record takes its times, remarks, hours, late count and flags from
                        // Attendance, the shift name from Shift, and code, name, description and
                        // color from DayType.
                        JSONObject attendance = jsonObj.getJSONObject("Attendance");
                        JSONObject shift = jsonObj.getJSONObject("Shift");
                        JSONObject dayType = jsonObj.getJSONObject("DayType");
                        TimeSheetRecord record;
                        record = new TimeSheetRecord(attendance.getString("Date"), attendance.getString("InTimeString"),
                                attendance.getString("OutTimeString"), attendance.getString("InTime2String"),
                                attendance.getString("OutTime2String"), attendance.getString("InTime"),
                                attendance.getString("OutTime"), attendance.getString("InTime2"),
                                attendance.getString("OutTime2"), attendance.getString("Remarks"),
                                attendance.getString("WorkHours"), shift.getString("ShiftName"),
                                dayType.getString("DayTypeCode"), dayType.getString("DayTypeName"),
                                dayType.getString("DayTypeDescription"), dayType.getString("DayTypeColor"),
                                attendance.getInt("Late"), attendance.getBoolean("Expected"),
                                attendance.getBoolean("Present"));
                        timeSheetRecords.add(record);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // A new adapter is set on every reply rather than notifying the old one.
                timeSheetAdapter = new TimesheetAdapter(TimeSheetActivity.this, timeSheetRecords);
                listView.setAdapter(timeSheetAdapter);
                // Jump to the latest day when the current month is shown
                if (currentMonth == selectedMonth && timeSheetRecords.size() > 0) {
                    // Posting defers the jump until the list has taken the new adapter;
                    // setSelection(count - 1) then moves to the last row, for example row 9 of 10.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(timeSheetAdapter.getCount() - 1);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // On error the list is emptied through a fresh adapter over the cleared records,
                // so stale rows disappear, and the not-found text is shown.
                timeSheetRecords.clear();
                TimesheetAdapter adapter = new TimesheetAdapter(TimeSheetActivity.this, timeSheetRecords);
                listView.setAdapter(adapter);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.lbl_tsl_records_not_found));
            }
        });
    }

    /**
     * Builds the toolbar, finds the views, loads month names before the month adapter needs them,
     * seeds the date fields, installs the month listener and starts the first load.
     */
    void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the toolbar options are set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            controller = (AppController) getApplication();

        monthLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler = (RecyclerView) findViewById(R.id.recyclerViewMonth);
        monthRecycler.setLayoutManager(monthLayoutManager);
        monthRecycler.setHasFixedSize(true);
        listView = (ListView) findViewById(R.id.listViewTimeSheet);
        statusText = (TextView) findViewById(R.id.txtTslResultStatus);
        statusText.setText(getResources().getString(R.string.lbl_tsl_please_wait));
        backButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);
        forwardButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);
        yearText = (TextView) findViewById(R.id.txtAL_leaveYear);
        loadMonthNames();
        // A fresh Calendar holds the current date; Calendar.MONTH is zero-based, so a value of 0
        // gives selectedMonth and currentMonth 1.
        calendar = Calendar.getInstance();
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = calendar.get(Calendar.YEAR);
        yearString = Integer.toString(selectedYear);
        yearText.setText("" + yearString);
        monthAdapter = new MonthListAdapter(this, monthNames);
        monthRecycler.setAdapter(monthAdapter);
        // A pick moves the calendar to day 1 of the chosen month within the year it already holds,
        // then loads; selectedYear is left as it is.
        monthAdapter.setListener(new MonthListAdapter.MonthSelectListener() {
            @Override
            public void onMonthSelected(String monthName, int position) {
                // Positions are zero-based, so position 2 gives selectedMonth 3.
                selectedMonth = position + 1;
                // Day 1 is set before the month so a late day cannot roll over: with day 31 and
                // position 1, the lenient calendar would resolve February 31 into March, and a
                // later changeYear would read back the wrong month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, selectedMonth - 1);
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                            if (e != null) {
                                new CustomToast(TimeSheetActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }

                            String storedToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeSheetActivity.this);
                            if (!storedToken.equals(accessToken))
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            loadTimeSheet();
                        }
                    });
                else
                    loadTimeSheet();
            }
        });
        // Scrolls the strip so the current month is the first visible label.
        monthLayoutManager.scrollToPositionWithOffset(selectedMonth - 1, 0);
        // First load, through the same token path that month picks and year steps use.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                    if (e != null) {
                        new CustomToast(TimeSheetActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    String storedToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeSheetActivity.this);
                    if (!storedToken.equals(accessToken))
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    loadTimeSheet();
                }
            });
        } else
            loadTimeSheet();
    }
}
