/*
 * Lists the logged-in employee's overtime entries for a chosen year and month, lets the user lower
 * the requested overtime on an entry, and sends the selected entries on for approval. initViews
 * sets up the toolbar, the year label, the horizontal month strip and the entry list, then calls
 * loadPostOverTimeList, which keeps only entries that have no request status yet. Submitting runs
 * submitSelected, then submitPostOverTime (a PUT of the selected entries that also adds up their
 * hours and collects their dates), then submitForm (a validation GET that carries the payload in a
 * header), and finally starts the workflow screen for a result. Whenever the identity-server
 * preference reads "true", each network step first refreshes tokens and stores a changed access
 * token before it continues. The steps share state through fields: entries, selectedEntries, the
 * hour and minute totals, selectedDates, totalHours and the one progressDialog.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.MonthListAdapter;
import com.obladex.hcmv2.adapter.PostOtAdapter2;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.PostOverTimePayload;
import com.obladex.hcmv2.model.PostOtRequest;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.obladex.hcmv2.utils.LogHelper;
import com.obladex.hcmv2.utils.TimeEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for overtime requests; onClick handles the previous-year, next-year and submit views by
 * comparing the clicked view with each stored view by identity.
 */
public class PostOverTimeRequestActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    private AppController appController;
    private ImageButton previousYearButton, nextYearButton;
    private TextView yearText;
    /**
     * The year as decimal text. changeYear parses it and writes it back, and loadPostOverTimeList
     * sends it as the year query value, so it must always hold a plain integer such as "2024".
     */
    private String yearString;
    /**
     * Holds the selected month and year. The month listener sets the day to 1 before it changes
     * the month so the lenient Calendar cannot roll over: from 31 January, setting February alone
     * would land on 3 March.
     */
    Calendar calendar;
    /**
     * Month labels at indexes 0 to 11, so month - 1 maps the 1-based month field to its label, as
     * submitForm does when it fills the workflow extras.
     */
    ArrayList<String> monthNames = new ArrayList<String>();
    private MonthListAdapter monthAdapter;
    private RecyclerView monthRecycler;
    private TextView loadingText;
    private LinearLayoutManager monthLayoutManager;
    /**
     * The same list object is handed to the adapter and refilled in place by loadPostOverTimeList;
     * showEditDialog and submitPostOverTime read entries from it by adapter position.
     */
    private List<PostOtRequest> entries = new ArrayList<>();
    private RecyclerView dayRecycler;
    private LinearLayoutManager dayLayoutManager;
    private PostOtAdapter2 postOverTimeAdapter;
    private ProgressDialog progressDialog = null;
    /**
     * 1-based month and four-digit year; initViews replaces these starting values with the current
     * date before any request is made.
     */
    int month = 1, year = 2016;
    private TextView submitButton;
    /**
     * Comma-joined, formatted dates of the selected entries, built by submitPostOverTime and sent
     * in the form payload; submitSelected and onActivityResult reset it to "".
     */
    String selectedDates = "";
    private PostOverTimePayload formPayload;
    /**
     * Running totals over all selected entries; the carry step in submitPostOverTime keeps
     * minutesTotal within 0 to 59 and moves whole hours into hoursTotal.
     */
    int minutesTotal = 0;
    int hoursTotal = 0;
    /**
     * Rebuilt on each submitPostOverTime call in list order; submitForm takes every per-entry
     * field from its first element.
     */
    private List<PostOtRequest> selectedEntries = new ArrayList<>();
    private int selectedCount = 0;
    /**
     * Tag under which the validation request is added to the shared request queue.
     */
    String requestTag = "json_obj_req";
    /**
     * Total requested overtime as "HH:MM", set in submitPostOverTime and sent both in the payload
     * and as a workflow extra.
     */
    String totalHours ;

    /**
     * Used to load monthname array from xml
     */
    void loadMonthNames() {
        // Copies the first twelve items of the month array resource, so the array must have at
        // least twelve items or this throws. Each call appends to monthNames; initViews calls it
        // once, before the month adapter is built.
        String[] monthStringArray = getResources().getStringArray(R.array.lbl_ts_months);
        monthNames.add(monthStringArray[0]);
        monthNames.add(monthStringArray[1]);
        monthNames.add(monthStringArray[2]);
        monthNames.add(monthStringArray[3]);
        monthNames.add(monthStringArray[4]);
        monthNames.add(monthStringArray[5]);
        monthNames.add(monthStringArray[6]);
        monthNames.add(monthStringArray[7]);
        monthNames.add(monthStringArray[8]);
        monthNames.add(monthStringArray[9]);
        monthNames.add(monthStringArray[10]);
        monthNames.add(monthStringArray[11]);
    }

    /**
     * Used to change year on click event
     * if par is  '-' then previous year is shown
     * if par is '+' then next year is shown
     *
     * @param param
     */
    void changeYear(String param) {
        // Steps the year by one: "-" with "2024" gives "2023" and "+" gives "2025". Any other
        // argument leaves the year as it is but still syncs the calendar and reloads the list.
        int currentYearNumber = Integer.parseInt(yearString);
        if (param.equals("-")) {
            currentYearNumber = currentYearNumber - 1;
            yearString = "" + currentYearNumber;
            yearText.setText(yearString);
        } else if (param.equals("+")) {
            currentYearNumber = currentYearNumber + 1;
            yearString = "" + currentYearNumber;
            yearText.setText(yearString);
        }
        // Writes the new year into calendar and reads month and year back from it, so the reload
        // keeps the month last picked in the month strip.
        calendar.set(Calendar.YEAR, Integer.parseInt(yearString));
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);

        // The preference is compared to "true" without regard to case. When it matches, the reload
        // runs inside performActionWithFreshTokens; when the refresh fails, an error toast is
        // shown and the list is not reloaded.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    // old Token is not same as new one
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                        // Saves the token only when it has changed, so later reads of this
                        // preference, such as the Authorization header in submitForm, get the
                        // current token.
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    loadPostOverTimeList();
                }
            });
        } else {
            loadPostOverTimeList();
        }
    }

    /**
     * Must run after setContentView, because every view here is looked up by id. It ends by
     * starting the first list load for the current month and year.
     */
    void initViews() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // appController is assigned only when the identity server is enabled. Its later uses
            // sit behind the same preference check.
            appController = ((AppController) getApplication());
        }

        // Month strip scrolls sideways; fixed size lets the RecyclerView skip re-measuring itself
        // when its items change.
        monthLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler = (RecyclerView) findViewById(R.id.recyclerViewMonth);
        monthRecycler.setLayoutManager(monthLayoutManager);
        monthRecycler.setHasFixedSize(true);
        loadingText = (TextView) findViewById(R.id.txtLoading);

        dayRecycler = findViewById(R.id.recyclerView);
        dayLayoutManager = new LinearLayoutManager(this);
        dayLayoutManager.setReverseLayout(false);
        dayRecycler.setLayoutManager(dayLayoutManager);
        // The adapter gets the entries list itself, so loadPostOverTimeList and showEditDialog
        // change what it shows and then call updateItems.
        postOverTimeAdapter = new PostOtAdapter2(this, entries);
        dayRecycler.setAdapter(postOverTimeAdapter);
        // The adapter reports the tapped entry and its position; showEditDialog reads the entry
        // again from entries by that position.
        postOverTimeAdapter.setOnEditClickListener(new PostOtAdapter2.OnOtEditClickListener() {
            @Override
            public void onEditClick(PostOtRequest data, int position) {
                showEditDialog(data, position);
            }
        });

        previousYearButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);
        nextYearButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);
        yearText = (TextView) findViewById(R.id.txtAL_leaveYear);
        submitButton = (TextView) findViewById(R.id.textViewRequest);

        // Month labels must be loaded before MonthListAdapter is created, because the adapter is
        // given the monthNames list.
        loadMonthNames();
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH) + 1;
        final int mCurrentMonth = calendar.get(Calendar.MONTH);

        year = calendar.get(Calendar.YEAR);
        yearString = Integer.toString(year);
        yearText.setText("" + yearString);

        // The month adapter reports a 0-based index, and the listener turns it into the 1-based
        // month field, so index 2 becomes month 3.
        monthAdapter = new MonthListAdapter(this, monthNames);
        monthRecycler.setAdapter(monthAdapter);

        monthAdapter.setListener(new MonthListAdapter.MonthSelectListener() {
            @Override
            public void onMonthSelected(String monthName, int index) {
                // Changing the month keeps the year in yearString, so the reload requests the new
                // month of the year currently shown.
                month = index + 1;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month - 1);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            // old Token is not same as new one
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadPostOverTimeList();
                        }
                    });
                } else {
                    loadPostOverTimeList();
                }
            }
        });

        // Scrolls the month strip so the current month, at 0-based position month - 1, is the
        // first one visible.
        monthLayoutManager.scrollToPositionWithOffset(month - 1, 0);

        // First load, with the same token-refresh gate as the year and month changes; it runs once
        // per onCreate.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    // old Token is not same as new one
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    loadPostOverTimeList();
                }
            });
        } else {
            loadPostOverTimeList();
        }
    }

    /**
     * Fetches the entries for one employee and month, for example
     * "?employeeCode=<code>&year=2024&month=3". The year comes from yearString and the month from
     * the 1-based month field.
     */
    private void loadPostOverTimeList() {
        String serviceUrl = AppController.getWserviceBaseUrl(this.getApplicationContext()) + getResources().getString(R.string.ser_post_ot_get_post_ot_request) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&year=" + yearString + "&month=" + month;

        // A progress dialog is shown only while the activity is not finishing; both callbacks
        // dismiss it and set the field back to null.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        ApiRequests.getJsonArray(this, serviceUrl, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Clears and refills the list the adapter holds. getInt, getString and friends
                    // throw JSONException when a key is missing; the catch then leaves entries
                    // partly filled and skips the visibility update and updateItems.
                    entries.clear();
                    JSONArray entryArray = (JSONArray) result;
                    for (int i = 0, l = entryArray.length(); i < l; i++) {
                        PostOtRequest data = new PostOtRequest();
                        JSONObject entry = entryArray.getJSONObject(i);

                        data.setPostOverTimeId(entry.getInt("PostOverTimeId"));
                        data.setRequestId(entry.getInt("RequestId"));
                        data.setEmployeeCode(entry.getInt("EmployeeCode"));
                        data.setYear(entry.getInt("Year"));
                        data.setMonth(entry.getInt("Month"));
                        // org.json's getString returns the text "null" for a JSON null, which is
                        // why the status filter below also checks for "null".
                        data.setDate(entry.getString("Date"));
                        data.setInTime(entry.getString("InTime"));
                        data.setOutTime(entry.getString("OutTime"));
                        data.setInTimeString(entry.getString("InTimeString"));
                        data.setOutTimeString(entry.getString("OutTimeString"));
                        data.setOvertimeRate1(entry.getString("OvertimeRate1"));
                        data.setOvertimeRate1Requested(entry.getString("OvertimeRate1Requested"));
                        data.setOvertimeRate1Approved(entry.getString("OvertimeRate1Approved"));
                        data.setOvertimeRate2(entry.getString("OvertimeRate2"));
                        data.setOvertimeRate2Requested(entry.getString("OvertimeRate2Requested"));
                        data.setOvertimeRate2Approved(entry.getString("OvertimeRate2Approved"));
                        data.setOvertimeRate3(entry.getString("OvertimeRate3"));
                        data.setOvertimeRate3Requested(entry.getString("OvertimeRate3Requested"));
                        data.setOvertimeRate3Approved(entry.getString("OvertimeRate3Approved"));
                        data.setOvertimeRate4(entry.getString("OvertimeRate4"));
                        data.setOvertimeRate4Requested(entry.getString("OvertimeRate4Requested"));
                        data.setOvertimeRate4Approved(entry.getString("OvertimeRate4Approved"));
                        data.setOvertimeRate5(entry.getString("OvertimeRate5"));
                        data.setOvertimeRate5Requested(entry.getString("OvertimeRate5Requested"));
                        data.setOvertimeRate5Approved(entry.getString("OvertimeRate5Approved"));
                        data.setOvertimeRate6(entry.getString("OvertimeRate6"));
                        data.setOvertimeRate6Requested(entry.getString("OvertimeRate6Requested"));
                        data.setOvertimeRate6Approved(entry.getString("OvertimeRate6Approved"));
                        data.setRemarks(entry.getString("Remarks"));
                        data.setRequestStatus(entry.getString("RequestStatus"));
                        data.setDeleted(entry.getBoolean("Deleted"));
                        data.setStatus(entry.getBoolean("Status"));
                        data.setCreatedBy(entry.getInt("CreatedBy"));
                        data.setCreatedDate(entry.getString("CreatedDate"));
                        data.setUpdatedBy(entry.getInt("UpdatedBy"));
                        data.setUpdatedDate(entry.getString("UpdatedDate"));
                        data.setDeletedBy(entry.getInt("DeletedBy"));
                        data.setDeletedDate(entry.getString("DeletedDate"));
                        data.setModuleId(entry.getInt("ModuleId"));
                        data.setObjectId(entry.getInt("ObjectId"));
                        data.setDayTypeCode(entry.getInt("DayTypeCode"));
                        data.setOutDate(entry.getString("OutDate"));
                        data.setInTime2(entry.getString("InTime2"));
                        data.setOutTime2(entry.getString("OutTime2"));
                        data.setInTime2String(entry.getString("InTime2String"));
                        data.setOutTime2String(entry.getString("OutTime2String"));
                        data.setOutDate2(entry.getString("OutDate2"));
                        data.setWorkHours(entry.getString("WorkHours"));
                        data.setTotalOvertime(entry.getString("TotalOvertime"));
                        data.setPresent(entry.getBoolean("Present"));
                        data.setLate(entry.getDouble("Late"));
                        data.setShiftName(entry.getString("ShiftName"));
                        data.setRequestedDates(entry.getString("RequestedDates"));
                        data.setLieu(entry.getBoolean("Lieu"));
                        data.setLieuPayment(entry.getDouble("LieuPayment"));
                        data.setDayOff(entry.getBoolean("DayOff"));
                        data.setDayOffPayment(entry.getDouble("DayOffPayment"));
                        // Every loaded entry starts unselected and with all four edited flags
                        // false, so a submit sends the original rates unless the edit dialog
                        // changed them.
                        data.setSelected(false);
                        data.setOvertimeRate1Edited(false);
                        data.setOvertimeRate2Edited(false);
                        data.setOvertimeRate3Edited(false);
                        data.setOvertimeRate4Edited(false);

                        // Keeps only entries whose RequestStatus is "" or JSON null. An entry with
                        // any other status is left out of the list and cannot be selected.
                        if (data.getRequestStatus().equals("") || data.getRequestStatus().equals("null"))
                            entries.add(data);
                    }
                    // With no entries, loadingText stays visible as the empty-state label and the
                    // submit view is hidden and disabled, so an empty month cannot be submitted.
                    if (entries.size() > 0) {
                        loadingText.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                        submitButton.setClickable(true);
                        submitButton.setVisibility(View.VISIBLE);
                    } else {
                        loadingText.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                        submitButton.setClickable(false);
                        submitButton.setVisibility(View.GONE);
                    }
                    postOverTimeAdapter.updateItems(entries);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Object e) {
                // On a failed load the list keeps its previous items but the submit view is hidden
                // and disabled; the user sees no error text.
                VolleyError apiError = (VolleyError) e;
                loadingText.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                submitButton.setVisibility(View.GONE);

                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Opens an editor for the four requested overtime values of entries[position]. Each original
     * rate must be text of the form "H:M" with numeric parts, or the parsing here throws. Set
     * accepts the new values only when none is above its original rate.
     */
    public void showEditDialog(final PostOtRequest data, final int position) {
        // Full-window dialog with no title, whose window background is the shadow colour, so the
        // layout sits over a dimmed screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_post_ot_edit);


        TimeEditText normalOt = (TimeEditText) dialog.findViewById(R.id.txt_normal_ot);
        TimeEditText doubleOt = (TimeEditText) dialog.findViewById(R.id.txt_double_ot);
        TimeEditText tripleOt = (TimeEditText) dialog.findViewById(R.id.txt_triple_ot);
        TimeEditText fourthOt = (TimeEditText) dialog.findViewById(R.id.txt_fourth_ot);
        Button closeButton = (Button) dialog.findViewById(R.id.btnCancel);
        Button setButton = (Button) dialog.findViewById(R.id.btnSet);
        final EditText description = dialog.findViewById(R.id.editTextDescription);

        // Splits the original rates, not the requested ones, so the upper limit is always the rate
        // the server sent: "02:30" gives hour 2 and minute 30. These arrays are captured for the
        // Set check below.
        final String[] normalOtData = entries.get(position).getOvertimeRate1().split(":");
        final String[] double_Ot_Data = entries.get(position).getOvertimeRate2().split(":");
        final String[] tripple_ot_data = entries.get(position).getOvertimeRate3().split(":");
        final String[] fourth_ot_data = entries.get(position).getOvertimeRate4().split(":");

        normalOt.setHour(Integer.parseInt(normalOtData[0]));
        normalOt.setMinutes(Integer.parseInt(normalOtData[1]));

        doubleOt.setHour(Integer.parseInt(double_Ot_Data[0]));
        doubleOt.setMinutes(Integer.parseInt(double_Ot_Data[1]));

        tripleOt.setHour(Integer.parseInt(tripple_ot_data[0]));
        tripleOt.setMinutes(Integer.parseInt(tripple_ot_data[1]));

        fourthOt.setHour(Integer.parseInt(fourth_ot_data[0]));
        fourthOt.setMinutes(Integer.parseInt(fourth_ot_data[1]));

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value counts as greater when its hour is higher, or the hour is equal and the
                // minutes are higher. With an original of 02:30, entering 02:45 or 03:00 is
                // rejected and 02:15 is accepted. The chain stops at the first rate that is over
                // its limit.
                boolean isGrater = false;
                if (Integer.parseInt(normalOtData[0]) < normalOt.getHour() ||
                        ((Integer.parseInt(normalOtData[0]) == normalOt.getHour()) && (Integer.parseInt(normalOtData[1]) < normalOt.getMinutes())))
                    isGrater = true;
                else if (Integer.parseInt(double_Ot_Data[0]) < doubleOt.getHour() ||
                        ((Integer.parseInt(double_Ot_Data[0]) == doubleOt.getHour()) && (Integer.parseInt(double_Ot_Data[1]) < doubleOt.getMinutes())))
                    isGrater = true;
                else if (Integer.parseInt(tripple_ot_data[0]) < tripleOt.getHour() ||
                        ((Integer.parseInt(tripple_ot_data[0]) == tripleOt.getHour()) && (Integer.parseInt(tripple_ot_data[1]) < tripleOt.getMinutes())))
                    isGrater = true;
                else if (Integer.parseInt(fourth_ot_data[0]) < fourthOt.getHour() ||
                        ((Integer.parseInt(fourth_ot_data[0]) == fourthOt.getHour()) && (Integer.parseInt(fourth_ot_data[1]) < fourthOt.getMinutes())))
                    isGrater = true;

                // When a value is too high, an error toast is shown and the dialog stays open with
                // the entered values, so the user can correct them.
                if (isGrater)
                    new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.post_over_time_request_validate_txt), "e");
                else {
                    // All four flags become true even if only one value changed;
                    // submitPostOverTime then sends each Requested value as it is instead of the
                    // original rate.
                    entries.get(position).setOvertimeRate1Edited(true);
                    entries.get(position).setOvertimeRate2Edited(true);
                    entries.get(position).setOvertimeRate3Edited(true);
                    entries.get(position).setOvertimeRate4Edited(true);

                    // Zero-pads to two digits, so hour 1 and minute 5 become "01:05"; the
                    // SpannableString wrap yields the same text through String.valueOf.
                    String normalOtValue = String.valueOf(new SpannableString(String.format("%02d:%02d", normalOt.getHour(), normalOt.getMinutes())));
                    String double_Ot = String.valueOf(new SpannableString(String.format("%02d:%02d", doubleOt.getHour(), doubleOt.getMinutes())));
                    String tripple_ot = String.valueOf(new SpannableString(String.format("%02d:%02d", tripleOt.getHour(), tripleOt.getMinutes())));
                    String fourth_rate = String.valueOf(new SpannableString(String.format("%02d:%02d", fourthOt.getHour(), fourthOt.getMinutes())));

                    entries.get(position).setOvertimeRate1Requested(normalOtValue);
                    entries.get(position).setOvertimeRate2Requested(double_Ot);
                    entries.get(position).setOvertimeRate3Requested(tripple_ot);
                    entries.get(position).setOvertimeRate4Requested(fourth_rate);
                    postOverTimeAdapter.updateItems(entries);
                    dialog.dismiss();
                }
                // Runs after either branch, so the remarks text is stored on every Set press,
                // including one that the check rejects.
                entries.get(position).setRemarks(description.getText().toString());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flags makes submitPostOverTime send the original rates and copy
                // them over the Requested values, so values saved in an earlier Set are dropped at
                // submit time.
                entries.get(position).setOvertimeRate1Edited(false);
                entries.get(position).setOvertimeRate2Edited(false);
                entries.get(position).setOvertimeRate3Edited(false);
                entries.get(position).setOvertimeRate4Edited(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
            selectedDates = "";
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // Any other result string leaves the list as it is, including entries the workflow
                // may already have handled.
                if (result.equals("1010121")) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                // old Token is not same as new one
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadPostOverTimeList();
                            }
                        });
                    } else {
                        loadPostOverTimeList();
                    }
                }
            }
        }
    }

    /**
     * Builds the payload from the first selected entry and asks the validator about it. It needs
     * selectedEntries to have at least one element, which holds after submitSelected counted a
     * selection and submitPostOverTime collected it.
     */
    private void submitForm() {
        // Every per-entry field comes from the first selected entry; only totalHours and
        // selectedDates, in the total-overtime and requested-dates positions, cover all selected
        // entries.
        formPayload = new PostOverTimePayload(
                selectedEntries.get(0).getPostOverTimeId(),
                selectedEntries.get(0).getRequestId(),
                selectedEntries.get(0).getEmployeeCode(),
                selectedEntries.get(0).getYear(),
                selectedEntries.get(0).getMonth(),
                selectedEntries.get(0).getDate(),
                selectedEntries.get(0).getInTime(),
                selectedEntries.get(0).getOutTime(),
                selectedEntries.get(0).getInTimeString(),
                selectedEntries.get(0).getOutTimeString(),
                selectedEntries.get(0).getOvertimeRate1(),
                selectedEntries.get(0).getOvertimeRate1Requested(),
                selectedEntries.get(0).getOvertimeRate1Approved(),
                selectedEntries.get(0).getOvertimeRate2(),
                selectedEntries.get(0).getOvertimeRate2Requested(),
                selectedEntries.get(0).getOvertimeRate2Approved(),
                selectedEntries.get(0).getOvertimeRate3(),
                selectedEntries.get(0).getOvertimeRate3Requested(),
                selectedEntries.get(0).getOvertimeRate3Approved(),
                selectedEntries.get(0).getOvertimeRate4(),
                selectedEntries.get(0).getOvertimeRate4Requested(),
                selectedEntries.get(0).getOvertimeRate4Approved(),
                selectedEntries.get(0).getOvertimeRate5(),
                selectedEntries.get(0).getOvertimeRate5Requested(),
                selectedEntries.get(0).getOvertimeRate5Approved(),
                selectedEntries.get(0).getOvertimeRate6(),
                selectedEntries.get(0).getOvertimeRate6Requested(),
                selectedEntries.get(0).getOvertimeRate6Approved(),
                selectedEntries.get(0).getRemarks(),
                selectedEntries.get(0).getRequestStatus(),
                selectedEntries.get(0).isDeleted(),
                selectedEntries.get(0).isStatus(),
                selectedEntries.get(0).getCreatedBy(),
                selectedEntries.get(0).getCreatedDate(),
                selectedEntries.get(0).getUpdatedBy(),
                selectedEntries.get(0).getUpdatedDate(),
                selectedEntries.get(0).getDeletedBy(),
                selectedEntries.get(0).getDeletedDate(),
                selectedEntries.get(0).getModuleId(),
                selectedEntries.get(0).getObjectId(),
                selectedEntries.get(0).isSelected(),
                selectedEntries.get(0).getDayTypeCode(),
                selectedEntries.get(0).getOutDate(),
                selectedEntries.get(0).getInTime2(),
                selectedEntries.get(0).getOutTime2(),
                selectedEntries.get(0).getInTime2String(),
                selectedEntries.get(0).getOutTime2String(),
                selectedEntries.get(0).getOutDate2(),
                selectedEntries.get(0).getWorkHours(),
                totalHours,
                selectedEntries.get(0).isPresent(),
                selectedEntries.get(0).getLate(),
                selectedEntries.get(0).getShiftName(),
                selectedDates,
                selectedEntries.get(0).isLieu(),
                selectedEntries.get(0).getLieuPayment(),
                selectedEntries.get(0).isDayOff(),
                selectedEntries.get(0).getDayOffPayment()
        );

        LogHelper.log("POST OT Form DATA", formPayload.toJson(), "i");
        try {
            // The fixed module and object ids and the model type go in the query string; the form
            // itself travels in the FormData header built in getHeaders.
            String mServiceUrl = getResources().getString(R.string.ser_post_ot_request_form_validator) + "?moduleId=2&objectId=46&modelType=SingleModel";
            // Method 0 is Volley's GET, and the null body means the request carries only the URL
            // and headers.
            JsonObjectRequest mRequest = new JsonObjectRequest(0, AppController.getWserviceBaseUrl(this) + mServiceUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismisses the progress dialog opened in submitPostOverTime, which stays up
                    // through the PUT and this validation call.
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    boolean success;
                    try {
                        // When "Success" is missing, the JSONException is printed and the submit
                        // view stays disabled, because no branch re-enables it.
                        success = response.getBoolean("Success");

                        if (success) {

                            int year = PostOverTimeRequestActivity.this.year;
                            String month = monthNames.get(PostOverTimeRequestActivity.this.month - 1);
                            String totalHours = PostOverTimeRequestActivity.this.totalHours;

                            String payload = formPayload.toJson();
                            // The workflow screen gets the year as text, the month label, the
                            // total such as "05:30" and the payload JSON; request code 1 routes
                            // its result to onActivityResult.
                            Intent intent = new Intent(PostOverTimeRequestActivity.this, POR_WorkflowActivity.class);
                            intent.putExtra("year", "" + year);
                            intent.putExtra("month", monthNames.get(PostOverTimeRequestActivity.this.month - 1));
                            intent.putExtra("totalHours", PostOverTimeRequestActivity.this.totalHours);
                            intent.putExtra("formData", formPayload.toJson());
                            startActivityForResult(intent, 1);
                            // Clears the running totals after the workflow screen is launched, so
                            // a later submit starts counting again from zero.
                            hoursTotal = 0;
                            minutesTotal = 0;
                            selectedCount = 0;
                        } else {

                            submitButton.setEnabled(true);
                            submitButton.setClickable(true);

                            // Shows one warning toast for each status whose own Success is false;
                            // statuses that passed are skipped.
                            JSONArray statuses = response.getJSONArray("ActionStatuses");
                            if (statuses.length() > 0) {
                                for (int i = 0; i < statuses.length(); i++) {
                                    JSONObject o = statuses.getJSONObject(i);
                                    if (!o.getBoolean("Success")) {
                                        new CustomToast(PostOverTimeRequestActivity.this, o.getString("Message"), "W");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a transport or HTTP failure a generic server-error toast is shown and
                    // submit is re-enabled, so the user can retry.
                    LogHelper.log("POSTOT Form Validate", "ERRRRORRR", "i");
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(PostOverTimeRequestActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();

                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);

                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    // Headers are built when Volley sends the request, so the Authorization header
                    // uses the token that the refresh step has just saved.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this));
                    // NO_WRAP keeps the Base64 text on one line, since a header value cannot hold
                    // line breaks; the bytes come from the platform default charset.
                    headers.put("FormData", Base64.encodeToString(formPayload.toJson().getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            // Queued on the app's shared request queue under requestTag.
            AppController.getInstance().addToRequestQueue(mRequest, requestTag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends every selected entry as a JSON array by PUT to the same service path that
     * loadPostOverTimeList reads from, and builds totalHours, selectedDates and selectedEntries on
     * the way. Only when the response's Success is true does it go on to submitForm, after the
     * token gate.
     */
    private void submitPostOverTime() {

        String mServiceUrl = AppController.getWserviceBaseUrl(PostOverTimeRequestActivity.this) + getResources().getString(R.string.ser_post_ot_get_post_ot_request);
        JSONArray array = new JSONArray();
        // Cleared first, so selectedEntries follows the current selection order in entries and
        // does not grow across repeated submits.
        selectedEntries.clear();
        try {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).isSelected()) {

                    JSONObject object = new JSONObject();

                    object.putOpt("PostOverTimeId", entries.get(i).getPostOverTimeId());
                    object.putOpt("RequestId", entries.get(i).getRequestId());
                    object.putOpt("EmployeeCode", entries.get(i).getEmployeeCode());
                    object.putOpt("Year", entries.get(i).getYear());
                    object.putOpt("Month", entries.get(i).getMonth());
                    object.putOpt("Date", entries.get(i).getDate());
                    object.putOpt("InTime", entries.get(i).getInTime());
                    object.putOpt("OutTime", entries.get(i).getOutTime());
                    object.putOpt("InTimeString", entries.get(i).getInTimeString());
                    object.putOpt("OutTimeString", entries.get(i).getOutTimeString());
                    object.putOpt("OvertimeRate1", entries.get(i).getOvertimeRate1());
                    // An unedited rate is sent as its original value and also copied into the
                    // entry's Requested field, so submitForm's payload sends the same value.
                    if (entries.get(i).isOvertimeRate1Edited()) {
                        object.putOpt("OvertimeRate1Requested", entries.get(i).getOvertimeRate1Requested());
                    } else {
                        object.putOpt("OvertimeRate1Requested", entries.get(i).getOvertimeRate1());
                        entries.get(i).setOvertimeRate1Requested(entries.get(i).getOvertimeRate1());
                    }

                    object.putOpt("OvertimeRate1Approved", entries.get(i).getOvertimeRate1Approved());
                    object.putOpt("OvertimeRate2", entries.get(i).getOvertimeRate2());

                    if (entries.get(i).isOvertimeRate2Edited()) {
                        object.putOpt("OvertimeRate2Requested", entries.get(i).getOvertimeRate2Requested());
                    } else {
                        object.putOpt("OvertimeRate2Requested", entries.get(i).getOvertimeRate2());
                        entries.get(i).setOvertimeRate2Requested(entries.get(i).getOvertimeRate2());
                    }

                    object.putOpt("OvertimeRate2Approved", entries.get(i).getOvertimeRate2Approved());
                    object.putOpt("OvertimeRate3", entries.get(i).getOvertimeRate3());

                    if (entries.get(i).isOvertimeRate3Edited()) {
                        object.putOpt("OvertimeRate3Requested", entries.get(i).getOvertimeRate3Requested());
                    } else {
                        object.putOpt("OvertimeRate3Requested", entries.get(i).getOvertimeRate3());
                        entries.get(i).setOvertimeRate3Requested(entries.get(i).getOvertimeRate3());
                    }

                    object.putOpt("OvertimeRate3Approved", entries.get(i).getOvertimeRate3Approved());
                    object.putOpt("OvertimeRate4", entries.get(i).getOvertimeRate4());

                    if (entries.get(i).isOvertimeRate4Edited()) {
                        object.putOpt("OvertimeRate4Requested", entries.get(i).getOvertimeRate4Requested());
                    } else {
                        object.putOpt("OvertimeRate4Requested", entries.get(i).getOvertimeRate4());
                        entries.get(i).setOvertimeRate4Requested(entries.get(i).getOvertimeRate4());
                    }

                    object.putOpt("OvertimeRate4Approved", entries.get(i).getOvertimeRate4Approved());
                    object.putOpt("OvertimeRate5", entries.get(i).getOvertimeRate5());
                    object.putOpt("OvertimeRate5Requested", entries.get(i).getOvertimeRate5Requested());
                    object.putOpt("OvertimeRate5Approved", entries.get(i).getOvertimeRate5Approved());
                    object.putOpt("OvertimeRate6", entries.get(i).getOvertimeRate6());
                    object.putOpt("OvertimeRate6Requested", entries.get(i).getOvertimeRate6Requested());
                    object.putOpt("OvertimeRate6Approved", entries.get(i).getOvertimeRate6Approved());
                    object.putOpt("Remarks", entries.get(i).getRemarks());
                    object.putOpt("RequestStatus", entries.get(i).getRequestStatus());
                    object.putOpt("ModuleId", entries.get(i).getModuleId());
                    object.putOpt("ObjectId", entries.get(i).getObjectId());

                    // Reads the requested values back from the object just built, so the totals
                    // use exactly what was sent; each must be "H:M" text.
                    String[] rate_one = object.getString("OvertimeRate1Requested").split(":");
                    String[] rate_two = object.getString("OvertimeRate2Requested").split(":");
                    String[] rate_thrid = object.getString("OvertimeRate3Requested").split(":");
                    String[] rate_four = object.getString("OvertimeRate4Requested").split(":");

                    // Sums hours and minutes separately over the four rates: "01:40", "00:30",
                    // "00:00" and "00:00" give hours 1 and minutes 70.
                    int minutes = (Integer.parseInt(rate_one[1]) + Integer.parseInt(rate_two[1])) + Integer.parseInt(rate_thrid[1]) + Integer.parseInt(rate_four[1]);
                    int hours = (Integer.parseInt(rate_one[0]) + Integer.parseInt(rate_two[0])) + Integer.parseInt(rate_thrid[0]) + Integer.parseInt(rate_four[0]);


                    // Carries minutes into hours. With minutesTotal 50, hoursTotal 3 and an entry
                    // of 1 hour 40 minutes, minutesSum is 90, minutesTotal becomes 30 and
                    // hoursTotal becomes 5.
                    int minutesSum = minutesTotal + minutes;
                    minutesTotal = minutesSum % 60;
                    hoursTotal += hours + minutesSum / 60; // carry whole hours from the minutes


                    try {
                        // Joins the formatted dates with commas in list order, "A" then "A,B". A
                        // date that fails to parse is left out of the text, but its entry is still
                        // sent and counted.
                        String selectedDate = DateUtils2.formatMonthFirstDate(entries.get(i).getDate());
                        if (!selectedDates.equals("")) {
                            selectedDate = selectedDates + "," + selectedDate;
                        }
                        selectedDates = selectedDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                    selectedEntries.add(entries.get(i));
                }
            }
            // Formats the total as "HH:MM"; 5 hours and 30 minutes give "05:30", and a total of
            // 100 hours or more prints three hour digits.
            selectedCount = array.length();
            totalHours = String.valueOf(new SpannableString(String.format("%02d:%02d", hoursTotal, minutesTotal)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This dialog stays open on success and is dismissed later by submitForm's callbacks;
        // every failure path here dismisses it itself.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }

        ApiRequests.putJsonArray(this, mServiceUrl, array, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                String transformedResponse = result.toString();
                JSONObject object = (JSONObject) result;
                try {
                    boolean mReadyForSubmit = object.getBoolean("Success");
                    if (mReadyForSubmit) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    // A failed token refresh re-enables submit and closes the
                                    // dialog before returning, so the screen does not stay
                                    // blocked.
                                    if (ex != null) {
                                        new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        submitButton.setEnabled(true);
                                        submitButton.setClickable(true);
                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        return;
                                    }
                                    // old Token is not same as new one
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    submitForm();
                                }
                            });
                        } else {
                            submitForm();
                        }
                    } else {
                        // Success false re-enables submit and closes the dialog without showing
                        // the server's reason.
                        submitButton.setEnabled(true);
                        submitButton.setClickable(true);
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object e) {
                // Re-enables submit and closes the dialog first, then shows the server's Message
                // when the error body is JSON with Success false. Bodies that are not JSON are
                // only printed.
                submitButton.setEnabled(true);
                submitButton.setClickable(true);
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                VolleyError apiError = (VolleyError) e;
                com.android.volley.NetworkResponse payload = apiError.networkResponse;
                if (payload != null) {
                    if (payload.data != null) {
                        String responseString = new String(payload.data);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            Boolean success = object.getBoolean("Success");
                            if (!success) {
                                new CustomToast(PostOverTimeRequestActivity.this, object.getString("Message"), "E");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts the selected entries and submits them when there are any
     */
    private void submitSelected() {
        // Resets the totals and dates before counting, so a previous, failed attempt does not add
        // its hours or dates to this one.
        hoursTotal = 0;
        minutesTotal = 0;
        selectedCount = 0;
        selectedDates = "";

        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).isSelected()) {
                selectedCount++;
            }
        }
        // With nothing selected, an error toast is shown and submit is re-enabled without any
        // network call.
        if (selectedCount > 0) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        // A failed token refresh re-enables submit and shows the token error, and
                        // nothing is sent.
                        if (ex != null) {
                            submitButton.setEnabled(true);
                            new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }
                        // old Token is not same as new one
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PostOverTimeRequestActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        submitPostOverTime();
                    }
                });
            } else {
                submitPostOverTime();
            }
        } else {
            new CustomToast(PostOverTimeRequestActivity.this, getResources().getString(R.string.post_over_time_request_list_no_selected), "e");
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by reference with the stored views.
        if (v == previousYearButton) {
            changeYear("-");
        } else if (v == nextYearButton) {
            changeYear("+");
        } else if (v == submitButton) {
            // Disables submit before the chain starts, so repeated taps cannot start parallel
            // submissions; each failure path and onActivityResult turn it back on.
            submitButton.setEnabled(false);
            submitButton.setClickable(false);

            submitSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up all of its views by id.
        setContentView(R.layout.activity_post_over_time_request);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
