/*
 * Shows team leave for the employee code stored in preferences, for the current year and month.
 * The data is fetched once as a JSON array and split into three lists: all records, records
 * starting today, and records starting in the current calendar week. onCreate loads the period
 * titles and calls setupViews. setupViews binds views and listeners, then reaches loadTeamLeaves
 * either directly or through an AppAuth fresh-token action when the identity-server preference is
 * "true". After the success callback fills the lists and count labels, onClick and changeMonth
 * only swap which list the ListView shows.
 */
package com.obladex.hcmv2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.adapter.TeamLeaveAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.LeaveRecord;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the today, week and month layouts and both arrow buttons register this
 * activity as their listener.
 */
public class TeamLeaveActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    RelativeLayout todayLayout,weekLayout,monthLayout;
    ImageButton monthBackButton,monthForwardButton;
    TextView monthLabel,selectedCountView;
    TextView todayText,weekText,monthText,todayCountView,weekCountView,monthCountView;
    TextView resultText;
    ListView leaveList;
    /**
     * Period titles from R.array.lbl_te_le_select_title, indexed by monthIndex; changeMonth only
     * reaches indexes 0 to 2, so the array needs at least three entries.
     */
    String[] monthTitles;
    /**
     * Every record from the response; todayLeaves and weekLeaves are subsets that hold the same
     * LeaveRecord objects taken from this list.
     */
    ArrayList<LeaveRecord> allLeaves = new ArrayList<>();
    ArrayList<LeaveRecord> todayLeaves = new ArrayList<>();
    ArrayList<LeaveRecord> weekLeaves = new ArrayList<>();
    /**
     * Leave dates from the service are parsed with this pattern, so getFromDate() must be in
     * MM/dd/yyyy form; anything else is left out of the today and week lists.
     */
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    /**
     * Period chosen with the arrows: 0 shows todayLeaves, 1 weekLeaves, 2 allLeaves; changeMonth
     * keeps it within 0 to 2.
     */
    int monthIndex = 0;
    private AppController appController;

    /**
     * Steps monthIndex by one in the direction given by key, wrapping around the three periods,
     * then updates the label, the selected count and the list adapter. For example, "-" at 0 goes
     * to 2 and shows allLeaves, and "+" at 2 goes to 0 and shows todayLeaves. Any other key leaves
     * monthIndex as it is but still rebuilds the adapter for the current period.
     */
    void changeMonth(String key)
    {
        if(key.equals("-")) {
            monthIndex--;
            if (monthIndex < 0) {
                monthIndex = 2;
                monthLabel.setText(monthTitles[monthIndex]);
            } else {
                monthLabel.setText(monthTitles[monthIndex]);
            }
        }else if(key.equals("+")) {
            monthIndex++;
            if (monthIndex < 3) {
                monthLabel.setText(monthTitles[monthIndex]);
            } else {
                monthIndex = 0;
                monthLabel.setText(monthTitles[monthIndex]);
            }
        }
        TeamLeaveAdapter adapter;
        if (monthIndex == 0) {
            selectedCountView.setText(""+todayLeaves.size());
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, todayLeaves);
            leaveList.setAdapter(adapter);
        } else if (monthIndex == 1) {
            selectedCountView.setText(""+weekLeaves.size());
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, weekLeaves);
            leaveList.setAdapter(adapter);
        } else if (monthIndex == 2) {
            selectedCountView.setText(""+allLeaves.size());
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, allLeaves);
            leaveList.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_leave);
        // Must run before setupViews, which indexes monthTitles to set the initial label.
        monthTitles = getResources().getStringArray(R.array.lbl_te_le_select_title);
        setupViews();
    }
    /**
     * Requests the team leave for the current year and month and, on success, fills the three
     * lists and shows today's records. The views bound in setupViews must already exist, since
     * both callbacks use them.
     */
    void loadTeamLeaves()
    {
        // Truncated to midnight so it can be compared with dates parsed from MM/dd/yyyy, which
        // also have a zero time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added: in March it returns 2 and the request
        // sends month=3.
        int month=(calendar.get(Calendar.MONTH))+1;
        // The employee code, year and month are concatenated into the query string without URL
        // encoding.
        String url = AppController.getWserviceBaseUrl(TeamLeaveActivity.this) + getResources().getString(R.string.ser_get_team_leave)+"?employeeCode="+AppController.getPreference(getResources().getString(R.string.tag_employee_code), TeamLeaveActivity.this)+"&year="+year+"&month="+month;
        ApiRequests.getJsonArray(TeamLeaveActivity.this, url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray response = (JSONArray)result;
                    // An empty array hides the list and shows the no-result message instead.
                    if (response.length() > 0) {
                        leaveList.setVisibility(View.VISIBLE);
                        resultText.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jObject = response.getJSONObject(i);
                            // getString and getBoolean throw JSONException on a missing or
                            // mistyped key; the outer catch then stops all processing, leaving
                            // earlier records in allLeaves while the sublists, counts and adapter
                            // are not updated.
                            LeaveRecord record = new LeaveRecord(
                                    jObject.getString("DispalyName2"),
                                    jObject.getString("StartDate"),
                                    jObject.getString("EndDate"),
                                    jObject.getString("NoOfDays"),
                                    jObject.getString("ImagePath"),
                                    jObject.getString("Remark"),
                                    jObject.getBoolean("IsHourly"));
                            allLeaves.add(record);
                        }
                        Calendar currentDate = Calendar.getInstance();
                        Calendar endDays = Calendar.getInstance();
                        endDays.add(Calendar.DAY_OF_MONTH, 6);
                        for (int i=0; i<allLeaves.size(); i++) {
                            try {
                                // Only getFromDate() decides membership. currentDate is reused for
                                // each record, and both calendars come from Calendar.getInstance()
                                // with matching settings, so equals comes down to the same
                                // midnight instant.
                                currentDate.setTime(dateFormat.parse(allLeaves.get(i).getFromDate()));
                                if (calendar.equals(currentDate)) {
                                    todayLeaves.add(allLeaves.get(i));
                                }
                                // Moves a midnight calendar through the seven days of the current
                                // week and stops at the first match, so a record enters weekLeaves
                                // at most once. Which days form this week follows the default
                                // locale's first day of week.
                                Calendar currentWeeksCal = Calendar.getInstance();
                                currentWeeksCal.set(Calendar.HOUR_OF_DAY, 0);
                                currentWeeksCal.set(Calendar.MINUTE, 0);
                                currentWeeksCal.set(Calendar.SECOND, 0);
                                currentWeeksCal.set(Calendar.MILLISECOND, 0);
                                for (int i1 = 1; i1 <= 7; i1++) {
                                    currentWeeksCal.set(Calendar.DAY_OF_WEEK,i1);
                                    if (currentWeeksCal.equals(currentDate)) {
                                        weekLeaves.add(allLeaves.get(i));
                                        break;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        TeamLeaveAdapter adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, todayLeaves);
                        leaveList.setAdapter(adapter);

                        selectedCountView.setText(""+todayLeaves.size());

                        // The three tab counts are set only here, once per successful response.
                        todayCountView.setText(""+todayLeaves.size());
                        weekCountView.setText(""+weekLeaves.size());
                        monthCountView.setText(""+allLeaves.size());
                    }else{
                        leaveList.setVisibility(View.GONE);
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText(getResources().getString(R.string.lbl_te_le_result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                leaveList.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                // error must be a VolleyError, otherwise this cast throws ClassCastException.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse payload = apiError.networkResponse;

                // When a is 403 and b is present, b is read as JSON and its Message text is shown.
                // If neither this nor the NetworkError branch applies, resultText keeps whatever text it
                // had.
                if (payload != null && payload.data != null) {
                    if (payload.statusCode == 403) {
                        try {
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            String responseBody = new String(payload.data);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String message = jsonObject.getString("Message");
                            resultText.setText(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This check runs last, so for a NetworkError the internet message replaces any text
                // set above.
                if (apiError instanceof NetworkError) {
                    resultText.setText(getResources().getString(R.string.msg_internet_error));
                }}
        });
    }

    /**
     * Tab taps restyle all three layouts and texts so that only one looks selected, then show the
     * matching list. They leave monthIndex, monthLabel and selectedCountView unchanged. Arrow taps
     * must return early because adapter would be unassigned at the shared setAdapter call below.
     */
    @Override
    public void onClick(View view) {
        TeamLeaveAdapter adapter;
        if (view == todayLayout) {
            todayLayout.setBackgroundResource(R.drawable.draw_te_le_today_select);
            weekLayout.setBackgroundResource(R.drawable.draw_te_le_week_unselect);
            monthLayout.setBackgroundResource(R.drawable.draw_te_le_month_unselect);
            todayText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_select));
            weekText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            monthText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, todayLeaves);
        } else if (view == weekLayout) {
            weekLayout.setBackgroundResource(R.drawable.draw_te_le_week_select);
            todayLayout.setBackgroundResource(R.drawable.draw_te_le_today_unselect);
            monthLayout.setBackgroundResource(R.drawable.draw_te_le_month_unselect);
            todayText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            weekText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_select));
            monthText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, weekLeaves);
        } else if (view == monthLayout) {
            monthLayout.setBackgroundResource(R.drawable.draw_te_le_month_select);
            weekLayout.setBackgroundResource(R.drawable.draw_te_le_week_unselect);
            todayLayout.setBackgroundResource(R.drawable.draw_te_le_today_unselect);
            todayText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            weekText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_unselect));
            monthText.setTextColor(getResources().getColor(R.color.clr_te_le_tit_select));
            adapter = new TeamLeaveAdapter(TeamLeaveActivity.this, allLeaves);
        } else {
            // No need to set the adapter when clicking on month navigation buttons
            if (view == monthBackButton) {
                changeMonth("-");
            } else if (view == monthForwardButton) {
                changeMonth("+");
            }
            return;
        }
        leaveList.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen; other items
        // go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds the toolbar, views and listeners, then starts loading. The identity-server preference
     * is read twice: once to keep the AppController and again to choose how loadTeamLeaves is
     * reached.
     */
    void setupViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // getPreference must not return null here, since equalsIgnoreCase is called on its result.
        // appController stays null when this preference is not "true".
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }
        todayLayout = findViewById(R.id.layoutTleToday);
        weekLayout = findViewById(R.id.layoutTleWeek);
        monthLayout = findViewById(R.id.layoutTleMonth);
        leaveList = findViewById(R.id.listviewLeave);
        resultText = findViewById(R.id.txtTeamLeaveResult);

        todayText = findViewById(R.id.txtTleToday);
        weekText = findViewById(R.id.txtTleWeek);
        monthText = findViewById(R.id.txtTleMonth);

        todayCountView = findViewById(R.id.txtTleTodayCount);
        weekCountView = findViewById(R.id.txtTleWeekCount);
        monthCountView = findViewById(R.id.txtTleMonthCount);

        todayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);

        monthLabel = findViewById(R.id.txtTeAttMonth);
        selectedCountView = findViewById(R.id.txtSelectCount);
        monthBackButton = findViewById(R.id.imgBtnMonthBackward);
        monthForwardButton = findViewById(R.id.imgBtnMonthForward);
        // Starts on the title for monthIndex 0, matching the today list shown after loading.
        monthLabel.setText(monthTitles[monthIndex]);
        monthBackButton.setOnClickListener(this);
        monthForwardButton.setOnClickListener(this);
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // performActionWithFreshTokens refreshes the access token if needed before calling
            // execute. If it fails, a toast is shown and loadTeamLeaves is never called.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // if token refresh fails, show an error message
                    if (ex != null) {
                        new CustomToast(TeamLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        // The stored token is rewritten only when it differs from the fresh one;
                        // getPreference must not return null here, since equals is called on its
                        // result.
                        String miToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamLeaveActivity.this);
                        if (!miToken.equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        loadTeamLeaves();
                    }
                }
            });
        }
        else {
            loadTeamLeaves();
        }
    }
}
