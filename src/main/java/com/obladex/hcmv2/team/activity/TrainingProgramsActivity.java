/*
 * Shows the employee's training programs for the current calendar year in three sections: ongoing
 * ones in a horizontal cycling pager, and completed and scheduled ones in two lists. onCreate
 * first starts loadTrainingSummaries, after a token refresh when the identity server is on, and
 * then binds views and adapters over three shared lists. parseTrainingSummaries refills those
 * lists from the response, sorting each entry by its StatusType, and pushes them to the adapters.
 * updateSectionVisibility then shows only the sections that got entries, together with the
 * server's counts. Tapping a list row opens the details screen for that entry.
 */
package com.obladex.hcmv2.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter5.TrainingListAdapter;
import com.obladex.hcmv2.adapter5.TrainingPagerAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.schedule.model.EmployeeDetail;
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

public class TrainingProgramsActivity extends CheckAppIdentityEnableActivity {

    private MyListView completed;
    private MyListView schedule;
    private TrainingListAdapter completedAdapter;
    private TrainingListAdapter scheduleAdapter;
    private TrainingPagerAdapter carouselAdapter;
    private HorizontalInfiniteCycleViewPager mViewPager;
    /**
     * These three lists are handed to their adapters in onCreate and are cleared and refilled on
     * each parse.
     */
    private List<EmployeeDetail> completedList = new ArrayList<>();
    private List<EmployeeDetail> scheduleList = new ArrayList<>();
    private List<EmployeeDetail> ongoingList = new ArrayList<>();
    private RelativeLayout ongoingLayout;
    private RelativeLayout completedLayout;
    private RelativeLayout scheduledLayout;
    private TextView txtLoading;
    private TextView txtNoItem;
    private TextView completedQuantity;
    private TextView ongoingQuantity;
    private TextView scheduledQuantity;

    /**
     * Counts kept as text, taken straight from the response rather than from the list sizes; they
     * stay empty until the first successful parse.
     */
    private String strCompleted = "";
    private String strOngoing = "";
    private String strScheduled = "";

    private AppController app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_programs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // show or hide the default title

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            app = (AppController) getApplication();
        }

        // On a refresh error only a toast is shown and no summaries are requested, so the loading
        // text stays visible.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            // Refresh the token through the identity server before loading
            AppController.identityManager.getAuthState().performActionWithFreshTokens(
                    AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(@Nullable String accessToken, @Nullable String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(TrainingProgramsActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                // The token is stored only when it differs from the saved one, and
                                // this write happens before the summaries are requested.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TrainingProgramsActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadTrainingSummaries();
                            }
                        }
                    });
        }else {
            loadTrainingSummaries();
        }


        txtLoading = (TextView) findViewById(R.id.txtLoading);
        txtNoItem = (TextView) findViewById(R.id.no_item_text);
        completedQuantity = (TextView) findViewById(R.id.completed_quantity);
        ongoingQuantity = (TextView) findViewById(R.id.ongoing_quantity);
        scheduledQuantity = (TextView) findViewById(R.id.scheduled_quantity);

        completedLayout = (RelativeLayout) findViewById(R.id.completed_layer);
        ongoingLayout = (RelativeLayout) findViewById(R.id.ongoing_layer);
        scheduledLayout = (RelativeLayout) findViewById(R.id.scheduled_layer);

        completed = (MyListView) findViewById(R.id.recyclerView_completed);


        completedAdapter = new TrainingListAdapter(this, completedList, false);
        completed.setAdapter(completedAdapter);
        completedAdapter.setListener(new TrainingListAdapter.TrainingClickListener() {
            @Override
            public void onItemClick(EmployeeDetail item) {
                Intent intent = new Intent(TrainingProgramsActivity.this, TrainingProgramsDetailsActivity.class);
                // Passes the whole tapped item to the details screen as an extra named
                // product_object.
                intent.putExtra("product_object", item);
                startActivity(intent);
            }
        });

        schedule = (MyListView) findViewById(R.id.recyclerView_schedule);
        // Built the same way as the completed list except for the true flag, with the same click
        // handling.
        scheduleAdapter = new TrainingListAdapter(this, scheduleList, true);
        schedule.setAdapter(scheduleAdapter);

        scheduleAdapter.setListener(new TrainingListAdapter.TrainingClickListener() {
            @Override
            public void onItemClick(EmployeeDetail item) {
                Intent intent = new Intent(TrainingProgramsActivity.this, TrainingProgramsDetailsActivity.class);
                intent.putExtra("product_object", item);
                startActivity(intent);
            }
        });


        mViewPager = (HorizontalInfiniteCycleViewPager) findViewById(R.id.hicvp);
        carouselAdapter = new TrainingPagerAdapter(this, ongoingList);
        mViewPager.setAdapter(carouselAdapter);

    }

    /**
     * The year comes from the device clock, so the request follows the device's calendar year. On
     * error only the no-item text is shown; the loading text is not hidden on this path.
     */
    private void loadTrainingSummaries() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_training_summaries) + "?employeeCode=" +
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext())+"&year="+year;

        ApiRequests.getJsonWithAuth(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                parseTrainingSummaries(result);
            }

            @Override
            public void onError(Object str) {
                txtNoItem.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts with all three sections hidden so a section from an earlier parse disappears when its
     * list is now empty; each section shown gets its server count text.
     */
    private void updateSectionVisibility() {
        completedLayout.setVisibility(View.GONE);
        ongoingLayout.setVisibility(View.GONE);
        scheduledLayout.setVisibility(View.GONE);

        if(completedList.size() > 0 && completedList != null) {
            completedLayout.setVisibility(View.VISIBLE);
            completedQuantity.setText(strCompleted);
        }

        if(ongoingList.size() > 0 && ongoingList != null) {
            ongoingLayout.setVisibility(View.VISIBLE);
            ongoingQuantity.setText(strOngoing);
        }

        if(scheduleList.size() > 0 && scheduleList != null) {
            scheduledLayout.setVisibility(View.VISIBLE);
            scheduledQuantity.setText(strScheduled);
        }
    }

    /**
     * Reads the three counts and the MyTrainingSummaries array, maps each entry onto
     * EmployeeDetail setters, sorts it by status and refreshes the three views. A missing key or
     * wrong type throws JSONException, which ends the parse at that point and skips the adapter
     * and visibility updates below.
     */
    private void parseTrainingSummaries(Object result){
        try {
            txtLoading.setVisibility(View.GONE);

            // Cleared first so a repeat load does not duplicate entries.
            completedList.clear();
            scheduleList.clear();
            ongoingList.clear();

            JSONObject response = (JSONObject) result;
            strOngoing = response.getString("OngoingCount");
            strScheduled = response.getString("ScheduledCount");
            strCompleted = response.getString("CompletedCount");

            JSONArray data = response.getJSONArray("MyTrainingSummaries");
            int len = data.length();
            // The no-item text follows the raw array length, not how many entries land in a
            // section.
            if(len == 0){
                txtNoItem.setVisibility(View.VISIBLE);
            }else{
                txtNoItem.setVisibility(View.GONE);
            }
            for (int i = 0; i < len; i++) {
                EmployeeDetail item = new EmployeeDetail();
                JSONObject json2 = data.getJSONObject(i);
                item.setFirstName(json2.getString("TrainingProgramName")); // program name
                item.setLastName(json2.getString("TrainingSessionStartDate")); //StartDate
                item.setExtra(json2.getString("TrainingSessionEndDate")); //EndDate
                item.setPhotoUrl(json2.getString("TrainingInstituteName")); // institue
                item.setRank(json2.getInt("BatchId")); // BatchId
                item.setNote(json2.getString("TrainingBatchName")); // BatchName
                item.setPosition(json2.getString("TrainingSessionStartTime")); //StartTime
                item.setAddress(json2.getString("TrainingSessionEndTime")); // EndTime
                // TrainingHeaderId is stored in the count field.
                item.setCount(json2.getInt("TrainingHeaderId"));

                // The institute's three address lines are stored through the start date, end date
                // and status setters.
                JSONObject jsonObject = json2.getJSONObject("TrainingInstitute");
                item.setStartDate(jsonObject.getString("Address1"));
                item.setEndDate(jsonObject.getString("Address2"));
                item.setStatus(jsonObject.getString("Address3"));

                // StatusType is kept in the phone field and also decides the section below.
                String keyItem = json2.getString("StatusType"); //status
                item.setPhone(keyItem);

                // Get remaining days
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                String start = json2.getString("TrainingSessionStartDate"); // StartDate

                try {
                    // Remaining days are the parsed start (midnight of that date) minus the
                    // current time, converted to whole days with truncation toward zero. Example:
                    // at 10:00, a start date three days ahead gives 2 days 14 hours, so the tag is
                    // "2"; yesterday's date gives minus 34 hours, so the tag is "-1".
                    Date sd = sdf2.parse(start);
                    Calendar startCal = Calendar.getInstance();
                    Date startTime = startCal.getTime();
                    Calendar endCal = Calendar.getInstance();
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH) - 1);
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH) + 8);
                    Date endTime = endCal.getTime();
                    long diff = sd.getTime() - startTime.getTime();
                    item.setTag(String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Status matching is exact and case-sensitive; any other value leaves the entry
                // out of every section.
                if (keyItem.equals("ongoing")) {
                    ongoingList.add(item);
                } else if (keyItem.equals("schedule")) {
                    scheduleList.add(item);
                } else if (keyItem.equals("completed")) {
                    completedList.add(item);
                }
            }
            // Each adapter gets the refilled list and is then set on its view again; the pager is
            // handled the same way.
            completedAdapter.updateItems(completedList, false);
            completed.setAdapter(completedAdapter);

            scheduleAdapter.updateItems(scheduleList, true);
            schedule.setAdapter(scheduleAdapter);

            carouselAdapter.updateTrainings(ongoingList);
            mViewPager.setAdapter(carouselAdapter);
            // Runs last, once the lists hold this response's entries.
            updateSectionVisibility();
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
