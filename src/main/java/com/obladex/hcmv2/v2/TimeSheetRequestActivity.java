/*
 * Lists one employee's timesheet items for a day picked from a horizontal date strip, with month
 * and year stepping, and adds, edits, deletes and submits items through web-service calls.
 * initViews sets everything up: categories load in the background, the month names and date strip
 * are built, then today's items load. hoursText, categoryText, categoryId, selectedDate and
 * dateFormat are fields that the entry dialog, the pickers, the listener classes and the token
 * callbacks read and write. In identity-server mode, UI-started loads, saves, deletes and submits
 * first refresh the token and save a changed one; successful saves, submits and deletes reload
 * selectedDate's items.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.MonthYearListAdapter;
import com.obladex.hcmv2.adapter.TimesheetRequestAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TimeSheetCategory;
import com.obladex.hcmv2.model.TimeSheetItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.TimeEditText;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class for time-sheet
 */
public class TimeSheetRequestActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener{
    private RecyclerView recyclerViewDateList;
    private LinearLayoutManager dateLayoutManager;
    private MonthYearListAdapter dateAdapter;
    ImageButton yearBackwardButton, yearForwardButton, monthBackwardButton, monthForwardButton;
    private RecyclerView recyclerView;
    LinearLayout layoutAdd, layoutSubmit ;
    private LinearLayoutManager linearLayoutManager;
    /**
     * hoursText and categoryText point into the most recently opened entry dialog; showEntryDialog
     * reassigns them, and the time picker, category picker and save listeners write to that
     * dialog's views through them.
     */
    TextView hoursText,categoryText,totalHoursText;
    private TimesheetRequestAdapter itemAdapter;
    TextView teamLeaveResultText,yearTextView, monthTextView;
    /**
     * Items of selectedDate as last loaded; itemAdapter is built over this list, and submit is
     * allowed only while it is non-empty.
     */
    private List<TimeSheetItem> timeSheetItems =new ArrayList<>();
    /**
     * The shown year kept as text; loadDates and the date-tap handler parse it with
     * Integer.parseInt each time they build a Calendar.
     */
    String yearText;
    Calendar calendar;
    /**
     * Filled by loadCategories in server order; the entry dialog uses element 0 as the default and
     * the category picker indexes it by picker position.
     */
    List<TimeSheetCategory> categories=new ArrayList<>();
    private String[] categoryNames ;
     ArrayList<String> monthNames = new ArrayList<>();
    ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * monthIndex is zero-based like Calendar.MONTH and stays within 0 to 11; categoryId is the
     * category the next saveItem sends.
     */
    int monthIndex = 1, categoryId=0;
    /**
     * MM/dd/yyyy in English, assigned near the end of initViews; selectedDate is produced only
     * through it and is both the request date parameter and the value the listeners compare
     * against today.
     */
    SimpleDateFormat dateFormat;
    String selectedDate;
    /**
     * Shared by saveItem, submitTimeSheet and deleteItem; each of their callbacks dismisses it if
     * showing and sets it to null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned only in identity-server mode; the date-tap handler and the listener classes reach
     * identityManager and authService through it.
     */
    AppController appController;

    /**
     * Uses reflection to find NumberPicker's declared field named mSelectionDivider and replace
     * its value with a solid ColorDrawable of the given color. If no field has that name, the loop
     * ends and nothing changes; argument, resource and access errors are printed and ignored. The
     * break stops after the first match.
     */
    private void setPickerDividerColor(NumberPicker picker, int color) {
        // Get the NumberPicker fields
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        // Find the divider field
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Set the custom color
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Fetches the category list and rebuilds categories from each element's CategoryId and
     * CategoryName. Both callbacks clear the list first, so a failed request leaves it empty, and
     * the add button then calls this method again instead of opening the dialog. A JSONException
     * stops the loop and keeps the categories parsed before it.
     */
    void loadCategories(){
        String url = AppController.getWserviceBaseUrl(TimeSheetRequestActivity.this) + getResources().getString(R.string.ser_get_timesheet_request_categories);
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                categories.clear();
                try {
                    JSONArray jsonArray = (JSONArray) response;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TimeSheetCategory timeSheetCategory=new TimeSheetCategory(jsonObject.getInt("CategoryId"),jsonObject.getString("CategoryName"));
                        categories.add(timeSheetCategory);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object error) {
                categories.clear();
                VolleyError apiError = (VolleyError) error;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    if (payload.statusCode == 403) {

                        String responseBody = new String(payload.data);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String errorMessage = jsonObject.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (apiError instanceof NetworkError) {

                }
            }
        });
    }
    /**
     * Requests the items for one employee code and date, then refills timeSheetItems, the adapter
     * and the total label. While waiting, the result text shows the loading label; an empty array
     * hides the list and shows the no-result label. The date is appended to the query as-is, in
     * MM/dd/yyyy form.
     */
    void loadItems(String date){
        teamLeaveResultText.setVisibility(View.VISIBLE);
        teamLeaveResultText.setText(getResources().getString(R.string.lbl_te_le_loading));
        String url = AppController.getWserviceBaseUrl(TimeSheetRequestActivity.this) + getResources().getString(R.string.ser_get_timesheet_request_items)+"?employeeCode="+ AppController.getPreference(getResources().getString(R.string.tag_employee_code),TimeSheetRequestActivity.this)+"&date="+date;
        String token = AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeSheetRequestActivity.this);
        ApiRequests.getJsonArray(this, url, new ResultListener() {
             @Override
            public void onSuccess(Object response) {
                timeSheetItems.clear();
                try {
                    JSONArray jsonArray = (JSONArray) response;
                    // A non-empty array shows the list and hides the result text; an empty one
                    // takes the else branch and zeroes the total.
                    if(jsonArray.length()>0){
                        recyclerView.setVisibility(View.VISIBLE);
                        teamLeaveResultText.setVisibility(View.GONE);
                        // The running total is kept as whole hours plus a minute remainder below
                        // 60.
                        int totalHrs=0;
                        int totalMin=0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            TimeSheetItem timeSheetItem = new TimeSheetItem(jsonObject.getString("Date"), jsonObject.getInt("ItemId"),jsonObject.getInt("HeaderId"), jsonObject.getInt("CategoryId"),jsonObject.getString("Description"),jsonObject.getString("HoursSpent")
                                    ,jsonObject.getString("RequestStatus"),jsonObject.getString("CategoryName"));
                            timeSheetItems.add(timeSheetItem);

                            String hourMinuteString = jsonObject.getString("HoursSpent");
                            // HoursSpent is read as hours:minutes text and split on the colon,
                            // hours first.
                            String[] parts = hourMinuteString.split(":");

                          int minute = Integer.parseInt(parts[1]);
                            int hour = Integer.parseInt(parts[0]);
                            // Worked example: items 01:45 and 02:30 give sumMin 45, then 45 + 30 =
                            // 75; 75 % 60 leaves 15 minutes and 75 / 60 carries 1 hour, so
                            // totalHrs is 1 + 2 + 1 and the label reads 04:15.
                            int sumMin=totalMin+minute;

                            totalMin=sumMin%60;
                            totalHrs=totalHrs+hour+sumMin/60;
                        }
                        // %02d pads to at least two digits but does not cap, so 123 hours prints
                        // as 123.
                        String formattedHours = String.format("%02d", totalHrs);
                        String formattedMin = String.format("%02d", totalMin);
                        totalHoursText.setText(formattedHours+":"+formattedMin);
                        itemAdapter.setItems(timeSheetItems);
                    }else{
                        itemAdapter.setItems(timeSheetItems);
                        totalHoursText.setText("00:00");
                        recyclerView.setVisibility(View.GONE);
                        teamLeaveResultText.setVisibility(View.VISIBLE);
                        teamLeaveResultText.setText(getResources().getString(R.string.lbl_te_le_result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object errorRes) {
                // Any failure empties the list, zeroes the total and shows the generic no-result
                // text, which the checks below may replace.
                timeSheetItems.clear();
                itemAdapter.setItems(timeSheetItems);
                totalHoursText.setText("00:00");
                recyclerView.setVisibility(View.GONE);
                teamLeaveResultText.setText(getResources().getString(R.string.time_sheet_rq_result));
                teamLeaveResultText.setVisibility(View.VISIBLE);
                VolleyError apiError = (VolleyError) errorRes;
                NetworkResponse payload = apiError.networkResponse;

                // The body is read only when payload.data is present. Only when payload.statusCode equals 403
                // does the body's "Message" replace the generic text.
                if (payload != null && payload.data != null) {
                    if (payload.statusCode == 403) {

                        String responseBody = new String(payload.data);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String errorMessage = jsonObject.getString("Message");
                            teamLeaveResultText.setText(errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // For a NetworkError the internet-error text replaces any message set above.
                if (apiError instanceof NetworkError) {
                    teamLeaveResultText.setText(getResources().getString(R.string.msg_internet_error));
                }

            }
        });
    }
    /**
     * Steps yearText down for "-" and up for "+" with no lower or upper limit; any other op leaves
     * the year but still rebuilds the date strip. loadDates also empties the item list, and the
     * total returns to 00:00.
     */
    void changeYear(String op){
        int leaveYear=Integer.parseInt(yearText);
        if (op.equals("-")) {
            leaveYear--;
            yearText= "" + leaveYear;
            yearTextView.setText(yearText);
        } else if (op.equals("+")) {
            leaveYear++;
            yearText= "" + leaveYear;
            yearTextView.setText(yearText);
        }
        loadDates(monthIndex,true);
        totalHoursText.setText("00:00");
    }
    /**
     * Moves monthIndex within 0 to 11 without wrapping into the adjacent year: "-" in January and
     * "+" in December leave it unchanged, yet the strip is still rebuilt and the items cleared.
     */
    void changeMonth(String op){
        if (op.equals("-")) {
            if(monthIndex>0){
                monthIndex--;
            }
            monthTextView.setText(monthNames.get(monthIndex));

        } else if (op.equals("+")) {
            if(monthIndex<11){
                monthIndex++;
            }
            monthTextView.setText(monthNames.get(monthIndex));
        }
        loadDates(monthIndex,true);
        totalHoursText.setText("00:00");
    }
    /**
     * Posts one item as JSON built from the arguments and shared state: ItemId is the item's id
     * for an edit and 0 for a new entry, Date is selectedDate, CategoryId is the field categoryId,
     * HeaderId is 0 and RequestStatus is P. A response with Success true reloads the day and shows
     * the server message; an error response with a body whose Success is false shows its Message
     * as an error toast.
     */
    void saveItem(boolean isEdit,TimeSheetItem item,String desc,String time){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.sersave_timesheet_request_items);
        // No progress dialog is shown while the activity is finishing, which is why the callbacks
        // check for null before dismissing.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        JSONObject holiday= new JSONObject();
        try {
             // For a new entry item is null, and the ternary keeps getItemId from being called on
             // it.
             holiday.putOpt("ItemId",isEdit? item.getItemId():0);
             holiday.putOpt("EmployeeCode",AppController.getPreference(getResources().getString(R.string.tag_employee_code),TimeSheetRequestActivity.this));
             holiday.putOpt("Date",selectedDate);
             holiday.putOpt("HeaderId",0);
             holiday.putOpt("CategoryId",categoryId);
             holiday.putOpt("Description",desc);
             holiday.putOpt("HoursSpent",time);
             holiday.putOpt("RequestStatus","P");
             holiday.putOpt("ApproverComment","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.postJson(getApplicationContext(), url, holiday, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // A response with Success false shows nothing and does not reload the list.
                    if (jsonObject.getBoolean("Success")) {
                        loadItems(selectedDate);
                        new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "S");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object errorRes) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError apiError = (VolleyError) errorRes;
                NetworkResponse payload = apiError.networkResponse;

                // Only error responses carrying a body are read; a failure without a response,
                // such as no connection, produces no message here.
                if (payload != null && payload.data != null) {
                        String responseBody = new String(payload.data);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            boolean success = jsonObject.getBoolean("Success");
                            if (!success) {
                                new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "E");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

            }
        });

    }
    /**
     * Order matters: the item adapter and date strip must exist before loadDates clears and
     * replaces them, monthNames must be loaded before the month label reads it, and yearText must
     * be set before loadDates parses it. The first item load runs at the end, once dateFormat and
     * selectedDate exist.
     */
    void initViews() {
        //Initializing Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // appController is set only in identity-server mode, matched case-insensitively against
        // "true".
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                .equalsIgnoreCase("true")) {
           appController = (AppController) getApplication();
        }
        // Categories load asynchronously; the add button requests them again if they are still
        // empty when tapped.
        loadCategories();
        teamLeaveResultText = findViewById(R.id.txtTeamLeaveResult);
        totalHoursText = findViewById(R.id.total_hr);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over timeSheetItems, and every later setItems call passes that same
        // list.
        itemAdapter = new TimesheetRequestAdapter(this, timeSheetItems);
        recyclerView.setAdapter(itemAdapter);
        dateLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerViewDateList = findViewById(R.id.recyclerViewDateList);
        recyclerViewDateList.setLayoutManager(dateLayoutManager);
        recyclerViewDateList.setHasFixedSize(true);
        dateAdapter = new MonthYearListAdapter(this, dateLabels,false);
        recyclerViewDateList.setAdapter(dateAdapter);
        calendar = Calendar.getInstance();

        // monthIndex starts at the current month, zero-based.
        monthIndex = calendar.get(Calendar.MONTH);
        loadMonths();
        yearTextView= findViewById(R.id.txtTeAttYear);
        yearBackwardButton= findViewById(R.id.imgBtnLeaveYearBackward);
        yearForwardButton = findViewById(R.id.imgBtnleaveYearForward);
        monthTextView= findViewById(R.id.txtTeAttMonth);
        monthBackwardButton = findViewById(R.id.imgBtnMonthBackward);
        monthForwardButton = findViewById(R.id.imgBtnMonthForward);
        layoutAdd = findViewById(R.id.layoutAdd);
        layoutSubmit = findViewById(R.id.layoutSubmit);
        yearText = calendar.get(Calendar.YEAR)+"";
        yearTextView.setText(yearText+"");
        monthTextView.setText(monthNames.get(monthIndex));

        yearBackwardButton.setOnClickListener(this);
        yearForwardButton.setOnClickListener(this);
        monthBackwardButton.setOnClickListener(this);
        monthForwardButton.setOnClickListener(this);
        loadDates(monthIndex,false);
        dateAdapter.setListener(new MonthYearListAdapter.MonthYearSelectListener() {
            @Override
            public void onMonthYearSelected(String date,int pos) {
                // The shared calendar is moved to the tapped day: position 0 is day 1, so position
                // 4 selects the fifth of the shown month and year.
                calendar.set(Calendar.YEAR, Integer.parseInt(yearText));
                calendar.set(Calendar.MONTH, monthIndex);
                calendar.set(Calendar.DAY_OF_MONTH, pos+ 1);
                selectedDate=dateFormat.format(calendar.getTime());
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                        .equalsIgnoreCase("true")) {
                    // In identity-server mode the load waits for a fresh token; a changed token is
                    // stored before loadItems runs, and a refresh failure shows only a toast.
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(TimeSheetRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeSheetRequestActivity.this)
                                        .equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadItems(selectedDate);
                            }
                        }
                    });
                }else{
                    loadItems(selectedDate);
                }
            }
        });
        // Scrolls the strip so today's cell sits at the left edge; day 15 scrolls to index 14.
        dateLayoutManager.scrollToPositionWithOffset(calendar.get(Calendar.DAY_OF_MONTH)-1, 0);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // The first load uses today's date, formatted the same way as tapped dates.
        selectedDate=dateFormat.format(calendar.getTime());
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = AppController.identityManager.getAuthState();
            // Same sequence as the date tap: store a changed token, then load today's items; a
            // refresh failure leaves the list unloaded and only shows a toast.
            authState.performActionWithFreshTokens(AppController.authService,  new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(TimeSheetRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeSheetRequestActivity.this)
                                 .equals(accessToken)){
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                        }
                        loadItems(selectedDate);
                    }
                }
            });
        }else{
            loadItems(selectedDate);
        }
        // Edit opens the entry dialog filled from the row; delete asks for confirmation first.
        itemAdapter.setOnRequestActionListener(new TimesheetRequestAdapter.OnRequestActionListener(){
            @Override
            public void onEdit(TimeSheetItem item) {
                    showEntryDialog(item,true);
            }
            @Override
            public void onDelete(TimeSheetItem item) {
                showDeleteDialog(item);
            }
        });
    }
    /**
     * Builds the add or edit dialog and rebinds the activity's hoursText and categoryText to its
     * views, so the pickers and listeners write into this dialog. For an edit the fields come from
     * the item and only the edit button shows; for a new entry hours start at 00:00, the category
     * at the first loaded one, and only the add button shows. Both buttons get listeners, but a
     * GONE view cannot be tapped, so only the visible one acts.
     */
    public void showEntryDialog(TimeSheetItem item,boolean isEdit){
        final Dialog dialog = new Dialog(TimeSheetRequestActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_create_time_sheet_request);
        LinearLayout saveBtn= (LinearLayout)dialog.findViewById(R.id.layoutAdd);
        LinearLayout saveSaveBtn= (LinearLayout)dialog.findViewById(R.id.layoutSubmit);
        LinearLayout cancelBtn= (LinearLayout)dialog.findViewById(R.id.layoutCancel);
        RelativeLayout hrLayou= (RelativeLayout)dialog.findViewById(R.id.hr_layout);
        hoursText= (TextView)dialog.findViewById(R.id.text_view_hours);
        RelativeLayout catLayout= (RelativeLayout)dialog.findViewById(R.id.category);
        categoryText= (TextView)dialog.findViewById(R.id.text_view_category);
        EditText description= (EditText)dialog.findViewById(R.id.editTextDescription);
            if(isEdit){
                hoursText.setText(item.getHoursSpent());
                categoryText.setText(item.getCategoryName());
                description.setText(item.getDescription());
                 // categoryId is set here so a save sends the item's category unless the picker
                 // changes it.
                 categoryId=item.getCategoryId();
                saveBtn.setVisibility(View.GONE);
                saveSaveBtn.setVisibility(View.VISIBLE);
            }else{
                hoursText.setText("00:00");
                categoryText.setText(categories.get(0).getCategoryName());
                categoryId=categories.get(0).getCategoryId();
                saveBtn.setVisibility(View.VISIBLE);
                saveSaveBtn.setVisibility(View.GONE);
            }

            // The add listener gets no dialog and leaves it open; the edit listener dismisses it
            // after a valid save.
            saveBtn.setOnClickListener(new SaveEntryClickListener(TimeSheetRequestActivity.this,description,item));
             saveSaveBtn.setOnClickListener(new EditSaveClickListener(TimeSheetRequestActivity.this,description,item,dialog));

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            catLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                 showCategoryDialog();
                }
            });
        hrLayou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });
        dialog.show();

    }
    /**
     * Asks for confirmation before deleting; DeleteClickListener runs the delete and closes the
     * dialog, No just closes it, and because the dialog is cancelable, back also dismisses it
     * without deleting.
     */
    void showDeleteDialog(TimeSheetItem item ){
        final Dialog dialog = new Dialog(TimeSheetRequestActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);
        TextView txtDiaTimeSheet = (TextView) dialog.findViewById(R.id.txtDiaYesNo);
        txtDiaTimeSheet.setText(getResources().getString(R.string.time_sheet_rq_delete_validation));
        Button btnDiaYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnDiaNo = (Button) dialog.findViewById(R.id.btnDiaNo);
        btnDiaYes.setOnClickListener(new DeleteClickListener(TimeSheetRequestActivity.this,item,dialog));

        btnDiaNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Shows an hours-and-minutes editor; Set writes its values into hoursText as zero-padded
     * HH:MM, so 7 and 5 become 07:05, while Cancel leaves hoursText unchanged.
     */
    public void showTimePickerDialog() {

        final Dialog dialog = new Dialog(TimeSheetRequestActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_t_sheet_edit_time);
         final TimeEditText hourPicker = (TimeEditText) dialog.findViewById(R.id.txt_hours);

        Button btnDiaYes = (Button) dialog.findViewById(R.id.btnSet);
        Button btnDiaNo = (Button) dialog.findViewById(R.id.btnCancel);
        btnDiaYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tt=String.valueOf(new SpannableString(String.format(
                        "%02d:%02d",  (hourPicker.getHour()),(hourPicker.getMinutes()))));
                hoursText.setText(tt);
                dialog.dismiss();
            }
        });

        btnDiaNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Shows the loaded category names in a NumberPicker whose value is the list index, from 0 to
     * size minus 1. Confirming copies that index's name into categoryText and its id into
     * categoryId. categoryNames is rebuilt on each call, so it follows the current order of
     * categories.
     */
    public void showCategoryDialog() {

        categoryNames = new String[categories.size()];

        for (int i=0;i<categories.size();i++){
            categoryNames[i]=categories.get(i).getCategoryName();
        }
        final Dialog dialog = new Dialog(TimeSheetRequestActivity.this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector);
        Button button = (Button) dialog.findViewById(R.id.button1);
        final NumberPicker myNumberpicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        setPickerDividerColor(myNumberpicker, ContextCompat.getColor(this, R.color.clr_di_img_select));
        myNumberpicker.setMinValue(0);
        myNumberpicker.setMaxValue(categoryNames.length - 1);
        myNumberpicker.setDisplayedValues(categoryNames);

        // use to hide keyboard
        myNumberpicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // prevent to go back from first value
        myNumberpicker.setWrapSelectorWheel(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int selectedPosition = myNumberpicker.getValue();
                // The picker value doubles as the index into both categoryNames and categories,
                // which line up because the names were copied in order.
                String code = categoryNames[selectedPosition];
                categoryText.setText(code);
                categoryId=categories.get(selectedPosition).getCategoryId();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
    }
    /**
     * Posts with no body, sending only selectedDate in the query, and reloads that day's items
     * after a response with Success true so the list reflects the server. Error handling matches
     * saveItem: an error body with Success false becomes an error toast.
     */
    void submitTimeSheet(){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_submit_timesheet_request_items)+"?date="+selectedDate ;
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        ApiRequests.postJson(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("Success")) {
                        loadItems(selectedDate);
                        new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "S");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object errorRes) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError apiError = (VolleyError) errorRes;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    String responseBody = new String(payload.data);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        boolean success = jsonObject.getBoolean("Success");
                        if (!success) {
                            new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "E");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }
    /**
     * Dispatches the header arrows and the two layout buttons by comparing the view with the
     * stored references. Add opens a new-entry dialog only once categories exist, because the
     * dialog reads the first category; otherwise it just requests them again. Submit requires at
     * least one loaded item and, in identity-server mode, first refreshes the token and stores a
     * changed one.
     */
    @Override
    public void onClick(View v) {
        if(v==yearBackwardButton){
            changeYear("-");
        } else if (v==yearForwardButton) {
            changeYear("+");
        } else if (v==monthBackwardButton) {
            changeMonth("-");
        } else if (v==monthForwardButton) {
            changeMonth("+");
        } else if (v==layoutAdd) {
            if (categories.isEmpty()) {
                loadCategories();
            } else {
                showEntryDialog(null,false);
            }
        } else if (v==layoutSubmit) {

            if(timeSheetItems.size()>0){
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext())
                        .equalsIgnoreCase("true")) {

                    AuthState authState = AppController.identityManager.getAuthState();
                        authState.performActionWithFreshTokens(AppController.authService,  new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TimeSheetRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (TimeSheetRequestActivity.this != null) {
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TimeSheetRequestActivity.this)
                                                .equals(accessToken)){
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                        }
                                     submitTimeSheet();
                                    }

                                }
                            }
                        });

                }else{
                    submitTimeSheet();
                }
            }else{
                new CustomToast(TimeSheetRequestActivity.this, getResources().getString(R.string.time_sheet_rq_item_validation), "e");
            }

        }
    }

    /**
     * Called when the activity is starting
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_time_sheet_request);
       // initViews runs after setContentView because it looks up views by id in this layout.
       initViews();

    }
    /**
     * Closes the screen when the home button is pressed
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds one label per day of mMonth in yearText, each the short weekday name, a newline and
     * the day number, stepping a Calendar from day 1 until its month changes; a 30-day month
     * yields 30 labels. A new adapter is installed with refresh passed through, and the item list
     * is emptied.
     */
    void loadDates(int mMonth,boolean refresh){
        dateLabels.clear();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(yearText));
        cal.set(Calendar.MONTH, mMonth);
        // Day 1 is set before any get recomputes the fields, so today's day of month, such as 31,
        // cannot push a short target month into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        while (mMonth == cal.get(Calendar.MONTH)) {
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // Get the day of the week
            // getShortWeekdays is indexed directly by DAY_OF_WEEK values 1 to 7 and uses the
            // default locale's names.
            String dayOfTheWeek = new DateFormatSymbols().getShortWeekdays()[dayOfWeek]; // Get the day name

            String dayLabel = dayOfTheWeek + "\n" + cal.get(Calendar.DAY_OF_MONTH);
            dateLabels.add(dayLabel);
            cal.add(Calendar.DAY_OF_MONTH, 1); // Move to the next day
        }
        if(refresh){
            dateAdapter = new MonthYearListAdapter(this, dateLabels,true);
        }else{
            dateAdapter = new MonthYearListAdapter(this, dateLabels,false);
        }
        recyclerViewDateList.setAdapter(dateAdapter);
        timeSheetItems.clear();
        itemAdapter.setItems(timeSheetItems);
    }

    /**
     * Appends the first twelve entries of the months array in order, so indices 0 to 11 match
     * Calendar.MONTH and monthIndex. It appends without clearing, so a second call would double
     * the list; initViews calls it once.
     */
    void loadMonths(){
        String[] months=getResources().getStringArray(R.array.time_sheet_rq_months);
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
     * Sends a DELETE with the item's id in the query. Unlike saveItem and submitTimeSheet, a
     * response whose Success is false also shows its Message as an error toast; error responses
     * with a body are handled the same way as in the other two methods.
     */
    void deleteItem(TimeSheetItem item){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_delete_timesheet_request_items)+"?itemId="+item.getItemId() ;
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        ApiRequests.deleteJson(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("Success")) {
                        loadItems(selectedDate);
                        new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "S");

                    }else{
                        new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "E");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object errorRes) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError apiError = (VolleyError) errorRes;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    String responseBody = new String(payload.data);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        boolean success = jsonObject.getBoolean("Success");
                        if (!success) {
                            new CustomToast(TimeSheetRequestActivity.this, jsonObject.getString("Message"), "E");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
