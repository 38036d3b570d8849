package com.obladex.hcmv2.claim.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.claimhistory.model.AttachmentModel;

/**
 * Started by ReimbursementRequestSummaryActivity (scan and add buttons) with request code 1 and
 * the selected "selectedBudgetPeriodModel" and "selectedReimbursementModel". It opens
 * ReimbursementRequestActivity in create mode for a new "Other" item under that reimbursement,
 * with no attachment (document id "0"), and hands the editor's result back unchanged: RESULT_OK
 * with "result" "1202" after a save, which makes the summary reload its items.
 */
public class ScanClaimActivity extends CheckAppIdentityEnableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = new Intent(this, ReimbursementRequestActivity.class);
            // Any type other than "update" makes the editor create a new item.
            intent.putExtra("type", "create");
            intent.putExtra("selectedBudgetPeriodModel", getIntent().getSerializableExtra("selectedBudgetPeriodModel"));
            intent.putExtra("selectedReimbursementModel", getIntent().getSerializableExtra("selectedReimbursementModel"));
            intent.putExtra("attachmentModel", new AttachmentModel("0", "", ""));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
        }
    }
}
