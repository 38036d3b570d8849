/*
 * Gates a team dashboard of four tiles on a team-profile lookup. On start it fetches the team
 * profile for the employee code saved in preferences. A non-empty JSON array attaches click
 * handling to the tiles, and each tile then opens its own team screen. An empty array shows a
 * blocking alert whose only button closes the dashboard. On a failed request or an exception while
 * reading the reply, the tiles stay without click handling.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.TeamAttendanceActivity;
import com.obladex.hcmv2.TeamContactsActivity;
import com.obladex.hcmv2.TeamLeaveActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.StringResultListener;

import org.json.JSONArray;

public class TeamDashboardActivity extends AppCompatActivity implements View.OnClickListener
{

     /**
      * Four tiles. They respond to taps only after loadTeamProfile gets a non-empty result, and
      * onClick tells them apart by object identity.
      */
     LinearLayout leaveSummaryLayout, applyLeaveLayout , leaveCalendarLayout , leaveCancelLayout;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_team_dashboard);
          initViews();
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem menuItem) {

          int id = menuItem.getItemId();

          // After finish, the item is still passed to the superclass, whose result is returned.
          if(id == android.R.id.home){

               finish();
          }
          return super.onOptionsItemSelected(menuItem);
     }

     @Override
     public void onResume() {
          super.onResume();
     }

     /**
      * Sets the toolbar as the action bar with a back arrow and no title, binds the tiles, then
      * starts the profile lookup.
      */
     void initViews(){

          Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
          setSupportActionBar(toolbar);

          if (getSupportActionBar() != null) {
               getSupportActionBar().setDisplayHomeAsUpEnabled(true);
               getSupportActionBar().setDisplayShowHomeEnabled(true);
               getSupportActionBar().setDisplayShowTitleEnabled(false);
               getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
          }

          applyLeaveLayout = (LinearLayout) findViewById(R.id.layout_ldb_applyleave);
          leaveSummaryLayout = (LinearLayout) findViewById(R.id.layout_ldb_leave_summary);
          leaveCancelLayout = (LinearLayout) findViewById(R.id.layout_ldb_leave_cancel);
          leaveCalendarLayout = (LinearLayout) findViewById(R.id.layout_ldb_leave_calender);

          loadTeamProfile();
     }

     void loadTeamProfile(){
          // The employee code comes from stored preferences and is appended unchanged as the
          // employeeCode query value.
          String requestURL = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_get_team_profile) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext());

          JsonArrayRequests.fetchJsonArray(getApplicationContext(), requestURL, new StringResultListener(){

               @Override
               public void onSuccess(Object object){

                    try {
                         JSONArray result = (JSONArray) object;

                         // Any element in the array unlocks all four tiles. For example, a reply
                         // of [] shows the alert instead.
                         if (result.length() > 0) {

                              applyLeaveLayout.setOnClickListener(TeamDashboardActivity.this);
                              leaveSummaryLayout.setOnClickListener(TeamDashboardActivity.this);
                              leaveCancelLayout.setOnClickListener(TeamDashboardActivity.this);
                              leaveCalendarLayout.setOnClickListener(TeamDashboardActivity.this);
                         } else {
                              // An empty array means nothing here is usable, so the user is told
                              // and sent back via the dialog.
                              showTimeLoginAlert();
                         }



                    } catch (Exception e) {

                    }
               }

               @Override
               public void onError(String errorMessage){
               }
          });
     }

     void showTimeLoginAlert(){

          // A full-screen, title-less dialog reuses a shared alert layout with a shadow-coloured
          // background.
          final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);

          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));

          dialog.setContentView(R.layout.dialog_time_login_alert);

          // With cancelable off, back presses and outside taps do nothing, so the button is the
          // only way out.
          dialog.setCancelable(false);

          TextView text1 = (TextView) dialog.findViewById(R.id.txtDShiftStart);
          TextView text2 = (TextView) dialog.findViewById(R.id.txtDshiftSuccess);
          TextView text3 = (TextView) dialog.findViewById(R.id.textView1);

          ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);

          Button dialogButton = (Button) dialog.findViewById(R.id.btnDShitProceed);

          // Three of the layout's views are hidden and the remaining text is set to the result
          // message.
          text3.setVisibility(View.GONE);
          image.setVisibility(View.GONE);

          text2.setVisibility(View.GONE);
          text1.setText(getResources().getString(R.string.lbl_te_result));

          dialogButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                    // Dismissing the dialog before finish keeps its window from outliving the
                    // activity.
                    dialog.dismiss();
                    finish();
               }
          });

          dialog.show();
     }

     @Override
     public void onClick(View v) {

          Intent intent = null;

          // Maps tiles to screens: applyLeaveLayout opens TeamProfileV2Activity,
          // leaveSummaryLayout opens TeamAttendanceActivity, leaveCalendarLayout opens
          // TeamContactsActivity and leaveCancelLayout opens TeamLeaveActivity.
          if(v == applyLeaveLayout){

               intent = new Intent(TeamDashboardActivity.this, TeamProfileV2Activity.class);
          }else if(v == leaveSummaryLayout){

               intent = new Intent(TeamDashboardActivity.this, TeamAttendanceActivity.class);
          }else if(v == leaveCalendarLayout ){


               intent = new Intent(TeamDashboardActivity.this, TeamContactsActivity.class);
          }else if(v == leaveCancelLayout){

               intent = new Intent(TeamDashboardActivity.this, TeamLeaveActivity.class);

          }else{
               // Views other than the four tiles return early, so startActivity never receives a
               // null intent.
               return;
          }

          startActivity(intent);
     }
}
