/*
 * Leave dashboard screen with four tappable layouts, each opening a different leave screen. The
 * activity is the single click listener for all four, and onClick tells them apart by comparing
 * the clicked view with the layout fields. initViews must therefore run before any click can be
 * handled.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.ApplyLeaveActivity;
import com.obladex.hcmv2.CancelLeaveActivity;
import com.obladex.hcmv2.LeaveSummeryActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;

import java.util.Calendar;

public class LeaveDashboardActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {
    LinearLayout applyLeaveLayout;
    LinearLayout leaveSummaryLayout;
    LinearLayout leaveCalendarLayout;
    LinearLayout cancelLeaveLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_dashboard);
        initViews();
    }

    /**
     * Sets up the toolbar with a back arrow, then registers this activity as the click listener on
     * each of the four layouts.
     */
    void initViews() {
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar calls are skipped when getSupportActionBar() returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        applyLeaveLayout = findViewById(R.id.layout_ldb_applyleave);
        leaveSummaryLayout = findViewById(R.id.layout_ldb_leave_summary);
        cancelLeaveLayout = findViewById(R.id.layout_ldb_leave_cancel);
        leaveCalendarLayout =findViewById(R.id.layout_ldb_leave_calender);
        applyLeaveLayout.setOnClickListener(this);
        leaveSummaryLayout.setOnClickListener(this);
        cancelLeaveLayout.setOnClickListener(this);
        leaveCalendarLayout.setOnClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            LeaveDashboardActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Views are matched by identity against the fields set in initViews; any other view
        // returns without starting an activity.
        if(view ==applyLeaveLayout){
            intent =  new  Intent( this, ApplyLeaveActivity.class);
        }else if(view ==leaveSummaryLayout){
            intent =  new  Intent( this, LeaveSummeryActivity.class);
            // The summary screen receives the current calendar year as a String extra named
            // leaveYear, built by string concatenation rather than passed as an int.
            intent.putExtra("leaveYear"  ,  "" +  Calendar.getInstance().get(Calendar.YEAR));
        }else if(view ==leaveCalendarLayout){
            intent =  new  Intent( this, LeaveCalenderV2Activity.class);
        }else if(view ==cancelLeaveLayout){
            intent =  new  Intent( this, CancelLeaveActivity.class);
        }else{
            return;
        }
        startActivity(intent);
    }
}
