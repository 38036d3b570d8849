/*
 * Shows the lines of one post-overtime request to an approver, lets the approver enter adjusted
 * times for rates one to four that do not exceed the requested ones, and hands the list to an
 * approve-or-reject screen. onCreate sets the layout and calls setupViews, which reads the request
 * from the intent, wires the list and buttons, and starts loadOvertimeList either at once or after
 * a fresh token when the identity-server preference is "true". loadOvertimeList turns the server's
 * JSON array into SiteSettings items in overtimeList, the one list that the adapter, the edit
 * dialog and both approve and reject intents read and change. When the approve-or-reject screen
 * returns result "100", onActivityResult passes the record index and object id back to this
 * screen's caller and closes it.
 */
package com.obladex.hcmv2.v2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.PostOtAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.LeaveObject;
import com.obladex.hcmv2.model.SiteSettings;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.TimeEditText;

import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPOTR_RequestApprovalActivity extends CheckAppIdentityEnableActivity {
    /**
     * This and the next two ids come from the intent extras recordIndex, ObjectID and moduleID,
     * default to 0 when absent, and are forwarded to the approve-or-reject screen.
     */
    private int recordIndex;
    private int objectId;
    private int moduleId;
    private TextView employeeNameView;
    private TextView yearView;
    private TextView monthView;
    private LinearLayout approveLayout;
    private LinearLayout rejectLayout;

    /**
     * Shared by the adapter, the edit dialog and the approve and reject intents; loadOvertimeList
     * clears and refills it, and the edit dialog changes its items in place, so saved edits reach
     * the intents.
     */
    private ArrayList<SiteSettings> overtimeList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PostOtAdapter adapter;
    private LeaveObject leaveObject;
    private TextView loadingText;
    /**
     * Holds the loading dialog while a load runs and is reset to null after it is dismissed.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned only when the identity-server preference is "true"; otherwise it stays null.
     */
    private AppController appController;


    /**
     * Fetches the approver's view of the request's overtime lines and replaces overtimeList with
     * them. The request id and approval level come from leaveObject, so setupViews must have read
     * it first. For requestId 42 and level 2 the query ends "?requestId=42&level=2".
     */
    private void loadOvertimeList() {
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) +
                getResources().getString(R.string.ser_post_ot_approver_get_list) + "?requestId=" + leaveObject.getRequestId() + "&level=" + leaveObject.getLevel();
        // The loading dialog is shown only while the activity is not finishing, so a load started
        // during close does not attach a dialog to a window that is going away.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Cleared first so that a repeated load replaces the items instead of
                    // appending duplicates.
                    overtimeList.clear();
                    JSONArray response = (JSONArray) result;
                    int resLength = response.length();

                    for (int i = 0; i < resLength; i++) {
                        SiteSettings stData = new SiteSettings();
                        // getInt, getString and getBoolean throw JSONException when a key is
                        // missing or of the wrong type. That ends the loop, and the catch empties
                        // the list so that no partial list is shown or sent.
                        JSONObject o = response.getJSONObject(i);

                        // SiteSettings is reused as the row type, so its setter names differ from
                        // the keys: PageSize holds PostOverTimeId, PageIndex RequestId, RetryCount
                        // EmployeeCode, Offset Year and Limit Month. Code reading these values
                        // must use the matching getters.
                        stData.setPageSize(o.getInt("PostOverTimeId"));
                        stData.setPageIndex(o.getInt("RequestId"));
                        stData.setRetryCount(o.getInt("EmployeeCode"));
                        stData.setOffset(o.getInt("Year"));
                        stData.setLimit(o.getInt("Month"));
                        // The same reuse applies to strings: Title holds Date, Subheading InTime,
                        // SortOrder OutTime, Subtitle InTimeString and Header OutTimeString.
                        stData.setTitle(o.getString("Date"));
                        stData.setSubheading(o.getString("InTime"));
                        stData.setSortOrder(o.getString("OutTime"));
                        stData.setSubtitle(o.getString("InTimeString"));
                        stData.setHeader(o.getString("OutTimeString"));
                        // For rate one, Source holds the base value and Footer the requested time,
                        // and Version takes the approved role that rates two to four have their
                        // own setters for.
                        stData.setSource(o.getString("OvertimeRate1"));//normal_ot
                        stData.setFooter(o.getString("OvertimeRate1Requested"));
                        // An approved value of exactly "00:00" is replaced by the requested one in
                        // both the approved and the adjusted field. With requested "02:30" and
                        // approved "00:00", both become "02:30"; with approved "01:15", both are
                        // "01:15". The test is an exact string match, so "0:00" would not count.
                        if (o.getString("OvertimeRate1Approved").equals("00:00")) {
                            stData.setVersion(o.getString("OvertimeRate1Requested"));
                            stData.setOvertimeRate1Adjusted(o.getString("OvertimeRate1Requested"));
                        } else {
                            stData.setVersion(o.getString("OvertimeRate1Approved"));
                            stData.setOvertimeRate1Adjusted(o.getString("OvertimeRate1Approved"));
                        }
                        // Rates two to four follow the same "00:00" rule as rate one, so each of
                        // their adjusted values starts at the approved time or, failing that, the
                        // requested time.
                        stData.setOvertimeRate2(o.getString("OvertimeRate2"));//double_ot
                        stData.setOvertimeRate2Requested(o.getString("OvertimeRate2Requested"));
                        if (o.getString("OvertimeRate2Approved").equals("00:00")) {
                            stData.setOvertimeRate2Approved(o.getString("OvertimeRate2Requested"));
                            stData.setOvertimeRate2Adjusted(o.getString("OvertimeRate2Requested"));
                        } else {
                            stData.setOvertimeRate2Approved(o.getString("OvertimeRate2Approved"));
                            stData.setOvertimeRate2Adjusted(o.getString("OvertimeRate2Approved"));
                        }
                        stData.setOvertimeRate3(o.getString("OvertimeRate3"));//triple_ot
                        stData.setOvertimeRate3Requested(o.getString("OvertimeRate3Requested"));
                        if (o.getString("OvertimeRate3Approved").equals("00:00")) {
                            stData.setOvertimeRate3Approved(o.getString("OvertimeRate3Requested"));
                            stData.setOvertimeRate3Adjusted(o.getString("OvertimeRate3Requested"));
                        } else {
                            stData.setOvertimeRate3Approved(o.getString("OvertimeRate3Approved"));
                            stData.setOvertimeRate3Adjusted(o.getString("OvertimeRate3Approved"));
                        }
                        stData.setOvertimeRate4(o.getString("OvertimeRate4"));//fourth_ot
                        stData.setOvertimeRate4Requested(o.getString("OvertimeRate4Requested"));
                        if (o.getString("OvertimeRate4Approved").equals("00:00")) {
                            stData.setOvertimeRate4Approved(o.getString("OvertimeRate4Requested"));
                            stData.setOvertimeRate4Adjusted(o.getString("OvertimeRate4Requested"));
                        } else {
                            stData.setOvertimeRate4Approved(o.getString("OvertimeRate4Approved"));
                            stData.setOvertimeRate4Adjusted(o.getString("OvertimeRate4Approved"));
                        }
                        // Rates five and six are copied as received, with no "00:00" fallback and
                        // no adjusted field, and the edit dialog does not touch them.
                        stData.setOvertimeRate5(o.getString("OvertimeRate5"));
                        stData.setOvertimeRate5Requested(o.getString("OvertimeRate5Requested"));
                        stData.setOvertimeRate5Approved(o.getString("OvertimeRate5Approved"));
                        stData.setOvertimeRate6(o.getString("OvertimeRate6"));
                        stData.setOvertimeRate6Requested(o.getString("OvertimeRate6Requested"));
                        stData.setOvertimeRate6Approved(o.getString("OvertimeRate6Approved"));
                        stData.setRemarks(o.getString("Remarks"));
                        stData.setDeleted(o.getBoolean("Deleted"));
                        stData.setStatus(o.getBoolean("Status"));
                        stData.setCreatedBy(o.getInt("CreatedBy"));
                        stData.setCreatedDate(o.getString("CreatedDate"));
                        stData.setUpdatedBy(o.getInt("UpdatedBy"));
                        stData.setUpdatedDate(o.getString("UpdatedDate"));
                        stData.setDeletedBy(o.getInt("DeletedBy"));
                        stData.setDeletedDate(o.getString("DeletedDate"));
                        stData.setDayTypeCode(o.getInt("DayTypeCode"));
                        stData.setOutDate(o.getString("OutDate"));
                        stData.setInTime2(o.getString("InTime2"));
                        stData.setOutTime2(o.getString("OutTime2"));
                        stData.setOutDate2(o.getString("OutDate2"));
                        stData.setWorkHours(o.getString("WorkHours"));
                        stData.setTotalOvertime(o.getString("TotalOvertime"));
                        stData.setPresent(o.getBoolean("Present"));
                        // Late is read as a double, unlike the string times around it.
                        stData.setLate(o.getDouble("Late"));
                        stData.setShiftName(o.getString("ShiftName"));
                        // Each new row starts checked with no rate marked as changed; the edit
                        // dialog's Set and Cancel buttons change these flags later.
                        stData.setChecked(true);
                        stData.setOvertimeRate1Changed(false);
                        stData.setOvertimeRate2Changed(false);
                        stData.setOvertimeRate3Changed(false);
                        stData.setOvertimeRate4Changed(false);

                        overtimeList.add(stData);
                    }

                    // The loading text doubles as the empty-state message: it is hidden when at
                    // least one row arrived and shown for an empty array.
                    if (overtimeList.size() > 0) {
                        loadingText.setVisibility(View.GONE);
                    } else {
                        loadingText.setVisibility(View.VISIBLE);
                    }

                    // The adapter gets the list only after the loop finishes, so it sees either a
                    // complete list or, through the catch, an empty one.
                    adapter.setItems(overtimeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    overtimeList.clear();
                    adapter.setItems(overtimeList);
                    loadingText.setVisibility(View.VISIBLE);
                }

                // The dialog is dismissed only while the activity is not finishing, and nulling
                // the field keeps a later callback from dismissing the same dialog twice.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }

            @Override
            public void onError(Object error) {
                // On a failed request the previous rows stay in overtimeList and the adapter; only
                // the loading text is shown again.
                loadingText.setVisibility(View.VISIBLE);

                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Reads the request from the intent, binds the views and the list, starts the first load and
     * wires the approve and reject buttons. It must run after setContentView because every view
     * comes from findViewById.
     */
    void setupViews()
    {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The LeaveObject extra is required: loadOvertimeList, populateHeader and both button
        // handlers read it.
        leaveObject = (LeaveObject) getIntent().getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId = getIntent().getIntExtra("ObjectID", 0);
        moduleId = getIntent().getIntExtra("moduleID", 0);

        employeeNameView = (TextView)findViewById(R.id.name);
        yearView = (TextView)findViewById(R.id.year);
        monthView = (TextView)findViewById(R.id.month);
        approveLayout = (LinearLayout)findViewById(R.id.layoutRlprlApprove);
        rejectLayout = (LinearLayout)findViewById(R.id.layoutRlprlReject);
        loadingText = (TextView)findViewById(R.id.txtLoading);


        // The preference is compared case-insensitively with "true", so "TRUE" also enables the
        // identity-server path, both here and below.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true"))
        {
            appController = (AppController) getApplication();
        }


        layoutManager = new LinearLayoutManager(this);
        // Items are laid out top to bottom in list order.
        layoutManager.setReverseLayout(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PostOtAdapter(this, overtimeList);

        recyclerView.setAdapter(adapter);

        // A row's edit action opens the edit dialog for that item and its index in overtimeList.
        adapter.setListener(new PostOtAdapter.PostOtListener() {
            @Override
            public void onEditClick(SiteSettings object, int position) {
               showEditDialog(object, position);
            }
        });

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true"))
        {
            // With the identity server enabled, the list loads only after a token refresh
            // succeeds. On failure only a toast is shown and loadOvertimeList is not called.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException e) {

                    if(e!= null)
                    {
                        new CustomToast(PPOTR_RequestApprovalActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                    }
                    else
                    {
                        if (PPOTR_RequestApprovalActivity.this != null) {
                            // The stored token is rewritten only when the fresh access token
                            // differs from the one read back, which skips the write when the
                            // refresh returned the same token.
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),PPOTR_RequestApprovalActivity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                            }
                            loadOvertimeList();
                        }
                    }
                }
            });
        }
        else
        {
            loadOvertimeList();
        }


        // The header is filled from leaveObject straight away and does not wait for the network
        // load.
        populateHeader();

        // Approve and reject open the same screen with request code 1 and differ only in Action,
        // "C" here and "R" below. Both send overtimeList as it stands, with any adjusted times and
        // changed flags from the edit dialog, so an edit must be saved with Set before either
        // button is pressed.
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PPOTR_RequestApprovalActivity.this,LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject",leaveObject);
                intent.putExtra("Action","C");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID",moduleId);
                intent.putExtra("otList",overtimeList);
                startActivityForResult(intent,1);
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PPOTR_RequestApprovalActivity.this,LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject",leaveObject);
                intent.putExtra("Action","R");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID",moduleId);
                intent.putExtra("otList",overtimeList);
                startActivityForResult(intent,1);
            }
        });
    }

    /**
     * Opens a full-screen dialog that shows one row's requested times for rates one to four and
     * its remarks, and lets the approver enter adjusted times. Set saves them into overtimeList at
     * position after checking that none exceeds its requested time; Cancel clears the row's
     * changed flags and closes.
     */
    public void showEditDialog(final SiteSettings object, final int position) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_approve_post_ot_edit);

        final TimeEditText normalOtEditText = (TimeEditText) dialog.findViewById(R.id.txt_normal_ot);
        final TimeEditText doubleOtEditText = (TimeEditText) dialog.findViewById(R.id.txt_double_ot);
        final TimeEditText tripleOtEditText = (TimeEditText) dialog.findViewById(R.id.txt_triple_ot);
        final TimeEditText fourthOtEditText = (TimeEditText) dialog.findViewById(R.id.txt_fourth_ot);

        final TextView normalOtTextView = (TextView) dialog.findViewById(R.id.txt_r_normal_ot);
        final TextView doubleOtTextView = (TextView) dialog.findViewById(R.id.txt_r_double_ot);
        final TextView tripleOtTextView = (TextView) dialog.findViewById(R.id.txt_r_triple_ot);
        final TextView fourthOtTextView = (TextView) dialog.findViewById(R.id.txt_r_fourth_ot);
        final TextView reasonTextView = (TextView) dialog.findViewById(R.id.txt_reason);

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button set = (Button) dialog.findViewById(R.id.btnSet);

        normalOtTextView.setText(object.getOvertimeRate1Requested());
        doubleOtTextView.setText(object.getOvertimeRate2Requested());
        tripleOtTextView.setText(object.getOvertimeRate3Requested());
        fourthOtTextView.setText(object.getOvertimeRate4Requested());
        // Empty remarks are shown as "-".
        reasonTextView.setText(object.getRemarks().equals("") ? "-" : object.getRemarks());

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested times are read from overtimeList at position, not from object.
                // Each must be text with the hours before a colon and the minutes after it, or
                // parseInt or the array index fails.
                String normal = overtimeList.get(position).getOvertimeRate1Requested();
                String[] split = normal.split(":");

                String doubleOt = overtimeList.get(position).getOvertimeRate2Requested();
                String[] split1 = doubleOt.split(":");

                String triple = overtimeList.get(position).getOvertimeRate3Requested();
                String[] split2 = triple.split(":");

                String fourth = overtimeList.get(position).getOvertimeRate4Requested();
                String[] split3 = fourth.split(":");

                // Any of the four checks below sets this to true, so one field over its limit
                // blocks saving all four.
                boolean error = false;

                // Every entered time is checked; none may exceed its requested time
                if((Integer.parseInt(split[0]) < normalOtEditText.getHour()) || (((Integer.parseInt(split[0]) == normalOtEditText.getHour()) && (Integer.parseInt(split[1]) < normalOtEditText.getMinutes()))))
                {
                    error = true;
                }
                if((Integer.parseInt(split1[0]) < doubleOtEditText.getHour()) || (((Integer.parseInt(split1[0]) == doubleOtEditText.getHour()) && (Integer.parseInt(split1[1]) < doubleOtEditText.getMinutes()))))
                {
                    error = true;
                }
                if((Integer.parseInt(split2[0]) < tripleOtEditText.getHour()) || (((Integer.parseInt(split2[0]) == tripleOtEditText.getHour()) && (Integer.parseInt(split2[1]) < tripleOtEditText.getMinutes()))))
                {
                    error = true;
                }
                if((Integer.parseInt(split3[0]) < fourthOtEditText.getHour()) || (((Integer.parseInt(split3[0]) == fourthOtEditText.getHour()) && (Integer.parseInt(split3[1]) < fourthOtEditText.getMinutes()))))
                {
                    error = true;
                }

                // For example, with a requested time of "02:30", entering 2 h 45 fails because the
                // hours match and 30 < 45, and 3 h 00 fails because 2 < 3. Entering 2 h 30 passes
                // because equal times are allowed. On failure a toast is shown and the dialog
                // stays open.
                if(error)
                {
                    new CustomToast(PPOTR_RequestApprovalActivity.this,getResources().getString(R.string.pen_post_over_time_request_validate_txt),"e");
                }
                else
                {
                    // All four changed flags are set together, even for rates whose time was left
                    // the same.
                    overtimeList.get(position).setOvertimeRate1Changed(true);
                    overtimeList.get(position).setOvertimeRate2Changed(true);
                    overtimeList.get(position).setOvertimeRate3Changed(true);
                    overtimeList.get(position).setOvertimeRate4Changed(true);

                    // "%02d:%02d" pads both parts to two digits, so 1 h 5 m becomes "01:05", the
                    // same hours:minutes form as the requested times. The SpannableString is
                    // turned straight back into a plain String.
                    SpannableString normalOvertimeSpannable = new SpannableString
                            (String.format("%02d:%02d", normalOtEditText.getHour(), normalOtEditText.getMinutes()));

                    String txt1 = String.valueOf(normalOvertimeSpannable);

                    SpannableString doubleOvertimeSpannable = new SpannableString
                            (String.format("%02d:%02d", doubleOtEditText.getHour(), doubleOtEditText.getMinutes()));
                    String txt2 = String.valueOf(doubleOvertimeSpannable);

                    SpannableString tripleOvertimeSpannable = new SpannableString
                            (String.format("%02d:%02d", tripleOtEditText.getHour(), tripleOtEditText.getMinutes()));
                    String txt3 = String.valueOf(tripleOvertimeSpannable);

                    SpannableString fourthOvertimeSpannable = new SpannableString
                            (String.format("%02d:%02d", fourthOtEditText.getHour(), fourthOtEditText.getMinutes()));
                    String txt4 = String.valueOf(fourthOvertimeSpannable);

                    overtimeList.get(position).setOvertimeRate1Adjusted(txt1);
                    overtimeList.get(position).setOvertimeRate2Adjusted(txt2);
                    overtimeList.get(position).setOvertimeRate3Adjusted(txt3);
                    overtimeList.get(position).setOvertimeRate4Adjusted(txt4);

                    // The adapter is refreshed with the same list so the row shows its new
                    // adjusted times. The dialog closes only on this success path.
                    adapter.setItems(overtimeList);

                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the four changed flags to false but leaves the row's adjusted
                // times as they are, including any saved by an earlier Set.
                overtimeList.get(position).setOvertimeRate1Changed(false);
                overtimeList.get(position).setOvertimeRate2Changed(false);
                overtimeList.get(position).setOvertimeRate3Changed(false);
                overtimeList.get(position).setOvertimeRate4Changed(false);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles the return from the approve-or-reject screen started with request code 1. Only
     * RESULT_OK with a result extra of "100" is relayed: the record index and object id sent back
     * by that screen go to this screen's caller with RESULT_OK, and this screen finishes. Any
     * other outcome leaves it open. The data intent is expected to be non-null and to carry a
     * result extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1)
        {
            if(resultCode==
                    Activity.RESULT_OK)
            {
                String result=data.getStringExtra("result");
                if(result.equals("100"))
                {
                    // These locals shadow the fields and come from the returned intent, not from
                    // this screen's own extras.
                    int recordIndex = data.getIntExtra("recordIndex",0);
                    int ObjectId = data.getIntExtra("ObjectID",0);

                    Intent intent = new Intent();
                    intent.putExtra("result","100");
                    intent.putExtra("recordIndex",recordIndex);
                    intent.putExtra("ObjectID",ObjectId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupViews, which finds every view by id.
        setContentView(R.layout.activity_ppotr__request_approval);

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow closes the screen without setting a result, so the caller
            // receives RESULT_CANCELED.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header from leaveObject's details JSON: Year is shown as text, and Month, counted
     * from 1, picks an entry of the month array, so Month 3 shows months[2].
     */
    void populateHeader()
    {
        final String months[]=getResources().getStringArray(R.array.request_state_potr_months);

        // Only JSONException is caught, and it leaves year and month as they are. Month must lie
        // between 1 and the array's length, because any other value indexes outside the array.
        try
        {
            JSONObject json = new JSONObject(leaveObject.getDetailsJson());
            yearView.setText(json.getString("Year"));
            monthView.setText(months[json.getInt("Month")-1]);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The employee name is set even when the details JSON fails to parse.
        employeeNameView.setText(leaveObject.getEmployeeName());
    }
}
