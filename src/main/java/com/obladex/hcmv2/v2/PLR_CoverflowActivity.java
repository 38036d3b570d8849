/*
 * Shows one leave request, passed in as a serialized SiteInfo, with its dates, count, reasons,
 * location, photo and attachment count, and lets an approver open the approve or reject screen.
 * onCreate reads the record and three ids from the intent, finds the views, then calls
 * bindLeaveDetails to fill them and wires the buttons. The attachment button parses the record's
 * attachments JSON into the shared attachments list and shows it in a dialog. The who-on-leave
 * button may first refresh the auth token, then calls the who-is-on-leave service; its JSON reply
 * fills whoOnLeaveEntries, which the second dialog lists. Approve and reject use request code 1,
 * and onActivityResult passes a "100" result back to the caller.
 */
package com.obladex.hcmv2.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.FileListAdapter;
import com.obladex.hcmv2.adapter.WhosOnAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.model.SiteInfo;
import com.obladex.hcmv2.model.WhoOnLeaveEntry;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLR_CoverflowActivity extends CheckAppIdentityEnableActivity {

    private TextView nameText, fromDateText, toDateText, noOfDaysText,locationText,leaveNameText,halfText;
    private TextView reasonText,requestReasonText,noOfDaysLabel,documentCountText;
    private CircleImageView profileImage;
    private LinearLayout approveLayout, rejectLayout,reasonTypeLayout;
    /**
     * Set from the "LeaveObject" extra before bindLeaveDetails runs; every binding and both
     * loaders read it.
     */
    private SiteInfo leaveRecord;

    private ImageButton whoOnLeaveButton,attachmentButton;

    /**
     * Taken from the launching intent with default 0 and only forwarded to the approve/reject
     * screen.
     */
    private int recordIndex,objectId,moduleId;
    /**
     * Up to four decimals with no trailing zeros; the rounding mode is set to CEILING in onCreate.
     */
    private DecimalFormat dayFormat     = new DecimalFormat("#.####");
    private AppController appController;
    /**
     * Both lists are reused across taps: each loader clears its list before filling it, and the
     * matching dialog's adapter reads the same list.
     */
    private ArrayList<Attachment2> attachments           = new ArrayList<>();
    private ArrayList<WhoOnLeaveEntry> whoOnLeaveEntries = new ArrayList<>();

    /**
     * Rebuilds the list on every tap. "" or a literal "null" string (no attachment) shows a warning
     * toast and no dialog. Each entry needs DocumentId, DocumentName and DocumentType, and a
     * JSONException stops parsing but keeps the entries read so far.
     */
    private void loadAttachments(SiteInfo leaveRecord){
        attachments.clear();
        // A literal "null" string is treated like "" as meaning no attachments.
        if(!leaveRecord.getAttachmentsJson().equals("null") && !leaveRecord.getAttachmentsJson().equals("")) {
            try {
                JSONArray records = new JSONArray(leaveRecord.getAttachmentsJson());

                for (int i = 0; i < records.length(); i++) {
                    JSONObject object = records.getJSONObject(i);

                    Attachment2 attachment = new Attachment2(object.getString("DocumentId"), object.getString("DocumentName"), object.getString("DocumentType"));
                    attachments.add(attachment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            new CustomToast(PLR_CoverflowActivity.this,getResources().getString(R.string.str_err_no_attachment),"w");
        }


        // The dialog opens only if at least one entry was read. That includes the partial list
        // left by a JSONException, so a bad third entry still shows the first two.
        if(attachments.size()>0) {
            final Dialog dialog = new Dialog(PLR_CoverflowActivity.this, android.R.style.Theme_NoTitleBar);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_leave_list);
            // A tap outside the dialog or the back image both dismiss it.
            dialog.setCanceledOnTouchOutside(true);

            TextView title = (TextView) dialog.findViewById(R.id.txtDiaTitle);
            ImageView backButton = (ImageView) dialog.findViewById(R.id.img_mll_back);
            ListView leaveListView = (ListView) dialog.findViewById(R.id.listViewLeaveList);

            title.setText(getResources().getText(R.string.lbl_file_tit));

            FileListAdapter fileListwaveAdapter = new FileListAdapter(this, attachments, appController);
            leaveListView.setAdapter(fileListwaveAdapter);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from fetchWhoOnLeave after at least one entry was added, and lists
     * whoOnLeaveEntries as they stand at that moment.
     */
    private void showWhoOnLeaveDialog(){
        final Dialog dialog=new Dialog(PLR_CoverflowActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_leave_list);
        dialog.setCanceledOnTouchOutside(true);

        TextView title        = (TextView) dialog.findViewById(R.id.txtDiaTitle);
        ImageView backButton  = (ImageView) dialog.findViewById(R.id.img_mll_back);
        ListView   leaveListView = (ListView) dialog.findViewById(R.id.listViewLeaveList);

        title.setText(getResources().getText(R.string.lbl_wol_tit));

        WhosOnAdapter whosOnAdapter = new WhosOnAdapter(PLR_CoverflowActivity.this,whoOnLeaveEntries);
        leaveListView.setAdapter(whosOnAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same contract as the approve/reject flow: only request code 1 with RESULT_OK is handled.
        // Only a "100" result forwards recordIndex and ObjectID from the reply and finishes.
        if (requestCode  == 1 && resultCode == RESULT_OK) {
            String dialogResult = data.getStringExtra("result");
            if (dialogResult.equals("100"))
            {
                int recordIndex   = data.getIntExtra("recordIndex", 0);
                int ObjectId      = data.getIntExtra("ObjectID", 0);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","100");

                returnIntent.putExtra("recordIndex", recordIndex);
                returnIntent.putExtra("ObjectID",ObjectId);

                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plr__coverflow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // CEILING rounds up at the fourth decimal, so 1.00001 days shows "1.0001" rather than "1",
        // and 2.0 shows "2".
        dayFormat.setRoundingMode(RoundingMode.CEILING);

        // appController is set only when the company identity-server preference equals "true",
        // ignoring case. Otherwise it stays null, both for FileListAdapter and for the
        // who-on-leave listener, which reads authService only under the same check.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
            appController = (AppController) getApplication();
        }
        Intent intent = getIntent();

        leaveRecord = (SiteInfo) intent.getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId    = getIntent().getIntExtra("ObjectID", 0);
        moduleId    = getIntent().getIntExtra("moduleID", 0);
        nameText            = (TextView) findViewById(R.id.txtRlrplName);
        fromDateText        = (TextView) findViewById(R.id.txtRlrpl_FromDate);
        toDateText          = (TextView) findViewById(R.id.txtRlrpl_ToDate);
        noOfDaysText        = (TextView) findViewById(R.id.txtRlrpl_NoOfDays);
        halfText            = (TextView) findViewById(R.id.txtRlrpl_half);
        leaveNameText       = (TextView) findViewById(R.id.txtRlrpl_LeaveName);
        reasonText          = (TextView) findViewById(R.id.txtRlrpl_ReasonName);
        requestReasonText   = (TextView) findViewById(R.id.txtRlrpl_RequestReasonName);
        profileImage        = (CircleImageView) findViewById(R.id.imgRlrpl);
        reasonTypeLayout    = (LinearLayout) findViewById(R.id.layoutRlrpl_ReasonType);
        approveLayout       = (LinearLayout) findViewById(R.id.layoutRlprlApprove);
        rejectLayout        = (LinearLayout) findViewById(R.id.layoutRlprlReject);

        whoOnLeaveButton    = (ImageButton)findViewById(R.id.imgBtn_la_whos_leave);
        attachmentButton    = (ImageButton)findViewById(R.id.imgBtn_la_attachment);

        TextView titleTxt   = (TextView) findViewById(R.id.txtRlrplLeaveTit);
        noOfDaysLabel       = (TextView) findViewById(R.id.txtRlrpl_lblNoOfDay);
        TextView lblLeaveName = (TextView) findViewById(R.id.txtRlrpl_lblLeaveName);
        documentCountText   = (TextView) findViewById(R.id.txtDocCount);
        locationText        = (TextView) findViewById(R.id.txtlocation);
        // Fills every view once from leaveRecord; nothing rebinds later in this screen.
        bindLeaveDetails();

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the attachments again on each tap instead of caching the list.
                loadAttachments(leaveRecord);
            }
        });

        whoOnLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the identity server enabled, refresh the token before calling the service
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                    // The callback receives a fresh access token, or an exception if the refresh
                    // failed. On failure an error toast is shown and the service is not called.
                    AuthState authState = AppController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String token, String insentityToken, AuthorizationException exception) {

                            if (exception != null) {
                                new CustomToast(PLR_CoverflowActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                            } else {

                                String miToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token),PLR_CoverflowActivity.this);

                                // The stored token is only rewritten when it differs from the
                                // fresh one, so unchanged tokens skip the encrypted save.
                                if(!miToken.equals(token))
                                {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),token,getApplicationContext());
                                }

                                // Runs inside the token callback, so the request starts only after
                                // the refresh has finished.
                                fetchWhoOnLeave(leaveRecord);
                            }
                        }
                    });
                }else{
                    // Without the identity server, the service is called straight away with no
                    // token step.
                    fetchWhoOnLeave(leaveRecord);
                }
            }
        });

        // Approve sends Action "C" and reject sends "R"; the rest of the two intents is the same.
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PLR_CoverflowActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveRecord);
                intent.putExtra("Action", "C");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);

                startActivityForResult(intent, 1);
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PLR_CoverflowActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject",leaveRecord);
                intent.putExtra("Action","R");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID",moduleId);

                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow closes the screen without a result.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void fetchWhoOnLeave(SiteInfo leaveRecord){
        // Cleared before the request, so an empty or failed reply leaves the list empty rather
        // than showing the previous tap's people.
        whoOnLeaveEntries.clear();

        // GET to the base URL plus the who-is-on-leave path, with query parameters requestId from
        // the record and employeeCode from the stored preference. The result is cast to JSONArray,
        // so the reply must be a top-level array.
        ApiRequests.getJsonArray(PLR_CoverflowActivity.this,
                AppController.getWserviceBaseUrl(PLR_CoverflowActivity.this)+getResources().getString(R.string.ser_get_who_is_on_leave)+"?requestId="+ leaveRecord.getRequestId()+"&employeeCode="+ AppController.getPreference(getResources().getString(R.string.tag_employee_code),PLR_CoverflowActivity.this), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONArray records = (JSONArray) result;

                    // An empty array shows a warning toast instead of the dialog.
                    if (records.length() > 0) {
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject object = records.getJSONObject(i);

                            JSONObject employee = object.getJSONObject("Employee");

                            // Each element needs an "Employee" object with EmployeeCode,
                            // DisplayName2 and ImagePath, plus NoOfDays, StartDate, EndDate and
                            // LeaveTypeCode at the top level. A missing key throws JSONException,
                            // which skips the dialog and keeps the entries added so far.
                            WhoOnLeaveEntry whoOnLeaveEntry = new WhoOnLeaveEntry(employee.getString("EmployeeCode"),
                                    employee.getString("DisplayName2"),
                                    object.getString("NoOfDays"),
                                    object.getString("StartDate"),
                                    object.getString("EndDate"),
                                    employee.getString("ImagePath"),
                                    object.getString("LeaveTypeCode"));

                            whoOnLeaveEntries.add(whoOnLeaveEntry);
                        }

                        showWhoOnLeaveDialog();
                    }else{
                        new CustomToast(PLR_CoverflowActivity.this,getResources().getString(R.string.str_err_no_one_leave),"w");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object result) {

            }
        });
    }

    /**
     * Called once from onCreate after every view field is assigned. A ParseException from a date
     * only skips the date lines and the attachment badge; the count, leave name, reasons and photo
     * are still bound after the try.
     */
    void bindLeaveDetails(){
        nameText.setText(leaveRecord.getEmployeeName());
        // The location is shown as the location label, " : ", then the record's location text.
        locationText.setText(getResources().getString(R.string.lbl_lrpl_location)+" : "+leaveRecord.getLocation());
        try {
            // Hour-based leave uses the hourly start and end dates with times appended, and
            // relabels the count as hours. Day-based leave shows plain start and end dates.
            if (leaveRecord.isHourBased() == true) {
                fromDateText.setText(DateUtils2.formatMonthFirstDate(leaveRecord.getHourlyStartDate()) + " : " + leaveRecord.getStartTime());
                toDateText.setText(DateUtils2.formatMonthFirstDate(leaveRecord.getHourlyEndDate()) + " : " + leaveRecord.getEndTime());
                noOfDaysLabel.setText(getResources().getString(R.string.lbl_lrpl_noOfhours));
            } else {
                fromDateText.setText(DateUtils2.formatMonthFirstDate(leaveRecord.getStartDate()));
                toDateText.setText(DateUtils2.formatMonthFirstDate(leaveRecord.getEndDate()));
                noOfDaysLabel.setText(getResources().getString(R.string.lbl_lrpl_noOfday));
            }

            // A literal "null" attachments string is not a JSON array and throws here, so the
            // count badge keeps its layout visibility; "" means no attachment. A ParseException
            // above skips this block entirely.
            try {
                int totalLeaveCount = leaveRecord.getAttachmentsJson().equals("") ? 0 : new JSONArray(leaveRecord.getAttachmentsJson()).length();

                // A count of 0 hides the badge. For example "[{...},{...}]" gives 2 and shows "2".
                if (1 > totalLeaveCount) {
                    documentCountText.setVisibility(View.GONE);
                } else {
                    documentCountText.setVisibility(View.VISIBLE);
                    documentCountText.setText("" + totalLeaveCount);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This check is outside the date try, so the count still shows when a date fails to parse.
        if(leaveRecord.isHourBased() == true){
            noOfDaysText.setText("" + leaveRecord.getNoOfHours());
            halfText.setVisibility(View.GONE);
        }else{
            // For example 1.5 days shows "1.5", and 3.0 shows "3".
            String formattedValue = dayFormat.format(leaveRecord.getNoOfDays());
            noOfDaysText.setText(""+formattedValue);
            // Exactly half a day shows a first-half or second-half tag in brackets and a 17sp
            // count.
            if(leaveRecord.getNoOfDays()==0.5){
                // "FH" marks a first-half leave
                if(leaveRecord.getHalfDayType().contains("FH")){
                    halfText.setText("["+getResources().getString(R.string.clr_apre_row_partial_leave_1st_half)+"]");
                }else{
                    halfText.setText("["+getResources().getString(R.string.clr_apre_row_partial_leave_2nd_half)+"]");
                }
                halfText.setVisibility(View.VISIBLE);
                noOfDaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }else if (leaveRecord.getNoOfDays()<1){
                noOfDaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        }
        leaveNameText.setText(""+ DateUtils2.toTitleCase(leaveRecord.getLeaveType()));

        // The raw reason is written first, so a "null" or "" reason still leaves that text in the
        // view. The row is then hidden with INVISIBLE, which keeps its space in the layout.
        reasonText.setText(""+leaveRecord.getReason());

        if (leaveRecord.getReason().equals("null") || leaveRecord.getReason().equals("")) {
            reasonTypeLayout.setVisibility(View.INVISIBLE);
        }
        else{
            reasonText.setText("" + leaveRecord.getReason());
        }
        // If the layout uses marquee ellipsizing, the text only scrolls while the view is
        // selected.
        reasonText.setSelected(true);

        // The request reason shows "-" for a literal "null" or "", and is otherwise shown as-is,
        // without the percent-decoding used for reasons elsewhere.
        if (leaveRecord.getRequestReason().equals("null") || leaveRecord.getRequestReason().equals("")) {
            requestReasonText.setText("" +"-");
        }
        else{
            requestReasonText.setText(leaveRecord.getRequestReason());
        }

        // The photo URL is the image base URL, then the image path, "/", and the schema-code
        // preference. The default person drawable covers both loading and failure.
        RequestCreator modifiedPicasso = Picasso.get().load(AppController.getImageBaseUrl(this) + leaveRecord.getImagePath()+"/"+
                AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this));
        modifiedPicasso.placeholder(R.drawable.ic_default_person);
        modifiedPicasso.error(R.drawable.ic_default_person);
        modifiedPicasso.into(profileImage);

    }

}
