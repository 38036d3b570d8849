/*
 * Shows one leave request that comes in as a serialized ApproverItem, so an approver can open the
 * approve or reject screen for it. onCreate reads the item and three ids from the launching
 * intent, fills the views, loads the profile photo and wires three taps: approve, reject, and a
 * per-day detail dialog. Approve and reject both start LR_ApproveOrRejectActivity with request
 * code 1 and the same item and ids. onActivityResult passes a "100" result back to this screen's
 * caller and closes the screen.
 */
package com.obladex.hcmv2.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.CancelLeaveDetailAdapter2;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ApproverItem;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;

public class PCL_RequestApprovalActivity extends CheckAppIdentityEnableActivity {

    private TextView nameText, fromDateText, toDateText, noOfDaysText,leaveNameText,detailText,separatorText;
    private TextView reasonName;
    private CircleImageView profileImage;
    private LinearLayout approveLayout, rejectLayout,reasonTypeLayout;
    private RelativeLayout detailLayout;
    /**
     * Set once in onCreate from the "LeaveObject" extra; every later step reads it, so it must be
     * present or onCreate fails on the first getter.
     */
    private ApproverItem leaveObject;

    /**
     * Copied from the launching intent, defaulting to 0, and handed unchanged to the
     * approve/reject screen.
     */
    private int recordIndex,objectId,moduleId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 1 used by both approve and reject counts; a cancelled or other
        // result leaves this screen open.
        if (requestCode  == 1 && resultCode == RESULT_OK) {
            String dialogResult = data.getStringExtra("result");
            // "100" from the approve/reject screen means the action went through. recordIndex and
            // ObjectID are copied from that reply, not from this screen's fields, and returned
            // with result "100" before finishing. Any other string keeps the screen open.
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
        setContentView(R.layout.activity_pcl__request);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        Intent intent = getIntent();
        // getSerializableExtra is cast straight to ApproverItem, so the caller must put an
        // ApproverItem under "LeaveObject".
        leaveObject = (ApproverItem) intent.getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId    = getIntent().getIntExtra("ObjectID", 0);
        moduleId    = getIntent().getIntExtra("moduleID", 0);
        nameText            = (TextView) findViewById(R.id.txtRlrplName);
        fromDateText        = (TextView) findViewById(R.id.txtRlrpl_FromDate);
        toDateText          = (TextView) findViewById(R.id.txtRlrpl_ToDate);
        noOfDaysText        = (TextView) findViewById(R.id.txtRlrpl_NoOfDays);
        detailText          = (TextView) findViewById(R.id.txtRlrpl_half);
        leaveNameText       = (TextView) findViewById(R.id.txtRlrpl_LeaveName);
        reasonName          = (TextView) findViewById(R.id.txtRlrpl_ReasonName);
        profileImage        = (CircleImageView) findViewById(R.id.imgRlrpl);
        reasonTypeLayout    = (LinearLayout) findViewById(R.id.layoutRlrpl_ReasonType);
        approveLayout       = (LinearLayout) findViewById(R.id.layoutRlprlApprove);
        rejectLayout        = (LinearLayout) findViewById(R.id.layoutRlprlReject);
        TextView titleTxt   = (TextView) findViewById(R.id.txtRlrplLeaveTit);
        TextView lblDay     = (TextView) findViewById(R.id.txtRlrpl_lblNoOfDay);
        TextView lblLeaveName = (TextView) findViewById(R.id.txtRlrpl_lblLeaveName);

        detailLayout                = (RelativeLayout)  findViewById(R.id.layoutMoDetail);
        separatorText               = (TextView)  findViewById(R.id.txtlsSep3);

        nameText.setText(leaveObject.getEmployeeName());

        // A ParseException from DateUtils2.formatMonthFirstDate is only logged. Any text already set stays,
        // and the rest of the branch is skipped, so the count and the detail and separator
        // visibility keep their layout defaults.
        try {
            // Hour-based leave shows date plus time on both lines and a count of hours instead of
            // days. Multi-day uses the separate hourly start and end dates; a single day reuses
            // getStartDate for both lines and only the times differ.
            if (leaveObject.isHourBased() == true) {
                if (leaveObject.isMultiDay() == true) {
                    fromDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getHourlyStartDate()) + " : " + leaveObject.getStartTime());
                    toDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getHourlyEndDate()) + " : " +leaveObject.getEndTime());
                } else {
                    fromDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getStartDate()) + " : " + leaveObject.getStartTime());
                    toDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getStartDate()) + " : " + leaveObject.getEndTime());
                }
               lblDay.setText(getResources().getString(R.string.lbl_lrpl_noOfhours));
               noOfDaysText.setText("" + leaveObject.getNoOfHours());
               // Hour-based requests have no per-day breakdown, so the detail row and its
               // separator are hidden and the detail tap can't be reached.
               detailLayout.setVisibility(View.GONE);
               separatorText.setVisibility(View.GONE);

            } else {
                fromDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getStartDate()));
                toDateText.setText(DateUtils2.formatMonthFirstDate(leaveObject.getEndDate()));
                // Day-based requests show the detail row that opens showLeaveDetailDialog.
                detailLayout.setVisibility(View.VISIBLE);
                separatorText.setVisibility(View.VISIBLE);
                // Each unit counts as half a day
                Double noOfDays = leaveObject.getHalfDayCount() * 0.5;
                // For example, a half-day count of 3 gives 1.5 and shows "1.5"; a count of 2 shows
                // "1.0", because Double's string form keeps one decimal.
                noOfDaysText.setText("" + noOfDays);

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        leaveNameText.setText(""+ DateUtils2.toTitleCase(leaveObject.getLeaveType()));

        // A literal "null" string or "" both mean no reason: "-" is shown and the reason row is
        // made visible. Otherwise the reason is percent-decoded, so "Sick%20day" shows as "Sick
        // day".
        if (leaveObject.getReason().equals("null") || leaveObject.getReason().equals("")) {
            reasonTypeLayout.setVisibility(View.VISIBLE);
            reasonName.setText("-");
        }
        else{
            reasonName.setText("" + Uri.decode(leaveObject.getReason()));
        }

        // The photo URL is the image base URL, then the item's image path, "/", and the stored
        // schema-code preference. The default person drawable is shown while loading and also if
        // the load fails.
        RequestCreator modifiedPicasso = Picasso.get().load(AppController.getImageBaseUrl(this) + leaveObject.getImagePath() +"/"+
                AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this));
        modifiedPicasso.placeholder(R.drawable.ic_default_person);
        modifiedPicasso.error(R.drawable.ic_default_person);
        modifiedPicasso.into(profileImage);

        // Approve sends Action "C"; the reject handler below is identical except for Action "R".
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PCL_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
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
                Intent intent = new Intent(PCL_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject",leaveObject);
                intent.putExtra("Action","R");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID",moduleId);

                startActivityForResult(intent, 1);
            }
        });

        // Passes the field to the dialog method, whose parameter of the same name receives it.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDetailDialog(leaveObject);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow closes the screen without setting a result.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a full-screen, title-less dialog that lists getSelectedDays() through
     * CancelLeaveDetailAdapter2. The parameter shadows the field of the same name, and the close
     * icon only dismisses the dialog.
     */
    void showLeaveDetailDialog(ApproverItem leaveObject){

        final Dialog dialog=new Dialog(PCL_RequestApprovalActivity.this, android.R.style.Theme_NoTitleBar);
        // The dialog background uses the shadow colour resource rather than transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_leave_detail);

        MyListView hourList = (MyListView)dialog.findViewById(R.id.recyclerView_half);

        // One list row per entry of getSelectedDays().
        CancelLeaveDetailAdapter2 cancelLeaveAdapter = new CancelLeaveDetailAdapter2(this,leaveObject.getSelectedDays());
        hourList.setAdapter(cancelLeaveAdapter);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.btn);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
