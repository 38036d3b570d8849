/*
 * Builds and submits an employee leave application from one screen. initViews gets the leave year,
 * either from the server or from the current year. It then loads leave types and the first type's
 * reasons, and the reasons loader asks for the first day count. Later changes to dates, sessions,
 * type or year each ask the server for a new day count, and hourly time picks ask for an hour
 * count. Submitting runs a chain of four requests: the payload through ApiRequests.putJson, a GET
 * form check, a GET attachment check, and a POST that saves the entry and opens
 * ALWorkflowActivity. Dates, session flags and the leave day list are static fields, and most
 * requests first pass a token-refresh step when the identity-server preference is "true".
 */
package com.obladex.hcmv2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.adapter.FileListAdapter2;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.LeaveApplicationPayload;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.model.LeaveOption;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CalendarPickerDialog;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views registered with this in initViews all arrive in onClick, which tells them apart by
 * comparing the clicked view with stored fields. A new clickable control therefore needs a field,
 * a registration and a branch there. The two time fields have their own listeners instead.
 */
public class ApplyLeaveActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {
    /**
     * Assigned only when the identity-server preference is "true". The code reads identityManager
     * both as AppController.identityManager and through this field. Because the class-name form
     * compiles, identityManager is static, so both forms read the same value, and the field form
     * still works while this field is null.
     */
    AppController appController;

    /**
     * Request code for the image chooser opened from the upload text. onActivityResult uses it to
     * tell this result apart from request code 1, which saveLeaveRequest uses for the workflow
     * screen.
     */
    private static final int pickRequestCode = 111;
    /**
     * Queue tag for the day count, hour count and form-check requests.
     */
    String objectRequestTag = "json_obj_req";
    /**
     * Queue tag for the leave types, covering persons and the save request sent by
     * saveLeaveRequest.
     */
    String arrayRequestTag = "json_arr_req";
    ListView coveringListView, fileListView;
    /**
     * Attachments already uploaded. A successful uploadAttachment adds to it, a workflow result of
     * "110" adds to it, and a result of "100" empties it. The same list goes into the payload and,
     * as a serializable extra, to the workflow screen.
     */
    ArrayList<Attachment2> uploadedFiles;
    Button applyButton;
    TextView noOfDaysText, leaveYearText, startSessionText, endSessionText, reasonText, uploadDocText, selectCoverPersonText, coveringPersonText, fromTimeText, toTimeText, noOfTimeText, fromDateText, toDateText, leaveTypeText;
    EditText coveringSearchEdit, commentEdit;
    static ImageView startDateJoinerIcon;
    ImageView closeCoveringIcon, coveringDeleteIcon;
    Dialog coveringDialog;
    TextView coveringCountText;
    private TextView midNightText;
    private TextView mealTimeText;
    LinearLayout fullLeaveToDateLayout, hourlyTimeLayout, fromDateLayout, toDateLayout, reasonLayout, leaveTypeLayout;

    /**
     * Recomputed at each submit. startSession is "hour" for hourly leave, otherwise "half" or
     * "full" from startHalfDay. endSession is "half" or "full" from endHalfDay. saveLeaveRequest
     * and the workflow intent read whatever the last submit left here.
     */
    String startSession = "full", endSession = "full";
    /**
     * The leave range as day-first text from DateUtils2.getDayFirstFormat. updateDateRange keeps
     * startDate from falling after endDate. Being static, both values outlive this activity. Only
     * the date-setup code in initViews, changeLeaveYear and loadLeavePeriods puts them back on the
     * current day.
     */
    static public String startDate, endDate;
    /**
     * Bytes of the last picked file. readStream reads the whole file into memory, and
     * uploadAttachment encodes the bytes to base64 when it builds the request.
     */
    byte[] fileBytes;
    /**
     * Name parts and MIME type of the last picked file. uploadAttachment reads them when it builds
     * the body and reads them again when the response arrives.
     */
    String fileName, fileContentType, fileTitle;
    /**
     * Size in whole kilobytes, truncated. A 1,536,000 byte file gives 1500, and a file under 1024
     * bytes gives 0.
     */
    long fileSizeKb;
    /**
     * Display labels for the range: the month abbreviation followed by the day. They are sent to
     * the workflow screen as lblStartDate and lblEndDate.
     */
    static String startDateLabel, endDateLabel;
    /**
     * Static view references used by updateDateRange and the spinner listener. They point at the
     * views of whichever instance ran initViews last.
     */
    static FrameLayout endDayContainer, startDayContainer;
    /**
     * The large day count drawn behind the form. It is set from NoOfDays together with
     * noOfDaysText.
     */
    static TextView backgroundCountText;
    /**
     * The start-session choice. updateDateRange shows it only for a single-day range that is not
     * hourly.
     */
    static LinearLayout halfDayLayout;
    /**
     * updateStartDayType shows and hides halfDayFrame. The two start-half frames set
     * startSecondHalf, and both end frames flip endHalfDay.
     */
    FrameLayout halfDayFrame, startFirstHalfFrame, startSecondHalfFrame, endFullDayFrame, endHalfDayFrame;
    /**
     * Taken once in initViews. changeLeaveYear does not move it, so changing the year resets both
     * dates to the screen's opening day rather than to a day in the chosen year.
     */
    Calendar yearCalendar;
    /**
     * Day-first format shared by formatApiDate and updateStartDayType.
     */
    SimpleDateFormat parseFormat;
    /**
     * submitLeaveWithAttachments builds this payload and submitLeaveRequest builds it again. The
     * form-check header and the workflow intent serialize whichever build came last.
     */
    LeaveApplicationPayload leaveRequestForm;
    /**
     * The year before, the calendar year and the year after. Only loadLeavePeriods stores the list
     * here.
     */
    ArrayList<String> yearList;
    /**
     * The leave year as text. changeLeaveYear parses it with Integer.parseInt, so text that is not
     * a number makes that call throw.
     */
    String leaveYear;
    private Spinner leaveTypeSpinner;
    /**
     * Index into leaveTypes. changeLeaveType keeps it between 0 and size minus one.
     * changeLeaveYear sets it to 0 before loading the new year's types.
     */
    int leaveTypeIndex = 0;
    ArrayList<LeaveOption> leaveTypes = new ArrayList<LeaveOption>();
    ArrayList<LeaveOption> leaveReasons = new ArrayList<LeaveOption>();
    int reasonIndex = 0;
    /**
     * Static codes sent with each day count. leaveTypeCode stays "1" until the first leave type
     * loads. Both codes become "0" when loading types fails, and a failed reasons load also sets
     * leaveReasonCode to "0".
     */
    static String leaveTypeCode = "1", leaveReasonCode = "0";
    /**
     * Result of the last covering-person search, in the same order the dialog list shows it. A
     * tapped position therefore indexes straight into this list.
     */
    ArrayList<Approver2> coveringPersons = new ArrayList<Approver2>();
    /**
     * The chosen covering person. A code of 0 with an empty name means none, which is what the
     * delete icon restores.
     */
    int coveringPersonCode = 0;
    String coveringPersonName = "";
    /**
     * Session parts cut from leaveDayList at submit time. They are sent in the payload and in the
     * workflow intent.
     */
    static String startingSession = "";
    static String endingSession = "";
    /**
     * Start and end session flags, sent with each day count as "true" or "false". Being static,
     * they survive the activity. The home button clears them before finishing; other ways of
     * leaving the screen do not.
     */
    static boolean startHalfDay, endHalfDay, startSecondHalf;
    /**
     * Set from IsStartDayMidnight in each day count response. When true, the time fields open a
     * date-and-time dialog instead of a time picker. loadLeaveHours then sends hourlyFromDate
     * rather than startDate as its from-date.
     */
    private boolean startDayMidnight = false;
    /**
     * True while the spinner is on position 2 with hourly leave enabled. It collapses the range to
     * one day and makes the submit check use hours instead of days.
     */
    private static boolean hourly;
    /**
     * Times are "HH:mm" text from formatTime, and "00:00" is the reset value. hourString and
     * mealBreak come from the hour count response.
     */
    private String fromTime = "00:00", toTime = "00:00", hourString = "00:00", mealBreak = " ";
    /**
     * Day-first dates of an hourly span. They equal startDate except in midnight mode, where the
     * to-date can be the following day.
     */
    private static String hourlyFromDate = "", hourlyToDate = "";
    /**
     * Starting dates for the date-and-time dialogs. updateDateRange moves both to the start date
     * whenever the start changes.
     */
    private Calendar fromCalendar, toCalendar;
    /**
     * Dates picked in the date-and-time dialogs. The to-time handler falls back to pickedFromDate
     * when the picked to-time would come before the from-time.
     */
    private static String pickedFromDate = "";
    private static String pickedToDate = "";

    /**
     * Hours from the last hour count. Hourly submit needs this above zero, and every reset or
     * failed count sets it to 0.0.
     */
    private Double noOfHours = 0.0;
    /**
     * Shared by the loaders. Each loader stores its dialog here when it shows it and dismisses it
     * through this field in its callbacks.
     */
    private ProgressDialog progressDialog = null;

    ImageButton leaveTypeBackButton, leaveTypeForwardButton, reasonBackButton, reasonForwardButton, leaveYearBackButton, leaveYearForwardButton;
    String reasonName = null, reasonCode = "0";
    /**
     * Static leave day list text from the last successful day count, null until one succeeds.
     * Submit splits it on commas and dashes, and saveLeaveRequest parses it as a JSON array.
     */
    static String leaveDayList;

    /**
     * True until the first day count answers or fails. While it is true, the spinner listener
     * skips its own day count, and the type and reason loaders request the count themselves, so
     * the first count uses the loaded codes.
     */
    private boolean firstLoad = true;

    /**
     * Only the date-setup code assigns dateFormat. The date-and-time dialog callbacks format with
     * it, so it must be set before they run.
     */
    SimpleDateFormat monthFormat, dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent view, so the lint check for that case is suppressed;
        // setContentView attaches the view afterwards.
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.fragment_apply_leave, null
                        /* root */);
        this.setContentView(contentView);

        // Does all view lookup, listener wiring and the first network loads. onCreate does no
        // other setup.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled workflow screen or cancelled pick does nothing here, so after a submit the
        // apply button stays in the state the submit left it.
        if (resultCode != RESULT_CANCELED) {
            // Request code 1 is the workflow screen opened by saveLeaveRequest. Its "result" extra
            // selects one of three actions below, and any other value is ignored.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // Clears the comment and the attachment list before closing this screen.
                    if (result.equals("100")) {
                        commentEdit.setText("");
                        uploadedFiles.clear();
                        FileListAdapter2 fileListAdapter2 = new FileListAdapter2(ApplyLeaveActivity.this, uploadedFiles);
                        fileListView.setAdapter(fileListAdapter2);
                        this.finish();
                    } else if (result.equals("110")) {
                        // Adds the attachment sent back by the workflow screen and redraws the
                        // list. An exception from the add or the redraw is only printed.
                        Attachment2 uploadedFileRes = (Attachment2) data.getSerializableExtra("response");
                        try {
                            uploadedFiles.add(uploadedFileRes);
                            FileListAdapter2 fileListAdapter2 = new FileListAdapter2(ApplyLeaveActivity.this, uploadedFiles);
                            fileListView.setAdapter(fileListAdapter2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.equals("333")) {
                        // Re-enables the apply button that the submit chain disabled.
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                    }
                }
            } else if (requestCode == pickRequestCode) {
                // Handles the result of the image chooser opened from the upload text.
                if (resultCode == RESULT_OK) {
                    if (null != data) { // checking empty selection
                        if (null != data.getData()) { // checking empty uri
                            Uri uri = data.getData();

                            // reading contents
                            InputStream inputStream;
                            try {
                                // If opening or reading fails, the pick is dropped and nothing is
                                // uploaded.
                                inputStream = getContentResolver().openInputStream(uri);
                                // The whole file is read into fileBytes before its size is known.
                                fileBytes = readStream(inputStream);
                                inputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            // getting file detail
                            File file = new File(getFilePathFromUri(getApplicationContext(), uri));
                            String encoded = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                            fileName = file.getName();
                            // A name without a dot is used whole as the title, with no extension.
                            // For example, "scan.v2.png" gives the title "scan.v2" and the
                            // extension ".png".
                            int dotIndex = fileName.lastIndexOf(".");
                            fileTitle = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
                            String fileExtension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                            ContentResolver cR = getContentResolver();
                            // Can be null when the provider reports no type. uploadAttachment then
                            // puts null, and JSONObject.put with a null value removes the
                            // ContentType key.
                            fileContentType = cR.getType(uri);

                            // The size comes from the File at the resolved path, not from
                            // fileBytes. When that path names no readable file, File.length
                            // returns 0, so the size is 0 even though bytes were read. A 2,097,152
                            // byte file gives 2048.
                            int sizeInKb = Integer.parseInt(String.valueOf(file.length() / 1024));
                            fileSizeKb = sizeInKb;
                            long sizeInMb = fileSizeKb / 1024;

                            // With the identity-server preference "true",
                            // performActionWithFreshTokens supplies a current access token. A
                            // token that differs from the stored one is saved first, because each
                            // request's getHeaders reads the stored token when it is sent. If the
                            // refresh fails, only a toast is shown and the upload does not start.
                            // With the preference off, the upload starts at once using the stored
                            // token. The same pattern wraps most service calls in this class.
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                    if (ex != null) {
                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        uploadAttachment(); //actual service call here
                                    }
                                });
                            } else uploadAttachment();

                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the stream into memory in 16 KB chunks until read returns -1, then returns all the
     * bytes; an empty stream gives an empty array. The caller closes the stream.
     */
    byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 16384;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // read can fill less than the whole buffer, so each round writes only the len bytes
        // actually read.
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

    /**
     * Zero-pads both parts to two digits, so hour 9 and minute 5 give "09:05". Locale.US keeps the
     * digits ASCII, which the "HH:mm" parsers in the time handlers read back.
     */
    private String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    // resolves the file path of a picked content uri, falling back to the uri path
    public static String getFilePathFromUri(final Context context, final Uri uri) {
        Cursor cursor = null;
        try {
            // Only providers that expose the DATA column give a filesystem path. The uri's own
            // path is used when the query gives no cursor, no DATA column, no row or no value.
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks the provider for the DATA column only. The finally block closes the cursor on
            // every return path.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    String path = cursor.getString(column_index);
                    if (path != null) return path;
                }
            }
            return uri.getPath();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onClick(View elementView) {

        Calendar calender;
        DatePickerDialog datePickerDialog;

        // leave type
        if (elementView == leaveTypeBackButton) {
            // The arrow buttons step through the loaded lists. The type arrows also reload reasons
            // and the day count; the reason arrows change only the local choice.
            changeLeaveType("-");
        } else if (elementView == leaveTypeForwardButton) {
            changeLeaveType("+");
        }

        // leave reasons
        else if (elementView == reasonBackButton) {
            changeLeaveReason("-");
        } else if (elementView == reasonForwardButton) {
            changeLeaveReason("+");
        }

        // leave periods
        else if (elementView == fromDateLayout) {
            // The picker opens on the current start date. A ParseException leaves it on today's
            // date.
            calender = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = DateUtils2.getDayFirstFormat();

            try {
                Date date = simpleDateFormat.parse(startDate);
                calender.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int cYear = calender.get(Calendar.YEAR);
            int cMonth = calender.get(Calendar.MONTH);
            int cDay = calender.get(Calendar.DAY_OF_MONTH);
            // This callback runs only when a date is set, not when the dialog is cancelled.
            // DatePicker months are zero-based, so the month gets 1 added below.
            datePickerDialog = new DatePickerDialog(ApplyLeaveActivity.this, AlertDialog.THEME_HOLO_DARK, (view, sYear, sMonth, sDay) -> {

                // Shows the start block again and hides the joiner icon, in case an earlier state
                // had swapped them.
                if (startDayContainer.getVisibility() == View.GONE) {
                    startDayContainer.setVisibility(View.VISIBLE);
                    startDateJoinerIcon.setVisibility(View.GONE);
                }

                // Unpadded day/month/year text. Month index 0 is written as 1, and single-digit
                // days and months get no leading zero.
                String sDate = sDay + "/" + (sMonth + 1) + "/" + sYear;
                // When used as the start, a date later than endDate pulls endDate along with it;
                // an earlier date moves only the start.
                updateDateRange(sDate, true, fromDateText, toDateText);
                // Hourly leave covers one day. The times and hours are reset and endDate is set to
                // the new start, and the second updateDateRange call then hides the end block.
                if (hourly) {
                    fromTime = "00:00";
                    toTime = "00:00";
                    noOfHours = 0.0;
                    hourString = "00:00";
                    fromTimeText.setText(fromTime);
                    toTimeText.setText(toTime);
                    noOfTimeText.setText(hourString);
                    mealTimeText.setText("");
                    startHalfDay = false;
                    endHalfDay = false;
                    startSecondHalf = false;
                    endDate = startDate;
                    if (startDate != null && !TextUtils.isEmpty(startDate))
                        updateDateRange(startDate, false, fromDateText, toDateText);
                }
                // Counts the days again for the new range, through the token-refresh step.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState()
                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                if (ex != null) {
                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadLeaveDayCount(); //actual service call here
                                }
                            });
                } else loadLeaveDayCount();

            }, cYear, cMonth, cDay);
            datePickerDialog.show();
        } else if (elementView == toDateLayout) {
            //to
            calender = Calendar.getInstance();
            // The picker opens on the current end date.
            SimpleDateFormat simpleDateFormat = DateUtils2.getDayFirstFormat();
            try {
                Date date = simpleDateFormat.parse(endDate);
                calender.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int cYear = calender.get(Calendar.YEAR);
            int cMonth = calender.get(Calendar.MONTH);
            int cDay = calender.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(ApplyLeaveActivity.this, AlertDialog.THEME_HOLO_DARK, (view, sYear, sMonth, sDay) -> {

                if (startDayContainer.getVisibility() == View.GONE) {
                    startDayContainer.setVisibility(View.VISIBLE);
                    startDateJoinerIcon.setVisibility(View.GONE);
                }

                String sDate = sDay + "/" + (sMonth + 1) + "/" + sYear;
                // The text views are passed in swapped order. In its end-date branch
                // updateDateRange writes the start label to its last argument and the end label to
                // its third, so each label lands on its own view. A date before the start is
                // ignored and the old range stays.
                updateDateRange(sDate, false, toDateText, fromDateText);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState()
                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                if (ex != null) {
                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadLeaveDayCount(); //actual service call here
                                }
                            });
                } else loadLeaveDayCount();

            }, cYear, cMonth, cDay);
            datePickerDialog.show();

        } else if (elementView == halfDayFrame) {
            // Flips the second-half choice. Turning it on also marks the start as a half day;
            // turning it off leaves startHalfDay unchanged.
            if (startSecondHalf)
                startSecondHalf = false;
            else {
                startSecondHalf = true;
                startHalfDay = true;
            }

            updateStartSessionLabel(startSecondHalf);
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        } else if (elementView == startFirstHalfFrame) {
            // Picks the first half and leaves startHalfDay untouched.
            startSecondHalf = false;
            updateStartSessionLabel(startSecondHalf);
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        } else if (elementView == startSecondHalfFrame) {
            // Picks the second half without setting startHalfDay. The day count therefore receives
            // startingSecondHalf as true together with whatever startingHalfDay already holds.
            startSecondHalf = true;
            updateStartSessionLabel(startSecondHalf);
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        } else if (elementView == endFullDayFrame) {
            // Both end frames flip the same flag, so a tap on either one switches between a full
            // and a half end day.
            if (endHalfDay)
                endHalfDay = false;
            else
                endHalfDay = true;

            // updateEndDayType changes only the end-session label.
            updateEndDayType(endHalfDay);

            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        } else if (elementView == endHalfDayFrame) {
            // The same toggle as the full-day frame.
            if (endHalfDay)
                endHalfDay = false;
            else
                endHalfDay = true;
            updateEndDayType(endHalfDay);
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();
        } else if (elementView == applyButton) {
            // The day count text is read with Double.parseDouble. While it holds text that is not
            // a number, the NumberFormatException is caught below and nothing happens.
            try {
                // Hourly leave needs a positive hour count from loadLeaveHours. Without one, a
                // positive day count shows the hours message and a zero day count shows the other
                // message.
                if (hourly) {
                    if (noOfHours > 0.0) {
                        // The button stays enabled until submitLeaveWithAttachments runs, which in
                        // this branch happens only after the token refresh completes.
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            AppController.identityManager.getAuthState()
                                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                        if (ex != null) {
                                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            submitLeaveWithAttachments(); //actual service call here
                                        }
                                    });
                        } else submitLeaveWithAttachments(); //actual service call here
                    } else if (Double.parseDouble(noOfDaysText.getText().toString()) > 0.0)
                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.num_hours_must_be_above_zero), "e");
                    else
                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.you_are_not_expected), "e");
                } else {
                    // Day-based leave needs a positive day count. A count of 0 shows the leave
                    // message, while 0.5 goes ahead.
                    if (Double.parseDouble(noOfDaysText.getText().toString()) > 0.0) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            AppController.identityManager.getAuthState()
                                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                        if (ex != null) {
                                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            submitLeaveWithAttachments(); //actual service call here
                                        }
                                    });
                        } else submitLeaveWithAttachments(); //actual service call here
                    }
                    else
                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.num_leave_must_be_above_zero), "e");
                }
            } catch (NumberFormatException e) {
                // the day count is not a number yet, nothing to submit
            }
        } else if (elementView == selectCoverPersonText) {
            showCoveringPersonDialog();
        } else if (elementView == uploadDocText) {
            // Opens a chooser over images in shared storage. The result comes back under
            // pickRequestCode.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), pickRequestCode);

        } else if (elementView == leaveYearBackButton) {
            changeLeaveYear("-");
        } else if (elementView == leaveYearForwardButton) {
            changeLeaveYear("+");
        } else if (elementView == coveringDeleteIcon) {
            // Clears the chosen covering person. The select text keeps the change label it was
            // given when a person was chosen.
            coveringPersonText.setText("");
            coveringDeleteIcon.setVisibility(View.GONE);
            coveringPersonName = "";
            coveringPersonCode = 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home clears the static half-day flags so the next screen starts with full days. The
        // dates, hourly and leaveDayList keep their static values.
        if (id == android.R.id.home) {
            startHalfDay = false;
            endHalfDay = false;
            startSecondHalf = false;
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves leaveYear one step with no limit checked against yearList, resets the type and reason
     * positions, and reloads the types. It then resets both dates to the opening day and asks for
     * a day count. A sign other than "-" or "+" skips the year change but still resets the dates
     * and counts again.
     */
    void changeLeaveYear(String sign) {
        // Integer.parseInt throws NumberFormatException for text that is not a number, including
        // the null left by a period response that had no LeaveYear.
        int leaveYear_i = Integer.parseInt(leaveYear);
        if (sign.equals("-")) {
            leaveYear_i = leaveYear_i - 1;
            leaveYear = "" + leaveYear_i;
            leaveYearText.setText(leaveYear);
            leaveTypeIndex = 0;
            reasonIndex = 0;
            // Reloads the types for the new year. This request and the day count below are sent
            // without waiting for each other.
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadLeaveTypes();
            } else {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveTypes(); //actual service call here
                            }
                        });
            }

        } else if (sign.equals("+")) {
            leaveYear_i = leaveYear_i + 1;
            leaveYear = "" + leaveYear_i;
            leaveYearText.setText(leaveYear);
            leaveTypeIndex = 0;
            reasonIndex = 0;
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadLeaveTypes();
            } else {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveTypes(); //actual service call here
                            }
                        });
            }

        }
        // Puts the dates back on the day held in yearCalendar, which is the screen's opening day.
        monthFormat = new SimpleDateFormat("MMM");
        dateFormat = DateUtils2.getDayFirstFormat();
        String monthName = monthFormat.format(yearCalendar.getTime());
        startDate = dateFormat.format(yearCalendar.getTime());
        endDate = dateFormat.format(yearCalendar.getTime());
        startDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
        endDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
        fromDateText.setText(startDateLabel);
        toDateText.setText(endDateLabel);
        hourlyFromDate = dateFormat.format(yearCalendar.getTime());
        hourlyToDate = dateFormat.format(yearCalendar.getTime());
        // When called directly, the day count URL is built before the new types arrive, so it
        // still carries the leaveTypeCode of the earlier selection.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState()
                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                        if (ex != null) {
                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadLeaveDayCount(); //actual service call here
                        }
                    });
        } else loadLeaveDayCount();
    }

    /**
     * Steps the type selection within the loaded list. At either end, or with an empty list where
     * size minus one is -1, it returns without sending anything. A successful step reloads the
     * reasons behind a progress dialog and counts the days again in parallel.
     */
    void changeLeaveType(String sign) {
        if (sign.equals("-")) {
            if (leaveTypeIndex <= 0) {
                // not able to shift backward
                return;
            } else {
                //shift leave type selection backward
                leaveTypeIndex -= 1;
            }
            // change type code
            leaveTypeCode = leaveTypes.get(leaveTypeIndex).getCode();
            // change ui text
            leaveTypeText.setText(leaveTypes.get(leaveTypeIndex).getName());
            // call function to update reasons (which will update other components as well)
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveReasons(leaveTypes.get(leaveTypeIndex).getCode(), false); //actual service call here
                            }
                        });
            } else loadLeaveReasons(leaveTypes.get(leaveTypeIndex).getCode(), false);

            // This count is sent in parallel with the reasons request, so it can carry the
            // previous type's leaveReasonCode. Choosing a reason afterwards does not count again.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        } else if (sign.equals("+")) {
            // With one type, index 0 is already the last, since 0 >= 0; with three types, index 2
            // stops the step.
            if (leaveTypeIndex >= (leaveTypes.size() - 1)) {
                // not able to shift forward
                return;
            } else {
                //shift leave type selection forward
                leaveTypeIndex += 1;
            }
            // change type code
            leaveTypeCode = leaveTypes.get(leaveTypeIndex).getCode();
            // change ui text
            leaveTypeText.setText(leaveTypes.get(leaveTypeIndex).getName());
            // call function to update reasons (which will update other components as well)
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveReasons(leaveTypes.get(leaveTypeIndex).getCode(), false); //actual service call here
                            }
                        });
            } else loadLeaveReasons(leaveTypes.get(leaveTypeIndex).getCode(), false);
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveDayCount(); //actual service call here
                            }
                        });
            } else loadLeaveDayCount();

        }
    }

    /**
     * Steps the reason within leaveReasons and updates only the code and the label; no day count
     * follows. With an empty list, both directions return at once.
     */
    void changeLeaveReason(String sign) {
        if (sign.equals("-")) {
            if (reasonIndex <= 0) {
                // not able to shift backward
                return;
            } else {
                //shift leave reason selection backward
                reasonIndex -= 1;
            }
            // change reason code
            leaveReasonCode = leaveReasons.get(reasonIndex).getCode();
            // change reason ui text
            reasonText.setText(leaveReasons.get(reasonIndex).getName());
        } else if (sign.equals("+")) {
            if (reasonIndex >= (leaveReasons.size() - 1)) {
                // not able to shift forward
                return;
            } else {
                // shift leave reason selection forward
                reasonIndex += 1;
            }
            // change reason code
            leaveReasonCode = leaveReasons.get(reasonIndex).getCode();
            // change reason ui text
            reasonText.setText(leaveReasons.get(reasonIndex).getName());
        }
    }

    /**
     * Sets up the toolbar and looks up views. It then either asks the server for the leave period
     * or takes the current year and today's date locally. Afterwards it registers listeners and
     * sets up the leave mode spinner and the two time fields. The loads started here finish later
     * in their callbacks.
     */
    void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // Starting dates for the date-and-time dialogs; updateDateRange later moves both to the
        // start date.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // Assigned only here and only under this condition. Code that reaches appController
            // must keep the same preference check.
            appController = ((AppController) getApplication());
        }

        // for converting date from ui to request field
        parseFormat = DateUtils2.getDayFirstFormat();

        // Each instance starts with an empty list, so attachments do not carry over between
        // screens the way the static range does.
        uploadedFiles = new ArrayList<Attachment2>();
        // set linear gradient for the day count in background of days count
        Shader textShader = new LinearGradient(0, 0, 0, 20,
                new int[]{
                        getResources().getColor(R.color.clr_al_background_count),
                        getResources().getColor(R.color.clr_al_background_count),
                }, new float[]{0, 1}, Shader.TileMode.CLAMP);

        fromDateLayout = findViewById(R.id.layoutFromDate);
        toDateLayout = findViewById(R.id.layoutToDate);
        LinearLayout halfDayContainer = findViewById(R.id.layoutDaySelection);
        halfDayLayout = findViewById(R.id.layoutHalfDaySelection);
        LinearLayout endDayFullSelectionLayout = findViewById(R.id.layoutEndDaySelection);
        LinearLayout endDayHalfSelectionLayout = findViewById(R.id.layoutEndHalfDaySelection);
        reasonLayout = findViewById(R.id.layoutLeaveReason);
        leaveTypeLayout = findViewById(R.id.layoutLeaveType);
        LinearLayout fileContainer = findViewById(R.id.layoutFileContainer);
        fullLeaveToDateLayout = findViewById(R.id.full_leave_to_date_lay);
        hourlyTimeLayout = findViewById(R.id.hourly_time_lay);
        halfDayFrame = findViewById(R.id.FrameLayoutHalfDay);
        startFirstHalfFrame = findViewById(R.id.FrameLayoutStart1stHalf);
        startSecondHalfFrame = findViewById(R.id.FrameLayoutStart2ndHalf);
        endDayContainer = findViewById(R.id.FrameLayoutEndDayContainer);
        startDayContainer = findViewById(R.id.FrameLayoutStartDayContainer);
        endFullDayFrame = findViewById(R.id.FrameLayoutEndFullDay);
        endHalfDayFrame = findViewById(R.id.FrameLayoutEndHalfDay);

        ImageView startSessionIcon, endDayFullSessionIcon, endDayHalfSessionIcon;

        //ListView findViewById
        fileListView = findViewById(R.id.listViewFile);

        // find text view by id
        commentEdit = findViewById(R.id.edtxt_AL_comment);
        commentEdit.clearFocus();
        applyButton = findViewById(R.id.btnApplyLeave);
        selectCoverPersonText = findViewById(R.id.txtAL_SelectCoverPerson);
        coveringPersonText = findViewById(R.id.txtALCoveringPerson);
        fromDateText = findViewById(R.id.txtALfromDate);
        toDateText = findViewById(R.id.txtAL_toDate);
        leaveTypeText = findViewById(R.id.txtAL_leaveType);
        reasonText = findViewById(R.id.txtAL_reasonType);
        noOfDaysText = findViewById(R.id.txtAL_noOfDays);
        startSessionText = findViewById(R.id.txtAL_StartHalfday);
        endSessionText = findViewById(R.id.txtAL_EndFullday);
        TextView endHalfDayText = findViewById(R.id.txtAL_EndHalfday);
        uploadDocText = findViewById(R.id.txtUploadDoc);
        fromTimeText = findViewById(R.id.txtAL_fromTime);
        toTimeText = findViewById(R.id.txtAL_toTime);
        noOfTimeText = findViewById(R.id.txtAL_noOfTime);
        mealTimeText = findViewById(R.id.textMealTime);
        midNightText = findViewById(R.id.txtMidNight);

        // for leave year ui
        leaveYearText = findViewById(R.id.txtAL_leaveYear);

        // for background text
        backgroundCountText = findViewById(R.id.txtAL_bacgroundCount);
        // Both gradient stops use the same color over 20 pixels with CLAMP, so the count is
        // painted in that single color.
        backgroundCountText.getPaint().setShader(textShader);
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        // setTextSize(float) takes scaled pixels. A window 1080 pixels wide gives 1080 / 4 + 30 =
        // 300 sp.
        backgroundCountText.setTextSize(((width / 4) + 30));

        leaveTypeSpinner = findViewById(R.id.spinnerLeaveType);

        //ImageView findViewById
        startSessionIcon = findViewById(R.id.img_al_StartHalfday);
        endDayFullSessionIcon = findViewById(R.id.img_al_EndFullday);
        endDayHalfSessionIcon = findViewById(R.id.img_al_EndHalfday);
        coveringDeleteIcon = findViewById(R.id.imgALCoveringPersonDelete);

        startDateJoinerIcon = findViewById(R.id.imgStartDateJoiner);

        leaveTypeBackButton = findViewById(R.id.imgBtnLeaveTypeBackward);
        leaveTypeForwardButton = findViewById(R.id.imgBtnleaveTypeForward);

        reasonBackButton = findViewById(R.id.imgBtnReasonTypeBackward);
        reasonForwardButton = findViewById(R.id.imgBtnReasonTypeForward);

        leaveYearBackButton = findViewById(R.id.imgBtnLeaveYearBackward);
        leaveYearForwardButton = findViewById(R.id.imgBtnleaveYearForward);

        // initialize year list
        yearCalendar = Calendar.getInstance();

        // With the default-period preference "true", the year comes from loadLeavePeriods and the
        // dates are set when it answers. Until then, startDate and endDate hold their earlier
        // static values (null on a first run) and dateFormat is null.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeavePeriods(); //actual service call here
                            }
                        });
            } else loadLeavePeriods();
        } else {
            // the default leave period is the current calendar year
            leaveYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));

            // load leave types
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadLeaveTypes(); //actual service call here
                            }
                        });
            } else loadLeaveTypes();

            // build year list
            int cYear = yearCalendar.get(Calendar.YEAR);
            buildYearList(cYear);

            // set default year in year ui
            leaveYear = "" + yearCalendar.get(Calendar.YEAR);
            leaveYearText.setText(leaveYear + "");

            // update date ui text, date picker is not used
            monthFormat = new SimpleDateFormat("MMM");
            dateFormat = DateUtils2.getDayFirstFormat();
            String monthName = monthFormat.format(yearCalendar.getTime());
            // The start, the end and both hourly dates all begin on the same day, so the first
            // count covers one day.
            startDate = dateFormat.format(yearCalendar.getTime());
            endDate = dateFormat.format(yearCalendar.getTime());
            startDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
            endDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
            fromDateText.setText(startDateLabel);
            toDateText.setText(endDateLabel);
            hourlyFromDate = dateFormat.format(yearCalendar.getTime());
            hourlyToDate = dateFormat.format(yearCalendar.getTime());
        }

        // set on event listener to all button
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        halfDayFrame.setOnClickListener(this);
        startFirstHalfFrame.setOnClickListener(this);
        startSecondHalfFrame.setOnClickListener(this);
        endFullDayFrame.setOnClickListener(this);
        endHalfDayFrame.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        leaveTypeBackButton.setOnClickListener(this);
        leaveTypeForwardButton.setOnClickListener(this);
        reasonBackButton.setOnClickListener(this);
        reasonForwardButton.setOnClickListener(this);
        leaveYearBackButton.setOnClickListener(this);
        leaveYearForwardButton.setOnClickListener(this);
        coveringDeleteIcon.setOnClickListener(this);
        selectCoverPersonText.setOnClickListener(this);
        uploadDocText.setOnClickListener(this);

        // Starts with the start block shown and the joiner icon hidden.
        startDayContainer.setVisibility(View.VISIBLE);
        startDateJoinerIcon.setVisibility(View.GONE);

        // With startHalfDay false this hides halfDayFrame. A true value left in the static flag
        // would instead run the half-day branch against the current dates.
        updateStartDayType(startHalfDay);

        // hide the keyboard when enter is pressed in the comment
        commentEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only an ENTER key-down event hides the keyboard and is consumed. Editor actions that
            // arrive without a key event return false and keep their default handling.
            if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        // setting spinner leave type option
        String[] leaveModeLabels;
        // With hourly leave enabled, the listener below handles positions 0, 1 and 2; without it,
        // positions 0 and 1.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_hourly_leave_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            leaveModeLabels = getResources().getStringArray(R.array.lbl_leave_type_level);
        else
            leaveModeLabels = getResources().getStringArray(R.array.lbl_leave_type_level_normal);

        // Drop-down rows get their own text color, and every position stays selectable.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item_gray_transparent, leaveModeLabels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.clr_al_leave_mode));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        leaveTypeSpinner.setAdapter(adapter2);
        // A Spinner reports its first selection after layout, so this also runs at startup.
        // firstLoad stops that run from sending an extra day count.
        leaveTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any mode change drops the entered times and hours, so hourly submit needs a new
                // hour count.
                fromTime = "00:00";
                toTime = "00:00";
                noOfHours = 0.0;
                hourString = "00:00";
                fromTimeText.setText(fromTime);
                toTimeText.setText(toTime);
                noOfTimeText.setText(hourString);
                mealTimeText.setText("");
                if (AppController.getPreference(getResources().getString(R.string.tag_is_hourly_leave_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    // Position 0 is full-day leave.
                    if (i == 0) {
                        startHalfDay = false;
                        startSecondHalf = false;
                        fullLeaveToDateLayout.setVisibility(View.VISIBLE);
                        hourlyTimeLayout.setVisibility(View.GONE);
                        hourly = false;
                        midNightText.setVisibility(View.GONE);
                        if (startDate != null && !TextUtils.isEmpty(startDate))
                            updateDateRange(startDate, false, fromDateText, toDateText);
                    } else if (i == 1) {
                        // Position 1 marks the start as a half day. If a second-half choice was
                        // on, only that choice is cleared and startHalfDay keeps its value.
                        if (startSecondHalf)
                            startSecondHalf = false;
                        else
                            startHalfDay = true;
                        fullLeaveToDateLayout.setVisibility(View.VISIBLE);
                        hourlyTimeLayout.setVisibility(View.GONE);
                        hourly = false;
                        midNightText.setVisibility(View.GONE);
                        if (startDate != null && !TextUtils.isEmpty(startDate))
                            updateDateRange(startDate, false, fromDateText, toDateText);

                    } else if (i == 2) {
                        // Position 2 is hourly leave. Every half-day flag is cleared, the day
                        // blocks are hidden, and the range is collapsed to the start date.
                        startHalfDay = false;
                        endHalfDay = false;
                        startSecondHalf = false;
                        halfDayLayout.setVisibility(View.GONE);
                        endDayContainer.setVisibility(View.GONE);
                        fullLeaveToDateLayout.setVisibility(View.GONE);
                        endDayContainer.setVisibility(View.GONE);
                        hourlyTimeLayout.setVisibility(View.VISIBLE);
                        hourly = true;
                        // The midnight note depends on the flag from the last day count.
                        if (startDayMidnight)
                            midNightText.setVisibility(View.VISIBLE);
                        else
                            midNightText.setVisibility(View.GONE);
                        endDate = startDate;
                        if (startDate != null && !TextUtils.isEmpty(startDate))
                            updateDateRange(startDate, false, fromDateText, toDateText);
                    }
                } else {
                    // Without hourly leave, positions 0 and 1 change only flags and layouts;
                    // hourly and the midnight note are left as they are.
                    if (i == 0) {
                        startHalfDay = false;
                        startSecondHalf = false;
                        fullLeaveToDateLayout.setVisibility(View.VISIBLE);
                        hourlyTimeLayout.setVisibility(View.GONE);
                    } else if (i == 1) {
                        if (startSecondHalf)
                            startSecondHalf = false;
                        else
                            startHalfDay = true;
                        fullLeaveToDateLayout.setVisibility(View.VISIBLE);
                        hourlyTimeLayout.setVisibility(View.GONE);

                    }

                }
                // Shows or hides halfDayFrame according to the new startHalfDay.
                updateStartDayType(startHalfDay);
                if (!firstLoad) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState()
                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                    if (ex != null) {
                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadLeaveDayCount(); //actual service call here
                                    }
                                });
                    } else loadLeaveDayCount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Picking a from-time also resets the to-time to the same value, so the span is set by
        // picking the from-time first and then the to-time.
        fromTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar c = Calendar.getInstance();

                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    // Default-locale "dd/MM/yyyy" parser used to read back the picked date text.
                    SimpleDateFormat tempSimple = new SimpleDateFormat("dd/MM/yyyy");
                    // In midnight mode, a combined date-and-time dialog opens on fromCalendar.
                    // Otherwise a plain time picker opens on the current time.
                    if (startDayMidnight) {
                        CalendarPickerDialog dateDialog = new CalendarPickerDialog(ApplyLeaveActivity.this, new CalendarPickerDialog.CalendarPickerListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDateTimeSelected(Dialog dialog, Calendar calendar, Date date, int weekDay, String monthString, String monthLongString, int monthNumber, int year,
                                          String startDateString, String endDateString, int hourOfDay, int hour12, int minuteOfHour, int second, String amPm) {
                                // The picked date becomes both hourly dates. Only the to-time
                                // field moves the to-date after this.
                                pickedFromDate = dateFormat.format(calendar.getTime());
                                fromTimeText.setText(formatTime(hourOfDay, minuteOfHour));
                                toTimeText.setText(formatTime(hourOfDay, minuteOfHour));
                                fromTime = fromTimeText.getText().toString();
                                toTime = toTimeText.getText().toString();
                                hourlyFromDate = pickedFromDate;
                                hourlyToDate = hourlyFromDate;
                                try {
                                    Date startDate = tempSimple.parse(hourlyFromDate);
                                    fromCalendar.setTime(startDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The times are parsed only as a check: a ParseException skips
                                    // the hour count.
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date startTime = timeFormat.parse(fromTimeText.getText().toString());
                                    Date endTime = timeFormat.parse(toTimeText.getText().toString());

                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        appController.identityManager.getAuthState()
                                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                    if (ex != null) {
                                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        loadLeaveHours(); //actual service call here
                                                    }
                                                });
                                    } else loadLeaveHours();


                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        dateDialog.setShowTime(true);
                        dateDialog.setCalendar(fromCalendar);
                        dateDialog.show();
                    } else {
                        // The false argument shows a 12-hour picker, while formatTime still stores
                        // 24-hour text.
                        TimePickerDialog mTimePicker = new TimePickerDialog(ApplyLeaveActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                fromTimeText.setText(formatTime(selectedHour, selectedMinute));
                                toTimeText.setText(formatTime(selectedHour, selectedMinute));
                                fromTime = fromTimeText.getText().toString();
                                toTime = toTimeText.getText().toString();
                                // In plain mode the hourly span starts on startDate. hourlyToDate
                                // keeps its earlier value until a to-time is picked or
                                // updateDateRange resets it.
                                hourlyFromDate = startDate;
                                try {
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date startTime = timeFormat.parse(fromTimeText.getText().toString());
                                    Date endTime = timeFormat.parse(toTimeText.getText().toString());
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        appController.identityManager.getAuthState()
                                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                    if (ex != null) {
                                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        loadLeaveHours(); //actual service call here
                                                    }
                                                });
                                    } else loadLeaveHours();

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, hour, minute, false);
                        mTimePicker.show();
                    }
                } catch (Exception e) {


                }
            }
        });

        // Keeps the to-time from falling before the from-time on a single day. In midnight mode
        // the to-date can move to the next day; otherwise the from-time is copied over.
        toTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar c = Calendar.getInstance();

                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    SimpleDateFormat tempSimple = new SimpleDateFormat("dd/MM/yyyy");
                    if (startDayMidnight) {
                        CalendarPickerDialog dateDialog = new CalendarPickerDialog(ApplyLeaveActivity.this, new CalendarPickerDialog.CalendarPickerListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDateTimeSelected(Dialog dialog, Calendar calendar, Date date, int weekDay, String monthString, String monthLongString, int monthNumber, int year,
                                          String startDateString, String endDateString, int hourOfDay, int hour12, int minuteOfHour, int second, String amPm) {
                                pickedToDate = dateFormat.format(calendar.getTime());
                                toTimeText.setText(formatTime(hourOfDay, minuteOfHour));
                                toTime = toTimeText.getText().toString();

                                try {
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date startTime = timeFormat.parse(fromTimeText.getText().toString());
                                    Date endTime = timeFormat.parse(toTimeText.getText().toString());
                                    // From 22:00 to 21:00 on the same date sets the to-time to
                                    // 22:00 and the to-date to pickedFromDate. Only the from-time
                                    // dialog sets pickedFromDate; while it is still empty, the
                                    // date parse below fails and the hour count is skipped.
                                    hourlyToDate = pickedToDate;
                                    if (hourlyFromDate.equals(hourlyToDate) && startTime.after(endTime)) {
                                        hourlyToDate = pickedFromDate;
                                        toTimeText.setText(fromTimeText.getText());
                                        endTime = timeFormat.parse(toTimeText.getText().toString());
                                        toTime = toTimeText.getText().toString();
                                    }

                                    Date endDate = tempSimple.parse(hourlyToDate);
                                    toCalendar.setTime(endDate);
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        appController.identityManager.getAuthState()
                                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                    if (ex != null) {
                                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        loadLeaveHours(); //actual service call here
                                                    }
                                                });
                                    } else loadLeaveHours();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        dateDialog.setShowTime(true);
                        dateDialog.setCalendar(toCalendar);
                        dateDialog.show();
                    } else {
                        TimePickerDialog mTimePicker;
                        mTimePicker = new TimePickerDialog(ApplyLeaveActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                toTimeText.setText(formatTime(selectedHour, selectedMinute));
                                toTime = toTimeText.getText().toString();
                                try {
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date startTime = timeFormat.parse(fromTimeText.getText().toString());
                                    Date endTime = timeFormat.parse(toTimeText.getText().toString());
                                    // From 09:00 to 17:30 stays on startDate. From 22:00 to 06:00
                                    // moves the to-date one day on in midnight mode; outside
                                    // midnight mode the to-time becomes 22:00.
                                    if (!startTime.after(endTime))
                                        hourlyToDate = startDate;
                                    else if (startDayMidnight) {
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                        Date d = format.parse(startDate);
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        // Calendar.add rolls the month and year over as needed, so
                                        // the last day of a year moves to the first day of the
                                        // next.
                                        c.add(Calendar.DAY_OF_MONTH, 1);
                                        d = c.getTime();
                                        hourlyToDate = dateFormat.format(d);
                                    } else {
                                        toTimeText.setText(fromTimeText.getText());
                                        endTime = timeFormat.parse(toTimeText.getText().toString());
                                        toTime = toTimeText.getText().toString();
                                        hourlyToDate = startDate;
                                    }

                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        appController.identityManager.getAuthState()
                                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                    if (ex != null) {
                                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        loadLeaveHours(); //actual service call here
                                                    }
                                                });
                                    } else loadLeaveHours();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, hour, minute, false);
                        mTimePicker.show();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Applies a picked date to the static range and rewrites both labels. As a start (isFrom
     * true), the date is taken whenever it parses, and endDate follows it if the new start is
     * later. As an end, it is taken only when it is not before the start. The end block is shown
     * for multi-day ranges that are not hourly and hidden for single-day ranges.
     */
    void updateDateRange(String dateString, boolean isFrom, TextView fDateText, TextView tDateText) {
        // These locals shadow the static fields, which is why the statics are named through the
        // class below.
        Date startDate = null;
        Date endDate = null;

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        // Two-digit day, so the fifth day shows as 05 here but as 5 in the labels that initViews
        // writes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        SimpleDateFormat originalFormat = DateUtils2.getDayFirstFormat();

        if (isFrom) {
            try {
                startDate = originalFormat.parse(dateString);
                // A parse failure leaves a date null. A null start then skips the comparison, and
                // the range stays as it was.
                endDate = originalFormat.parse(ApplyLeaveActivity.endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (startDate != null) {
                if (startDate.compareTo(endDate) < 0) {
                    ApplyLeaveActivity.startDate = dateString;
                    System.out.println("staDate Date is Lesser than endDate");
                } else if (startDate.compareTo(endDate) > 0) {
                    ApplyLeaveActivity.startDate = dateString;
                    ApplyLeaveActivity.endDate = dateString;
                    System.out.println("staDate Date is Greater than endDate");
                } else {
                    ApplyLeaveActivity.startDate = dateString;
                    System.out.println("both are equal");
                }
            }

            try {
                startDate = originalFormat.parse(ApplyLeaveActivity.startDate);
                endDate = originalFormat.parse(ApplyLeaveActivity.endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            startDateLabel = monthFormat.format(startDate) + " " + dateFormat.format(startDate);
            endDateLabel = monthFormat.format(endDate) + " " + dateFormat.format(endDate);
            fDateText.setText(monthFormat.format(startDate) + " " + dateFormat.format(startDate));
            tDateText.setText(monthFormat.format(endDate) + " " + dateFormat.format(endDate));

            // Resets the hourly to-date and both dialog starting dates to the new start.
            // hourlyFromDate is left for submit or the time handlers to set.
            hourlyToDate = ApplyLeaveActivity.startDate;
            SimpleDateFormat tempSimple = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date startbDate = tempSimple.parse(ApplyLeaveActivity.startDate);
                fromCalendar.setTime(startbDate);
                toCalendar.setTime(startbDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                startDate = originalFormat.parse(ApplyLeaveActivity.startDate);
                endDate = originalFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (startDate != null) {
                if (startDate.compareTo(endDate) < 0) {

                    ApplyLeaveActivity.endDate = dateString;
                    System.out.println("staDate Date is Lesser than endDate");

                    // A multi-day range has no start-session choice, so the second-half flag is
                    // cleared along with it.
                    if (halfDayLayout.getVisibility() == View.VISIBLE) {
                        startSecondHalf = false;
                        halfDayLayout.setVisibility(View.GONE);
                    }
                } else if (startDate.compareTo(endDate) > 0) {
                    // An end before the start changes nothing, and the labels below show the old
                    // range.
                    System.out.println("staDate Date is Greater than endDate");

                } else {
                    ApplyLeaveActivity.endDate = dateString;
                    System.out.println("both are equal");

                    if (halfDayLayout.getVisibility() == View.GONE) {
                        // Single-day ranges offer the start-session choice unless the leave is
                        // hourly.
                        halfDayLayout.setVisibility(hourly ? View.GONE : View.VISIBLE);
                    }
                }
            }

            try {
                startDate = originalFormat.parse(ApplyLeaveActivity.startDate);
                endDate = originalFormat.parse(ApplyLeaveActivity.endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            startDateLabel = monthFormat.format(startDate) + " " + dateFormat.format(startDate);
            endDateLabel = monthFormat.format(endDate) + " " + dateFormat.format(endDate);
            // Here the third argument gets the start label and the fourth gets the end label, the
            // reverse of the start branch.
            tDateText.setText(monthFormat.format(startDate) + " " + dateFormat.format(startDate));
            fDateText.setText(monthFormat.format(endDate) + " " + dateFormat.format(endDate));
        }

        if (startDate != null) {
            if (startDate.compareTo(endDate) < 0) {
                // Hourly ranges do not show the end block.
                if(!hourly)
                    endDayContainer.setVisibility(View.VISIBLE);
                System.out.println("staDate Date is Lesser than endDate");
            } else if (startDate.compareTo(endDate) > 0) {
                System.out.println("staDate Date is Greater than endDate");
            } else {
                endDayContainer.setVisibility(View.GONE);
                System.out.println("both are equal");
            }
        }
    }

    /**
     * For a half start, sets the first-half label, and on a single-day range flips halfDayFrame
     * between shown and hidden on each call. A multi-day range, or dates that fail to parse, leave
     * the frame as it is. A full start hides the frame.
     */
    void updateStartDayType(boolean isHalf) {
        if (isHalf) {
            startSessionText.setText(getResources().getString(R.string.lbl_al_first_half));
            try {
                Date fromDate = parseFormat.parse(ApplyLeaveActivity.startDate);
                Date toDate = parseFormat.parse(ApplyLeaveActivity.endDate);
                if (fromDate.compareTo(toDate) == 0) {
                    if (halfDayFrame.getVisibility() == View.GONE) //displayed only when start date and end date are same
                        halfDayFrame.setVisibility(View.VISIBLE);
                    else
                        halfDayFrame.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (halfDayFrame.getVisibility() == View.VISIBLE)
                halfDayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the label only. The parameter shadows the field of the same name, and no count is
     * requested here.
     */
    void updateStartSessionLabel(boolean startSecondHalf) {
        if (startSecondHalf) {
            startSessionText.setText(getResources().getString(R.string.lbl_al_second_half));
        } else {
            startSessionText.setText(getResources().getString(R.string.lbl_al_first_half));
        }
    }

    /**
     * Changes only the end-session label.
     */
    void updateEndDayType(boolean isHalf) {
        if (isHalf) {
            endSessionText.setText(getResources().getString(R.string.lbl_al_halfday));
            endHalfDayFrame.getVisibility();
        } else {
            endSessionText.setText(getResources().getString(R.string.lbl_al_fullday));
            endHalfDayFrame.getVisibility();
        }
    }

    /**
     * Builds a new dialog on each call, fills it from an empty search, and searches again on each
     * text change. Picking a row stores that person's code and name and closes the dialog.
     */
    void showCoveringPersonDialog() {
        // Full-screen theme with no title. The window background is made transparent so the
        // layout's own background shows.
        coveringDialog = new Dialog(ApplyLeaveActivity.this, android.R.style.Theme_NoTitleBar);
        coveringDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        coveringDialog.setContentView(R.layout.dialog_covering_person);
        coveringSearchEdit = coveringDialog.findViewById(R.id.edtxtDiaCoveringPerson);
        coveringListView = coveringDialog.findViewById(R.id.listViewCoveringPerson);
        coveringCountText = coveringDialog.findViewById(R.id.txtDcoveringCount);

        closeCoveringIcon = coveringDialog.findViewById(R.id.imgDiaCloseCoverPerson);
        closeCoveringIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the field lets the next open build a fresh dialog. Search callbacks
                // still reach the old dialog's views through coveringListView and
                // coveringCountText.
                if (coveringDialog != null) {
                    coveringDialog.dismiss();
                    coveringDialog = null;
                }
            }
        });

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState()
                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                        if (ex != null) {
                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadCoveringPersons(""); //actual service call here
                        }
                    });
        } else loadCoveringPersons("");

        coveringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes coveringPersons directly, which matches the adapter built
                // from that same list.
                Approver2 approver4 = coveringPersons.get(arg2);
                // Only the displayed text is title-cased; coveringPersonName keeps the server's
                // spelling for the payload.
                coveringPersonText.setText(DateUtils2.toTitleCase(approver4.getName()));
                selectCoverPersonText.setText(getResources().getString(R.string.lbl_al_change_cover));
                coveringPersonCode = approver4.getId();
                coveringPersonName = approver4.getName();
                coveringDeleteIcon.setVisibility(View.VISIBLE);
                if (coveringDialog != null) {
                    coveringDialog.dismiss();
                    coveringDialog = null;
                }
            }
        });
        coveringSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Each keystroke sends a request with no delay. Responses replace the list in the
                // order they arrive, so the list shows whichever arrived last.
                String searchText = coveringSearchEdit.getText().toString();
                // Clearing the box repeats the empty search.
                if (searchText.length() > 0) {
                    coveringCountText.setText(getResources().getString(R.string.lbl_al_dia_searching));
                     if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            AppController.identityManager.getAuthState()
                                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                        if (ex != null) {
                                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadCoveringPersons(searchText); //actual service call here
                                        }
                                    });
                     } else loadCoveringPersons(searchText);
                }
                else if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState()
                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                if (ex != null) {
                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadCoveringPersons(""); //actual service call here
                                }
                            });
                } else loadCoveringPersons("");

            }
        });

        // show the keyboard together with the dialog
        coveringDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // show dialog
        coveringDialog.show();


    }

    /**
     * First step of submit. It disables the apply button, works out the session strings, cuts the
     * session parts from leaveDayList, builds the payload and sends it through ApiRequests.putJson
     * to the attachments service. Success true goes on to submitLeaveRequest, and Success false
     * re-enables the button with a toast. A prior successful day count is needed, because
     * leaveDayList is split without a null check.
     */
    void submitLeaveWithAttachments() {
        applyButton.setEnabled(false);
        applyButton.setClickable(false);
        LeaveOption currentLeaveType = null;
        // With no leave types loaded, this method does not build the payload.
        if(leaveTypes.size()>0)
             currentLeaveType = leaveTypes.get(leaveTypeIndex);
        String noOfDays = noOfDaysText.getText().toString();
        String reason = commentEdit.getText().toString();

        if (hourly)
            startSession = "hour";
        else {
            // Day-based leave sends the start date as both hourly dates.
            hourlyFromDate = startDate;
            hourlyToDate = startDate;

            if (startHalfDay)
                startSession = "half";
            else
                startSession = "full";
        }

        if (endHalfDay)
            endSession = "half";
        else
            endSession = "full";

        try {
            // The reason name and code come from the current position; an empty reason list sends
            // null and "0".
            if (leaveReasons.size() > 0) {
                reasonName = leaveReasons.get(reasonIndex).getName();
                reasonCode = leaveReasons.get(reasonIndex).getCode();
            } else {
                reasonName = null;
                reasonCode = "0";
            }
            if (currentLeaveType != null) {
                // Splits on commas, then takes the text between the first and second dash of a
                // piece. "A-xy,B-zw]" gives a starting session of "xy" and, after dropping the
                // last character of "zw]", an ending session of "zw". A single piece "A-xy]" gives
                // "xy" for both. A piece without a dash throws ArrayIndexOutOfBoundsException,
                // which these catches do not handle.
                String[] dayList = leaveDayList.split(",");
                if (dayList.length > 1) {
                    String[] splitValue1 = dayList[0].split("-");
                    startingSession = splitValue1[1];
                    String[] splitValue2 = dayList[dayList.length-1].split("-");
                    endingSession = splitValue2[1].substring(0,splitValue2[1].length()-1);
                } else {
                    String[] splitValue1 = dayList[0].split("-");
                    startingSession = splitValue1[1].substring(0,splitValue1[1].length()-1);
                    String[] splitValue2 = dayList[dayList.length - 1].split("-");
                    endingSession = splitValue2[1].substring(0,splitValue2[1].length()-1);
                }
                String[] splitValue2 = dayList[dayList.length-1].split("-");
                endingSession = splitValue2[1].substring(0,splitValue2[1].length()-1);
                // The start and end go in twice: through formatApiDate as "yyyy-MM-dd'T'HH:mm:ss"
                // at midnight, and month-first from DateUtils2. The hourly dates and times are
                // included even for day-based leave.
                leaveRequestForm = new LeaveApplicationPayload(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this), leaveYear, currentLeaveType.getCode(), this.formatApiDate(startDate), this.formatApiDate(endDate), noOfDays, startSession, endSession, "false", "1901-01-01T00:00:00", reason, DateUtils2.convertDayFirstToMonthFirst(startDate), DateUtils2.convertDayFirstToMonthFirst(endDate), leaveDayList, currentLeaveType.getSystemCode(), currentLeaveType.getName(), "", "", reasonName, reasonCode, uploadedFiles, coveringPersonCode, coveringPersonName,startingSession,endingSession,startDayMidnight,hourly,formatApiDate(hourlyFromDate),fromTime,formatApiDate(hourlyToDate),toTime,noOfHours,hourString,fromTime, toTime);
                leaveRequestForm.toJson();
                leaveRequestForm.toJson();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {


            String serviceSysNAme = getResources().getString(R.string.ser_ontime_leave_attachments);
            String serviceRequestUrl = AppController.getWserviceBaseUrl(this) + serviceSysNAme;

            // The payload's JSON text is parsed back into a JSONObject for this call.
            ApiRequests.putJson(this, serviceRequestUrl, new JSONObject(leaveRequestForm.toJson()),new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject response = (JSONObject) result;
                    try {
                        // A body without Success throws JSONException, which is only printed.
                        if (response.getBoolean("Success")) {
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                appController.identityManager.getAuthState()
                                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                            if (ex != null) {
                                                applyButton.setEnabled(true);
                                                applyButton.setClickable(true);
                                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            } else {
                                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                }
                                                submitLeaveRequest(); //actual service call here
                                            }
                                        });
                            } else submitLeaveRequest();
                        }
                        else
                        {
                            Toast.makeText(ApplyLeaveActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            applyButton.setEnabled(true);
                            applyButton.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object error) {
                    // Every failure re-enables the button. A 400 with a JSON body also shows its
                    // Message as a warning; other failures show nothing.
                    applyButton.setEnabled(true);
                    applyButton.setClickable(true);
                    // Depends on ApiRequests passing a VolleyError.
                    NetworkResponse errorPayload = ((VolleyError) error).networkResponse;
                    if (errorPayload == null || errorPayload.data == null) {
                        return;
                    }

                    if (errorPayload.statusCode == 400) {
                        try {
                            String responseBody = new String(errorPayload.data);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String errorMessage = jsonObject.getString("Message");
                            new CustomToast(ApplyLeaveActivity.this, errorMessage, "w");
                            applyButton.setEnabled(true);
                            applyButton.setClickable(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } 
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third step, reached from ActionResponseListener. It sends a GET to the attachment service
     * with the covering person, the month-first range and the leave type in the query. noOfDays
     * and remarks are handed to SubmitListener, which saves the leave when the request succeeds.
     */
    void fetchOnTimeAttachments(int requestId, String leaveTypeCode, String baseLeaveTypeCode, String reasonCode, String noOfDays, String remarks, String leaveDayList, ArrayList<Attachment2> uploadedAttachments) {
        String endDateParam = "";
        String startDateParam = "";
        try {
            // A ParseException leaves both dates as empty strings in the query.
            startDateParam = DateUtils2.convertDayFirstToMonthFirst(startDate);
            endDateParam = DateUtils2.convertDayFirstToMonthFirst(ApplyLeaveActivity.endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ApiRequests.getJsonWithAuth(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_ontime_leave_attachments)
                + "?coveringPersonCode=" + coveringPersonCode + "&startDate=" + startDateParam + "&endDate=" + endDateParam + "&leaveTypeCode=" + leaveTypeCode, null,
                new SubmitListener(noOfDays, remarks));
    }

    /**
     * Final step of the submit chain. It posts the full leave entry and, on Success true, opens
     * ALWorkflowActivity with request code 1, whose result onActivityResult handles. Success false
     * re-enables the button and shows the server Message. The error path re-enables the button and shows a Message only for
     * a 400 body whose Success is false.
     */
    void saveLeaveRequest(int requestId, String leavetypeCode, String baseLeaveTypeCode, String reasonCode, String noOfDays, String remarks, String leaveDayList, ArrayList<Attachment2> uploadedAttachments) {
        JSONObject objectPostParams = new JSONObject();
        try {
            objectPostParams.put("LeaveEntryCode", 0);
            objectPostParams.put("RequestId", requestId);
            objectPostParams.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));

            // The year, sessions, covering person and hourly fields come from the screen state at
            // call time, not from the parameters.
            objectPostParams.put("LeaveYear", this.leaveYear);
            objectPostParams.put("LeaveTypeCode", leavetypeCode);
            objectPostParams.put("BaseLeaveType", baseLeaveTypeCode);
            objectPostParams.put("LeaveReasonCode", reasonCode);
            objectPostParams.put("BaseType", "ess");

            // Dates are sent in the month-first form that DateUtils2.convertDayFirstToMonthFirst
            // returns. A ParseException jumps to the catch and skips every field after it.
            objectPostParams.put("StartDate", DateUtils2.convertDayFirstToMonthFirst(ApplyLeaveActivity.startDate));
            objectPostParams.put("EndDate", DateUtils2.convertDayFirstToMonthFirst(ApplyLeaveActivity.endDate));

            objectPostParams.put("NoOfDays", noOfDays);
            objectPostParams.put("StartDateSession", this.startSession);
            objectPostParams.put("EndDateSession", this.endSession);
            objectPostParams.put("RequestStatus", "P");

            objectPostParams.put("PreApproved", 0);
            objectPostParams.put("ForDate", "01/01/1901");
            objectPostParams.put("Remarks", remarks);

            objectPostParams.put("CoveringPersonCode", coveringPersonCode);

            // Hourly fields are sent for day-based leave too, holding their last values.
            objectPostParams.put("IsHourly", hourly);
            objectPostParams.put("IsHourlyMidnight", startDayMidnight);
            objectPostParams.put("HourlyFromDate", DateUtils2.convertDayFirstToMonthFirst(hourlyFromDate));
            objectPostParams.put("FromTime",fromTime);
            objectPostParams.put("HourlyToDate",DateUtils2.convertDayFirstToMonthFirst(hourlyToDate));
            objectPostParams.put("ToTime",toTime);
            objectPostParams.put("NoOfHours",noOfHours);
            objectPostParams.put("HourString",hourString);
            objectPostParams.put("HourlyFromTime",fromTime);
            objectPostParams.put("HourlyToTime",toTime);

            // leaveDayList must be JSON array text. Anything else throws JSONException, the later
            // LeaveDayList and AttachedDocument keys are skipped, and the request is still sent
            // without them.
            JSONArray leaveDayArray = new JSONArray(leaveDayList);

            // the leave days are sent as a single comma separated entry
            String ldList = "";
            // Joins the entries with commas into a single string. ["a","b"] becomes "a,b", which
            // is sent as the one-element array ["a,b"]; an empty array gives [""].
            try {
                for (int x = 0; x < leaveDayArray.length(); x++) {
                    if (x == 0) {
                        ldList = ldList + leaveDayArray.getString(x);
                    } else {
                        ldList = ldList + "," + leaveDayArray.getString(x);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray lArrayD = new JSONArray();
            lArrayD.put(ldList);
            objectPostParams.put("LeaveDayList", lArrayD);

            String documentJson = LeaveApplicationPayload.toDocumentJson(uploadedAttachments);
            // An empty document string becomes an empty array rather than causing a parse failure.
            JSONArray documentListJson = documentJson.isEmpty() ? new JSONArray() : new JSONArray(documentJson);
            objectPostParams.put("AttachedDocument", documentListJson);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        // Method 1 is POST in Volley's Request.Method, with objectPostParams as the body.
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(1, AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_save_leave_requests), objectPostParams, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("Success");
                    // On success, opens the workflow screen with request code 1; onActivityResult
                    // acts on the "result" it returns.
                    if (success) {

                        try {
                            Intent i = new Intent(ApplyLeaveActivity.this, ALWorkflowActivity.class);
                            i.putExtra("year", leaveYear);
                            i.putExtra("lblStartDate", startDateLabel);
                            i.putExtra("lblEndDate", endDateLabel);
                            i.putExtra("startDate", DateUtils2.convertDayFirstToMonthFirst(startDate));
                            i.putExtra("endDate", DateUtils2.convertDayFirstToMonthFirst(endDate));
                            // The type values are read from the current selection at the time the
                            // response arrives.
                            i.putExtra("leaveTypeName", leaveTypes.get(leaveTypeIndex).getName());
                            i.putExtra("leaveTypeCode", leaveTypes.get(leaveTypeIndex).getCode());
                            i.putExtra("leaveSysTypeCode", leaveTypes.get(leaveTypeIndex).getSystemCode());
                            i.putExtra("noOfDays", noOfDays);
                            i.putExtra("reason", remarks);
                            i.putExtra("formData", leaveRequestForm.toJson());
                            i.putExtra("startDateSession", startSession);
                            i.putExtra("endDateSession", endSession);
                            i.putExtra("strLeaveDayList", ApplyLeaveActivity.leaveDayList);
                            i.putExtra("LeaveReasonCode", leaveReasonCode);
                            i.putExtra("LeaveReasonNaem", reasonName);
                            // The list goes as a Serializable extra, so its Attachment2 items are
                            // serialized with it.
                            i.putExtra("uploadFileList", uploadedFiles);
                            i.putExtra("coveringPersonCode",coveringPersonCode);
                            i.putExtra("coveringPersonName",coveringPersonName);
                            i.putExtra("startingSession",startingSession);
                            i.putExtra("endingSession",endingSession);
                            i.putExtra("IsHourlyMidnight",startDayMidnight);
                            i.putExtra("IsHourly",hourly);
                            i.putExtra("HourlyFromDate",DateUtils2.convertDayFirstToMonthFirst(hourlyFromDate));
                            i.putExtra("FromTime", fromTime);
                            i.putExtra("HourlyToDate",DateUtils2.convertDayFirstToMonthFirst(hourlyToDate));
                            i.putExtra("ToTime", toTime);
                            i.putExtra("NoOfHours",noOfHours);
                            i.putExtra("HourString",hourString);
                            i.putExtra("HourlyFromTime",fromTime);
                            i.putExtra("HourlyToTime", toTime);
                            startActivityForResult(i, 1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        applyButton.setEnabled(true);
                        applyButton.setClickable(true);
                        String messageString = response.getString("Message");
                        new CustomToast(ApplyLeaveActivity.this, messageString, "E");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure re-enables the button; only a 400 JSON body with Success false
                // shows its Message.
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null && networkResponse.statusCode == 400) {
                    String responseBody = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (!jsonObject.getBoolean("Success")) {
                            new CustomToast(ApplyLeaveActivity.this, jsonObject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
                int statusCode = networkResponse.statusCode;
                return super.parseNetworkResponse(networkResponse);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so a token just saved by
                // the refresh step is used. The value is the auth_join_key string, a space, then
                // the stored token.
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                        .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));
                params2.put("Content-Type", "application/json; charset=utf-8");
                return params2;
            }

        };
        AppController.getInstance().addToRequestQueue(jsObjRequest, arrayRequestTag);
    }

    /**
     * Asks the server for the hours between fromTime and toTime on the leave day and shows them,
     * with a progress dialog while it waits. In midnight mode the from-date is hourlyFromDate,
     * otherwise startDate. The to-date is hourlyToDate in both cases.
     */
    void loadLeaveHours() {
        try {
            String urlSuffix;
            if (startDayMidnight)
                urlSuffix = getResources().getString(R.string.ser_get_leave_hours_calculation) +
                        "?employeeCode=" + AppController.getPreference(getResources()
                        .getString(R.string.tag_employee_code), getApplicationContext()) + "&leaveDate=" + DateUtils2.convertDayFirstToMonthFirst(startDate) + "&fromDate=" + DateUtils2.convertDayFirstToMonthFirst(hourlyFromDate) + "&fromTime=" + fromTime + "&toDate=" + DateUtils2.convertDayFirstToMonthFirst(hourlyToDate) + "&toTime=" + toTime;
            else
                urlSuffix = getResources().getString(R.string.ser_get_leave_hours_calculation) + "?employeeCode=" + AppController.getPreference(getResources()
                        .getString(R.string.tag_employee_code), getApplicationContext()) + "&leaveDate=" + DateUtils2.convertDayFirstToMonthFirst(startDate) + "&fromDate=" + DateUtils2.convertDayFirstToMonthFirst(startDate) + "&fromTime=" + fromTime + "&toDate=" + DateUtils2.convertDayFirstToMonthFirst(hourlyToDate) + "&toTime=" + toTime;

            String requestUrl = AppController.getWserviceBaseUrl(this) + urlSuffix;
            // isFinishing stops a dialog from being shown on a closing activity.
            if (!isFinishing()) {
                progressDialog = ProgressDialogHelper.show(this);
                progressDialog.show();
            }
            com.android.volley.toolbox.JsonObjectRequest strReq = new com.android.volley.toolbox.JsonObjectRequest(0, requestUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isFinishing() && ApplyLeaveActivity.this != null && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    try {
                        mealBreak = response.getString("MealBreak");
                        // Hours are kept only while the day count is positive. A zero count stores
                        // 0.0, which blocks hourly submit. A day count that is not a number throws
                        // NumberFormatException, which this catch does not cover.
                        if (Double.parseDouble(noOfDaysText.getText().toString()) > 0) {
                            noOfTimeText.setText(response.getString("HourString"));
                            hourString = noOfTimeText.getText().toString();
                            noOfHours = response.getDouble("NoOfHours");
                        } else {
                            noOfTimeText.setText("00:00");
                            hourString = noOfTimeText.getText().toString();
                            noOfHours = 0.0;
                        }
                        if (response.getBoolean("IgnoreMealBreak") && response.getBoolean("ConflictWithMealBreak")) {
                            mealTimeText.setText(getResources().getString(R.string.lbl_al_txt_meal_break) + " : " + mealBreak);
                            mealTimeText.setVisibility(View.VISIBLE);
                        } else {
                            mealTimeText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed count zeroes the hours, so hourly submit is refused until a count
                    // succeeds.
                    noOfTimeText.setText("00:00");
                    hourString = noOfTimeText.getText().toString();
                    noOfHours = 0.0;
                    // hide the progress dialog
                    if (!isFinishing() && ApplyLeaveActivity.this != null && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof com.android.volley.TimeoutError) {
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                            .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));
                    params.put("Content-Type", "json");
                    return params;
                }

            };

            AppController.getInstance().addToRequestQueue(strReq, objectRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step. It rebuilds the payload the way submitLeaveWithAttachments does and sends a GET
     * form check with the payload base64-encoded in the FormData header. Any response that Volley
     * parses as a JSON object goes to ActionResponseListener, which does not read the body. Unlike
     * the first step, this one does not reset the hourly dates for day-based leave, so they keep
     * what the first step set.
     */
    void submitLeaveRequest() {
        applyButton.setEnabled(false);
        applyButton.setClickable(false);
        // Needs at least one loaded type; with an empty list, get throws
        // IndexOutOfBoundsException.
        LeaveOption currentLeaveType = leaveTypes.get(leaveTypeIndex);
        String noOfDays = noOfDaysText.getText().toString();
        String reason = commentEdit.getText().toString();

        if (hourly)
            startSession = "hour";
        else if (startHalfDay)
            startSession = "half";
        else
            startSession = "full";

        if (endHalfDay)
            endSession = "half";
        else
            endSession = "full";

        try {
            if (leaveReasons.size() > 0) {
                reasonName = leaveReasons.get(reasonIndex).getName();
                reasonCode = leaveReasons.get(reasonIndex).getCode();
            } else {
                reasonName = null;
                reasonCode = "0";
            }

            String[] dayList = leaveDayList.split(",");
            if (dayList.length > 1) {
                String[] splitValue1 = dayList[0].split("-");
                startingSession = splitValue1[1];
                String[] splitValue2 = dayList[dayList.length-1].split("-");
                endingSession = splitValue2[1].substring(0,splitValue2[1].length()-1);
            } else {
                String[] splitValue1 = dayList[0].split("-");
                startingSession = splitValue1[1].substring(0,splitValue1[1].length()-1);
                String[] splitValue2 = dayList[dayList.length - 1].split("-");
                endingSession = splitValue2[1].substring(0,splitValue2[1].length()-1);
            }
            leaveRequestForm = new LeaveApplicationPayload(AppController.getPreference(getResources().getString(R.string.tag_employee_code), this), leaveYear, currentLeaveType.getCode(), this.formatApiDate(startDate), this.formatApiDate(endDate), noOfDays, startSession, endSession, "false", "1901-01-01T00:00:00", reason, DateUtils2.convertDayFirstToMonthFirst(startDate), DateUtils2.convertDayFirstToMonthFirst(endDate), leaveDayList, currentLeaveType.getSystemCode(), currentLeaveType.getName(), "", "", reasonName, reasonCode, uploadedFiles, coveringPersonCode, coveringPersonName,startingSession,endingSession,startDayMidnight,hourly,formatApiDate(hourlyFromDate),fromTime,formatApiDate(hourlyToDate),toTime,noOfHours,hourString,fromTime, toTime);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        leaveRequestForm.toJson();
        try {
            String serviceSysNAme = getResources().getString(R.string.ser_ot_request_form_validator) + "?moduleId=2&objectId=20&modelType=SingleModel";
            String serviceRequestUrl = AppController.getWserviceBaseUrl(this) + serviceSysNAme;

            // Method 0 is GET in Volley, so the request has no body.
            com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(0, serviceRequestUrl, null, new ActionResponseListener(noOfDays, reason), new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ApplyLeaveActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();
                    applyButton.setEnabled(true);
                    applyButton.setClickable(true);
                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof com.android.volley.TimeoutError) {
                    }
                }
            }) {

                /**
                 * Passing some request headers, the form data is sent base64 encoded
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params2 = new HashMap<String, String>();
                    params2.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                            .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));

                    // NO_WRAP keeps the base64 on one line, since a header value cannot contain
                    // line breaks. The text is computed when Volley sends the request.
                    params2.put("FormData", Base64.encodeToString(leaveRequestForm.toJson().getBytes(), Base64.NO_WRAP));
                    return params2;
                }

            };
            AppController.getInstance().addToRequestQueue(jsObjRequest, objectRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the reasons for one leave type and selects the first. With refreshLeaveCount false, a
     * progress dialog is shown here. true is the call from loadLeaveTypes, whose dialog is still
     * showing and is dismissed by this method's callbacks. On the first load it then asks for the
     * first day count, so that count uses the loaded type and reason.
     */
    void loadLeaveReasons(String leaveTypeCode, boolean refreshLeaveCount) {
        if (!refreshLeaveCount) {
            // show progress dialog
            if (!isFinishing()) {
                progressDialog = ProgressDialogHelper.show(this);
                progressDialog.show();
            }
        }

        // make request
        String getLeaveReasonsServiceName = getResources().getString(R.string.ser_get_leave_reason);
        String requestUrl = AppController.getWserviceBaseUrl(this) + getLeaveReasonsServiceName + "?leaveTypeCode=" + leaveTypeCode;
        JsonArrayRequests.fetchJsonArray(ApplyLeaveActivity.this,requestUrl, new StringResultListener() {
            @Override
            public void onSuccess(Object result) {
                    // The old reasons are cleared first. A JSON error partway through keeps the
                    // reasons parsed before it.
                    leaveReasons.clear();
                    try {
                        JSONArray array = new JSONArray(result.toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject leaveType = array.getJSONObject(i);
                            // Reason options carry "0" in the middle argument, where
                            // loadLeaveTypes passes SystemLeaveTypeCode.
                            LeaveOption option = new LeaveOption(leaveType.getString("LeaveReasonName"), "0", leaveType.getString("LeaveReasonCode"));
                            leaveReasons.add(option);
                        }
                    } catch (JSONException e) {
                    }

                    // An empty list leaves the reason label, the layout and leaveReasonCode as
                    // they were; only the error path hides the layout and sets the code to "0".
                    if (leaveReasons.size() > 0) {
                        reasonLayout.setVisibility(View.VISIBLE);
                        reasonText.setText(leaveReasons.get(0).getName());
                        leaveReasonCode = leaveReasons.get(0).getCode();
                        reasonIndex = 0;
                    }
                if (firstLoad) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState()
                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                    if (ex != null) {
                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadLeaveDayCount(); //actual service call here
                                    }
                                });
                    } else loadLeaveDayCount();
                }
                if (!isFinishing() && ApplyLeaveActivity.this != null && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(String error) {
                if (!isFinishing() && ApplyLeaveActivity.this != null && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                leaveReasonCode = "0";
                reasonIndex = 0;
                leaveReasons.clear();
                reasonLayout.setVisibility(View.GONE);
                if (firstLoad) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState()
                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                    if (ex != null) {
                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadLeaveDayCount(); //actual service call here
                                    }
                                });
                    } else loadLeaveDayCount();
                }
            }
        });

    }

    /**
     * Asks the server for the day count of the current range and choices, and stores NoOfDays,
     * LeaveDayList and IsStartDayMidnight. The query carries the employee code, the type and
     * reason codes, the month-first dates and the three half-day flags. firstLoad turns false
     * whether the response succeeds or fails. A date that cannot be converted throws before any
     * request is sent, so no count is made and firstLoad stays true.
     */
    void loadLeaveDayCount() {
        try {
            String serviceUrl = getResources().getString(R.string.ser_ontime_leave_entries) + "?employeeCode=" + AppController.getPreference(getResources()
                    .getString(R.string.tag_employee_code), this) + "&leaveTypeCode=" + leaveTypeCode + "&leaveReasonCode=" + leaveReasonCode + "&startDate=" + DateUtils2.convertDayFirstToMonthFirst(startDate) + "&endDate=" + DateUtils2.convertDayFirstToMonthFirst(endDate) +
                    "&startingHalfDay=" + String.valueOf(startHalfDay) + "&endingHalfDay=" + String.valueOf(endHalfDay) + "&startingSecondHalf=" + String.valueOf(startSecondHalf);
            String requestUrl = AppController.getWserviceBaseUrl(this) + serviceUrl;
            com.android.volley.toolbox.JsonObjectRequest strReq = new com.android.volley.toolbox.JsonObjectRequest(0, requestUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Fields are read in order; a missing key stops the rest, leaving for
                        // example the old leaveDayList and midnight flag in place.
                        noOfDaysText.setText(response.getString("NoOfDays"));
                        backgroundCountText.setText(response.getString("NoOfDays"));
                        leaveDayList = response.getString("LeaveDayList");
                        startDayMidnight = response.getBoolean("IsStartDayMidnight");
                        // The midnight note needs both the flag and hourly mode.
                        if (startDayMidnight&&hourly)
                            midNightText.setVisibility(View.VISIBLE);
                        else
                            midNightText.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (firstLoad) {
                        firstLoad = false;
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the day count text, leaveDayList and the midnight flag keep
                    // their previous values.
                    if (firstLoad) {
                        firstLoad = false;
                    }

                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof com.android.volley.TimeoutError) {
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                            .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));
                    params.put("Content-Type", "json");
                    return params;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, objectRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current leave year for the employee. It then loads that year's types, builds the
     * year list around the calendar year, and sets both dates to today. A failure takes the same
     * path with the calendar year as the leave year.
     */
    private void loadLeavePeriods() {
        ApiRequests.getJsonWithAuth(ApplyLeaveActivity.this,AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_all_leave_periods) + "?employeeCode=" + AppController.getPreference(getResources()
                .getString(R.string.tag_employee_code), getApplicationContext()) + "&deviceType=mobile", null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    // A response without LeaveYear leaves leaveYear as it was, which is null on a
                    // first run; the types request then carries leaveYear=null.
                    leaveYear = response.getString("LeaveYear");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                leaveYearText.setText(leaveYear + "");
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState()
                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                if (ex != null) {
                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadLeaveTypes(); //actual service call here
                                }
                            });
                } else loadLeaveTypes();
                int cYear = yearCalendar.get(Calendar.YEAR);
                // The list is built around the calendar year, not the loaded leave year.
                yearList = buildYearList(cYear);

                leaveYearText.setText(leaveYear + "");

                // update date ui text, date picker is not used
                monthFormat = new SimpleDateFormat("MMM");
                dateFormat = DateUtils2.getDayFirstFormat();
                String monthName = monthFormat.format(yearCalendar.getTime());
                startDate = dateFormat.format(yearCalendar.getTime());
                endDate = dateFormat.format(yearCalendar.getTime());
                startDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
                endDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
                fromDateText.setText(startDateLabel);
                toDateText.setText(endDateLabel);
                ApplyLeaveActivity.hourlyFromDate = dateFormat.format(yearCalendar.getTime());
                ApplyLeaveActivity.hourlyToDate = dateFormat.format(yearCalendar.getTime());
            }

            @Override
            public void onError(Object error) {
                NetworkResponse errorPayload = ((VolleyError) error).networkResponse;
                // A 403 with a JSON body and Success false shows its Message.
                if (errorPayload != null && errorPayload.data != null && errorPayload.statusCode == 403) {
                    try {
                        String resBody = new String(errorPayload.data);
                        JSONObject jObject = new JSONObject(resBody);
                        String messageString = jObject.getString("Message");
                        boolean success = jObject.getBoolean("Success");
                        if (!success) {
                            new CustomToast(ApplyLeaveActivity.this, jObject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Volley's NoConnectionError is a NetworkError, so being offline also shows this
                // internet warning.
                if (error instanceof com.android.volley.NetworkError) {
                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                } else if (error instanceof ServerError) {
                } else if (error instanceof com.android.volley.AuthFailureError) {
                } else if (error instanceof com.android.volley.ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof com.android.volley.TimeoutError) {
                }

                // not able to load leave year preference, default leave year is set as current year
                int cYear2 = Calendar.getInstance().get(Calendar.YEAR);
                leaveYear = Integer.toString(cYear2);

                // set default leave year
                leaveYearText.setText(leaveYear + "");
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState()
                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                if (ex != null) {
                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    loadLeaveTypes(); //actual service call here
                                }
                            });
                } else loadLeaveTypes();

                int cYear = yearCalendar.get(Calendar.YEAR);
                yearList = buildYearList(cYear);

                leaveYearText.setText(leaveYear + "");

                // update date ui text, date picker is not used
                monthFormat = new SimpleDateFormat("MMM");
                dateFormat = DateUtils2.getDayFirstFormat();
                String monthName = monthFormat.format(yearCalendar.getTime());
                startDate = dateFormat.format(yearCalendar.getTime());
                endDate = dateFormat.format(yearCalendar.getTime());
                startDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
                endDateLabel = monthName + " " + yearCalendar.get(Calendar.DAY_OF_MONTH);
                fromDateText.setText(startDateLabel);
                toDateText.setText(endDateLabel);
                hourlyFromDate = dateFormat.format(yearCalendar.getTime());
                hourlyToDate = dateFormat.format(yearCalendar.getTime());
            }
        });
    }

    /**
     * Loads the leave types of leaveYear. On success the first type is selected and its reasons
     * are loaded, and loadLeaveReasons dismisses the progress dialog shown here. On error, types
     * and reasons are emptied with codes "0", and on the first load the day count is still
     * requested. An empty list dismisses the dialog here and, on the first load, still requests
     * the day count.
     */
    void loadLeaveTypes() {
        try {
            String requestUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_all_leave_types) + "?employeeCode=" + AppController.getPreference(getResources()
                    .getString(R.string.tag_employee_code), getApplicationContext()) + "&leaveYear=" + leaveYear;

            // Volley can answer a repeated GET from its cache; removing the entry makes a year
            // change or a reopened screen fetch fresh types.
            AppController.getInstance().getRequestQueue().getCache().remove(requestUrl);
            if (!isFinishing()) {
                progressDialog = ProgressDialogHelper.show(this);
                progressDialog.show();
            }

            com.android.volley.toolbox.JsonArrayRequest arrayReq = new com.android.volley.toolbox.JsonArrayRequest(requestUrl,
                    new com.android.volley.Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            leaveTypes.clear();
                            // A malformed item is skipped, and the rest are still added.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject leaveType = response.getJSONObject(i);
                                    LeaveOption option = new LeaveOption(leaveType.getString("LeaveTypeName"), leaveType.getString("SystemLeaveTypeCode"), leaveType.getString("LeaveTypeCode"));
                                    leaveTypes.add(option);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Selects the first type by name and code. leaveTypeIndex is expected
                            // to be 0 already, which changeLeaveYear sets before reloading.
                            if (leaveTypes.size() > 0) {
                                leaveTypeText.setText(leaveTypes.get(0).getName());
                                leaveTypeLayout.setVisibility(View.VISIBLE);
                                leaveTypeCode = leaveTypes.get(0).getCode();
                                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    appController.identityManager.getAuthState()
                                            .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                if (ex != null) {
                                                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                } else {
                                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                    }
                                                    // Passing true tells loadLeaveReasons not to open a
                                                    // second dialog; it dismisses the one shown here.
                                                    loadLeaveReasons(leaveTypes.get(0).getCode(), true); //actual service call here
                                                }
                                            });
                                } else loadLeaveReasons(leaveTypes.get(0).getCode(), true);
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (firstLoad) {
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        appController.identityManager.getAuthState()
                                                .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                                    if (ex != null) {
                                                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                    } else {
                                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                        }
                                                        loadLeaveDayCount(); //actual service call here
                                                    }
                                                });
                                    } else loadLeaveDayCount();
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // hide the progress dialog
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // no leave types therefore no reasons
                    leaveTypeText.setText(getResources().getString(R.string.no_leave_type_to_display));
                    leaveTypes.clear();
                    leaveTypeLayout.setVisibility(View.GONE);
                    new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.no_leave_type_to_display_tost), "e");
                    leaveTypeCode = "0";
                    leaveReasonCode = "0";
                    reasonIndex = 0;
                    leaveReasons.clear();
                    reasonLayout.setVisibility(View.GONE);
                    if (firstLoad) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            appController.identityManager.getAuthState()
                                    .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                                        if (ex != null) {
                                            new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadLeaveDayCount(); //actual service call here
                                        }
                                    });
                        } else loadLeaveDayCount();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Uses the same Authorization form as the other requests, read when the
                    // request is sent.
                    params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                            .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));
                    params.put("Content-Type", "json");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(arrayReq, arrayRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts day-first text to "yyyy-MM-dd'T'HH:mm:ss" at midnight, since the day-first form has
     * no time. Text that fails to parse gives an empty string.
     */
    String formatApiDate(String dateTime) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String outputString = "";
        try {
            Date startDate = parseFormat.parse(dateTime);
            outputString = outputFormat.format(startDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputString;

    }
    
    /**
     * Returns three entries as text: the year before, the given year and the year after. Each loop
     * runs once, so year Y gives Y-1, Y, Y+1.
     */
    ArrayList<String> buildYearList(int current) {
        ArrayList<String> yl = new ArrayList<String>();
        yl.clear();

        // previous year
        for (int i = 1; i > 0; i--) {
            yl.add((current - i) + "");
        }

        // current year
        yl.add(current + "");

        // next year
        for (int i = 1; i <= 1; i++) {
            yl.add((current + i) + "");
        }

        return yl;
    }

    /**
     * Searches covering persons by display name and number, replaces coveringPersons with the
     * result, and shows the count and the list in the dialog. The search text is URL-encoded with
     * Uri.encode, and an empty text is sent as it is.
     */
    void loadCoveringPersons(String searchText) {
        try {
            String urlSuffix = getResources().getString(R.string.ser_get_covering) + "?requesterCode=" + AppController.getPreference(getResources()
                    .getString(R.string.tag_employee_code), this) + "&searchFields=DisplayName,Number" + "&searchText=" + Uri.encode(searchText);

            com.android.volley.toolbox.JsonArrayRequest strReq = new com.android.volley.toolbox.JsonArrayRequest(AppController.getWserviceBaseUrl(this) + urlSuffix, new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    ApplyLeaveActivity.this.coveringPersons.clear();
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject persons = response.getJSONObject(i);
                            // A malformed row stops the loop. The rows read so far stay in the
                            // list, but the adapter and the count are not refreshed.
                            Approver2 approver2 = new Approver2(persons.getInt("EmployeeCode"), persons.getString("DisplayName"));
                            coveringPersons.add(approver2);
                        }

                        coveringCountText.setText(coveringPersons.size() + " " + getResources().getString(R.string.lbl_al_dia_result_found));
                        CoveringPersonAdapter coveringPersonAdapter = new CoveringPersonAdapter(ApplyLeaveActivity.this, coveringPersons);
                        coveringListView.setAdapter(coveringPersonAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list view is emptied, while coveringPersons keeps the
                    // previous result.
                    coveringCountText.setText(getResources().getString(R.string.lbl_al_dia_result_not_found));
                    coveringListView.setAdapter(null);
                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof com.android.volley.TimeoutError) {
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources()
                            .getString(R.string.tag_mi_token), ApplyLeaveActivity.this));
                    params.put("Content-Type", "json");
                    // PerStr carries the stored permission string along with the token.
                    params.put("PerStr", AppController.getPreference(getResources()
                            .getString(R.string.tag_permission_str), ApplyLeaveActivity.this));
                    return params;
                }

            };

            AppController.getInstance().addToRequestQueue(strReq, arrayRequestTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the last picked file as base64 with its name, title, size and type. On Success true it
     * adds the returned reference to uploadedFiles and redraws the list. Success false, or an
     * error with a JSON body whose Success is false, shows the server Message. The file fields are
     * read both when the body is built and when the response arrives.
     */
    private void uploadAttachment() {

        // URL
        String getAttachmentServiceName = getResources().getString(R.string.ser_document_attachment);
        String requestUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getAttachmentServiceName;

        // The request body
        JSONObject body = new JSONObject();

        try {
            body.put("DocumentCode", "0");
            body.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), ApplyLeaveActivity.this));
            body.put("LetterCategoryCode", "0");
            body.put("FileTitle", fileTitle);
            body.put("FileName", fileName);
            // Base64.DEFAULT adds a line break every 76 characters.
            body.put("FileContent", Base64.encodeToString(fileBytes, Base64.DEFAULT));
            // The size is sent as text, in whole kilobytes.
            body.put("FileSize", "" + fileSizeKb);
            body.put("ContentType", fileContentType);
            body.put("FileSource", "LEAVE");


            body.put("ReferenceId", "0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (!isFinishing()) {
            // Uses a plain ProgressDialog here, not the helper that the loaders use.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.lbl_default_uploading_txt));
            progressDialog.show();
        }
        ApiRequests.postJsonWithRetry(getApplicationContext(),requestUrl,body, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // remove progress dialog
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) // hide progress dialig
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject response = (JSONObject) result;
                try {
                    boolean success = response.getBoolean("Success");
                    if (success) {
                        new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.msg_suc_file_uploaded), "S");
                        // add the attachment to the list
                        Attachment2 uploadedFileRes = new Attachment2(response.getString("Result"), fileName, fileContentType);
                        // The reference comes from the Result field. The name and type are read
                        // from the fields now, so a newer pick made in the meantime would label
                        // this entry.
                        uploadedFiles.add(uploadedFileRes);
                        FileListAdapter2 fileListAdapter2 = new FileListAdapter2(ApplyLeaveActivity.this, uploadedFiles);
                        fileListView.setAdapter(fileListAdapter2);
                    } else {
                        String messageString = response.getString("Message");
                        new CustomToast(ApplyLeaveActivity.this, messageString, "E");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {
                // hide the progress dialog

                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) // hide progress dialig
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                NetworkResponse errorPayload = ((VolleyError) error).networkResponse;
                // A failure with no response body shows nothing.
                if (errorPayload == null || errorPayload.data == null) {
                    return;
                }
                String resBody = new String(errorPayload.data);
                try {
                    JSONObject jObject = new JSONObject(resBody);
                    boolean success = jObject.getBoolean("Success");
                    if (!success) {
                        String messageString = jObject.getString("Message");
                        new CustomToast(ApplyLeaveActivity.this, messageString, "E");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },60000);
    }

    /**
     * Carries the day count and remark from submitLeaveRequest to saveLeaveRequest across the
     * attachment check. The result body is not read. On success it saves with the type, reason
     * code and day list as they are at that moment; on failure it re-enables the button.
     */
    public class SubmitListener implements ResultListener {
        String noOfDays;
        String reason;


        SubmitListener(String noOfDays, String reason) {
            this.noOfDays = noOfDays;
            this.reason = reason;
        }

        @Override
        public void onSuccess(Object result) {
            // attachments checked, save the leave request
            saveLeaveRequest(0, leaveTypes.get(leaveTypeIndex).getCode(), leaveTypes.get(leaveTypeIndex).getSystemCode(), leaveReasonCode, noOfDays, reason, leaveDayList, uploadedFiles);
        }

        @Override
        public void onError(Object error) {
            applyButton.setEnabled(true);
            applyButton.setClickable(true);
        }
    }

    /**
     * Listener for the form check. It passes the same two values on to fetchOnTimeAttachments
     * through the token-refresh step, and re-enables the button if the token refresh fails.
     */
    public class ActionResponseListener implements com.android.volley.Response.Listener<JSONObject> {
        String noOfDays;
        String reason;


        ActionResponseListener(String noOfDays, String reason) {
            this.noOfDays = noOfDays;
            this.reason = reason;
        }

        @Override
        public void onResponse(JSONObject response) {
            // the form is valid, check the attachments of the leave type before saving
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                appController.identityManager.getAuthState()
                        .performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                applyButton.setEnabled(true);
                                applyButton.setClickable(true);
                                new CustomToast(ApplyLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ApplyLeaveActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                fetchOnTimeAttachments(0, leaveTypes.get(leaveTypeIndex).getCode(), leaveTypes.get(leaveTypeIndex).getSystemCode(), leaveReasonCode, noOfDays, reason, leaveDayList, uploadedFiles); //actual service call here
                            }
                        });
            } else fetchOnTimeAttachments(0, leaveTypes.get(leaveTypeIndex).getCode(), leaveTypes.get(leaveTypeIndex).getSystemCode(), leaveReasonCode, noOfDays, reason, leaveDayList, uploadedFiles);
        }
    }
}
