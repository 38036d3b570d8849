/*
 * Shows one pending leave-type request from a serialized TravelApplication so an approver can
 * approve or reject it. onCreate reads the extras, fills the name, date range and leave name, and
 * loads the photo. When objectId is 21, it also switches three labels to the short-leave wording.
 * Both buttons open LR_ApproveOrRejectActivity with action "C" or "R" under request code 1. A
 * result of "100" from that screen is passed back to this screen's caller, and then this screen
 * closes.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TravelApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

public class PSC_RequestApprovalActivity extends CheckAppIdentityEnableActivity {
    private TextView nameView;
    private TextView dateFromView;
    private TextView dateToView;
    private TextView leaveNameView;
    private TextView leaveTitleView;
    private TextView noOfDaysLabelView;
    private TextView leaveNameLabelView;
    private LinearLayout approveLayout,rejectLayout;
    private CircleImageView photo;
    private TravelApplication leaveObject;

    /**
     * Default to 0 when the extras are absent. They are passed through to the approve/reject
     * screen, and objectId also selects the label set.
     */
    private int recordIndex = 0;
    private int objectId = 0;
    private int moduleId = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, used by both buttons, is handled.
        if(requestCode == 1) {

            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                int tempRecordIndex = data.getIntExtra("recordIndex",0);
                int tempObjectID = data.getIntExtra("ObjectID",0);
                // Only "100" closes this screen. The index and ID returned by the approve/reject
                // screen are forwarded instead of this screen's own fields; any other result
                // leaves the screen open.
                if(result.equals("100"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("result","100");
                    intent.putExtra("recordIndex", tempRecordIndex);
                    intent.putExtra("ObjectID", tempObjectID);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_psc__request_approval );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Read before any view is filled, since every text and the photo URL come from this
        // object.
        leaveObject = (TravelApplication) getIntent().getSerializableExtra("LeaveObject");

        recordIndex = getIntent().getIntExtra("recordIndex",0);
        objectId = getIntent().getIntExtra("ObjectID",0);
        moduleId = getIntent().getIntExtra("moduleID",0);

        nameView = findViewById(R.id.txtRlrplName);
        dateFromView = findViewById(R.id.txtRlrpl_FromDate);
        dateToView = findViewById(R.id.txtRlrpl_ToDate);
        TextView noOfDaysView = findViewById(R.id.txtRlrpl_NoOfDays);
        leaveNameView = findViewById(R.id.txtRlrpl_LeaveName);
        photo = findViewById(R.id.imgRlrpl);
        approveLayout = findViewById(R.id.layoutRlprlApprove);
        rejectLayout = findViewById(R.id.layoutRlprlReject);

        leaveTitleView = findViewById(R.id.txtRlrplLeaveTit);
        noOfDaysLabelView = findViewById(R.id.txtRlrpl_lblNoOfDay);
        leaveNameLabelView = findViewById(R.id.txtRlrpl_lblLeaveName);


        nameView.setText(leaveObject.getEmployeeName());
        dateFromView.setText(leaveObject.getFromDate());
        dateToView.setText(leaveObject.getToDate());
        // Concatenating with "" turns the leave name into text; a null value shows as the word
        // null.
        leaveNameView.setText(""+leaveObject.getLeaveName());
        // Photo URL is the image base + getPhotoPath() + "/" + the stored schema code. The default
        // person drawable is shown while loading and on failure.
        RequestCreator creator = Picasso.get()
                .load(AppController.getImageBaseUrl(this)+ leaveObject.getPhotoPath() + "/" +
                        AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), PSC_RequestApprovalActivity.this));
        creator.placeholder( R.drawable.ic_default_person );
        creator.error( R.drawable.ic_default_person );
        creator.into(photo);

        // Must run after objectId is read from the intent and the three label views are found,
        // since it uses both.
        applyLeaveLabels();


        approveLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Approve sends action "C" and reject sends "R". No claim list is attached here,
                // only the request object and the three IDs.
                Intent intent = new Intent(PSC_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "C");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent, 1);
            }
        });
        rejectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSC_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "R");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent, 1);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only objectId 21 changes the labels; any other ID keeps the layout's default wording.
     */
    void applyLeaveLabels()
    {
        // Object 21 shows the short leave labels
        if(objectId == 21)
        {
            //txtRlrplLeaveTit
            leaveTitleView.setText(getResources().getString(R.string.lbl_lrpl_short_leave_on));
            noOfDaysLabelView.setText(getResources().getString(R.string.lbl_lrpl_short_leave_duration));
            leaveNameLabelView.setText(getResources().getString(R.string.lbl_lrpl_short_leave_date));
        }

    }
}
