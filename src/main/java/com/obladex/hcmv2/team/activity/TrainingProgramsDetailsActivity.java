/*
 * Shows the details of one training program, received as a serialized EmployeeDetail under the
 * "product_object" intent extra, together with its schedule list and a live countdown to the
 * start. onCreate binds the views and calls loadSchedules, first refreshing the access token when
 * the identity-server preference is "true". A successful request goes through parseSchedules,
 * which fills the schedules list shared with the adapter and then calls bindDetails. A failed
 * request calls bindDetails directly. bindDetails fills the text views and either shows the
 * commenced title or starts a handler loop that updates the remaining time every second until
 * onStop removes it.
 */
package com.obladex.hcmv2.team.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.loopeer.shadow.ShadowView;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.adapter5.TrainingScheduleAdapter;
import com.obladex.hcmv2.schedule.model.EmployeeDetail;
import com.obladex.hcmv2.schedule.model.TrainingSchedule;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingProgramsDetailsActivity extends CheckAppIdentityEnableActivity {

    /**
     * The getters are read by position, not by meaning: getLastName holds the MM/dd/yyyy training
     * date, getPosition and getAddress the HH:mm:ss start and end times, getPhone the status word,
     * and getRank and getCount the ids sent to the schedule request.
     */
    private EmployeeDetail trainingProgram;
    private AppController appController;

    private TextView trainingName;
    private TextView locationTitle;
    private TextView batchNo;
    private TextView timeText;
    private TextView timeTitle;
    private TextView scheduledText;
    private TextView conductByText;
    private TextView locationText;
    private TextView dayText;
    private TextView hrTitle;
    private TextView trainingTimeTitle;
    private TextView trainingTime;
    private TextView loadingText;
    private ShadowView shadowView;
    /**
     * The adapter is built on this same list instance, and parseSchedules clears and refills it
     * before handing it back through updateList.
     */
    private List<TrainingSchedule> schedules = new ArrayList<TrainingSchedule>();
    private List<TrainingSchedule> arrayOfTrainingSchedule = new ArrayList<>();

    //list
    private MyListView scheduleList;

    //adapter
    private TrainingScheduleAdapter scheduleAdapter;
    /**
     * Created while the activity is being constructed, so every post from the countdown runs on
     * the main thread and can touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so the loop can remove itself once the target passes and onStop can cancel
     * it.
     */
    private Runnable countdownRunnable;

    /**
     * Expects DateTime as "MM/dd/yyyy HH:mm:ss", the training date and start time joined by a
     * space, and re-parses it on every tick.
     */
    private void startCountdown(String DateTime) {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The next tick is posted before any work is done, so the loop keeps going
                    // after an early return or a caught exception, and only the removeCallbacks
                    // below stops it.
                    handler.postDelayed(this, 1000);
                    String targetTime = DateTime;
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                    Date futureDate = formatter.parse(targetTime);
                    Date currentDate = new Date();

                    // Check if the target date/time has been reached
                    if (!currentDate.after(futureDate)) {
                        // Example: 90,061,000 ms left gives days 1, hours 1, minutes 1 and seconds
                        // 1, so the days branch shows "01" plus the days label; seconds are
                        // computed but never shown.
                        long timeDifference = futureDate.getTime() - currentDate.getTime();
                        long days = timeDifference / (1000 * 60 * 60 * 24);
                        long hours = (timeDifference / (1000 * 60 * 60)) % 24;
                        long minutes = (timeDifference / (1000 * 60)) % 60;
                        long seconds = (timeDifference / 1000) % 60;
                        if (days == 0) {
                            if (hours == 0) { // show minute
                                // Under one minute left is already treated as started; the title
                                // switches to commenced, although the tick posted above still
                                // fires again.
                                if (minutes == 0) {
                                    trainingTimeTitle.setText(getResources().getString(R.string.training_detail_workplace_training_commenced));
                                    trainingTime.setVisibility(View.GONE);
                                    return;
                                }
                                trainingTime.setText(String.format("%02d", minutes) + " " + getResources().getString(R.string.training_ongoing_item_minutes));
                            } else {//show hour && minute
                                trainingTime.setText(String.format("%02d", hours) + " " + getResources().getString(R.string.training_ongoing_item_hour) + " & " + String.format("%02d", minutes) + " " + getResources().getString(R.string.training_ongoing_item_minutes));
                            }
                        } else {//over 1 days;
                            // Past 31 whole days the display moves to a calendar-based
                            // months-and-days figure instead of a plain day count.
                            if (days > 31) {//show month && days
                                showMonthsRemaining(currentDate, futureDate);
                            } else { //show days
                                trainingTime.setText(String.format("%02d", days) + " " + getResources().getString(R.string.training_ongoing_item_days));
                            }
                        }
                    } else {
                        // Once the current time is after the target, this cancels the tick just
                        // posted above, which ends the loop.
                        handler.removeCallbacks(countdownRunnable);
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and because the next tick is already posted,
                    // it will be retried one second later.
                    e.printStackTrace();
                }
            }
        };
        // A zero delay makes the first update run on the next pass of the main looper instead of
        // one second later.
        handler.postDelayed(countdownRunnable, 0);
    }

    /**
     * The batch and header ids are sent as query parameters, and the response is expected to be a
     * JSON array of schedule rows.
     */
    private void loadSchedules() {
        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_training_schedules) + "?batchId=" + trainingProgram.getRank() + "&headerId=" + trainingProgram.getCount(), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                parseSchedules(result);
            }

            @Override
            public void onError(Object result) {
                // On failure the details are still shown, just with no schedule rows, so the
                // loading text is hidden in either case.
                bindDetails();

            }
        });
    }

    /**
     * Runs after the schedule request finishes, so schedules.size() already reflects the parsed
     * response when the "scheduled" label is decided.
     */
    private void bindDetails() {
        trainingName.setText(trainingProgram.getFirstName());
        batchNo.setText("" + trainingProgram.getNote());
        conductByText.setText(trainingProgram.getPhotoUrl());

        // Joins whichever of the start date, end date and status are non-empty, one per line, in
        // that order; for example, an empty end date with a set status gives "start\nstatus".
        if (!trainingProgram.getStartDate().equals("")) {
            if (!trainingProgram.getEndDate().equals("")) {
                if (trainingProgram.getStatus().equals("")) {
                    locationText.setText(trainingProgram.getStartDate() + "\n" + trainingProgram.getEndDate());
                } else {
                    locationText.setText(trainingProgram.getStartDate() + "\n" + trainingProgram.getEndDate() + "\n" + trainingProgram.getStatus());
                }
            } else {
                if (!trainingProgram.getStatus().equals("")) {
                    locationText.setText(trainingProgram.getStartDate() + "\n" + trainingProgram.getStatus());
                } else {
                    locationText.setText(trainingProgram.getStartDate());
                }
            }
        } else {
            if (!trainingProgram.getEndDate().equals("")) {
                if (trainingProgram.getStatus().equals("")) {
                    locationText.setText(trainingProgram.getEndDate());
                } else {
                    locationText.setText(trainingProgram.getEndDate() + "\n" + trainingProgram.getStatus());
                }
            } else {
                if (!trainingProgram.getStatus().equals("")) {
                    locationText.setText(trainingProgram.getStatus());
                } else {
                    // Only when all three are empty is a dash shown, and then the label and its
                    // title are also forced visible.
                    locationText.setText("-");
                    locationText.setVisibility(View.VISIBLE);
                    locationTitle.setVisibility(View.VISIBLE);
                }
            }
        }

        //show start time - end time
        try {
            String startTime = trainingProgram.getPosition();
            String endTime = trainingProgram.getAddress();

            // The names are swapped relative to their use: the first parses 24-hour input and the
            // second renders 12-hour output, so "14:30:00" is shown as "02:30 PM".
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");

            Date time1 = displayFormat.parse(startTime);
            Date time2 = displayFormat.parse(endTime);

            timeText.setText(parseFormat.format(time1) + " - " + parseFormat.format(time2));

            //use to check date
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

            // Formatting today and parsing it back drops the time of day, leaving midnight at the
            // start of today for the day comparison below.
            Date date = dateFormatter.parse(dateFormatter.format(new Date()));
            Date date1 = dateFormatter.parse(trainingProgram.getLastName());

            //use to check time
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
            // Parsing only the time of day puts "now" on the same base day as time1, so the
            // comparison below looks at clock time only, regardless of the training date.
            Date time = displayFormat.parse(formatterTime.format(new Date()));

            // On the training day itself, a start time at or before the current clock time counts
            // as commenced, and a later one starts the countdown to that time.
            if (DateUtils.isToday(date1.getTime())) { //use to show time

                if (!time1.after(time)) {
                    trainingTimeTitle.setText(getResources().getString(R.string.training_detail_workplace_training_commenced));
                    trainingTime.setVisibility(View.GONE);
                } else {
                    String strdateTime = trainingProgram.getLastName() + " " + trainingProgram.getPosition();
                    startCountdown(strdateTime);
                }
            } else {
                // Any later day starts the countdown, and any earlier day is shown as commenced.
                if (date1.after(date)) {
                    String strdateTime = trainingProgram.getLastName() + " " + trainingProgram.getPosition();
                    startCountdown(strdateTime);
                } else {
                    trainingTimeTitle.setText(getResources().getString(R.string.training_detail_workplace_training_commenced));
                    trainingTime.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // If any date or time fails to parse, the rest of this block is skipped, so the time
            // range and title keep their layout defaults.
            e.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            date = formatter.parse(trainingProgram.getLastName());
            // Shows the day of the month of the training date.
            hrTitle.setText("" + date.getDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String dayOfWeekName = "";
            String[] days = getResources().getStringArray(R.array.training_item_weeks);
            // Calendar numbers its days from SUNDAY = 1 to SATURDAY = 7, so each case takes the
            // array entry one below it, which means training_item_weeks must list seven names
            // starting with Sunday.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    dayOfWeekName = days[0];
                    break;

                case Calendar.MONDAY:
                    dayOfWeekName = days[1];
                    break;
                case Calendar.TUESDAY:
                    dayOfWeekName = days[2];
                    break;

                case Calendar.WEDNESDAY:
                    dayOfWeekName = days[3];
                    break;

                case Calendar.THURSDAY:
                    dayOfWeekName = days[4];
                    break;

                case Calendar.FRIDAY:
                    dayOfWeekName = days[5];
                    break;

                case Calendar.SATURDAY:
                    dayOfWeekName = days[6];
                    break;
            }

            dayText.setText(dayOfWeekName);

            Calendar cal = Calendar.getInstance();
            Date now = cal.getTime();

            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);

            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 8);

            long diff = date.getTime() - now.getTime();
            int days2 = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The card is shown and the loading text hidden whether or not the parsing above
        // succeeded.
        loadingText.setVisibility(View.GONE);
        shadowView.setVisibility(View.VISIBLE);

        // The "scheduled" label stays hidden when the request failed or returned an empty array.
        if (schedules.size() > 0) {
            scheduledText.setVisibility(View.VISIBLE);
        }

        // Runs after the countdown decision, so a "completed" status overrides the title and hides
        // the time fields, and "schedule" replaces the title with the start-in text; an already
        // started countdown keeps updating the hidden trainingTime view.
        if (trainingProgram.getPhone().equals("completed")) {
            trainingTimeTitle.setText(getResources().getString(R.string.training_detail_workplace_training_completed));
            trainingTime.setVisibility(View.GONE);
            timeText.setVisibility(View.INVISIBLE);
            timeTitle.setVisibility(View.INVISIBLE);
        } else if (trainingProgram.getPhone().equals("ongoing")) {
            // an ongoing training keeps the current title
        } else if (trainingProgram.getPhone().equals("schedule")) {
            trainingTimeTitle.setText(getResources().getString(R.string.training_detail_workplace_training_start_in));
        }
    }

    /**
     * Expects result to be a JSONArray. A JSONException anywhere aborts the whole pass before the
     * adapter is updated and before bindDetails runs, so the loading text stays on screen.
     */
    private void parseSchedules(Object result) {
        try {
            schedules.clear();
            JSONArray jsonArray = (JSONArray) result;

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                TrainingSchedule trainingSchedule = new TrainingSchedule();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // For a JSON null, org.json's getString returns the text "null", which is why the
                // value is compared with that word and replaced by an empty string.
                if (jsonObject.getString("TrainingDate").equals("null")) {
                    trainingSchedule.setTitle("");
                } else {
                    String str1 = jsonObject.getString("TrainingDate");
                    String delims = "T";
                    // Only the part before the first "T" is kept, so an ISO value such as
                    // yyyy-MM-ddThh:mm:ss is reduced to its date and then reformatted as
                    // MM/dd/yyyy.
                    String[] tokens = str1.split(delims);

                    String str = tokens[0];
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy");
                    Date date = null;
                    try {
                        date = formatter.parse(str);
                        trainingSchedule.setTitle(format2.format(date));
                    } catch (ParseException e) {
                        // When the date part does not match yyyy-MM-dd, the row is still added
                        // with its title left unset.
                        e.printStackTrace();
                    }
                }

                if (jsonObject.getString("StartTime").equals("null")) {
                    trainingSchedule.setStartTime("");
                } else {
                    trainingSchedule.setStartTime(jsonObject.getString("StartTime"));
                }

                if (jsonObject.getString("VenueName").equals("null")) {
                    trainingSchedule.setRemark("");
                } else {
                    trainingSchedule.setRemark(jsonObject.getString("VenueName"));
                }

                if (jsonObject.getString("EndTime").equals("null")) {
                    trainingSchedule.setEndTime("");
                } else {
                    trainingSchedule.setEndTime(jsonObject.getString("EndTime"));
                }

                // A missing StartTime, VenueName or EndTime becomes an empty string rather than
                // stopping the row from being added.
                schedules.add(trainingSchedule);
            }
            // The adapter is reattached after the refill so the list view picks up the new rows.
            scheduleAdapter.updateList(schedules);
            scheduleList.setAdapter(scheduleAdapter);
            bindDetails();
        } catch (JSONException je) {
            // malformed schedule data is ignored
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_programs_details);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // The detail object is read only when extras are present, and the toolbar title below
        // reads from it immediately.
        if (getIntent().getExtras() != null) {
            trainingProgram = (EmployeeDetail) getIntent().getSerializableExtra("product_object");
        }

        toolbar_title.setText(trainingProgram.getFirstName());
        getSupportActionBar().setDisplayShowTitleEnabled(false);// false to disable display toolbar title;
        // appController is set only when the identity server is enabled for the company.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        loadingText = (TextView) findViewById(R.id.txtLoading);

        trainingName = (TextView) findViewById(R.id.training_name);
        locationTitle = (TextView) findViewById(R.id.locationtitle);
        batchNo = (TextView) findViewById(R.id.batch_no);
        timeText = (TextView) findViewById(R.id.time);
        timeTitle = (TextView) findViewById(R.id.time_title);
        conductByText = (TextView) findViewById(R.id.conduct_by);
        locationText = (TextView) findViewById(R.id.location);
        scheduledText = (TextView) findViewById(R.id.scheduled_text);
        dayText = (TextView) findViewById(R.id.day);
        hrTitle = (TextView) findViewById(R.id.hr_title);
        trainingTime = (TextView) findViewById(R.id.training_time);
        trainingTimeTitle = (TextView) findViewById(R.id.training_time_title);
        shadowView = (ShadowView) findViewById(R.id.shadow_view_main);

        // With the identity server enabled, schedules are loaded only inside the fresh-token
        // callback; otherwise they load right away with the stored token.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            // On a refresh error a toast is shown and the method returns before
                            // loadSchedules, so the screen stays on the loading text; on success
                            // the stored token is overwritten only when it differs.
                            if (ex != null) {
                                new CustomToast(TrainingProgramsDetailsActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                //save token
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TrainingProgramsDetailsActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());// update new token
                                }
                            }
                            loadSchedules();
                        }
                    });
        } else {
            loadSchedules();
        }

        // The adapter starts on the shared schedules list; parseSchedules later refills that list
        // and reattaches the adapter.
        scheduleList = (MyListView) findViewById(R.id.recyclerView_schedule);
        scheduleAdapter = new TrainingScheduleAdapter(TrainingProgramsDetailsActivity.this, schedules);
        scheduleList.setAdapter(scheduleAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the one-second loop while the activity is not visible; bindDetails is the only
        // place that starts it.
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Counts whole months and leftover days from calendar fields instead of elapsed milliseconds,
     * and writes the result into trainingTime.
     */
    public void showMonthsRemaining(Date startDate, Date endDate) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);

        System.out.println(startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        int increment = 0;
        // When the end's day of month is smaller than the start's, one month is borrowed, which
        // adds the length of the start month to the day count.
        if (startCalendar.get(Calendar.DAY_OF_MONTH) > endCalendar.get(Calendar.DAY_OF_MONTH)) {
            increment = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        System.out.println("increment" + increment);
        // Example: a start on day 20 of a 31-day month and an end on day 10 three months later
        // gives days = 10 + 31 - 20 = 21, then increment 1 and month = 3 - 1 = 2.
        int days = endCalendar.get(Calendar.DAY_OF_MONTH) + increment - startCalendar.get(Calendar.DAY_OF_MONTH);
        if (increment != 0) {
            increment = 1;
        }
        // wrap the end month into the next year when it lies before the start month
        int month = ((startCalendar.get(Calendar.MONTH) + increment > endCalendar.get(Calendar.MONTH)) ? endCalendar.get(Calendar.MONTH) + 12 : endCalendar.get(Calendar.MONTH)) - (startCalendar.get(Calendar.MONTH) + increment);

        int finalMonth = month;
        int finalDay = days;

        // An exact month difference omits the days part, giving for example "2 months" instead of
        // "2 months & 0 days".
        if (finalDay == 0) {
            trainingTime.setText(finalMonth + " " + getResources().getString(R.string.training_ongoing_item_months));
        } else {
            trainingTime.setText(finalMonth + " " + getResources().getString(R.string.training_ongoing_item_months) + " & " + finalDay + " " +getResources().getString(R.string.training_ongoing_item_days));
        }
    }
}
