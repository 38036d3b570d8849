/*
 * Shows one pending request for approval, setting an employee's current and proposed organisation
 * levels, grade, job category, job description, designation, reporting line and location side by
 * side, then hands the approve or reject decision to LR_ApproveOrRejectActivity. onCreate reads a
 * FieldSpec and three ids from the launching intent into fields, binds the views, and calls
 * populateDetails, which parses the FieldSpec's unit string as JSON and fills each pair of text
 * views. Both action layouts start the decision screen with request code 1. onActivityResult
 * relays a "100" result with the record index and object id back to this screen's caller, then
 * closes.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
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
import com.obladex.hcmv2.model.FieldSpec;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the request passed in by the caller and the views it is shown in; populateDetails is
 * called only from onCreate, so the views are filled once and not refreshed afterwards.
 */
public class PP_RequestApprovalActivity extends CheckAppIdentityEnableActivity {

    /**
     * Request received under the "LeaveObject" extra. Its unit string carries the JSON detail, its
     * tag the request date, and its name and hint the person's name and image path segment. It is
     * passed on unchanged to the decision screen.
     */
    private FieldSpec leaveObject;
    /**
     * Read from the launching intent, with 0 when an extra is absent, and forwarded to the
     * decision screen so the returned result can name the same record and object.
     */
    private int recordIndex, objectId, moduleId;
    private TextView nameText;
    private CircleImageView personImage;
    private LinearLayout approveLayout, rejectLayout;

    /**
     * Current and new-value views come in pairs; most pairs are filled from one "current##new"
     * JSON field, and "-" stands for a missing value.
     */
    private TextView orgLevel1Text,orgLevel2Text,orgLevel3Text,jobDescriptionText,designationText,reportedPersonText,locationText,gradeText,jobCategoryText,commentText,requestDateText,effectDateText,
            orgLevel1TitleText,orgLevel2TitleText,orgLevel3TitleText,reportedPersonDesignationText,newOrgLevel1Text,newOrgLevel2Text,newOrgLevel3Text,newReportedPersonText,newJobDescriptionText,newDesignationText
            ,newLocationText,newGradeText,newJobCategoryText,newReportedPersonDesignationText,promotionTypeText,newOrgLevel1TitleText,newOrgLevel2TitleText,newOrgLevel3TitleText,
            reasonForTransferText;




    /**
     * Only request code 1 is handled, which both the approve and reject taps use. When the
     * decision screen returns RESULT_OK with result "100", the record index and object id it sent
     * back (0 if absent) are packed into a fresh result for this screen's caller, and the screen
     * closes. The caller therefore sees the same three extras. Any other result code or value
     * leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("result").equals("100")) {
                    int pos = data.getIntExtra("recordIndex", 0);
                    int ObjectId = data.getIntExtra("ObjectID", 0);
                    Intent intent = new Intent();
                    intent.putExtra("result", "100");
                    intent.putExtra("recordIndex", pos);
                    intent.putExtra("ObjectID", ObjectId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * The FieldSpec and ids must be read and every view bound before populateDetails runs, because
     * it writes straight into these fields and dereferences leaveObject.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp__request_approval);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the toolbar setup is guarded; the up button
        // enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Extra keys are case-sensitive, so the caller must send "LeaveObject", "recordIndex",
        // "ObjectID" and "moduleID" exactly. A missing int extra becomes 0, and a missing
        // FieldSpec leaves leaveObject null.
        leaveObject = (FieldSpec) getIntent().getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId = getIntent().getIntExtra("ObjectID", 0);
        moduleId = getIntent().getIntExtra("moduleID", 0);

        nameText = findViewById(R.id.txtRlrplName);
        personImage = findViewById(R.id.imgRlrpl);
        approveLayout = findViewById(R.id.layoutRlprlApprove);
        rejectLayout = findViewById(R.id.layoutRlprlReject);

        TextView stateTitle = findViewById(R.id.state_title);
        TextView state = findViewById(R.id.state);
        TextView reasonTitle = findViewById(R.id.reason_for_p_title);


        gradeText = findViewById(R.id.emp_grade);
        TextView jobcategoryTitle = findViewById(R.id.jobcategory_title);
        jobCategoryText = findViewById(R.id.jobcategory);


        orgLevel1TitleText = findViewById(R.id.org_level1_title);
        orgLevel2TitleText = findViewById(R.id.org_level2_title);
        orgLevel3TitleText = findViewById(R.id.org_level3_title);

        orgLevel1Text = findViewById(R.id.org_level1);
        orgLevel2Text = findViewById(R.id.org_level2);
        orgLevel3Text = findViewById(R.id.org_level3);

        jobDescriptionText = findViewById(R.id.job_description);
        designationText = findViewById(R.id.designation);
        reportedPersonDesignationText = findViewById(R.id.reported_person_designation);
        locationText = findViewById(R.id.location);
        reportedPersonText = findViewById(R.id.reported_person);
        reasonForTransferText = findViewById(R.id.reson_for_trancefer);

        newGradeText = findViewById(R.id.new_emp_grade);
        TextView newJobcategoryTitle = findViewById(R.id.new_jobcategory_title);
        newJobCategoryText = findViewById(R.id.new_jobcategory);

        newOrgLevel1TitleText = findViewById(R.id.new_org_level1_title);
        newOrgLevel2TitleText = findViewById(R.id.new_org_level2_title);
        newOrgLevel3TitleText = findViewById(R.id.new_org_level3_title);

        newOrgLevel1Text = findViewById(R.id.new_org_level1);
        newOrgLevel2Text = findViewById(R.id.new_org_level2);
        newOrgLevel3Text = findViewById(R.id.new_org_level3);


        newJobDescriptionText = findViewById(R.id.new_job_description);
        newDesignationText = findViewById(R.id.new_designation);

        newReportedPersonDesignationText = findViewById(R.id.new_reported_person_designation);

        newLocationText = findViewById(R.id.new_location);
        newReportedPersonText = findViewById(R.id.new_reported_person);
        promotionTypeText = findViewById(R.id.type_of_promotion);

        requestDateText = findViewById(R.id.request_date);
        effectDateText = findViewById(R.id.effect_date);
        commentText = findViewById(R.id.comment);

        RelativeLayout topLayout = findViewById(R.id.top_color_lay);
        // Runs only after every view above is bound; calling it earlier would write into null
        // fields.
        populateDetails();


        // The approve and reject listeners differ only in the "Action" extra, "C" here and "R"
        // below. Both forward the same request, indices and module id and use request code 1,
        // which onActivityResult checks.
        approveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PP_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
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
                Intent intent = new Intent(PP_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "R");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent, 1);


            }
        });

    }



    /**
     * The toolbar's up arrow closes the screen without setting a result, so the caller receives
     * RESULT_CANCELED; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses leaveObject's unit string as a JSON object and fills every detail view from it. Each
     * getString throws JSONException when its key is missing. That jumps to the catch and leaves
     * all later views with their layout text, while the name and photo below the try are still
     * set. The text "null" is treated like an empty value and shown as "-".
     */
    void populateDetails() {
        try {
            JSONObject attendancePattern = new JSONObject(leaveObject.getUnit());


            if (!attendancePattern.getString("DesignationName").equals("null") || !attendancePattern.getString("DesignationName").equals("")) {
                String[] designation = attendancePattern.getString("DesignationName").split("##");
                String oldDesignation = designation[0];
                if (designation.length == 2) {
                    String newDesignation = designation[1];
                }
            }


            // With no old organisation data, all three title and value views show "-".
            if (attendancePattern.getString("OldOrgLevelNames").equals("null") || attendancePattern.getString("OldOrgLevelNames").equals("")) {

                orgLevel1TitleText.setText("-");
                orgLevel1Text.setText("-");
                orgLevel2TitleText.setText("-");
                orgLevel2Text.setText("-");
                orgLevel3TitleText.setText("-");
                orgLevel3Text.setText("-");

            } else {
                // Levels are separated by "__", each level is "title##value"
                String orglabelList[] = attendancePattern.getString("OldOrgLevelNames").split("__");
                // The position in the "__" list picks the level: entry 0 goes to level 1, entry 1
                // to level 2 and entry 2 to level 3. Entries beyond the third match no case and
                // are ignored. Example: "Division##Sales__Unit##East" sets level 1 to
                // Division/Sales and level 2 to Unit/East, leaving level 3 with its layout text.
                for (int i=0;i<orglabelList.length;i++){
                    // String.split drops trailing empty pieces, so "Division##" yields one piece
                    // and the value stays "-". By contrast, "##Sales" yields an empty title.
                    String[] orgTitle=orglabelList[i].split("##");
                    String title=orgTitle[0];
                    String value="-";
                    if (orgTitle.length==2)
                         value=orgTitle[1];
                    // An empty title at any position resets all three levels to "-", including
                    // levels already filled by earlier entries in this loop.
                    if (title.isEmpty() && title.equals("")){

                        orgLevel1TitleText.setText("-");
                        orgLevel1Text.setText("-");
                        orgLevel2TitleText.setText("-");
                        orgLevel2Text.setText("-");
                        orgLevel3TitleText.setText("-");
                        orgLevel3Text.setText("-");

                    }else  {


                        switch (i){
                            case 0:
                                orgLevel1TitleText.setText(title);
                                orgLevel1Text.setText(value);

                                break;
                            case 1:
                                orgLevel2TitleText.setText(title);
                                orgLevel2Text.setText(value);
                                break;

                            case 2:
                                orgLevel3TitleText.setText(title);
                                orgLevel3Text.setText(value);

                                break;
                        }
                    }

                }
            }

            // Same parsing as the old levels, written to the new-level views.
            if (attendancePattern.getString("NewOrgLevelNames").equals("null") || attendancePattern.getString("NewOrgLevelNames").equals("")) {

                newOrgLevel1TitleText.setText("-");
                newOrgLevel1Text.setText("-");
                newOrgLevel2TitleText.setText("-");
                newOrgLevel2Text.setText("-");
                newOrgLevel3TitleText.setText("-");
                newOrgLevel3Text.setText("-");

            } else {
                String orglabelList[] = attendancePattern.getString("NewOrgLevelNames").split("__");
                for (int i=0;i<orglabelList.length;i++){
                    String[] orgTitle=orglabelList[i].split("##");
                    String title=orgTitle[0];
                    String value="-";
                    if (orgTitle.length==2)
                        value=orgTitle[1];

                    if (title.isEmpty() && title.equals("")){

                        newOrgLevel1TitleText.setText("-");
                        newOrgLevel1Text.setText("-");
                        newOrgLevel2TitleText.setText("-");
                        newOrgLevel2Text.setText("-");
                        newOrgLevel3TitleText.setText("-");
                        newOrgLevel3Text.setText("-");

                    }else {


                        switch (i) {
                            case 0:

                                newOrgLevel1TitleText.setText(title);
                                newOrgLevel1Text.setText(value);
                                break;
                            case 1:

                                newOrgLevel2TitleText.setText(title);
                                newOrgLevel2Text.setText(value);
                                break;

                            case 2:
                                newOrgLevel3TitleText.setText(title);
                                newOrgLevel3Text.setText(value);
                                break;
                        }
                    }
                }
            }


            // The following values come as "current##new"
            if (attendancePattern.getString("GradeName").equals("null") || attendancePattern.getString("GradeName").equals("")) {
                gradeText.setText("-");
                newGradeText.setText("-");
            } else {
                // Worked example: "G5##G6" gives old G5 and new G6, while "G5" alone or "G5##"
                // gives new "-". "G5##G6##G7" splits into three pieces, so the length check fails
                // and the new value is also "-".
                String change[] = attendancePattern.getString("GradeName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                // An empty current part, as in "##G6", blanks both views, so a new value is never
                // shown without a current one.
                if (oldData.isEmpty() || oldData.equals("")){
                    gradeText.setText("-");
                    newGradeText.setText("-");
                } else {
                    gradeText.setText(oldData);
                    newGradeText.setText(newData);
                }
            }

            // Category, job description, designation, reporting designation, location and
            // reporting person below repeat the grade logic, each with its own key and view pair.
            if (attendancePattern.getString("CategoryName").equals("null") || attendancePattern.getString("CategoryName").equals("")) {
                jobCategoryText.setText("-");
                newJobCategoryText.setText("-");
            } else {
                String change[] = attendancePattern.getString("CategoryName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    jobCategoryText.setText("-");
                    newJobCategoryText.setText("-");
                } else {
                    jobCategoryText.setText(oldData);
                    newJobCategoryText.setText(newData);
                }
            }

            if (attendancePattern.getString("JobDescriptionName").equals("null") || attendancePattern.getString("JobDescriptionName").equals("")) {
                jobDescriptionText.setText("-");
                newJobDescriptionText.setText("-");
            } else {
                String change[] = attendancePattern.getString("JobDescriptionName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    jobDescriptionText.setText("-");
                    newJobDescriptionText.setText("-");
                } else {
                    jobDescriptionText.setText(oldData);
                    newJobDescriptionText.setText(newData);
                }
            }

            // DesignationName is read again here; this block is the one that fills the designation
            // views.
            if (attendancePattern.getString("DesignationName").equals("null") || attendancePattern.getString("DesignationName").equals("")) {
                designationText.setText("-");
                newDesignationText.setText("-");
            } else {
                String change[] = attendancePattern.getString("DesignationName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    designationText.setText("-");
                    newDesignationText.setText("-");
                } else {
                    designationText.setText(oldData);
                    newDesignationText.setText(newData);
                }
            }

            if (attendancePattern.getString("ReportingDesignationName").equals("null") || attendancePattern.getString("ReportingDesignationName").equals("")) {
                reportedPersonDesignationText.setText("-");
                newReportedPersonDesignationText.setText("-");
            } else {
                String change[] = attendancePattern.getString("ReportingDesignationName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    reportedPersonDesignationText.setText("-");
                    newReportedPersonDesignationText.setText("-");
                } else {
                    reportedPersonDesignationText.setText(oldData);
                    newReportedPersonDesignationText.setText(newData);
                }
            }

            if (attendancePattern.getString("LocationName").equals("null") || attendancePattern.getString("LocationName").equals("")) {
                locationText.setText("-");
                newLocationText.setText("-");
            } else {
                String change[] = attendancePattern.getString("LocationName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    locationText.setText("-");
                    newLocationText.setText("-");
                } else {
                    locationText.setText(oldData);
                    newLocationText.setText(newData);
                }
            }

            if (attendancePattern.getString("ReportingPersonName").equals("null") || attendancePattern.getString("ReportingPersonName").equals("")) {
                reportedPersonText.setText("-");
                newReportedPersonText.setText("-");
            } else {
                String change[] = attendancePattern.getString("ReportingPersonName").split("##");
                String oldData=change[0];
                String newData="-";
                if (change.length==2)
                    newData=change[1];
                if (oldData.isEmpty() || oldData.equals("")){
                    reportedPersonText.setText("-");
                    newReportedPersonText.setText("-");
                } else {
                    reportedPersonText.setText(oldData);
                    newReportedPersonText.setText(newData);
                }
            }

            // Reason and type are shown whole, without splitting on "##".
            if (attendancePattern.getString("PromotionReasonName").equals("null") || attendancePattern.getString("PromotionReasonName").equals(""))
                reasonForTransferText.setText("-");
            else
                reasonForTransferText.setText(attendancePattern.getString("PromotionReasonName"));

            if (attendancePattern.getString("PromotionTypeName").equals("null") || attendancePattern.getString("PromotionTypeName").equals(""))
                promotionTypeText.setText("-");
            else
                promotionTypeText.setText(attendancePattern.getString("PromotionTypeName"));

            // The request date comes from the FieldSpec tag rather than the JSON. Both dates go
            // through DateUtils2.formatMonthFirstDate, and a ParseException raised in the try ends
            // it just as a missing key does.
            if (leaveObject.getTag().equals("null") || leaveObject.getTag().equals(""))
                requestDateText.setText("-");
            else
                requestDateText.setText(DateUtils2.formatMonthFirstDate( leaveObject.getTag()));

            if (attendancePattern.getString("EffectDate").equals("null") || attendancePattern.getString("EffectDate").equals(""))
                effectDateText.setText("-");
            else
                effectDateText.setText(DateUtils2.formatMonthFirstDate( attendancePattern.getString("EffectDate")));

            // Because Remarks is read last, it stays at its layout text whenever any earlier step
            // throws.
            if (attendancePattern.getString("Remarks").equals("null") || attendancePattern.getString("Remarks").equals(""))
                commentText.setText("-");
            else
                commentText.setText(attendancePattern.getString("Remarks"));



        } catch (JSONException | ParseException e) {
            // The exception is only logged. The screen stays open with partly filled views, and
            // the approve and reject layouts still respond.
            e.printStackTrace();
        }

        // Runs after the try, so the name and photo appear even when the JSON could not be fully
        // read.
        nameText.setText(leaveObject.getName());
        String image = leaveObject.getHint();
        // The URL is the image base URL, then the hint, a slash, and the schema code stored in
        // preferences under the key in R.string.tag_db_schema_code. Example: base "B", hint "abc"
        // and code "S" give "Babc/S".
        String imageUrl = AppController.getImageBaseUrl(this)+ image +"/"
                + AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this);

        // Picasso loads the image asynchronously; the default person drawable shows while loading
        // and stays in place if the load fails.
        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        requestCreator.placeholder(R.drawable.ic_default_person);
        requestCreator.error(R.drawable.ic_default_person);
        requestCreator.into(personImage);
    }


}
