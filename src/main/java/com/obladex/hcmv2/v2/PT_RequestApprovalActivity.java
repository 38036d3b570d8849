/*
 * Shows an approver one employee's request with current details beside new ones (org levels, job
 * description, designation, reporting person and designation, location), plus the transfer reason,
 * dates and remarks, and lets the approver approve or reject it. onCreate reads the ApproverInfo
 * and three ids from the launching intent into fields, binds the views, wires the approve and
 * reject layouts, then calls populateDetails to parse the request's details JSON into paired
 * old/new TextViews. Approve and reject both open LR_ApproveOrRejectActivity with request code 1.
 * When that screen returns result "100", onActivityResult hands recordIndex and ObjectID back to
 * this screen's caller and closes.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ApproverInfo;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on onCreate binding every view field before populateDetails runs, because populateDetails
 * writes straight into those fields.
 */
public class PT_RequestApprovalActivity extends CheckAppIdentityEnableActivity {
    /**
     * Clickable layouts that act as the approve and reject buttons; both launch the same screen
     * and differ only in the Action extra.
     */
    private LinearLayout approveLayout, rejectLayout;
    /**
     * Request passed in under "LeaveObject"; forwarded unchanged to the approve/reject screen and
     * read by populateDetails, which dereferences it without a null check, so the extra must be
     * present.
     */
    private ApproverInfo leaveObject;
    private TextView nameText;
    private CircleImageView profileImage;

    /**
     * Current-side rows; each org level has a title view (the level's name) and a value view.
     */
    private TextView orgLevel1Title, orgLevel2Title, orgLevel3Title, orgLevel1, orgLevel2, orgLevel3, jobDescription, location, reportedPerson,
            designation, reportedPersonDesignation, reasonForTransfer;

    /**
     * New-side counterparts of the rows above, filled from the same JSON keys or from the "New"
     * variants of the org-level key.
     */
    private TextView newOrgLevel1Title, newOrgLevel2Title, newOrgLevel3Title, newOrgLevel1, newOrgLevel2, newOrgLevel3, newJobDescription, newLocation,
            newReportedPerson, newDesignation, newReportedPersonDesignation;

    private TextView requestDate,effectDate,comment;
    /**
     * Copied from intent extras with 0 as the default when missing, and passed on unchanged to the
     * approve/reject screen.
     */
    private int recordIndex, objectId, moduleId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the only code this screen uses, for approve and reject alike; any
        // other result, or a result string other than "100", leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            if (result.equals("100")) {
                // The value read from "ObjectID" is put back under the same "ObjectID" key, so the
                // caller receives the same keys it would read from a direct result.
                int empId = data.getIntExtra("recordIndex", 0);
                int moduleId = data.getIntExtra("ObjectID", 0);
                Intent intent = new Intent();
                intent.putExtra("result", "100");
                intent.putExtra("recordIndex", empId);
                intent.putExtra("ObjectID", moduleId);
                // Passing RESULT_OK with these extras before finish lets the caller identify which
                // record was acted on.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt__request_approval);


        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title text is hidden and a custom back icon is shown; a tap on it reaches
        // onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // All inputs arrive as extras; the three ints fall back to 0 when absent.
        leaveObject = (ApproverInfo) getIntent().getSerializableExtra("LeaveObject");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId = getIntent().getIntExtra("ObjectID", 0);
        moduleId = getIntent().getIntExtra("moduleID", 0);

        nameText = findViewById(R.id.txtRlrplName);
        profileImage = findViewById(R.id.imgRlrpl);
        approveLayout = findViewById(R.id.layoutRlprlApprove);
        rejectLayout = findViewById(R.id.layoutRlprlReject);

        TextView stateTitle = findViewById(R.id.state_title);
        TextView state = findViewById(R.id.state);
        orgLevel1Title = findViewById(R.id.org_level1_title);
        orgLevel2Title = findViewById(R.id.org_level2_title);
        orgLevel3Title = findViewById(R.id.org_level3_title);
        orgLevel1 = findViewById(R.id.org_level1);
        orgLevel2 = findViewById(R.id.org_level2);
        orgLevel3 = findViewById(R.id.org_level3);
        jobDescription = findViewById(R.id.job_description);
        designation = findViewById(R.id.designation);
        reportedPersonDesignation = findViewById(R.id.reported_person_designation);
        location = findViewById(R.id.location);
        reportedPerson = findViewById(R.id.reported_person);
        reasonForTransfer = findViewById(R.id.reson_for_trancefer);

        newOrgLevel1Title = findViewById(R.id.new_org_level1_title);
        newOrgLevel2Title = findViewById(R.id.new_org_level2_title);
        newOrgLevel3Title = findViewById(R.id.new_org_level3_title);
        newOrgLevel1 = findViewById(R.id.new_org_level1);
        newOrgLevel2 = findViewById(R.id.new_org_level2);
        newOrgLevel3 = findViewById(R.id.new_org_level3);
        newJobDescription = findViewById(R.id.new_job_description);
        newDesignation = findViewById(R.id.new_designation);
        newReportedPersonDesignation = findViewById(R.id.new_reported_person_designation);
        newLocation = findViewById(R.id.new_location);
        newReportedPerson = findViewById(R.id.new_reported_person);

        TextView typeOfPromotion = findViewById(R.id.type_of_promotion);
        requestDate = findViewById(R.id.request_date);
        effectDate = findViewById(R.id.effect_date);
        comment = findViewById(R.id.comment);


        RelativeLayout topColorLay = findViewById(R.id.top_color_lay);

        // Action "C" marks an approval; the current request and ids travel with it, and request
        // code 1 routes the reply to onActivityResult.
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PT_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "C");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent, 1);
            }
        });

        // Identical to the approve intent except Action "R", so the same onActivityResult branch
        // handles a completed rejection.
        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PT_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "R");
                intent.putExtra("recordIndex", recordIndex);
                intent.putExtra("ObjectID", objectId);
                intent.putExtra("moduleID", moduleId);
                startActivityForResult(intent, 1);
            }
        });

        // Must run after every findViewById above, since it fills those fields directly.
        populateDetails();


    }

    /**
     * The back arrow closes without calling setResult, so the caller gets Android's default
     * cancelled result and no record data.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each lookup uses getString, which throws JSONException for a missing key; on Android's
     * org.json a JSON null reads back as the text "null", which is why each field is tested
     * against both "null" and "". Fields use "##" to split a pair; for the single-valued fields
     * the first half fills the current view and the second half the new view.
     */
    void populateDetails() {
        try {
            // A malformed details string throws here and jumps to the catch before any view is
            // set, leaving all rows at their layout defaults.
            final JSONObject data = new JSONObject(leaveObject.getDetailsJson());


            // Reads DesignationName once before the display blocks; a missing key throws here,
            // before any row is filled.
            if (data.getString("DesignationName").equals("null") && data.getString("DesignationName").equals("")) {

            } else {
                String designationName = data.getString("DesignationName");
                String[] nameValuePair = designationName.split("##");
                String Name = nameValuePair[0], value = null;
                if (nameValuePair.length == 2) {
                    value = nameValuePair[1];
                }
            }


            // Each entry is encoded as "title##value"; org levels are separated by "__"
            if (data.getString("OldOrgLevelNames").equals("null") || data.getString("OldOrgLevelNames").equals("")) {
                orgLevel1Title.setText("-");
                orgLevel1.setText("-");

                orgLevel2Title.setText("-");
                orgLevel2.setText("-");

                orgLevel3Title.setText("-");
                orgLevel3.setText("-");
            }
            else
            {
                // Example: "Dept##Sales__Unit##North" splits into two entries, giving level 1
                // title "Dept" value "Sales" and level 2 title "Unit" value "North"; level 3 keeps
                // its layout text.
                String oldOrgLevels = data.getString("OldOrgLevelNames");
                String[] ListOldOrgLevel = oldOrgLevels.split("__");
                // Only indexes 0 to 2 are shown; a fourth or later entry is parsed but written
                // nowhere.
                for (int i = 0; i < ListOldOrgLevel.length; i++) {
                    String[] nameValues = ListOldOrgLevel[i].split("##");
                    String nameValue = nameValues[0];
                    String value = "-";
                    // An entry without "##", or with more than one, shows "-" as its value;
                    // "Dept##" also shows "-", because split drops the trailing empty part and
                    // leaves one element.
                    if (nameValues.length == 2)
                        value = nameValues[1];
                    // An entry with an empty title, such as "##Sales", resets all three levels to
                    // "-", wiping levels already filled by earlier entries; later entries can
                    // still fill their own level again.
                    if (nameValue.isEmpty() &&nameValue.equals("")) {
                        orgLevel1Title.setText("-");
                        orgLevel1.setText("-");

                        orgLevel2Title.setText("-");
                        orgLevel2.setText("-");

                        orgLevel3Title.setText("-");
                        orgLevel3.setText("-");
                    } else {


                        if (i == 0) {
                            orgLevel1Title.setText(nameValue);
                            orgLevel1.setText(value);
                        } else if (i == 1) {
                            orgLevel2Title.setText(nameValue);
                            orgLevel2.setText(value);
                        } else if (i == 2) {
                            orgLevel3Title.setText(nameValue);
                            orgLevel3.setText(value);
                        }


                    }
                }
            }

            // Same parsing as the current org levels, applied to NewOrgLevelNames and written to
            // the new-side views.
            if (data.getString("NewOrgLevelNames").equals("null") || data.getString("NewOrgLevelNames").equals("")) {
                newOrgLevel1Title.setText("-");
                newOrgLevel1.setText("-");

                newOrgLevel2Title.setText("-");
                newOrgLevel2.setText("-");

                newOrgLevel3Title.setText("-");
                newOrgLevel3.setText("-");
            }
            else
            {
                String newOrgLevels = data.getString("NewOrgLevelNames");
                String[] ListNewOrgLevel = newOrgLevels.split("__");
                // As above, only the first three entries are shown, an empty title resets all
                // three new levels, and a missing value shows "-".
                for (int i = 0; i < ListNewOrgLevel.length; i++) {
                    String[] nameValues = ListNewOrgLevel[i].split("##");
                    String nameValue = nameValues[0];
                    String value = "-";
                    if (nameValues.length == 2)
                        value = nameValues[1];
                    if (nameValue.isEmpty() &&nameValue.equals("")) {
                        newOrgLevel1Title.setText("-");
                        newOrgLevel1.setText("-");

                        newOrgLevel2Title.setText("-");
                        newOrgLevel2.setText("-");

                        newOrgLevel3Title.setText("-");
                        newOrgLevel3.setText("-");
                    } else {


                        if (i == 0) {
                            newOrgLevel1Title.setText(nameValue);
                            newOrgLevel1.setText(value);
                        } else if (i == 1) {
                            newOrgLevel2Title.setText(nameValue);
                            newOrgLevel2.setText(value);
                        } else if (i == 2) {
                            newOrgLevel3Title.setText(nameValue);
                            newOrgLevel3.setText(value);
                        }


                    }
                }
            }


            // Unlike org levels, this field holds one pair where the first half is the current
            // value and the second the new one, e.g. "Clerk##Officer" puts "Clerk" in
            // jobDescription and "Officer" in newJobDescription.
            if (data.getString("JobDescriptionName").equals("null") || data.getString("JobDescriptionName").equals("")) {
                jobDescription.setText("-");
                newJobDescription.setText("-");
            }
            else
            {
                String jobdes = data.getString("JobDescriptionName");
                String[] eachJob = jobdes.split("##");
                String eachNameju = eachJob[0];
                String eachValuesju = "-";
                if (eachJob.length == 2)
                    eachValuesju = eachJob[1];
                // An empty first half, as in "##Officer", shows "-" on both sides, discarding the
                // new value.
                if (eachNameju.isEmpty() &&eachNameju.equals("")) {
                    jobDescription.setText("-");
                    newJobDescription.setText("-");
                } else {
                    jobDescription.setText(eachNameju);
                    newJobDescription.setText(eachValuesju);
                }

            }


            // Same current##new pairing as job description, applied to DesignationName.
            if (data.getString("DesignationName").equals("null") || data.getString("DesignationName").equals("")) {
                designation.setText("-");
                newDesignation.setText("-");
            }
            else
            {
                String designationNamee = data.getString("DesignationName");
                String[] eachDesignatione = designationNamee.split("##");
                String eachNamede = eachDesignatione[0];
                String eachValuesde = "-";
                if (eachDesignatione.length == 2)
                    eachValuesde = eachDesignatione[1];
                // An empty current half blanks both sides; a missing second half shows "-" only on
                // the new side.
                if (eachNamede.isEmpty() &&eachNamede.equals("")) {
                    designation.setText("-");
                    newDesignation.setText("-");
                } else {
                    designation.setText(eachNamede);
                    newDesignation.setText(eachValuesde);
                }

            }

            // Same current##new pairing for the reporting person's designation.
            if (data.getString("ReportingDesignationName").equals("null") || data.getString("ReportingDesignationName").equals("")) {
                reportedPersonDesignation.setText("-");
                newReportedPersonDesignation.setText("-");
            }
            else
            {
                String reportingDesignation = data.getString("ReportingDesignationName");
                String[] eachreportingDesignation = reportingDesignation.split("##");
                String eachNamerd = eachreportingDesignation[0];
                String eachValuesrd = "-";
                if (eachreportingDesignation.length == 2)
                    eachValuesrd = eachreportingDesignation[1];
                if (eachNamerd.isEmpty() &&eachNamerd.equals("")) {
                    reportedPersonDesignation.setText("-");
                    newReportedPersonDesignation.setText("-");
                } else {
                    reportedPersonDesignation.setText(eachNamerd);
                    newReportedPersonDesignation.setText(eachValuesrd);
                }

            }

            // Same pairing for LocationName.
            if (data.getString("LocationName").equals("null") || data.getString("LocationName").equals("")) {
                location.setText("-");
                newLocation.setText("-");
            }
            else
            {
                // This local String named location shadows the TextView field, which is why the
                // view is reached through this.location below.
                String location = data.getString("LocationName");
                String[] eachLocation = location.split("##");
                String eachNameL = eachLocation[0];
                String eachValuesl = "-";
                if (eachLocation.length == 2)
                    eachValuesl = eachLocation[1];
                if (eachNameL.isEmpty() &&eachNameL.equals("")) {
                    this.location.setText("-");
                    newLocation.setText("-");
                } else {
                    this.location.setText(eachNameL);
                    newLocation.setText(eachValuesl);
                }

            }

            // Same current##new pairing for the reporting person's name.
            if (data.getString("ReportingPersonName").equals("null") || data.getString("ReportingPersonName").equals("")) {
                reportedPerson.setText("-");
                newReportedPerson.setText("-");
            }
            else
            {
                String reportingPerson = data.getString("ReportingPersonName");
                String[] eachreportingPerson = reportingPerson.split("##");
                String eachNamerp = eachreportingPerson[0];
                String eachValuesrp = "-";
                if (eachreportingPerson.length == 2)
                    eachValuesrp = eachreportingPerson[1];
                if (eachNamerp.isEmpty() &&eachNamerp.equals("")) {
                    this.reportedPerson.setText("-");
                    newReportedPerson.setText("-");
                } else {
                    this.reportedPerson.setText(eachNamerp);
                    newReportedPerson.setText(eachValuesrp);
                }

            }

            // Shown as-is with no "##" split, and only on the current side; the layout has no
            // new-side view for it.
            if (data.getString("TransferReason").equals("null") || data.getString("TransferReason").equals("")) {
                reasonForTransfer.setText("-");
            }
            else
            {
                reasonForTransfer.setText(data.getString("TransferReason"));
            }

            // The request date comes from leaveObject, not from the JSON. A ParseException from
            // formatMonthFirstDate jumps to the catch, which leaves the effect date and remarks unset.
            if (leaveObject.getRequestDate().equals("null") || leaveObject.getRequestDate().equals("")) {
                requestDate.setText("-");
            }
            else
            {
                // The request date string is handed to DateUtils2.formatMonthFirstDate as stored
                // and the formatted text is displayed.
                requestDate.setText(DateUtils2.formatMonthFirstDate(leaveObject.getRequestDate()));
            }

            // The effect date comes from the JSON and is shown in the same format as the request
            // date.
            if (data.getString("EffectDate").equals("null") || data.getString("EffectDate").equals("")) {
                effectDate.setText("-");
            }
            else
            {
                effectDate.setText(DateUtils2.formatMonthFirstDate(data.getString("EffectDate")));
            }

            // Remarks are displayed verbatim, with no splitting.
            if (data.getString("Remarks").equals("null") || data.getString("Remarks").equals("")) {
                comment.setText("-");
            }
            else
            {
                comment.setText(data.getString("Remarks"));
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }






        // Name and photo are set outside the try, so they still appear when the details JSON fails
        // to parse.
        nameText.setText(leaveObject.getEmployeeName());


        RequestCreator cmd = Picasso
                .get()
                .load(AppController.getImageBaseUrl(PT_RequestApprovalActivity.this) + leaveObject.getImageId() + "/" + AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), PT_RequestApprovalActivity.this));
        // The default person drawable shows while loading and also replaces the photo when loading
        // fails.
        cmd.placeholder(R.drawable.ic_default_person);
        cmd.error(R.drawable.ic_default_person);
        cmd.into(profileImage);

    }
}
