/*
 * Collects an overtime period and a reason, keeps a running total of hours as the user picks dates
 * and times, and submits the request for server-side validation before handing off to a workflow
 * screen. Each date or time pick rewrites the matching text views. It then reparses all four views
 * into start and end dates for updateTotalHours, so the views are the working state and totalHours
 * mirrors totalHoursView. Pressing the request button disables it, rejects a "00:00" total,
 * refreshes the access token when the identity flag is on, and sends a GET request carrying the
 * payload in a Base64 header. A successful response starts OTR_WorkflowActivity for a result, and
 * a matching result string closes this screen.
 */
package com.obladex.hcmv2.v2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.PriorOverTimePayload;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the request button; every other view gets an
 * anonymous listener in initViews.
 */
public class OverTimeRequestActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener{

    /**
     * Tap targets that open the date and time pickers; the picked values are shown in the text
     * views below.
     */
    private RelativeLayout fromDateLayout;
    private RelativeLayout fromTimeLayout;
    private RelativeLayout toDateLayout;
    private RelativeLayout toTimeLayout;

    /**
     * These texts double as state: totals, validation and the payload are all read back from them,
     * so they must keep the MM/dd/yyyy and HH:mm shapes that the parsers expect.
     */
    private TextView fromDateView;
    private TextView fromTimeView;
    private TextView toDateView;
    private TextView toTimeView;

    // Date picker dialogs
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Both date dialogs are built once in initViews and reused on every tap, so they reopen on the
     * last chosen date.
     */
    private DatePickerDialog toDatePickerDialog;
    /**
     * Display format for both date views; it must match the date half of the "MM/dd/yyyy HH:mm"
     * pattern used when the views are reparsed.
     */
    private SimpleDateFormat dateFormat;

    /**
     * validateAndSubmit decides whether a request is allowed by comparing this view's text with
     * "00:00", not by reading totalHours.
     */
    private TextView totalHoursView;
    private TextView requestButton;
    private EditText reasonEdit;

    /**
     * Set in validateAndSubmit from DateUtils2.toIsoDateTime on the date texts, then read by
     * sendRequest and the response listener.
     */
    private String fromDate;
    private String toDate;
    /**
     * Decimal hours for the current period, e.g. 2.5 for a displayed "02:30"; kept in step with
     * totalHoursView by updateTotalHours and initViews.
     */
    private double totalHours ;

    /**
     * Built in sendRequest and read again later by getHeaders and the success listener, so it must
     * be assigned before the request is queued.
     */
    private PriorOverTimePayload formData;
    private AppController appController;
    /**
     * Tag under which the request is added to the shared queue.
     */
    String requestTag = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_time_request);
        // Must follow setContentView, because initViews looks up every view in that layout.
        initViews();
    }

    void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbarTitle.setText(toolbar.getTitle());
        // The custom title view shows the toolbar title, so the default title is hidden to avoid
        // showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // appController is assigned only when the company preference reads "true" in any case;
        // otherwise the field stays null.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController)getApplication();
        }
        fromDateLayout = (RelativeLayout)findViewById(R.id.from_date);
        fromDateView = (TextView)findViewById(R.id.text_view_from_date);
        fromTimeLayout = (RelativeLayout)findViewById(R.id.from_time);
        fromTimeView = (TextView)findViewById(R.id.text_view_from_time);
        toDateLayout = (RelativeLayout)findViewById(R.id.to_date);
        toDateView = (TextView)findViewById(R.id.text_view_to_date);
        toTimeLayout = (RelativeLayout)findViewById(R.id.to_time);
        toTimeView = (TextView)findViewById(R.id.text_view_to_time);
        totalHoursView = (TextView)findViewById(R.id.total_hr);
        requestButton = (TextView)findViewById(R.id.textViewRequest);
        reasonEdit = (EditText)findViewById(R.id.editTextReason);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        requestButton.setOnClickListener(this);

        reasonEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key-down Enter event hides the keyboard and is consumed; IME actions
                // without a key event fall through to the default handling.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;

                }
                return false;
            }
        });

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {
                    // fromDatePickerDialog is assigned further down in initViews; a tap can only
                    // arrive after that, and any failure here is swallowed without feedback.
                    fromDatePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    fromDatePickerDialog.show();
                }catch (Exception e){}
            }
        });

        fromTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Get Current Time
                    final Calendar c = Calendar.getInstance();
                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                    int mMinute = c.get(Calendar.MINUTE);

                    // Launch Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(OverTimeRequestActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                            new TimePickerDialog.OnTimeSetListener() {

                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    String strFromTime = formatTime(hourOfDay, minute);
                                    fromTimeView.setText(strFromTime);
                                    // Picking a start time also copies it to the end time; with
                                    // equal dates that makes the total "00:00" until the end time
                                    // is changed.
                                    toTimeView.setText(strFromTime);

                                    try {
                                        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
                                        // Both ends are rebuilt from the view texts rather than
                                        // from the picker values, so the same recalculation works
                                        // whichever field changed.
                                        Date startDate = formatter.parse(fromDateView.getText().toString() + " " + fromTimeView.getText().toString());
                                        Date endDate = formatter.parse(toDateView.getText().toString() + " " + toTimeView.getText().toString());
                                        updateTotalHours(startDate, endDate);

                                    } catch (ParseException e) {
                                        // A parse failure is only logged, so the previous total
                                        // and totalHours stay as they were.
                                        e.printStackTrace();
                                    }
                                }
                            }, mHour, mMinute, false);
                    timePickerDialog.show();
                }catch (Exception e){}
            }
        });


        final Calendar calendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(OverTimeRequestActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // newDate keeps the current time of day from Calendar.getInstance, but only the
                // date part is formatted into the view.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateView.setText(dateFormat.format(newDate.getTime()));
                fromDateView.setError(null);
                // Set current date to to date view, when user select from date
                toDateView.setText(dateFormat.format(newDate.getTime()));
                toDateView.setError(null);
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
                    Date startDate = formatter.parse(fromDateView.getText().toString() + " " + fromTimeView.getText().toString());
                    Date endDate = formatter.parse(toDateView.getText().toString() + " " + toTimeView.getText().toString());
                    updateTotalHours(startDate, endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),  calendar.get(Calendar.DAY_OF_MONTH));


        // Show date picker, when user click to date layout
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    toDatePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    toDatePickerDialog.show();
                }catch (Exception e){}
            }
        });

        toTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Get Current Time
                    final Calendar c = Calendar.getInstance();
                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                    int mMinute = c.get(Calendar.MINUTE);

                    // Launch Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(OverTimeRequestActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                            new TimePickerDialog.OnTimeSetListener() {

                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    // Changing only the end time leaves the start fields alone and
                                    // recomputes the total.
                                    toTimeView.setText(formatTime(hourOfDay, minute));

                                    try {
                                        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
                                        Date startDate = formatter.parse(fromDateView.getText().toString() + " " + fromTimeView.getText().toString());
                                        Date endDate = formatter.parse(toDateView.getText().toString() + " " + toTimeView.getText().toString());
                                        updateTotalHours(startDate, endDate);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, mHour, mMinute, false);

                    timePickerDialog.show();
                }catch (Exception e){}
            }
        });


        // Date picker to set date
        final Calendar toCalendar = Calendar.getInstance();
        // Unlike the start-date listener, this one changes only the end date.
        toDatePickerDialog = new DatePickerDialog(OverTimeRequestActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateView.setText(dateFormat.format(newDate.getTime()));
                toDateView.setError(null);

                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
                    Date startDate = formatter.parse(fromDateView.getText().toString() + " " + fromTimeView.getText().toString());
                    Date endDate = formatter.parse(toDateView.getText().toString() + " " + toTimeView.getText().toString());
                    updateTotalHours(startDate, endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),  toCalendar.get(Calendar.DAY_OF_MONTH));

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Reset  time fields
        fromTimeView.setText("00:00");
        fromDateView.setText(dateFormat.format(calendar.getTime()));
        toTimeView.setText("00:00");
        toDateView.setText(dateFormat.format(calendar.getTime()));
        totalHoursView.setText("00:00");
        totalHours = 0;

    }

    private String formatTime(int hour, int minute){
        // Zero-pads each part, e.g. hour 9, minute 5 gives "09:05".
        return String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute);
    }

    private void updateTotalHours(Date startDate, Date endDate){

        // An end equal to the start also passes and yields a zero difference, giving "00:00" just
        // like a reversed range.
        if(!startDate.after(endDate)) {
            long difference = endDate.getTime() - startDate.getTime();
            // Example: a 2h30m span is 9,000,000 ms, giving hours 2 and min 30; whole hours are
            // not capped, so 26h shows "26:00".
            long hours = difference / (60 * 60 * 1000);
            long min = difference % (60 * 60 * 1000) / (60 * 1000);
            long sec = difference % (60 * 60 * 1000) % (60 * 1000) / 1000;
            String text = String.format(Locale.US, "%02d", hours) + ":" + String.format(Locale.US, "%02d", min);
            totalHoursView.setText(text);
            // Converts to decimal hours, e.g. 2 + 30/60.0 = 2.5; seconds never count because the
            // parsed times carry whole minutes only.
            totalHours = Double.parseDouble(hours + "") + (Double.parseDouble(min + "") / 60.0);
        }
        else{
            totalHoursView.setText("00:00");
            totalHours = 0;
        }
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
    public void onClick(View view) {
        if(view == requestButton){
            // Disabled until a path below finishes, so a second tap cannot queue a duplicate
            // request; each handled outcome turns it back on.
            requestButton.setEnabled(false);
            requestButton.setClickable(false);
            validateAndSubmit();
        }
    }

    private void validateAndSubmit(){

        // Both a reversed range and an empty range display "00:00", so both are stopped here with
        // an error toast.
        if(totalHoursView.getText().toString().equals("00:00")){
            new CustomToast(this, getResources().getString(R.string.lbl_over_time_validation_error_message), "E");
            requestButton.setEnabled(true);
            requestButton.setClickable(true);
        }
        else{
            String stringFromDate = fromDateView.getText().toString();
            String stringToDate = toDateView.getText().toString();
            try {
                // Only the date texts are converted; times are sent separately from their own
                // views.
                fromDate = DateUtils2.toIsoDateTime(stringFromDate);
                toDate = DateUtils2.toIsoDateTime(stringToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                // Refreshes the token when needed and calls back with the access token, or with an
                // exception if negotiation fails.
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                        if (ex != null) {
                            // negotiation for a new one failed
                            new CustomToast(OverTimeRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            requestButton.setEnabled(true);
                            requestButton.setClickable(true);
                        } else {
                            // The Authorization header reads this same preference key, so a
                            // changed token is stored before sendRequest runs.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), OverTimeRequestActivity.this).equals(accessToken))
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            sendRequest();
                        }
                    }
                });
            }else sendRequest();
        }
    }

    private void sendRequest(){
        String remarks = reasonEdit.getText().toString().trim();
        // Quotes and backslashes are stripped only from the payload copy; the workflow screen
        // receives the raw reason text.
        remarks = remarks.replace("\"","");
        remarks = remarks.replace("\\","");
        // totalHours is passed via String.valueOf, e.g. "2.5", alongside the "02:30" display text;
        // the last two arguments match the moduleId and objectId in the query string.
        formData = new PriorOverTimePayload(0,
                0,
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), OverTimeRequestActivity.this),
                fromDate,
                fromTimeView.getText().toString(),
                toDate,
                toTimeView.getText().toString(),
                String.valueOf(totalHours),
                totalHoursView.getText().toString(),
                "00:00",
                "00:00",
                "0",
                "",
                remarks,
                null,
                2 ,
                45);

        // get the parameter string
        formData.toJson();
        try {
            // The request URL carries only fixed query parameters; all form values travel in the
            // FormData header.
            String urlEndPoint = getResources().getString(R.string.ser_ot_request_form_validator) + "?moduleId=2&objectId=45&modelType=SingleModel";
            String url = AppController.getWserviceBaseUrl(this)+urlEndPoint;
            // Method 0 is GET in Volley and the body is null, so the payload reaches the server
            // only through getHeaders.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(0, AppController.getWserviceBaseUrl(this)+urlEndPoint, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A true "Success" moves on to the workflow screen with both the
                                // serialized payload and the display values as extras.
                                if (response.getBoolean("Success")) {
                                    Intent intent = new Intent(OverTimeRequestActivity.this, OTR_WorkflowActivity.class);
                                    intent.putExtra("formData", formData.toJson());
                                    intent.putExtra("fromDate", fromDate);
                                    intent.putExtra("toDate", toDate);
                                    intent.putExtra("fromTime", fromTimeView.getText().toString());
                                    intent.putExtra("toTime", toTimeView.getText().toString());
                                    intent.putExtra("reason", reasonEdit.getText().toString());
                                    intent.putExtra("totalHours", totalHoursView.getText().toString());

                                    // Request code 1 is what onActivityResult checks to decide
                                    // whether to close this screen.
                                    startActivityForResult(intent, 1);
                                    requestButton.setEnabled(true);
                                    requestButton.setClickable(true);

                                }
                                else{
                                    requestButton.setEnabled(true);
                                    requestButton.setClickable(true);

                                    // On rejection, each failed entry in ActionStatuses is shown
                                    // as its own warning toast; an empty array shows nothing.
                                    JSONArray actionStatuses = response.getJSONArray("ActionStatuses");
                                    if(actionStatuses.length()>0){
                                        for (int i = 0; i < actionStatuses.length(); i++) {
                                            JSONObject obj = actionStatuses.getJSONObject(i);
                                            boolean isSuccess = obj.getBoolean("Success");
                                            if(!isSuccess){
                                                new CustomToast(OverTimeRequestActivity.this, obj.getString("Message"), "W");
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
                    // The same message is shown for every error type and the button is re-enabled;
                    // the instanceof chain below takes no extra action.
                    Toast.makeText(OverTimeRequestActivity.this, OverTimeRequestActivity.this.getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();
                    requestButton.setEnabled(true);
                    requestButton.setClickable(true);

                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Built when Volley sends the request, so it uses the token stored at that
                    // moment under the mi token key.
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key)+" "+AppController.getPreference(getResources().getString(R.string.tag_mi_token), OverTimeRequestActivity.this));
                    // NO_WRAP keeps the Base64 text on one line, since a header value cannot
                    // contain line breaks.
                    headers.put("FormData", Base64.encodeToString(formData.toJson().getBytes(), Base64.NO_WRAP));

                    return headers;
                }
            };
            // Queued on the application-wide queue; all responses arrive through the listeners
            // above.
            AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the workflow screen started with request code 1 are handled.
        if (requestCode == 1) {

            if(resultCode == RESULT_OK){
                String result = data.getStringExtra("result");
                // The screen closes only when the returned "result" extra equals this fixed
                // string; any other OK result keeps the form open for another request.
                if(result.equals("1010111")){
                    finish();
                }
            }
        }
    }
}
