/*
 * Shows a team's attendance for one day, picked from a horizontal strip of the days in a month,
 * with arrow buttons to step the year and month. initViews wires the views, starts at today,
 * builds the day strip through populateMonth and loads today's records. Picking a day formats it
 * as MM/dd/yyyy and calls fetchAttendance, which requests a JSON array of records for the stored
 * employee code and either fills the list or shows a message. When the identity-server preference
 * is "true", each fetch first runs inside AppAuth's fresh-token action, which also stores a
 * changed access token. The fields year and monthIndex hold the shown month and are shared by the
 * arrow handlers, the day strip and the day-selection listener.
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

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.adapter.MonthYearListAdapter;
import com.obladex.hcmv2.adapter.TeamAttendanceAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.AttendanceRecord;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.net.HttpURLConnection;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamAttendanceActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener{

    /**
     * Year and month arrows; onClick tells them apart by comparing view identity.
     */
    ImageButton yearBackButton;
    ImageButton yearForwardButton;
    ImageButton monthBackButton;
    ImageButton monthForwardButton;

    /**
     * Shared calendar: it starts as today, and the day-selection listener later overwrites its
     * year, month and day.
     */
    Calendar calendar;
    /**
     * Year kept as text and parsed with Integer.parseInt whenever it is used.
     */
    String year;
    TextView yearText;
    ArrayList<String> monthNames = new ArrayList<>();
    ListView attendanceList;
    /**
     * Zero-based like Calendar.MONTH (0 to 11) and used as an index into monthNames; initViews
     * replaces the initial 1 with the current month.
     */
    int monthIndex = 1;
    TextView monthText;

    private RecyclerView dateRecyclerView;
    private LinearLayoutManager dateLayoutManager;
    private MonthYearListAdapter dateAdapter;
    /**
     * Labels for the day strip; populateMonth clears and refills this list before building a new
     * adapter over it.
     */
    ArrayList<String> dayLabels = new ArrayList<>();
    SimpleDateFormat dateFormat;
    String selectedDate;
    private TeamAttendanceAdapter attendanceAdapter;
    TextView leaveResultText;
    /**
     * Backing list for the attendance adapter, cleared before every reload so old records never
     * mix with new ones.
     */
    ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<>();
    /**
     * Set only when the identity-server preference is "true", and each use is guarded by the same
     * check.
     */
    private AppController controller;

    @Override
    public void onClick(View v) {
        if (v == yearBackButton) {
            changeYear("-");
        }
        else if (v == yearForwardButton) {
            changeYear("+");
        }
        else if (v == monthBackButton) {
            changeMonth("-");
        }
        else if (v == monthForwardButton) {
            changeMonth("+");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_attendance);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen; any other item goes to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        this.finish();
        return true;
    }

    /**
     * Rebuilds the day strip for month index of the current year and empties the attendance list,
     * so no records from another month stay on screen.
     */
    void populateMonth(int index, boolean isChanged) {
        dayLabels.clear();

        // Starts from day 1 of the target month; the loop then advances one day at a time until
        // Calendar rolls into the next month, e.g. 29 labels for February 2024.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.set(Calendar.MONTH, index);
        int day = 1;
        cal.set(Calendar.DAY_OF_MONTH, day);

        // One label ("weekday\nday") per day of the selected month
        while (index == cal.get(Calendar.MONTH)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexing of
            // getShortWeekdays, e.g. a Monday the 5th gives "Mon\n5" in an English locale.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] weekdays = dfs.getShortWeekdays();
            String weekday = weekdays[dayOfWeek];
            dayLabels.add(weekday + "\n" + cal.get(Calendar.DAY_OF_MONTH));

            cal.add(Calendar.DATE, 1);
        }

        // The flag goes to the adapter unchanged: month and year changes pass true, and the first
        // build from initViews passes false.
        if (isChanged)
            dateAdapter = new MonthYearListAdapter(TeamAttendanceActivity.this, dayLabels, true);
        else
            dateAdapter = new MonthYearListAdapter(TeamAttendanceActivity.this, dayLabels, false);
        dateRecyclerView.setAdapter(dateAdapter);

        attendanceRecords.clear();
        attendanceAdapter = new TeamAttendanceAdapter(this, attendanceRecords);
        attendanceList.setAdapter(attendanceAdapter);
    }

    /**
     * Appends the first twelve entries of the resource array in Calendar.MONTH order; the array
     * needs at least twelve items, and a second call would append duplicates.
     */
    void loadMonthNames() {
        String[] monthNamesArray = getResources().getStringArray(R.array.lbl_te_att_months);

        monthNames.add(monthNamesArray[0]);
        monthNames.add(monthNamesArray[1]);
        monthNames.add(monthNamesArray[2]);
        monthNames.add(monthNamesArray[3]);
        monthNames.add(monthNamesArray[4]);
        monthNames.add(monthNamesArray[5]);
        monthNames.add(monthNamesArray[6]);
        monthNames.add(monthNamesArray[7]);
        monthNames.add(monthNamesArray[8]);
        monthNames.add(monthNamesArray[9]);
        monthNames.add(monthNamesArray[10]);
        monthNames.add(monthNamesArray[11]);
    }

    void fetchAttendance(String date) {
        // Shows the loading text and hides the list until the request finishes.
        leaveResultText.setVisibility(View.VISIBLE);
        leaveResultText.setText(getResources().getString(R.string.lbl_te_le_loading));
        attendanceList.setVisibility(View.GONE);

        // The query carries the employee code stored in preferences and the date as MM/dd/yyyy,
        // e.g. "&date=03/05/2024".
        String url = AppController.getWserviceBaseUrl(TeamAttendanceActivity.this) + getResources().getString(R.string.ser_get_team_attendance) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), TeamAttendanceActivity.this) + "&date=" + date;
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                attendanceRecords.clear();
                try {
                    // The success result is expected to be a JSONArray; an empty array shows the
                    // no-result text instead of the list.
                    JSONArray records = (JSONArray) result;

                    if (records.length() > 0) {
                        attendanceList.setVisibility(View.VISIBLE);
                        leaveResultText.setVisibility(View.GONE);

                        for (int i = 0; i < records.length(); i++) {
                            JSONObject recordObject = records.getJSONObject(i);

                            // Each element must have all ten string keys; a missing key throws
                            // JSONException, which ends the loop before the adapter is rebuilt.
                            // The last two constructor arguments are always empty strings.
                            AttendanceRecord attendanceRecordObj = new AttendanceRecord(recordObject.getString("DisplayName2"), recordObject.getString("ImagePath"), recordObject.getString("InTime"),
                                    recordObject.getString("OutTime"), recordObject.getString("InAddress"), recordObject.getString("OutAddress"), recordObject.getString("InDeviceType"),
                                    recordObject.getString("OutDeviceType"), recordObject.getString("InTime2"), recordObject.getString("OutTime2"), "", "");

                            attendanceRecords.add(attendanceRecordObj);
                        }

                        attendanceAdapter = new TeamAttendanceAdapter(TeamAttendanceActivity.this, attendanceRecords);
                        attendanceList.setAdapter(attendanceAdapter);
                    }
                    else {
                        attendanceList.setVisibility(View.GONE);
                        leaveResultText.setVisibility(View.VISIBLE);
                        leaveResultText.setText(getResources().getString(R.string.lbl_te_le_result));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, with no message shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object result) {
                // On any failure the list is emptied and the no-result text is shown, and the
                // cases below may then replace that text.
                attendanceRecords.clear();

                attendanceAdapter = new TeamAttendanceAdapter(TeamAttendanceActivity.this, attendanceRecords);
                attendanceList.setAdapter(attendanceAdapter);

                attendanceList.setVisibility(View.GONE);
                leaveResultText.setVisibility(View.VISIBLE);
                leaveResultText.setText(getResources().getString(R.string.lbl_te_le_result));

                // The error result is cast to VolleyError, so onError expects only Volley
                // failures.
                VolleyError err = (VolleyError) result;

                // A 403 response carries a server message to show instead
                if (err.networkResponse != null && err.networkResponse.data != null && err.networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    String jsonError = new String(err.networkResponse.data);
                    try {
                        JSONObject errObj = new JSONObject(jsonError);
                        String msg = errObj.getString("Message");

                        leaveResultText.setText(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Checked after the 403 case, so a NetworkError always ends with the
                // internet-error text.
                if (err instanceof NetworkError) {
                    leaveResultText.setText(getResources().getString(R.string.msg_internet_error));
                }
            }
        });
    }

    void changeYear(String type) {
        // Steps the year by one in either direction, then rebuilds the same month in the new year.
        int yr = Integer.parseInt(year);

        if (type.equals("-")) {
            year = "" + (--yr);
            yearText.setText("" + year);
        }
        else if (type.equals("+")){
            year = "" + (++yr);
            yearText.setText("" + year);
        }

        populateMonth(monthIndex, true);
    }

    void changeMonth(String type) {
        if (type.equals("-")) {
            // Clamped to 0 to 11 with no wrap: "-" in January keeps January, and "+" in December
            // keeps December.
            if (monthIndex > 0)
                monthIndex--;

            monthText.setText(monthNames.get(monthIndex));
        }
        else if (type.equals("+")){
            if (monthIndex < 11)
                monthIndex++;

            monthText.setText(monthNames.get(monthIndex));
        }

        populateMonth(monthIndex, true);
    }

    void initViews() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // The preference must exist, since equalsIgnoreCase is called on the value it returns.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) this.getApplication();
        }
        attendanceList = (ListView) findViewById(R.id.listviewAttendance);
        leaveResultText = (TextView) findViewById(R.id.txtTeamLeaveResult);
        attendanceAdapter = new TeamAttendanceAdapter(this, attendanceRecords);
        attendanceList.setAdapter(attendanceAdapter);

        dateLayoutManager = new LinearLayoutManager(TeamAttendanceActivity.this, LinearLayoutManager.HORIZONTAL, false);
        dateRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewDateList);
        dateRecyclerView.setLayoutManager(dateLayoutManager);
        dateRecyclerView.setHasFixedSize(true);
        dateAdapter = new MonthYearListAdapter(TeamAttendanceActivity.this, dayLabels, false);
        dateRecyclerView.setAdapter(dateAdapter);

        calendar = Calendar.getInstance();
        // monthIndex must be set and loadMonthNames must run before the month label is set from
        // monthNames.
        monthIndex = calendar.get(Calendar.MONTH);
        loadMonthNames();

        yearText = (TextView) findViewById(R.id.txtTeAttYear);
        yearBackButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);
        yearForwardButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);

        monthText = (TextView) findViewById(R.id.txtTeAttMonth);
        monthBackButton = (ImageButton) findViewById(R.id.imgBtnMonthBackward);
        monthForwardButton = (ImageButton) findViewById(R.id.imgBtnMonthForward);

        year = "" + calendar.get(Calendar.YEAR);
        yearText.setText("" + year);

        monthText.setText(monthNames.get(monthIndex));

        yearBackButton.setOnClickListener(this);
        yearForwardButton.setOnClickListener(this);
        monthBackButton.setOnClickListener(this);
        monthForwardButton.setOnClickListener(this);

        // Builds today's month before the listener is attached, because populateMonth replaces
        // dateAdapter and the listener belongs to that new adapter.
        populateMonth(monthIndex, false);

        dateAdapter.setListener(new MonthYearListAdapter.MonthYearSelectListener() {
            @Override
            public void onMonthYearSelected(String monthYear, int index) {
                // Rebuilds the date from the shown year and month plus the zero-based position,
                // e.g. year "2024", monthIndex 2, index 4 gives "03/05/2024".
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, monthIndex);
                calendar.set(Calendar.DAY_OF_MONTH, index + 1);
                // dateFormat is only assigned further down in initViews; this listener runs later,
                // when a day is picked.
                selectedDate = dateFormat.format(calendar.getTime());

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    // AppAuth refreshes the tokens if needed before calling execute; a refresh
                    // failure shows an error toast and skips the fetch.
                    controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TeamAttendanceActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                // The access token is written to encrypted preferences only when
                                // it differs from the stored one.
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamAttendanceActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchAttendance(selectedDate);
                            }
                        });
                } else {
                    fetchAttendance(selectedDate);
                }

            }
        });

        // Scrolls the strip so today is the first visible day, e.g. the 15th goes to position 14;
        // the calendar still holds today because no day has been picked yet.
        dateLayoutManager.scrollToPositionWithOffset(calendar.get(Calendar.DAY_OF_MONTH) - 1, 0);

        // Locale.ENGLISH keeps the digits and slashes in the date the same on every device locale.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        selectedDate = dateFormat.format(calendar.getTime());

        // Loads today's records, using the same token flow as a picked day.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(TeamAttendanceActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamAttendanceActivity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            fetchAttendance(selectedDate);
                        }
                    });
        } else {
            fetchAttendance(selectedDate);
        }

    }
}
