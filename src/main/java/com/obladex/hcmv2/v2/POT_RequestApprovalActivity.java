/*
 * Shows one overtime request, lets the approver edit its date and time range, and sends approve or
 * reject to LR_ApproveOrRejectActivity. onCreate reads the SiteDetail and ids from the launching
 * intent, fills the read-only views and wires the buttons. The change-approver dialog gives its
 * views to four click listeners. Their pickers call back into formatTime, dateFormat and
 * computeDuration. durationText and durationHours are shared by those callbacks and by the
 * dialog's Save button, which writes them and the edited range into the same SiteDetail that
 * approve and reject send. A "100" result from that screen is passed back to this activity's
 * caller.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.SiteDetail;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Overtime request approval screen —
 *  approve / reject an individual OT request.
 *
 * Displays the record's date/time range, duration, reason, created date
 * and the actionable layoutRlprlApprove / layoutRlprlReject buttons.
 */
public class POT_RequestApprovalActivity
        extends CheckAppIdentityEnableActivity {


    private CircleImageView avatarView;
    private TextView titleView;
    /**
     * These views show the range read from the SiteDetail when the screen binds; the dialog's Save
     * does not update them.
     */
    private TextView oldFromDateView;
    private TextView oldFromTimeView;
    private TextView oldToDateView;
    private TextView oldToTimeView;
    private TextView totalHoursView;
    private TextView reasonView;
    private TextView createdDateView;
    private LinearLayout approveLayout;
    private LinearLayout rejectLayout;
    private TextView changeApproverView;

    /**
     * Request from the "LeaveObject" extra; the dialog's Save changes this instance, and approve
     * and reject put this same field into their intents.
     */
    private SiteDetail leaveObject;
    /**
     * recordIndex, objectId and moduleId are only forwarded to LR_ApproveOrRejectActivity; each is
     * 0 when its extra is absent.
     */
    private int        recordIndex;
    private int        objectId;
    private int        moduleId;
    /**
     * Duration of the dialog's range as "HH:mm" text and as decimal hours. The dialog seeds them
     * when it opens, computeDuration overwrites them, and Save reads them.
     */
    private String     durationText;
    private Double     durationHours;

    /**
     * Package-private so the date set listeners can format picked dates. It is assigned in
     * onCreate before the change-approver button is wired, so it is set before any picker can
     * fire.
     */
    SimpleDateFormat   dateFormat;

    // ─────────────────────────────────────────────────────────────
    //  Time formatting helper
    // ─────────────────────────────────────────────────────────────

    final String formatTime(int hour, int minute) {
        // For picker values 0–23 and 0–59 this gives a fixed two-digit form, e.g. (9, 5) gives
        // "09:05". Locale.US keeps the digits ASCII so the listeners' HH:mm parse accepts them.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    // ─────────────────────────────────────────────────────────────
    //  Duration computation
    // ─────────────────────────────────────────────────────────────

    final void computeDuration(Date start, Date end, SiteDetail detailObj) {
        // A start after the end gives zero instead of a negative duration. Equal instants take the
        // else branch and also give "00:00" and 0.0.
        if (start.after(end)) {
            durationText  = "00:00";
            durationHours = 0.00d;
        } else {
            long diffMs   = end.getTime() - start.getTime();
            // Integer division splits the difference into whole hours and leftover minutes and
            // drops seconds. For example, 9,900,000 ms gives 2 h and 45 min, so "02:45". Hours are
            // not capped, so 26 hours shows as "26:00".
            long diffHrs  = diffMs / (60 * 60 * 1000);
            long diffMin  = diffMs % (60 * 60 * 1000) / (60 * 1000);
            long diffSec  = diffMs % (60 * 1000)      / 1000;

            durationText  = String.format("%02d", diffHrs) + ":" + String.format("%02d", diffMin);
            // Equals diffHrs + diffMin / 60, so 2 h 45 min gives 2.75.
            durationHours = Double.parseDouble(String.valueOf(diffHrs))
                    + (Double.parseDouble(String.valueOf(diffMin)) / 60);
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Change-approver dialog
    // ─────────────────────────────────────────────────────────────

    void showApproverDialog(SiteDetail leaveObject) {

        final Dialog dialog =
                new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_ot_approver_detail);

        RelativeLayout fromDateLyt  = (RelativeLayout) dialog.findViewById(R.id.from_date);
        RelativeLayout toDateLyt    = (RelativeLayout) dialog.findViewById(R.id.to_date);
        RelativeLayout fromTimeLyt  = (RelativeLayout) dialog.findViewById(R.id.from_time);
        RelativeLayout toTimeLyt    = (RelativeLayout) dialog.findViewById(R.id.to_time);

        TextView fromDate = (TextView) dialog.findViewById(R.id.text_view_from_date);
        TextView toDate   = (TextView) dialog.findViewById(R.id.text_view_to_date);
        TextView fromTime = (TextView) dialog.findViewById(R.id.text_view_from_time);
        TextView toTime   = (TextView) dialog.findViewById(R.id.text_view_to_time);
        TextView btnSave  = (TextView) dialog.findViewById(R.id.btnSave);

        // Stored dates are converted for display, and the listeners and Save expect MM/dd/yyyy
        // text here. If the first conversion throws, toDate is left unset as well.
        try {
            fromDate.setText(DateUtils2.formatMonthFirstDate(leaveObject.getNote()));
            toDate.setText(DateUtils2.formatMonthFirstDate(leaveObject.getExtra()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stored times are shown as they are; the listeners can only compute a duration when this
        // text parses as HH:mm.
        fromTime.setText(leaveObject.getMemo());
        toTime.setText(leaveObject.getLabel());
        // Seeding the shared duration from the record means a Save with no picker change writes
        // back the stored duration.
        durationText  = leaveObject.getDetail();
        durationHours = leaveObject.getRating();

        // Each constructor takes the views in its own order, so the arguments differ from line to
        // line. The From date and From time listeners also overwrite the matching To field.
        fromDateLyt.setOnClickListener(new FromDateClickListener(this,fromDate, toDate, fromTime, toTime, leaveObject));
        toDateLyt.setOnClickListener(new ToDateClickListener(this,toDate, fromDate, fromTime, toTime, leaveObject));
        fromTimeLyt.setOnClickListener(new FromTimeClickListener(this,fromTime, toTime, fromDate, toDate, leaveObject));
        toTimeLyt.setOnClickListener(new ToTimeClickListener(this,toTime, fromDate, fromTime, toDate, leaveObject));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Save the details to leaveObject and close dialog */
                String fromDateStr = "";
                String toDateStr   = "";
                try {
                    // Converts the displayed dates back to the stored form. If a conversion
                    // throws, any string not yet assigned stays empty and is still written below.
                    fromDateStr = DateUtils2.toIsoDateTime(fromDate.getText().toString());
                    toDateStr   = DateUtils2.toIsoDateTime(toDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                leaveObject.setNote(fromDateStr);
                leaveObject.setExtra(toDateStr);
                leaveObject.setMemo(fromTime.getText().toString());
                leaveObject.setLabel(toTime.getText().toString());
                // Stores whatever the seeding or the last computeDuration left in the shared
                // fields; nothing is recomputed here.
                leaveObject.setDetail(durationText);
                leaveObject.setRating(durationHours);

                // The edited values remain in leaveObject, so a later approve or reject carries
                // them.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ─────────────────────────────────────────────────────────────
    //  Activity result
    // ─────────────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the approve and the reject launches use request code 1, so they are handled alike
        // here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // Only "100" closes this screen. It returns recordIndex and ObjectID (0 if
                // missing) to the caller with RESULT_OK; any other result leaves the screen open.
                if (result.equals("100")) {
                    int recIdx = data.getIntExtra("recordIndex", 0);
                    int objId  = data.getIntExtra("ObjectID", 0);
                    Intent intent = new Intent();
                    intent.putExtra("result",      "100");
                    intent.putExtra("recordIndex",  recIdx);
                    intent.putExtra("ObjectID",     objId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pot__request_approval);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        Intent i   = getIntent();
        leaveObject = (SiteDetail) i.getSerializableExtra("LeaveObject");
        recordIndex = i.getIntExtra("recordIndex", 0);
        objectId    = i.getIntExtra("ObjectID", 0);
        moduleId    = i.getIntExtra("moduleID", 0);

        titleView        = (TextView)            findViewById(R.id.txtRlrplName);
        oldFromTimeView  = (TextView)            findViewById(R.id.text_view_from_time_old);
        oldToTimeView    = (TextView)            findViewById(R.id.text_view_to_time_old);
        oldFromDateView  = (TextView)            findViewById(R.id.text_view_from_date_old);
        oldToDateView    = (TextView)            findViewById(R.id.text_view_to_date_old);
        avatarView       = (CircleImageView)     findViewById(R.id.imgRlrpl);
        approveLayout    = (LinearLayout)        findViewById(R.id.layoutRlprlApprove);
        rejectLayout     = (LinearLayout)        findViewById(R.id.layoutRlprlReject);
        createdDateView  = (TextView)            findViewById(R.id.txtRlrpl_created_date);
        reasonView       = (TextView)            findViewById(R.id.reason);
        totalHoursView   = (TextView)            findViewById(R.id.total_hr);
        changeApproverView = (TextView)          findViewById(R.id.txtChangeApprover);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // bindLeaveData writes into the views looked up above, so it must come after them.
        bindLeaveData();

        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(POT_RequestApprovalActivity.this,
                        LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                // Approve and reject differ only in the Action extra: "C" here and "R" below.
                intent.putExtra("Action",       "C");
                intent.putExtra("recordIndex",   recordIndex);
                intent.putExtra("ObjectID",      objectId);
                intent.putExtra("moduleID",      moduleId);
                startActivityForResult(intent, 1);
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(POT_RequestApprovalActivity.this,
                        LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action",       "R");
                intent.putExtra("recordIndex",   recordIndex);
                intent.putExtra("ObjectID",      objectId);
                intent.putExtra("moduleID",      moduleId);
                startActivityForResult(intent, 1);
            }
        });

        changeApproverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the field means Save edits the same object that approve and reject send.
                showApproverDialog(leaveObject);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen without setting a result.
        if (id == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    // ─────────────────────────────────────────────────────────────
    //  Data binding
    // ─────────────────────────────────────────────────────────────

    void bindLeaveData() {

        // Both the literal text "null" and an empty category show as "N/A".
        if (leaveObject.getCategory().equals("null") || leaveObject.getCategory().equals("")) {
            reasonView.setText("N/A");
        } else {
            reasonView.setText(leaveObject.getCategory());
        }

        titleView.setText(leaveObject.getTitle());
        // The original range is read from author and source (times) and from image path and thumb
        // (dates). The dialog instead edits note, extra, memo and label.
        oldFromTimeView.setText(leaveObject.getAuthor());
        oldToTimeView.setText(leaveObject.getSource());

        // One try covers all three dates, so a parse failure on one leaves the views after it
        // unset.
        try {
            oldFromDateView.setText(DateUtils2.formatMonthFirstDate(leaveObject.getImagePath()));
            oldToDateView.setText(DateUtils2.formatMonthFirstDate(leaveObject.getThumb()));
            createdDateView.setText(DateUtils2.formatMonthFirstDate(leaveObject.getSummary()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Shows the stored hours text from getOwner, not the durationText from the dialog.
        totalHoursView.setText(leaveObject.getOwner());

        // The avatar URL is the image base URL, then the tags value, "/" and the stored schema
        // code. The default person drawable shows while the image loads and when loading fails.
        RequestCreator request = Picasso.get()
                .load(AppController.getImageBaseUrl(POT_RequestApprovalActivity.this) + leaveObject.getTags()
                  + "/" + AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),
                        POT_RequestApprovalActivity.this));
        request.placeholder(R.drawable.ic_default_person);
        request.error(R.drawable.ic_default_person);
        request.into(avatarView);
    }

}
