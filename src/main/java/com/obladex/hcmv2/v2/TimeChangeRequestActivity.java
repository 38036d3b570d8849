/*
 * Shows one timesheet day passed in by the caller and lets the user edit its in and out times,
 * with an optional second in/out pair, then send a time change request. onCreate reads the record,
 * initViews connects every picker, clear icon, checkbox and button to onClick, and
 * populateFromModel draws the summary and loads the day's detail from the server. Each detail
 * load, at start or after another date is picked, stores the JSON in timeChangeDetail, prefills
 * the editable fields and redraws the summary through fillFromDetail. On submit, fields still
 * showing their label text or the 01/01/1901 placeholder date are rejected. submitRequest then
 * posts the original and edited values to a validation service and, on success, opens
 * TimeChangeWorkflowActivity; a "result" extra of "100" coming back closes this screen too. When
 * the identity-server preference is "true", each network step first refreshes the access token and
 * stores it if it changed.
 */
package com.obladex.hcmv2.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.TimeChangeRequest;
import com.obladex.hcmv2.model.TimeSheetRecord;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.ColorIndicatorView;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeChangeRequestActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    /**
     * Read-only summary of the record as loaded, plus the editable request fields; each editable
     * date or time view shows its label string until a value is set, and that label text is what
     * validateNotEmpty treats as empty.
     */
    TextView rtslDateText, rtslDayText, rtslStartText, rtslEndText, rtslStart2Text, rtslEnd2Text,
            rtslRemarksText, rtslShiftText, ticDateText,
            ticInTimeText, ticOutTimeText, ticIn2TimeText, ticOut2TimeText,
            ticInDateText, ticOutDateText, ticIn2DateText, ticOut2DateText, ticShiftText;
    /**
     * Each icon resets its matching date or time text back to its label string, which is how the
     * user clears a field.
     */
    ImageView ticInTimeIcon, ticOutTimeIcon, ticIn2TimeIcon, ticOut2TimeIcon,
            ticInDateIcon, ticOutDateIcon, ticIn2DateIcon, ticOut2DateIcon;
    EditText ticReasonEdit;
    /**
     * The d1, d2 and d3 layouts each hold one ColorIndicatorView; fillFromDetail empties them
     * before adding again so repeated loads do not stack bars.
     */
    LinearLayout in2Layout, in2SeparatorLayout, out2Layout, d1Layout, d2Layout, d3Layout;
    Button requestButton;
    /**
     * Checked means the second in/out pair is part of the request; it decides both which fields
     * get validated and the "is2nEnable" extra passed on after a successful check.
     */
    CheckBox enable2ndCheckBox;
    TableLayout table2ndLayout;
    Calendar calendar;
    /**
     * Start date of every date picker. They are set to today here and again each time the main
     * date picker opens, never to a picked date, so every picker opens on today.
     */
    private int initialYear, initialMonth, initialDay;
    /**
     * Assigned only in initViews; the main date listener dereferences it, relying on the same
     * preference test that guarded the assignment.
     */
    private AppController appController;
    /**
     * The record passed in by the caller; fillFromDetail overwrites its date and time fields with
     * server values, while remarks, shift, colour and marks keep the caller's values.
     */
    TimeSheetRecord timeChangeModel;
    /**
     * Stays null until the first detail load succeeds; submitRequest reads the original times from
     * it, so a submit before any load cannot build the request JSON.
     */
    JSONObject timeChangeDetail = null;
    /**
     * Placeholder values meaning "no value": the server sends emptyDateTime for an absent punch,
     * and any date field whose text equals emptyDate is rejected on submit.
     */
    String emptyDateTime = "1901-01-01T00:00:00", emptyDate = "01/01/1901";

    /**
     * Sets the layout before initViews because every findViewById in initViews needs the inflated
     * view tree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_change_request);
        // The "Object" extra must hold a TimeSheetRecord; populateFromModel dereferences it with
        // no null check.
        timeChangeModel = (TimeSheetRecord) getIntent().getSerializableExtra("Object");
        initViews();
    }

    /**
     * The toolbar's up arrow (android.R.id.home) simply finishes this screen; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1 matches the startActivityForResult call in submitRequest.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A "result" extra of "100" from the workflow screen closes this screen as well, so
            // the user returns past the request form.
            if (data.getStringExtra("result").equals("100")) {
                finish();
            }
        }
    }

    /**
     * Finds all views, registers this activity as their click listener, then fills them from the
     * record. The order matters: populateFromModel writes into the views and may start a detail
     * load whose callback writes into more of them.
     */
    void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // appController is set only when the identity server is enabled. It is read only on the
        // date-change path under the same condition.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }
        // Today's date seeds the first opening of every date picker.
        calendar = Calendar.getInstance();
        initialYear = calendar.get(Calendar.YEAR);
        initialMonth = calendar.get(Calendar.MONTH);
        initialDay = calendar.get(Calendar.DAY_OF_MONTH);
        LinearLayout layoutShift = findViewById(R.id.layoutShift);
        in2Layout = findViewById(R.id.layoutIn2);
        in2SeparatorLayout = findViewById(R.id.layoutIn2Separator);
        out2Layout = findViewById(R.id.layoutOut2);
        table2ndLayout = findViewById(R.id.tabel_layout2nd);
        enable2ndCheckBox = findViewById(R.id.chkBox2ndEnable);

        d1Layout = findViewById(R.id.layoutD1);
        d2Layout = findViewById(R.id.layoutD2);
        d3Layout = findViewById(R.id.layoutD3);

        rtslDateText = findViewById(R.id.txtRtsl_date);
        rtslDayText = findViewById(R.id.txtRtsDay);
        rtslStartText = findViewById(R.id.txtRtsl_start);
        rtslEndText = findViewById(R.id.txtRtsl_end);
        rtslStart2Text = findViewById(R.id.txtRtsl_start2);
        rtslEnd2Text = findViewById(R.id.txtRtsl_end2);
        rtslRemarksText = findViewById(R.id.txtRtsl_remarks);
        rtslShiftText = findViewById(R.id.txtRtsShift);

        ticDateText = findViewById(R.id.txtTicDate);
        ticInTimeText = findViewById(R.id.txtTicInTime);
        ticOutTimeText = findViewById(R.id.txtTicOutTime);
        ticIn2TimeText = findViewById(R.id.txtTicIn2Time);
        ticOut2TimeText = findViewById(R.id.txtTicOut2Time);
        ticInDateText = findViewById(R.id.txtTicInDate);
        ticOutDateText = findViewById(R.id.txtTicOutDate);
        ticIn2DateText = findViewById(R.id.txtTicIn2Date);
        ticOut2DateText = findViewById(R.id.txtTicOut2Date);

        ticInTimeIcon = findViewById(R.id.imgTicInTime);
        ticOutTimeIcon = findViewById(R.id.imgTicOutTime);
        ticIn2TimeIcon = findViewById(R.id.imgTicIn2Time);
        ticOut2TimeIcon = findViewById(R.id.imgTicOut2Time);
        ticInDateIcon = findViewById(R.id.imgTicInDate);
        ticOutDateIcon = findViewById(R.id.imgTicOutDate);
        ticIn2DateIcon = findViewById(R.id.imgTicIn2Date);
        ticOut2DateIcon = findViewById(R.id.imgTicOut2Date);

        ticReasonEdit = findViewById(R.id.edtxtTicReason);
        ticShiftText = findViewById(R.id.txtTicShift);
        requestButton = findViewById(R.id.btnRequest);

        // All tapable views share onClick, which tells them apart by reference comparison.
        ticDateText.setOnClickListener(this);
        ticInTimeText.setOnClickListener(this);
        ticOutTimeText.setOnClickListener(this);
        ticIn2TimeText.setOnClickListener(this);
        ticOut2TimeText.setOnClickListener(this);
        ticInDateText.setOnClickListener(this);
        ticOutDateText.setOnClickListener(this);
        ticIn2DateText.setOnClickListener(this);
        ticOut2DateText.setOnClickListener(this);

        ticInTimeIcon.setOnClickListener(this);
        ticOutTimeIcon.setOnClickListener(this);
        ticIn2TimeIcon.setOnClickListener(this);
        ticOut2TimeIcon.setOnClickListener(this);
        ticInDateIcon.setOnClickListener(this);
        ticOutDateIcon.setOnClickListener(this);
        ticIn2DateIcon.setOnClickListener(this);
        ticOut2DateIcon.setOnClickListener(this);

        enable2ndCheckBox.setOnClickListener(this);
        requestButton.setOnClickListener(this);

        // Runs after every view is found and every listener registered, since it writes to those
        // views and may trigger loadTimeChangeDetail.
        populateFromModel();

        // Enter in the reason box only hides the keyboard instead of inserting a line break.
        ticReasonEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a hardware-style Enter key-down event is consumed (return true); IME action
                // buttons arrive with a null event and return false, so the default editor action
                // still runs.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Draws the read-only summary from the record, sets the main request date to the record's
     * date, then loads the server detail for that date, refreshing the token first when the
     * identity server is enabled.
     */
    void populateFromModel() {
        String inputDate = timeChangeModel.getDate();
        // The record's date is expected as e.g. "2024-03-07T00:00:00"; parsing it gives the day of
        // month "7" and Date.getDay() 4, which picks index 4 of the weekday array. A parse failure
        // leaves both texts unchanged.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {
            Date d = inputFormat.parse(inputDate);
            rtslDateText.setText(d.getDate() + "");
            rtslDayText.setText(weekDayName(d.getDay()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        rtslStartText.setText(timeChangeModel.getInTimeString());
        rtslEndText.setText(timeChangeModel.getOutTimeString());
        // The second pair is hidden only when both of its times equal the placeholder; if just one
        // is set, the row shows and the missing side displays "-".
        if (timeChangeModel.getInTime2().equals(emptyDateTime) && timeChangeModel.getOutTime2().equals(emptyDateTime)) {
            in2Layout.setVisibility(View.GONE);
            in2SeparatorLayout.setVisibility(View.GONE);
            out2Layout.setVisibility(View.GONE);
        } else {
            in2Layout.setVisibility(View.VISIBLE);
            // The separator stays hidden in both branches.
            in2SeparatorLayout.setVisibility(View.GONE);
            out2Layout.setVisibility(View.VISIBLE);
            if (!timeChangeModel.getInTime2().equals(emptyDateTime)) {
                rtslStart2Text.setText(timeChangeModel.getInTime2String());
            } else {
                rtslStart2Text.setText("-");
            }
            if (!timeChangeModel.getOutTime2().equals(emptyDateTime)) {
                rtslEnd2Text.setText(timeChangeModel.getOutTime2String());
            } else {
                rtslEnd2Text.setText("-");
            }
        }
        rtslRemarksText.setText(timeChangeModel.getRemarks());
        rtslShiftText.setText(timeChangeModel.getShift());

        // The first bar always uses the record's own colour string, which Color.parseColor must
        // accept (e.g. "#RRGGBB").
        ColorIndicatorView colorBar = new ColorIndicatorView(getApplicationContext(), Color.parseColor(timeChangeModel.getColor()));
        d1Layout.addView(colorBar);
        // The second bar appears only for a positive indicator count, the third only for a mark
        // that has not been cleared; otherwise the container is hidden.
        if (timeChangeModel.getIndicatorCount() > 0) {
            ColorIndicatorView colorBar2 = new ColorIndicatorView(getApplicationContext(), Color.parseColor("#a64d79"));
            d2Layout.addView(colorBar2);
        } else {
            d2Layout.setVisibility(View.GONE);
        }
        if (timeChangeModel.isMarked() && !timeChangeModel.isMarkCleared()) {
            ColorIndicatorView colorBar3 = new ColorIndicatorView(getApplicationContext(), Color.parseColor("#0000ff"));
            d3Layout.addView(colorBar3);
        } else {
            d3Layout.setVisibility(View.GONE);
        }
        try {
            // The main request date starts as the record's date in month-first form;
            // loadTimeChangeDetail later reads this text as its date parameter, so it must be set
            // before the load starts. If formatting throws ParseException, the load below is
            // skipped entirely.
            ticDateText.setText(DateUtils2.formatMonthFirstDate(inputDate));

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AuthState authState = AppController.identityManager.getAuthState();
                // The detail load runs only inside the callback and only when the refresh
                // succeeded; on failure a toast is shown and the form keeps its label texts.
                authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(TimeChangeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            // The new access token is written to the encrypted preference only
                            // when it differs from the stored one, so the stored copy matches the
                            // fresh token before the request is made.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeRequestActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadTimeChangeDetail();
                        }
                    }
                });
            } else {
                loadTimeChangeDetail();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set outside the try so the shift shows even if date formatting failed.
        ticShiftText.setText(timeChangeModel.getShift());
    }

    /**
     * Dispatches every click by comparing the view with the stored fields; date and time texts
     * open pickers, icons reset a field to its label, the checkbox toggles the second pair and the
     * button validates and submits.
     */
    @Override
    public void onClick(View view) {
        DatePickerDialog datePickerDialog;
        TimePickerDialog timePicker;
        Calendar cal;
        int currentHour;
        int currentMinute;
        if (view == ticDateText) {
            // This local Calendar shadows the field; only the initial date fields are refreshed,
            // to today.
            Calendar calendar = Calendar.getInstance();
            initialYear = calendar.get(Calendar.YEAR);
            initialMonth = calendar.get(Calendar.MONTH);
            initialDay = calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The text must be updated before loadTimeChangeDetail runs, because
                            // the load builds its URL from this text. Picking a new date therefore
                            // reloads that day's detail and overwrites the edited fields.
                            ticDateText.setText(formatDate(monthOfYear + 1,dayOfMonth,year));
                            // Same refresh-then-load flow as in populateFromModel.
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                AuthState authState = appController.identityManager.getAuthState();
                                authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(TimeChangeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeRequestActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadTimeChangeDetail();
                                        }
                                    }
                                });
                            } else {
                                // Without the identity server, the detail is loaded straight away.
                                loadTimeChangeDetail();
                            }
                        }
                    }, initialYear, initialMonth, initialDay);
            datePickerDialog.show();
        } else if (view == ticInTimeText) {
            // Each time picker opens on the current time. The picker runs in 12-hour mode, but
            // formatTime writes 24-hour text.
            cal = Calendar.getInstance();
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);
            timePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // E.g. 2 pm and 5 minutes arrive as (14, 5) and show as "14:05".
                            ticInTimeText.setText(formatTime(selectedHour,selectedMinute));
                        }
                    }, currentHour, currentMinute, false);
            timePicker.show();
        } else if (view == ticOutTimeText) {
            cal = Calendar.getInstance();
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);
            timePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            ticOutTimeText.setText(formatTime(selectedHour,selectedMinute));
                        }
                    }, currentHour, currentMinute, false);
            timePicker.show();
        } else if (view == ticIn2TimeText) {
            cal = Calendar.getInstance();
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);

            timePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            ticIn2TimeText.setText(formatTime(selectedHour,selectedMinute));
                        }
                    }, currentHour, currentMinute, false);
            timePicker.show();
        } else if (view == ticOut2TimeText) {
            cal = Calendar.getInstance();
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            currentMinute = cal.get(Calendar.MINUTE);

            timePicker = new TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            ticOut2TimeText.setText(formatTime(selectedHour,selectedMinute));
                        }
                    }, currentHour, currentMinute, false);
            timePicker.show();
        } else if (view == ticInDateText) {
            // The in/out date pickers only set their own text; they do not reload the detail.
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so the +1 turns March (2) into
                            // "03".
                            ticInDateText.setText(formatDate(monthOfYear + 1,dayOfMonth,year));
                        }
                    }, initialYear, initialMonth, initialDay);
            datePickerDialog.show();
        } else if (view == ticOutDateText) {
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            ticOutDateText.setText(formatDate(monthOfYear + 1,dayOfMonth,year));
                        }
                    }, initialYear, initialMonth, initialDay);
            datePickerDialog.show();
        } else if (view == ticIn2DateText) {
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            ticIn2DateText.setText(formatDate(monthOfYear + 1,dayOfMonth,year));
                        }
                    }, initialYear, initialMonth, initialDay);
            datePickerDialog.show();
        } else if (view == ticOut2DateText) {
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            ticOut2DateText.setText(formatDate(monthOfYear + 1,dayOfMonth,year));
                        }
                    }, initialYear, initialMonth, initialDay);
            datePickerDialog.show();
        } else if (view == requestButton) {
            // Checks run in order: in date, out date, in time, out time, then the second pair only
            // when the checkbox is checked. The first field still showing its label text gets a
            // toast and stops the chain.
            if (validateNotEmpty(ticInDateText, R.string.lbl_tic_in_date, R.string.err_msg_empty_date_in1)) {
                if (validateNotEmpty(ticOutDateText, R.string.lbl_tic_out_date, R.string.err_msg_empty_date_out1)) {
                    if (validateNotEmpty(ticInTimeText, R.string.lbl_tic_in_time, R.string.err_msg_empty_time_in1)) {
                        if (validateNotEmpty(ticOutTimeText, R.string.lbl_tic_out_time, R.string.err_msg_empty_time_out1)) {
                            if (enable2ndCheckBox.isChecked()) {
                                if (validateNotEmpty(ticIn2DateText, R.string.lbl_tic_in_date2, R.string.err_msg_empty_date_in2)) {
                                    if (validateNotEmpty(ticOut2DateText, R.string.lbl_tic_out_date2, R.string.err_msg_empty_date_out2)) {
                                        if (validateNotEmpty(ticIn2TimeText, R.string.lbl_tic_in_time2, R.string.err_msg_empty_time_in2)) {
                                            if (validateNotEmpty(ticOut2TimeText, R.string.lbl_tic_out_time2, R.string.err_msg_empty_time_out2)) {

                                                // After the empty checks, any date still equal to
                                                // the placeholder date is rejected; with the second
                                                // pair enabled, all four dates are checked.
                                                if (ticInDateText.getText().toString().equals(emptyDate)) {
                                                    new CustomToast(this, getResources().getString(R.string.err_msg_date_in_invalid), "e");
                                                } else {
                                                    if (ticOutDateText.getText().toString().equals(emptyDate)) {
                                                        new CustomToast(this, getResources().getString(R.string.err_msg_date_out_invalid), "e");
                                                    } else {
                                                        if (ticIn2DateText.getText().toString().equals(emptyDate)) {
                                                            new CustomToast(this, getResources().getString(R.string.err_msg_date_in_invalid), "e");
                                                        } else {
                                                            if (ticOut2DateText.getText().toString().equals(emptyDate)) {
                                                                new CustomToast(this, getResources().getString(R.string.err_msg_date_out_invalid), "e");
                                                            } else {
                                                                // The button is disabled during the token refresh so
                                                                // repeated taps cannot start several submissions; a
                                                                // refresh failure re-enables it, and on success
                                                                // submitRequest takes over the button state.
                                                                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                                                    requestButton.setEnabled(false);
                                                                    AuthState authState = AppController.identityManager.getAuthState();
                                                                    authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                                                        @Override
                                                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                                            if (ex != null) {
                                                                                new CustomToast(TimeChangeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                                                requestButton.setEnabled(true);
                                                                            } else {
                                                                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeRequestActivity.this).equals(accessToken)) {
                                                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                                                }
                                                                                submitRequest();
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    submitRequest();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With the second pair disabled, only the first in and out dates
                                // are checked against the placeholder; the second pair's texts are
                                // still sent as they are, normally their label strings.
                                if (ticInDateText.getText().toString().equals(emptyDate)) {
                                    new CustomToast(this, getResources().getString(R.string.err_msg_date_in_invalid), "e");
                                } else {
                                    if (ticOutDateText.getText().toString().equals(emptyDate)) {
                                        new CustomToast(this, getResources().getString(R.string.err_msg_date_out_invalid), "e");
                                    } else {
                                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                            requestButton.setEnabled(false);
                                            AuthState authState = AppController.identityManager.getAuthState();
                                            authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                                @Override
                                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                    if (ex != null) {
                                                        new CustomToast(TimeChangeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                        requestButton.setEnabled(true);
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TimeChangeRequestActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        submitRequest();
                                                    }
                                                }
                                            });
                                        } else {
                                            submitRequest();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (view == enable2ndCheckBox) {
            // Unchecking hides the second pair and resets its four texts to their labels, so edits
            // made there are dropped.
            if (enable2ndCheckBox.isChecked()) {
                table2ndLayout.setVisibility(View.VISIBLE);
            } else {
                table2ndLayout.setVisibility(View.GONE);
                ticIn2DateText.setText(getResources().getString(R.string.lbl_tic_in_date2));
                ticOut2DateText.setText(getResources().getString(R.string.lbl_tic_out_date2));
                ticIn2TimeText.setText(getResources().getString(R.string.lbl_tic_in_time2));
                ticOut2TimeText.setText(getResources().getString(R.string.lbl_tic_out_time2));
            }
        } else if (view == ticInDateIcon) {
            // Each icon restores its field's label string, which validateNotEmpty then treats as
            // empty.
            ticInDateText.setText(getResources().getString(R.string.lbl_tic_in_date));
        } else if (view == ticOutDateIcon) {
            ticOutDateText.setText(getResources().getString(R.string.lbl_tic_out_date));
        } else if (view == ticIn2DateIcon) {
            ticIn2DateText.setText(getResources().getString(R.string.lbl_tic_in_date2));
        } else if (view == ticOut2DateIcon) {
            ticOut2DateText.setText(getResources().getString(R.string.lbl_tic_out_date2));
        } else if (view == ticInTimeIcon) {
            ticInTimeText.setText(getResources().getString(R.string.lbl_tic_in_time));
        } else if (view == ticOutTimeIcon) {
            ticOutTimeText.setText(getResources().getString(R.string.lbl_tic_out_time));
        } else if (view == ticIn2TimeIcon) {
            ticIn2TimeText.setText(getResources().getString(R.string.lbl_tic_in_time2));
        } else if (view == ticOut2TimeIcon) {
            ticOut2TimeText.setText(getResources().getString(R.string.lbl_tic_out_time2));
        }
    }

    /**
     * Copies the date and time fields of the loaded detail into the record and redraws the same
     * summary populateFromModel draws. Any missing key throws JSONException and skips every step
     * after it.
     */
    private void fillFromDetail() {
        try {
            // Exact keys the detail JSON must contain: Date, the four time strings and the four
            // raw times.
            timeChangeModel.setDate(timeChangeDetail.getString("Date"));
            timeChangeModel.setInTimeString(timeChangeDetail.getString("InTimeString"));
            timeChangeModel.setOutTimeString(timeChangeDetail.getString("OutTimeString"));
            timeChangeModel.setInTime2String(timeChangeDetail.getString("InTime2String"));
            timeChangeModel.setOutTime2String(timeChangeDetail.getString("OutTime2String"));
            timeChangeModel.setInTime(timeChangeDetail.getString("InTime"));
            timeChangeModel.setOutTime(timeChangeDetail.getString("OutTime"));
            timeChangeModel.setInTime2(timeChangeDetail.getString("InTime2"));
            timeChangeModel.setOutTime2(timeChangeDetail.getString("OutTime2"));

            // Same parsing as in populateFromModel, now using the server's date value.
            String inputDate = timeChangeModel.getDate();
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            try {
                Date d = inputFormat.parse(inputDate);
                rtslDateText.setText(d.getDate() + "");
                rtslDayText.setText(weekDayName(d.getDay()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            rtslStartText.setText(timeChangeModel.getInTimeString());
            rtslEndText.setText(timeChangeModel.getOutTimeString());
            // Same second-pair rule as in populateFromModel: hidden only when both times are the
            // placeholder.
            if (timeChangeModel.getInTime2().equals(emptyDateTime) && timeChangeModel.getOutTime2().equals(emptyDateTime)) {
                in2Layout.setVisibility(View.GONE);
                in2SeparatorLayout.setVisibility(View.GONE);
                out2Layout.setVisibility(View.GONE);
            } else {
                in2Layout.setVisibility(View.VISIBLE);
                in2SeparatorLayout.setVisibility(View.GONE);
                out2Layout.setVisibility(View.VISIBLE);
                if (!timeChangeModel.getInTime2().equals(emptyDateTime)) {
                    rtslStart2Text.setText(timeChangeModel.getInTime2String());
                } else {
                    rtslStart2Text.setText("-");
                }
                if (!timeChangeModel.getOutTime2().equals(emptyDateTime)) {
                    rtslEnd2Text.setText(timeChangeModel.getOutTime2String());
                } else {
                    rtslEnd2Text.setText("-");
                }
            }
            rtslRemarksText.setText(timeChangeModel.getRemarks());
            rtslShiftText.setText(timeChangeModel.getShift());

            // Bars are cleared before being re-added because this runs after populateFromModel and
            // again on each date change.
            d1Layout.removeAllViews();
            d2Layout.removeAllViews();
            d3Layout.removeAllViews();
            ColorIndicatorView colorBar = new ColorIndicatorView(getApplicationContext(), Color.parseColor(timeChangeModel.getColor()));
            d1Layout.addView(colorBar);
            if (timeChangeModel.getIndicatorCount() > 0) {
                // Visibility is set back to VISIBLE because an earlier draw may have hidden the
                // container.
                d2Layout.setVisibility(View.VISIBLE);
                ColorIndicatorView colorBar2 = new ColorIndicatorView(getApplicationContext(), Color.parseColor("#a64d79"));
                d2Layout.addView(colorBar2);
            } else {
                d2Layout.setVisibility(View.GONE);
            }
            if (timeChangeModel.isMarked() && !timeChangeModel.isMarkCleared()) {
                d3Layout.setVisibility(View.VISIBLE);
                ColorIndicatorView colorBar3 = new ColorIndicatorView(getApplicationContext(), Color.parseColor("#0000ff"));
                d3Layout.addView(colorBar3);
            } else {
                d3Layout.setVisibility(View.GONE);
            }
            ticShiftText.setText(timeChangeModel.getShift());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request JSON from the detail's original times and the edited fields,
     * Base64-encodes it and posts it to the validation endpoint. The button stays disabled until a
     * response or an error arrives.
     */
    private void submitRequest() {
        requestButton.setEnabled(false);

        TimeChangeRequest timeChangeRequest = new TimeChangeRequest();
        // Stays the empty string if building the JSON throws; the empty string is then still
        // encoded and sent.
        String formData = "";

        try {
            // Argument order is employee code, record date, the four original raw times, the four
            // original time strings, the four edited dates, the four edited times, the trimmed
            // reason and a context.
            formData = timeChangeRequest.buildRequestJson(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this), timeChangeModel.getDate(), timeChangeDetail.getString("InTime"), timeChangeDetail.getString("OutTime"), timeChangeDetail.getString("InTime2"), timeChangeDetail.getString("OutTime2"),
                    timeChangeDetail.getString("InTimeString"), timeChangeDetail.getString("OutTimeString"), timeChangeDetail.getString("InTime2String"), timeChangeDetail.getString("OutTime2String"),
                    ticInDateText.getText().toString(), ticOutDateText.getText().toString(), ticIn2DateText.getText().toString(), ticOut2DateText.getText().toString(),
                    ticInTimeText.getText().toString(), ticOutTimeText.getText().toString(), ticIn2TimeText.getText().toString(), ticOut2TimeText.getText().toString(),
                    ticReasonEdit.getText().toString().trim(), getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_ot_request_form_validator) + "?moduleId=2&objectId=44&modelType=SingleModel&allowOverrideWorkflows=false";
        // NO_WRAP keeps the encoded form data on one line with no line breaks.
        String base64Data = Base64.encodeToString(formData.getBytes(), Base64.NO_WRAP);
        // Copied into a final local so the anonymous listener can pass the same JSON on to the
        // workflow screen.
        final String finalFormData = formData;
        ApiRequests.getJsonWithFormData(getApplicationContext(), url, null, base64Data, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                requestButton.setEnabled(true);
                JSONObject responseObject = (JSONObject) response;
                JSONObject statusObject;
                try {
                    // On "Success" true, the unencoded form data and the second-pair flag go to
                    // the workflow screen; its result is handled in onActivityResult under request
                    // code 1.
                    if (responseObject.getBoolean("Success")) {
                        Intent intent = new Intent(TimeChangeRequestActivity.this, TimeChangeWorkflowActivity.class);
                        intent.putExtra("formData", finalFormData);
                        intent.putExtra("is2nEnable", enable2ndCheckBox.isChecked());
                        startActivityForResult(intent, 1);
                    } else {
                        // On failure only the first entry of "ActionStatuses" is shown; an empty
                        // array shows nothing.
                        JSONArray statuses = responseObject.getJSONArray("ActionStatuses");
                        if (statuses.length() > 0) {
                            statusObject = statuses.getJSONObject(0);
                            new CustomToast(TimeChangeRequestActivity.this, statusObject.getString("Message"), "e");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {
                // Errors only re-enable the button; no message is shown here.
                requestButton.setEnabled(true);
            }
        });
    }

    /**
     * Date.getDay() gives 0 for Sunday up to 6 for Saturday, used directly as the index into the
     * weekday string array, so the array needs at least seven entries in that order.
     */
    String weekDayName(int day) {
        String[] weekDays = getResources().getStringArray(R.array.lbl_ts_week_days);
        return weekDays[day];
    }

    /**
     * Produces month-first text, e.g. (3, 7, 2024) gives "03/07/2024"; a four-digit year is longer
     * than the minimum width and prints in full.
     */
    private String formatDate(int month,int day,int year){
        return String.format(Locale.US, "%02d/%02d/%02d",month,day,year);
    }
    /**
     * Two-digit 24-hour text, e.g. (9, 5) gives "09:05".
     */
    private String formatTime(int hour,int minute){
        return String.format(Locale.US, "%02d:%02d",hour,minute);
    }
    /**
     * Fetches the detail for the employee and the date currently shown in the main date text, then
     * prefills the editable fields and calls fillFromDetail. A failed request does nothing,
     * leaving timeChangeDetail at its previous value, which is null before the first success.
     */
    private void loadTimeChangeDetail() {
        // The date parameter is the main date text as shown, in month-first form.
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_time_change_detail) + "?employeeCode=" +
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&date=" + ticDateText.getText().toString().trim();
        ApiRequests.getJsonWithAuth(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Stored before anything else because submitRequest and fillFromDetail both read
                // this field.
                timeChangeDetail = (JSONObject) result;
                try {
                    // The checkbox and the second table follow the server: unchecked and hidden
                    // only when both second times are the placeholder.
                    if (timeChangeDetail.getString("InTime2").equals(emptyDateTime) && timeChangeDetail.getString("OutTime2").equals(emptyDateTime)) {
                        enable2ndCheckBox.setChecked(false);
                        table2ndLayout.setVisibility(View.GONE);
                    } else {
                        enable2ndCheckBox.setChecked(true);
                        table2ndLayout.setVisibility(View.VISIBLE);
                    }
                    // Time texts come from the server's display strings, replacing whatever the
                    // user had picked.
                    ticInTimeText.setText(timeChangeDetail.getString("InTimeString"));
                    ticOutTimeText.setText(timeChangeDetail.getString("OutTimeString"));
                    ticIn2TimeText.setText(timeChangeDetail.getString("InTime2String"));
                    ticOut2TimeText.setText(timeChangeDetail.getString("OutTime2String"));

                    // A placeholder in or out time falls back to the main request date, so these
                    // two fields always get a date.
                    if (!timeChangeDetail.getString("InTime").equals(emptyDateTime)){
                        ticInDateText.setText(DateUtils2.formatMonthFirstDate(timeChangeDetail.getString("InTime")));
                    }else{
                        ticInDateText.setText(ticDateText.getText().toString());
                    }

                    if (!timeChangeDetail.getString("OutTime").equals(emptyDateTime)) {
                        ticOutDateText.setText(DateUtils2.formatMonthFirstDate(timeChangeDetail.getString("OutTime")));
                    }else{
                        ticOutDateText.setText(ticDateText.getText().toString());
                    }

                    // Second-pair dates are set only when the server has a value; otherwise they
                    // keep their current text, normally the label.
                    if (!timeChangeDetail.getString("InTime2").equals(emptyDateTime)){
                        ticIn2DateText.setText(DateUtils2.formatMonthFirstDate(timeChangeDetail.getString("InTime2")));
                    }
                    if (!timeChangeDetail.getString("OutTime2").equals(emptyDateTime)) {
                        ticOut2DateText.setText(DateUtils2.formatMonthFirstDate(timeChangeDetail.getString("OutTime2")));
                    }
                    // Runs last so the summary redraw uses the same detail that filled the
                    // editable fields.
                    fillFromDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    /**
     * Returns false and shows the given error toast when the view's text equals the label string
     * given by the resource id; any other text, including the placeholder date, passes.
     */
    private boolean validateNotEmpty(TextView textView, int emptyString, int errmsg) {
        if (textView.getText().toString().equals(getResources().getString(emptyString))) {
            new CustomToast(this, getResources().getString(errmsg), "e");
            return false;
        } else {
            return true;
        }
    }
}
