/*
 * Shows one ExpenseApplication's in/out date and time change request for approval and hands the
 * decision to LR_ApproveOrRejectActivity. onCreate reads the application and three ids from the
 * launching Intent, binds the views, then calls populateViews, which parses the application's
 * details JSON and fills the old and new date and time views with the first pair of values, the
 * remarks, the name and the photo. A button flips the same views between the first pair and the
 * second pair (keys ending in "2"), reparsing the JSON on each tap. Approve and reject open the
 * decision screen with request code 1, and onActivityResult passes a "100" result back to this
 * screen's caller and closes.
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
import com.obladex.hcmv2.model.ExpenseApplication;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class PTC_RequestApprovalActivity extends CheckAppIdentityEnableActivity {
    /**
     * Application under review, read from the "LeaveObject" extra; its details JSON supplies every
     * date, time and remark shown, and the same object is forwarded unchanged to the decision
     * screen.
     */
    private ExpenseApplication leaveObject;
    /**
     * Ids received from the launching Intent (0 when an extra is absent) and copied unchanged into
     * both approve and reject Intents.
     */
    private int recordIndex, objectId, moduleId;

    private TextView nameView,  oldInTimeView, oldOutTimeView, oldInDateView, oldOutDateView;
    private CircleImageView profileImage;
    private LinearLayout approveLayout, rejectLayout;

    /**
     * The "new" views are fed from the JSON keys starting with "New" and the "old" views from
     * those starting with "Old"; all of them are rewritten by populateViews and again on each
     * toggle tap.
     */
    private TextView newInDateView, newOutDateView, newInTimeView, newOutTimeView, reasonView, inOutStatusView;

    /**
     * Its label doubles as the toggle state: while it equals lbl_lrpl_in_out_nd the first pair is
     * on screen, and a tap shows the second pair.
     */
    private TextView inOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptc__request_approval);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be installed before getSupportActionBar is queried; the title is
        // hidden and the up arrow uses ic_back, whose tap reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Read before populateViews, which calls methods on leaveObject directly.
        leaveObject = (ExpenseApplication) getIntent().getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId = getIntent().getIntExtra("ObjectID", 0);
        moduleId = getIntent().getIntExtra("moduleID", 0);


        nameView = findViewById(R.id.txtRlrplName);
        oldInTimeView = findViewById(R.id.txtoldInTime);
        oldOutTimeView = findViewById(R.id.txtoldOutTime);
        oldInDateView = findViewById(R.id.txtoldInDate);
        oldOutDateView = findViewById(R.id.txtoldOutDate);
        profileImage = findViewById(R.id.imgRlrpl);
        approveLayout = findViewById(R.id.layoutRlprlApprove);
        rejectLayout = findViewById(R.id.layoutRlprlReject);

        newInDateView = findViewById(R.id.txtnewInDate);
        newOutDateView = findViewById(R.id.txtnewOutDate);
        newInTimeView = findViewById(R.id.txtnewInTime);
        newOutTimeView = findViewById(R.id.txtnewOutTime);
        reasonView = findViewById(R.id.txtRlrpl_Reason);

        inOutStatusView = findViewById(R.id.txtInOut);
        inOutButton = findViewById(R.id.btn_in_out);


        // Must run after every findViewById above, because it writes into each bound view and sets
        // the toggle label the inOutButton listener compares against.
        populateViews ();

        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code onActivityResult acts on; the "Action" extra is
                // "C" on this path.
                Intent intent = new Intent(PTC_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "C");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent,1);
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the approve path except that "Action" is "R", so the decision
                // screen receives identical ids either way.
                Intent intent = new Intent(PTC_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject",leaveObject);
                intent.putExtra("Action","R");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent,1);
            }
        });

        // Switches the shown values between the first and the second in/out pair
        inOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value defaults to an empty string so that, if parsing stops early, the
                // unread ones fall through to the "-" branches below.
                String oldInDate = "", oldInTime = "", oldOutDate = "", oldOutTime = "";

                String newInDate = "", newInTime = "", newOutDate = "", newOutTime= "";

                String oldInDate2 = "", oldInTime2 = "", oldOutDate2 = "", oldOutTime2 = "";

                String newInDate2 = "", newInTime2 = "", newOutDate2 = "", newOutTime2= "";
                try {
                    // The JSON is parsed again on every tap; getString throws on the first missing
                    // key, so all keys after it keep "". For example, if "OldInDate2" is absent,
                    // all eight second-pair values stay empty and showing the second pair puts "-"
                    // in every view.
                    JSONObject json = new JSONObject(leaveObject.getDetailsJson());
                    oldInDate = json.getString("OldInDate");
                    oldOutDate = json.getString("OldOutDate");
                    oldInTime = json.getString("OldInTime");
                    oldOutTime = json.getString("OldOutTime");
                    newInDate = json.getString("NewInDate");
                    newOutDate = json.getString("NewOutDate");
                    newInTime = json.getString("NewInTime");
                    newOutTime = json.getString("NewOutTime");
                    oldInDate2 = json.getString("OldInDate2");
                    oldOutDate2 = json.getString("OldOutDate2");
                    oldInTime2 = json.getString("OldInTime2");
                    oldOutTime2 = json.getString("OldOutTime2");
                    newInDate2 = json.getString("NewInDate2");
                    newOutDate2 = json.getString("NewOutDate2");
                    newInTime2 = json.getString("NewInTime2");
                    newOutTime2 = json.getString("NewOutTime2");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Compares the current label with the resource string, so checkIn is true exactly
                // when the first pair is showing.
                boolean checkIn = inOutButton.getText().toString().equals(getResources().getString(R.string.lbl_lrpl_in_out_nd));
                try {

                if (checkIn) {


                        // "1901-01-01T00:00:00" and "" both display as "-"; only other strings go
                        // through formatMonthFirstDate, which can throw ParseException.
                        if (newInDate2.equals("1901-01-01T00:00:00")) {
                            newInDateView.setText("-");
                        } else if (!newInDate2.equals("")) {

                            newInDateView.setText(DateUtils2.formatMonthFirstDate(newInDate2));
                        } else {
                            newInDateView.setText("-");
                        }


                        if (newOutDate2.equals("1901-01-01T00:00:00")) {
                            newOutDateView.setText("-");
                        } else if (!newOutDate2.equals("")) {

                            newOutDateView.setText(DateUtils2.formatMonthFirstDate(newOutDate2));
                        } else {
                            newOutDateView.setText("-");
                        }

                        if (oldInDate2.equals("1901-01-01T00:00:00")) {
                            oldInDateView.setText("-");
                        } else if (!oldInDate2.equals("")) {

                            oldInDateView.setText(DateUtils2.formatMonthFirstDate(oldInDate2));
                        } else {
                            oldInDateView.setText("-");
                        }

                        if (oldOutDate2.equals("1901-01-01T00:00:00")) {
                            oldOutDateView.setText("-");
                        } else if (!oldOutDate2.equals("")) {

                            oldOutDateView.setText(DateUtils2.formatMonthFirstDate(oldOutDate2));
                        } else {
                            oldOutDateView.setText("-");
                        }

                        // Times are shown as stored, without formatting; "00:00" and "" both
                        // become "-".
                        if (newInTime2.equals("00:00")) {
                            newInTimeView.setText("-");
                        } else if (!newInTime2.equals("")) {
                            newInTimeView.setText(newInTime2);
                        } else {
                            newInTimeView.setText("-");
                        }
                        if (newOutTime2.equals("00:00")) {
                            newOutTimeView.setText("-");
                        } else if (!newOutTime2.equals("")) {
                            newOutTimeView.setText(newOutTime2);
                        } else {
                            newOutTimeView.setText("-");
                        }
                        if (oldInTime2.equals("00:00")) {
                            oldInTimeView.setText("-");
                        } else if (!oldInTime2.equals("")) {
                            oldInTimeView.setText(oldInTime2);
                        } else {
                            oldInTimeView.setText("-");
                        }
                        if (oldOutTime2.equals("00:00")) {
                            oldOutTimeView.setText("-");
                        } else if (!oldOutTime2.equals("")) {
                            oldOutTimeView.setText(oldOutTime2);
                        } else {
                            oldOutTimeView.setText("-");
                        }


                        // The labels change only after all eight views are written, so a
                        // ParseException from any date above skips this and the button keeps its
                        // old label, meaning the next tap tries the same pair again.
                        inOutStatusView.setText(getResources().getString(R.string.lbl_lrpl_nd));
                        inOutButton.setText(getResources().getString(R.string.lbl_lrpl_in_out_st));
                    }

                else{

                        // Mirror of the branch above using the first pair; it restores what
                        // populateViews showed for these eight views, while name, reason and photo
                        // are never touched by the toggle.
                        if (newInDate.equals("1901-01-01T00:00:00")) {
                            newInDateView.setText("-");
                        } else if (!newInDate.equals("")) {

                            newInDateView.setText(DateUtils2.formatMonthFirstDate(newInDate));
                        } else {
                            newInDateView.setText("-");
                        }

                        if (newOutDate.equals("1901-01-01T00:00:00")) {
                            newOutDateView.setText("-");
                        } else if (!newOutDate.equals("")) {

                            newOutDateView.setText(DateUtils2.formatMonthFirstDate(newOutDate));
                        } else {
                            newOutDateView.setText("-");
                        }

                        if (oldInDate.equals("1901-01-01T00:00:00")) {
                            oldInDateView.setText("-");
                        } else if (!oldInDate.equals("")) {

                            oldInDateView.setText(DateUtils2.formatMonthFirstDate(oldInDate));
                        } else {
                            oldInDateView.setText("-");
                        }

                        if (oldOutDate.equals("1901-01-01T00:00:00")) {
                            oldOutDateView.setText("-");
                        } else if (!oldOutDate.equals("")) {

                            oldOutDateView.setText(DateUtils2.formatMonthFirstDate(oldOutDate));
                        } else {
                            oldOutDateView.setText("-");
                        }

                        if (newInTime.equals("00:00")) {
                            newInTimeView.setText("-");
                        } else if (!newInTime.equals("")) {
                            newInTimeView.setText(newInTime);
                        } else {
                            newInTimeView.setText("-");
                        }
                        if (newOutTime.equals("00:00")) {
                            newOutTimeView.setText("-");
                        } else if (!newOutTime.equals("")) {
                            newOutTimeView.setText(newOutTime);
                        } else {
                            newOutTimeView.setText("-");
                        }
                        if (oldInTime.equals("00:00")) {
                            oldInTimeView.setText("-");
                        } else if (!oldInTime.equals("")) {
                            oldInTimeView.setText(oldInTime);
                        } else {
                            oldInTimeView.setText("-");
                        }
                        if (oldOutTime.equals("00:00")) {
                            oldOutTimeView.setText("-");
                        } else if (!oldOutTime.equals("")) {
                            oldOutTimeView.setText(oldOutTime);
                        } else {
                            oldOutTimeView.setText("-");
                        }


                        inOutStatusView.setText(getResources().getString(R.string.lbl_lrpl_st));
                        inOutButton.setText(getResources().getString(R.string.lbl_lrpl_in_out_nd));
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fills every view from leaveObject: first-pair dates and times, remarks, name and photo, then
     * sets the labels so the toggle starts on the first pair. JSON failures and date failures are
     * caught separately, so a bad date still lets the photo load.
     */
    void populateViews () {
        String oldInDate = "", oldInTime = "", oldOutDate = "", oldOutTime = "";

        String newInDate = "", newInTime = "", newOutDate = "", newOutTime= "";

        try {
            JSONObject json = new JSONObject(leaveObject.getDetailsJson());
            oldInDate = json.getString("OldInDate");
            oldOutDate = json.getString("OldOutDate");
            oldInTime = json.getString("OldInTime");
            oldOutTime = json.getString("OldOutTime");
            newInDate = json.getString("NewInDate");
            newOutDate = json.getString("NewOutDate");
            newInTime = json.getString("NewInTime");
            newOutTime = json.getString("NewOutTime");
            // These second-pair reads discard their results, but a missing key among them still
            // throws and jumps to the catch, which skips the Remarks lookup below and leaves
            // reasonView as the layout set it.
            json.getString("OldInDate2");
            json.getString("OldOutDate2");
            json.getString("OldInTime2");
            json.getString("OldOutTime2");
            json.getString("NewInDate2");
            json.getString("NewOutDate2");
            json.getString("NewInTime2");
            json.getString("NewOutTime2");
            // org.json's getString turns a JSON null into the text "null", so both that and an
            // empty remark display "N/A".
            if (json.getString("Remarks").equals("null") || json.getString("Remarks").equals("")) {
                reasonView.setText("N/A");
            } else {
                reasonView.setText(json.getString("Remarks"));
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Set outside the JSON try, so the name appears even when the details cannot be parsed.
        nameView.setText(leaveObject.getName());

        try {
            // Same display rules as the toggle: the 1901 sentinel or "" gives "-", any other date
            // is reformatted.
            if (newInDate.equals("1901-01-01T00:00:00")) {
                newInDateView.setText("-");
            } else if (!newInDate.equals("")) {

                newInDateView.setText(DateUtils2.formatMonthFirstDate(newInDate));
            } else {
                newInDateView.setText("-");
            }

            if (newOutDate.equals("1901-01-01T00:00:00")) {
                newOutDateView.setText("-");
            } else if (!newOutDate.equals("")) {

                newOutDateView.setText(DateUtils2.formatMonthFirstDate(newOutDate));
            } else {
                newOutDateView.setText("-");
            }

            if (newInTime.equals("00:00")) {
                newInTimeView.setText("-");
            } else if (!newInTime.equals("")) {
                newInTimeView.setText(newInTime);
            } else {
                newInTimeView.setText("-");
            }
            if (newOutTime.equals("00:00")) {
                newOutTimeView.setText("-");
            } else if (!newOutTime.equals("")) {
                newOutTimeView.setText(newOutTime);
            } else {
                newOutTimeView.setText("-");
            }
            if (oldInTime.equals("00:00")) {
                oldInTimeView.setText("-");
            } else if (!oldInTime.equals("")) {
                oldInTimeView.setText(oldInTime);
            } else {
                oldInTimeView.setText("-");
            }
            if (oldOutTime.equals("00:00")) {
                oldOutTimeView.setText("-");
            } else if (!oldOutTime.equals("")) {
                oldOutTimeView.setText(oldOutTime);
            } else {
                oldOutTimeView.setText("-");
            }

            if (oldInDate.equals("1901-01-01T00:00:00")) {
                oldInDateView.setText("-");
            } else if (!oldInDate.equals("")) {

                oldInDateView.setText(DateUtils2.formatMonthFirstDate(oldInDate));
            } else {
                oldInDateView.setText("-");
            }

            if (oldOutDate.equals("1901-01-01T00:00:00")) {
                oldOutDateView.setText("-");
            } else if (!oldOutDate.equals("")) {

                oldOutDateView.setText(DateUtils2.formatMonthFirstDate(oldOutDate));
            } else {
                oldOutDateView.setText("-");
            }

            // Initial state that the toggle listener relies on: status shows lbl_lrpl_st and the
            // button lbl_lrpl_in_out_nd, matching the first pair now on screen.
            inOutStatusView.setText(getResources().getString(R.string.lbl_lrpl_st));
            inOutButton.setText(getResources().getString(R.string.lbl_lrpl_in_out_nd));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The image path is the base URL, then leaveObject.getImageId(), then "/", then the stored schema
        // code preference.
        RequestCreator photo = Picasso.get()
                .load(AppController.getImageBaseUrl(PTC_RequestApprovalActivity.this) + leaveObject.getImageId() + "/"
                        + AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), PTC_RequestApprovalActivity.this));
        // ic_default_person is shown while the photo loads and stays if the load fails.
        photo.placeholder(R.drawable.ic_default_person);
        photo.error(R.drawable.ic_default_person);
        photo.into(profileImage);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the code both decision launches use, is handled; other codes are
        // left to the superclass.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Only a "100" result closes this screen; the ids passed back come from the
                // returned Intent, not from this activity's fields, and any other result leaves
                // the request open here for another decision.
                if(data.getStringExtra("result").equals("100")) {
                    int mRecordIndex = data.getIntExtra("recordIndex", 0);
                    int mObjectId = data.getIntExtra("ObjectID", 0);
                    Intent intent = new Intent();
                    intent.putExtra("result", "100");
                    intent.putExtra("recordIndex", mRecordIndex);
                    intent.putExtra("ObjectID", mObjectId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
