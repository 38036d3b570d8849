/*
 * Lets an approver approve or reject one pending request, with optional remarks and a next
 * approver, and reports the outcome to the screen that opened it. onCreate reads the module and
 * object codes and the request from the intent, then initViews fills the next-approver area from
 * the request's approvers JSON and wires the action button. The button checks its inputs and
 * refreshes the access token when the identity server is enabled. Then it either posts the
 * decision through submitApproval or first saves per-item decisions (overtime, prior-overtime
 * lines or claim lines), whose success chains into submitApproval. Only a successful
 * submitApproval sets RESULT_OK and finishes; a failed step re-enables the button and shows the
 * server's message.
 */
package com.obladex.hcmv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ApproverInfo;
import com.obladex.hcmv2.model.Approver;
import com.obladex.hcmv2.model.ClaimItem;
import com.obladex.hcmv2.model.ExpenseApplication;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.model.ApproverItem;
import com.obladex.hcmv2.model.SiteInfo;
import com.obladex.hcmv2.model.TravelApplication;
import com.obladex.hcmv2.model.LeaveObject;
import com.obladex.hcmv2.model.FieldSpec;
import com.obladex.hcmv2.model.SiteDetail;
import com.obladex.hcmv2.model.SiteSettings;
import com.obladex.hcmv2.model.FieldValue;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request being decided lives in at most one of the typed request fields, the one matching
 * moduleId and objectId. The rest stay null, and every later branch must test the same pair before
 * touching a field.
 */
public class LR_ApproveOrRejectActivity extends CheckAppIdentityEnableActivity {

    /**
     * moduleId and objectId come from the intent and default to 0. The pairs handled are module 2
     * with objects 20, 21, 22, 24, 44, 45 and 46, module 4 with 106 and 107, and module 14 with
     * 192. Any other pair matches no branch, so no request field is set and submitApproval's url
     * stays an empty string.
     */
    int moduleId, objectId;
    /**
     * action holds the intent's "Action" code: "C" approves and "R" rejects. initViews maps it to
     * actionWord ("approve" or "reject"), which goes into the action query parameter. The raw code
     * goes into the approval parameter and into ApprovalStatus. The click handler tests "R" with
     * equals, while initViews and the success handler use equalsIgnoreCase.
     */
    String action, actionWord;
    /**
     * Returned unchanged in the result intent with ObjectID, so the caller can match the outcome
     * to the record it launched; defaults to 0 when the extra is absent.
     */
    int recordIndex;
    /**
     * -1 means no next approver has been chosen, and the click handler refuses to approve while it
     * holds -1. initViews sets it to the only approver's EmployeeCode, or to 0 when the request
     * lists no approvers. The dialog sets it to the chosen Approver2 id.
     */
    int nextApproverCode = -1;
    EditText commentEdit;
    Button actionButton;
    LinearLayout approverLayout;
    TextView selectApproverText, nextApproverText;
    /**
     * Set to null after each dismiss, so both the close icon and a list pick check it before
     * dismissing and never dismiss the same dialog twice.
     */
    Dialog coverDialog;
    /**
     * Filled by pair: 2/20 leaveApp, 2/21 leaveCancelApp, 2/22 leaveTransferApp, 2/24 travelApp,
     * 2/44 expenseApp, 2/45 overtimeApp, 2/46 priorOvertimeApp, 4/106 transferApp, 4/107
     * serviceApp and 14/192 reimbursementApp. The same getters supply the approvers JSON in
     * initViews and the query values in submitApproval.
     */
    SiteInfo leaveApp;
    Approver leaveCancelApp;
    TravelApplication travelApp;
    ExpenseApplication expenseApp;
    ApproverItem leaveTransferApp;
    SiteDetail overtimeApp;
    LeaveObject priorOvertimeApp;
    ApproverInfo transferApp;
    FieldSpec serviceApp;
    FieldValue reimbursementApp;
    /**
     * Per-line overtime entries for pair 2/46, replaced in onCreate by the intent's "otList" list.
     * submitOvertimeItems sends one array element per entry.
     */
    private ArrayList<SiteSettings> otList = new ArrayList<>();
    /**
     * Claim lines for pair 14/192, replaced in onCreate by the intent's "claimList" list.
     * submitClaimItems sends one element per line.
     */
    private ArrayList<ClaimItem> claimList = new ArrayList<>();
    /**
     * Holds the approvers only when the request lists more than one. It backs the dialog adapter,
     * and the same position indexes both, so the list must not change while the dialog is open.
     */
    ArrayList<Approver2> approvers = new ArrayList<>();
    private AppController appController;

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives Android's default RESULT_CANCELED, just as
        // with the toolbar's up arrow.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lr_approve_or_reject);

        // The ints default to 0 when missing, so a launch without moduleID or ObjectID matches no
        // request branch below.
        action = getIntent().getStringExtra("Action");
        recordIndex = getIntent().getIntExtra("recordIndex", 0);
        objectId = getIntent().getIntExtra("ObjectID", 0);
        moduleId = getIntent().getIntExtra("moduleID", 0);
        // Every branch reads the same "LeaveObject" extra and casts it to a different model type.
        // The caller must have put in the type that matches its pair, or the cast throws
        // ClassCastException during onCreate.
        if (moduleId == 2) {
            if (objectId == 20) {
                leaveApp = (SiteInfo) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 21) {
                leaveCancelApp = (Approver) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 22) {
                leaveTransferApp = (ApproverItem) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 24) {
                travelApp = (TravelApplication) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 44) {
                expenseApp = (ExpenseApplication) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 45) {
                overtimeApp = (SiteDetail) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 46) {
                priorOvertimeApp = (LeaveObject) getIntent().getSerializableExtra("LeaveObject");
                // Only prior overtime (2/46) also carries the per-line list; the unchecked cast
                // trusts the caller to have put an ArrayList of SiteSettings.
                otList = (ArrayList<SiteSettings>) getIntent().getSerializableExtra("otList");
            }
        } else if (moduleId == 4) {
            if (objectId == 106) {
                transferApp = (ApproverInfo) getIntent().getSerializableExtra("LeaveObject");
            } else if (objectId == 107) {
                serviceApp = (FieldSpec) getIntent().getSerializableExtra("LeaveObject");
            }
        }
        else if(moduleId == 14){
            if (objectId == 192) {
                reimbursementApp = (FieldValue) getIntent().getSerializableExtra("LeaveObject");
                // Reimbursement (14/192) carries its claim lines alongside the request, under the
                // "claimList" key.
                claimList = (ArrayList<ClaimItem>) getIntent().getSerializableExtra("claimList");
            }

        }

        // The toolbar becomes the action bar, with its title hidden and a custom back icon. Its
        // home item is handled in onOptionsItemSelected.
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // appController is assigned only here. Every token-refresh branch dereferences it, so
        // those branches rely on this preference still reading "true", compared
        // case-insensitively, when they run.
        boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
        if(isIdentityEnable){
            appController = (AppController) getApplication();
        }
        // Must run after the intent fields are read, because initViews reads action and the
        // request field for the current pair.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setResult, so the caller treats it as a cancel, the same
        // as the back key.
        int i = item.getItemId();
        if(i == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the covering-person dialog layout to list approvers, hiding its search box and count.
     * It opens only from selectApproverText, which initViews shows only when more than one
     * approver exists.
     */
    void showCoveringPersonDialog(){
        // A no-title theme with a transparent window background, so only the inflated layout is
        // drawn.
        coverDialog = new Dialog(LR_ApproveOrRejectActivity.this, android.R.style.Theme_NoTitleBar);
        coverDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        coverDialog.setContentView(R.layout.dialog_covering_person);
        EditText edtSearch = coverDialog.findViewById(R.id.edtxtDiaCoveringPerson);
        ListView listView = coverDialog.findViewById(R.id.listViewCoveringPerson);
        TextView textCount = coverDialog.findViewById(R.id.txtDcoveringCount);
        TextView textTitle = coverDialog.findViewById(R.id.txtDiaTitle);
        TextView textSubtitle = coverDialog.findViewById(R.id.txtDiaSubTitle);
        ImageView imgClose = coverDialog.findViewById(R.id.imgDiaCloseCoverPerson);

        edtSearch.clearFocus();
        edtSearch.setVisibility(View.GONE);
        textCount.setVisibility(View.GONE);
        textTitle.setText(getResources().getString(R.string.lbl_lrpl_dia_next_approver));
        // The subtitle depends on the pair: overtime, prior overtime, the two module-4 objects and
        // reimbursement each have their own text, and every other pair gets the generic approver
        // subtitle.
        if(moduleId==2 && objectId==45)
            textSubtitle.setText(getResources().getString(R.string.lbl_otrw_dia_next_approver_subtitle));
        else if(moduleId==2 && objectId==46)
            textSubtitle.setText(getResources().getString(R.string.lbl_potrw_dia_next_approver_subtitle));
        else if(moduleId==4 && objectId==106)
            textSubtitle.setText(getResources().getString(R.string.lbl_trw_dia_next_approver_subtitle));
        else if(moduleId==4 && objectId==107)
            textSubtitle.setText(getResources().getString(R.string.lbl_prw_dia_next_approver_subtitle));
        else if(moduleId==14 && objectId==192)
            textSubtitle.setText(getResources().getString(R.string.lbl_prl_reimbursement_next_approver_subtitle));
        else
        textSubtitle.setText(getResources().getString(R.string.lbl_lrpl_dia_approver_subtitle));

        // The adapter is built over the approvers list itself, so item positions match indexes
        // into approvers in the click listener below.
        CoveringPersonAdapter adapter = new CoveringPersonAdapter(LR_ApproveOrRejectActivity.this, approvers);
        listView.setAdapter(adapter);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverDialog != null) {
                    coverDialog.dismiss();
                    coverDialog = null;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a pick, the prompt switches to the change label and the name shows in
                // nextApproverText. For example, choosing an entry with id 1234 sets
                // nextApproverCode to 1234, which lets the approve path pass its -1 check.
                selectApproverText.setText(getResources().getText(R.string.lbl_al_change_cover));
                Approver2 slAprvLvl = approvers.get(position);
                nextApproverCode = slAprvLvl.getId();
                nextApproverText.setText(slAprvLvl.getName());

                if (coverDialog != null) {
                    coverDialog.dismiss();
                    coverDialog = null;
                }
            }
        });

        coverDialog.show();
    }

    /**
     * Sends the final decision as query parameters on a POST with an empty JSON body. Every pair
     * uses the same endpoint, and the pair only decides which getters supply requestId,
     * reqDetailId, skipped and levelAfterSkipped. Only remarks is URI-encoded; the other values
     * are appended as their string forms.
     */
    void submitApproval() {
        // Stays empty when the pair matches no branch, in which case the request is posted to the
        // empty url.
        String url = "";
        // The comment is read at send time, so edits made while a token refresh or an earlier save
        // step ran are included.
        String comment = commentEdit.getText().toString();
        if (moduleId == 2) {
            if (objectId == 20) {
                // For example, with action "C" and comment "ok done" the query carries
                // action=approve, remarks=ok%20done and approval=C. Uri.encode turns the space
                // into %20, and booleans such as skipped appear as true or false.
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + leaveApp.getStartIndex()
                        + "&reqDetailId=" + leaveApp.getEndIndex()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + leaveApp.isVisible()
                        + "&levelAfterSkipped=" + leaveApp.getCount();
            } else if (objectId == 21) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + leaveCancelApp.getRequestId()
                        + "&reqDetailId=" + leaveCancelApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + leaveCancelApp.getSkipped()
                        + "&levelAfterSkipped=" + leaveCancelApp.getLevel();
            } else if (objectId == 22) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + leaveTransferApp.getRequestId()
                        + "&reqDetailId=" + leaveTransferApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + leaveTransferApp.getSkipped()
                        + "&levelAfterSkipped=" + leaveTransferApp.getLevel();
            } else if (objectId == 24) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + travelApp.getRequestId()
                        + "&reqDetailId=" + travelApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + travelApp.getSkipped()
                        + "&levelAfterSkipped=" + travelApp.getLevel();
            } else if (objectId == 44) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + expenseApp.getRequestId()
                        + "&reqDetailId=" + expenseApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + expenseApp.getSkipped()
                        + "&levelAfterSkipped=" + expenseApp.getLevel();
            } else if (objectId == 45) {
                // For 2/45, getRank and getScore fill requestId and reqDetailId. These are the
                // same values sent as RequestId and PriorOverTimeId in submitOvertimeApproval, so
                // both requests refer to one record.
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + overtimeApp.getRank()
                        + "&reqDetailId=" + overtimeApp.getScore()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + overtimeApp.isEnabled()
                        + "&levelAfterSkipped=" + overtimeApp.getSequence();
            } else if (objectId == 46) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + priorOvertimeApp.getRequestId()
                        + "&reqDetailId=" + priorOvertimeApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + priorOvertimeApp.getSkipped()
                        + "&levelAfterSkipped=" + priorOvertimeApp.getLevel();
            }
        } else if (moduleId == 4) {
            if (objectId == 106) {
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + transferApp.getRequestId()
                        + "&reqDetailId=" + transferApp.getReqDetailId()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + transferApp.getSkipped()
                        + "&levelAfterSkipped=" + transferApp.getLevel();
            } else if (objectId == 107) {
                // For 4/107 the ids and skip data come from serviceApp's getMinValue, getMaxValue,
                // isEnabled and getPosition, used as they are.
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + serviceApp.getMinValue()
                        + "&reqDetailId=" + serviceApp.getMaxValue()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + serviceApp.isEnabled()
                        + "&levelAfterSkipped=" + serviceApp.getPosition();
            }
        }

 else if(moduleId==14){
            if (objectId == 192) {
                // For 14/192, getWidth fills requestId here and also RequestId in each
                // submitClaimItems element, so the claim lines and the decision share one request
                // id.
                url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_leave_approve_or_reject) + "?action=" + actionWord
                        + "&requestId=" + reimbursementApp.getWidth()
                        + "&reqDetailId=" + reimbursementApp.getHeight()
                        + "&nextApproverCode=" + nextApproverCode
                        + "&authIpAddress=" + DateUtils2.getIpAddress(true)
                        + "&remarks=" + Uri.encode(comment)
                        + "&approval=" + action
                        + "&skipped=" + reimbursementApp.isRequired()
                        + "&levelAfterSkipped=" + reimbursementApp.getX();
            }
        }

        // The body is empty because every value travels in the query string.
        JSONObject jsonObject1 = new JSONObject();

        ApiRequests.postJson(getApplicationContext(), url, jsonObject1, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // A missing "Success" key throws JSONException, which is only printed, and the
                    // button then stays disabled.
                    if (jsonObject.getBoolean("Success")) {
                        // On success with "C" or "R" the caller gets result "100" plus recordIndex
                        // and ObjectID under RESULT_OK. The activity then finishes, and this is
                        // the only place in the file that reports success.
                        if (action.equalsIgnoreCase("C")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.lbl_lrar_msg_success_approve), "S");
                            Intent intent = new Intent();
                            intent.putExtra("result", "100");
                            intent.putExtra("recordIndex", recordIndex);
                            intent.putExtra("ObjectID", objectId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (action.equalsIgnoreCase("R")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.lbl_lrar_msg_success_reject), "S");
                            Intent intent = new Intent();
                            intent.putExtra("result", "100");
                            intent.putExtra("recordIndex", recordIndex);
                            intent.putExtra("ObjectID", objectId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // A refused decision re-enables the button so the user can retry, and
                        // shows the server's Message as a warning.
                        actionButton.setEnabled(true);
                        new CustomToast(LR_ApproveOrRejectActivity.this, jsonObject.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // The button is re-enabled before the body is examined, so a retry is possible
                // even when the error body is missing or not JSON. A body with Success false shows
                // its Message as an error, and the bytes are decoded with the platform default
                // charset.
                VolleyError err = (VolleyError) error;
                NetworkResponse errorPayload = err.networkResponse;
                actionButton.setEnabled(true);
                if (errorPayload != null && errorPayload.data != null) {
                    String result = new String(errorPayload.data);
                    try {
                        JSONObject jobject = new JSONObject(result);
                        if (!jobject.getBoolean("Success")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, jobject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Binds the views, sets the button label and actionWord, fills the next-approver area from the
     * request's approvers JSON, and installs the click handlers. onCreate calls it once, after the
     * request fields are set.
     */
    void initViews() {
        // Clearing first keeps the dialog list limited to this request's approvers.
        approvers.clear();
        approverLayout = (LinearLayout) findViewById(R.id.layoutApprover);
        selectApproverText = (TextView) findViewById(R.id.txtSelectApprover);
        nextApproverText = (TextView) findViewById(R.id.txtNextApprover);
        commentEdit = (EditText) findViewById(R.id.edtxtComment);
        actionButton = (Button) findViewById(R.id.btnLRARaction);

        // Any other action code leaves actionWord null and the button keeping its layout text.
        if (action.equalsIgnoreCase("C")) {
            actionWord = "approve";
            actionButton.setText(getResources().getString(R.string.lbl_lrar_btn_approve));
        } else if (action.equalsIgnoreCase("R")) {
            actionWord = "reject";
            actionButton.setText(getResources().getString(R.string.lbl_lrar_btn_reject));
        }

        try {
            // Starts empty, so a pair with no matching branch takes the no-approver path below,
            // with a code of 0 and the layout hidden.
            JSONArray jsnArray = new JSONArray();
            if (moduleId == 2) {
                if (objectId == 20) {
                    // Each getter is expected to return a JSON array string of objects with
                    // "EmployeeCode" and "Name". A malformed string throws JSONException and skips
                    // the rest of this block.
                    jsnArray = new JSONArray(leaveApp.getRegion());
                } else if (objectId == 21) {
                    jsnArray = new JSONArray(leaveCancelApp.getApproversJson());
                } else if (objectId == 22) {
                    jsnArray = new JSONArray(leaveTransferApp.getApproversJson());
                } else if (objectId == 24) {
                    jsnArray = new JSONArray(travelApp.getApproversJson());
                } else if (objectId == 44) {
                    jsnArray = new JSONArray(expenseApp.getApproversJson());
                } else if (objectId == 45) {
                    jsnArray = new JSONArray(overtimeApp.getUrl());
                } else if (objectId == 46) {
                    jsnArray = new JSONArray(priorOvertimeApp.getApproversJson());
                }
            } else if (moduleId == 4) {
                if (objectId == 106) {
                    jsnArray = new JSONArray(transferApp.getApproversJson());
                } else if (objectId == 107) {
                    jsnArray = new JSONArray(serviceApp.getFormat());
                }
            }
            else if (moduleId == 14) {
                if (objectId == 192) {
                    jsnArray = new JSONArray(reimbursementApp.getPlaceholder());
                }

            }


            // A single approver is preselected; several are offered in the dialog.
            if (jsnArray.length() > 0) {
                approverLayout.setVisibility(View.VISIBLE);
                // For example, [{"EmployeeCode":1234,"Name":"X"}] hides the select prompt, shows X
                // and sets nextApproverCode to 1234, so approval can go ahead without opening the
                // dialog.
                if (jsnArray.length() == 1) {
                    selectApproverText.setVisibility(View.GONE);
                    JSONObject jb0 = jsnArray.getJSONObject(0);
                    nextApproverText.setText(jb0.getString("Name"));
                    nextApproverCode = jb0.getInt("EmployeeCode");
                } else {
                    // With two or more entries nothing is preselected: nextApproverCode stays -1
                    // until the user picks one in the dialog, and approving before then shows the
                    // select-next-approver warning.
                    selectApproverText.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsnArray.length(); i++) {
                        JSONObject jsonObject = jsnArray.getJSONObject(i);
                        Approver2 approver = new Approver2(jsonObject.getInt("EmployeeCode"), jsonObject.getString("Name"));
                        approvers.add(approver);
                    }
                }
            } else {
                // An empty list means the request needs no further approver. Code 0 passes the -1
                // check, and 0 is what goes out as nextApproverCode.
                nextApproverCode = 0;
                approverLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // On a parse failure nextApproverCode keeps -1, unless a single entry had already been
            // read. Approving then shows the select-next-approver warning, while rejecting still
            // works.
            e.printStackTrace();
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once blocks a second tap while a request is running. Each path that
                // starts a request returns early with the button still disabled, and the network
                // or token callbacks re-enable it on failure.
                actionButton.setEnabled(false);

                // Approval needs a chosen or implied next approver (code not -1), while rejection
                // passes here whatever the code. For example, with two approvers and none picked,
                // approving warns but rejecting goes on to the comment check.
                if (nextApproverCode != -1 || action.equals("R")) {
                    if (action.equals("R")) {
                        // A rejection needs some remarks. Any non-empty text passes, including
                        // spaces alone.
                        if (commentEdit.getText().toString().length() > 0) {

                            // The routing is 2/45 to submitOvertimeApproval, 14/192 to
                            // submitClaimItems, 2/46 to submitOvertimeItems, and every other pair
                            // to submitApproval. Each route re-reads the identity flag at tap time
                            // instead of using the value read in onCreate.
                            if(moduleId==2 && objectId==45){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitOvertimeApproval();
                                }
                                else {
                                    // AppAuth's performActionWithFreshTokens refreshes the access
                                    // token when needed and then calls execute with it, or with an
                                    // exception. On an exception the user sees a token warning and
                                    // the button is re-enabled, and no request is sent.
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            // The stored token is compared with the fresh one and
                                            // re-saved, encrypted, only when it differs. This
                                            // happens before the submit call, so the preference
                                            // already holds the fresh token when the request
                                            // starts.
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitOvertimeApproval();
                                        }
                                    });
                                }
                            }
                            else if(moduleId==14 && objectId==192){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitClaimItems();
                                }
                                else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitClaimItems();
                                        }
                                    });
                                }
                            }

                            // For 2/46 the per-line overtime decisions are saved first, and
                            // submitOvertimeItems then posts the approval.
                            else if(moduleId==2 && objectId==46){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable)
                                submitOvertimeItems();
                                else{
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitOvertimeItems();
                                        }
                                    });
                                }
                            }
                            else{
                                // Every pair without a pre-save step sends its decision straight
                                // through submitApproval.
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitApproval();
                                }
                                else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitApproval();
                                        }
                                    });
                                }
                            }
                            // The button stays disabled while the request runs.
                            return;
                        }
                           else {
                            // An empty remark on rejection gets a warning, and the code falls
                            // through to re-enable the button at the end.
                            new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.msg_war_required_comment), "W");
                        }
                    } else {

                            // Approval routes exactly like rejection, to the same four targets
                            // with the same token handling, but needs no remark.
                            if(moduleId==2 && objectId==45){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitOvertimeApproval();
                                }
                                else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitOvertimeApproval();
                                        }
                                    });
                                }
                            }
                            else if(moduleId==14 && objectId==192){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitClaimItems();
                                }
                                else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitClaimItems();
                                        }
                                    });
                                }
                            }

                            else if(moduleId==2 && objectId==46){
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable)
                                    submitOvertimeItems();
                                else{
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitOvertimeItems();
                                        }
                                    });
                                }
                            }
                            else{
                                boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                                if(!isIdentityEnable){
                                    submitApproval();
                                }
                                else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                actionButton.setEnabled(true);
                                                return;
                                            }
                                            String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                            if (!mUserToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            submitApproval();
                                        }
                                    });
                                }
                            }
                            // Returning leaves the button disabled until a callback re-enables it
                            // or the activity finishes.
                            return;
                    }
                } else {
                    // This branch is reached only when approving with nextApproverCode still -1,
                    // so the user is asked to pick a next approver first.
                    if (!action.equals("R"))
                        new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.msg_war_select_next_approver), "W");
                }
                // Reached only by validation failures, which send nothing, so the button is made
                // usable again.
                actionButton.setEnabled(true);
            }
        });

        // The prompt opens the approver dialog; initViews shows it only when more than one
        // approver is listed.
        selectApproverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoveringPersonDialog();
            }
        });
    }

    /**
     * Used for 2/45: posts one overtime authorization record built from overtimeApp and, if the
     * server accepts it, calls submitApproval to record the decision. Only when both steps succeed
     * does the activity return RESULT_OK.
     */
    private void submitOvertimeApproval(){
        String comment = commentEdit.getText().toString();
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_post_ot_request_approve_or_reject);
        try {
            DateUtils2.toIsoDateTime(overtimeApp.getNote());
            DateUtils2.toIsoDateTime(overtimeApp.getExtra());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // org.json's putOpt skips a pair whose value is null, so a null getter result leaves that
        // key out of the body instead of sending JSON null.
        JSONObject jsonObject = new JSONObject();

        try {
            // PriorOverTimeAuthId is always 0. EmployeeCode is the stored preference string,
            // ApprovalStatus is the raw "C" or "R", and ApproverCode is the next approver code,
            // which can be 0 when no approver is listed.
            jsonObject.putOpt("PriorOverTimeAuthId",0);
            jsonObject.putOpt("PriorOverTimeId", overtimeApp.getScore());
            jsonObject.putOpt("RequestId",overtimeApp.getRank());
            jsonObject.putOpt("EmployeeCode",AppController.getPreference(getResources().getString(R.string.tag_employee_code),this));
            jsonObject.putOpt("Date",overtimeApp.getNote());
            jsonObject.putOpt("OverTimeFrom",overtimeApp.getAuthor());
            jsonObject.putOpt("ToDate",overtimeApp.getExtra());
            jsonObject.putOpt("OverTimeTo",overtimeApp.getSource());
            jsonObject.putOpt("Hours",overtimeApp.getEditor());
            jsonObject.putOpt("HourString", overtimeApp.getOwner());
            jsonObject.putOpt("ApprovedFromTime", overtimeApp.getMemo());
            jsonObject.putOpt("ApprovedToTime",overtimeApp.getLabel());
            jsonObject.putOpt("ApprovedHours",overtimeApp.getRating());
            jsonObject.putOpt("ApprovedHourString", overtimeApp.getDetail());
            jsonObject.putOpt("Remarks",overtimeApp.getCategory());
            jsonObject.putOpt("ApprovalStatus",action);
            jsonObject.putOpt("ApproverCode", nextApproverCode);
            jsonObject.putOpt("ApprovalLevel",overtimeApp.getTotal());
            // Unlike the line payloads in submitOvertimeItems and submitClaimItems, these remarks
            // are URI-encoded, so "ok done" arrives as "ok%20done".
            jsonObject.putOpt("ApproverRemarks", Uri.encode(comment));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJson(getApplicationContext(), url, jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // The identity flag is read again when the response arrives, to decide whether
                    // the chained submitApproval first goes through a token refresh.
                    if (jsonObject.getBoolean("Success")) {
                        boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                        if(!isIdentityEnable){
                            submitApproval();
                        }
                        else {
                            AuthState authState = appController.identityManager.getAuthState();
                            authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        actionButton.setEnabled(true);
                                        return;
                                    }
                                    String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                    if (!mUserToken.equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    submitApproval();
                                }
                            });
                        }
                    } else {
                        // If the save is refused, submitApproval is not called, so nothing is
                        // decided, and the user can try again.
                        actionButton.setEnabled(true);
                        new CustomToast(LR_ApproveOrRejectActivity.this, jsonObject.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {
                VolleyError err = (VolleyError) error;
                NetworkResponse errorPayload = err.networkResponse;
                // Transport or HTTP errors stop the chain here, and submitApproval is not called.
                actionButton.setEnabled(true);
                if (errorPayload != null && errorPayload.data != null) {
                    String result = new String(errorPayload.data);
                    try {
                        JSONObject jobject = new JSONObject(result);
                        if (!jobject.getBoolean("Success")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, jobject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Used for 2/46: sends one element per otList entry, and on success chains into
     * submitApproval. Rejecting marks every line "R". Approving marks a line "R" when its
     * isEnabled is false and "C" otherwise. For example, approving three lines whose second is not
     * enabled sends C, R, C.
     */
    private void submitOvertimeItems() {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_post_ot_save_ot_items);

        JSONArray jsArr = new JSONArray();

        try {
            // An empty otList sends an empty array. If the server accepts it, the approval is
            // still sent.
            for (int j = 0; j < otList.size(); j++) {
                JSONObject jsnObj = new JSONObject();

                jsnObj.putOpt("PostOverTimeId", otList.get(j).getPageSize());
                jsnObj.putOpt("RequestId", otList.get(j).getPageIndex());
                jsnObj.putOpt("OvertimeRate1Approved", otList.get(j).getBanner());
                jsnObj.putOpt("OvertimeRate2Approved", otList.get(j).getColor());
                jsnObj.putOpt("OvertimeRate3Approved", otList.get(j).getLayout());
                jsnObj.putOpt("OvertimeRate4Approved", otList.get(j).getRegion());
                if (action.equalsIgnoreCase("R") || !otList.get(j).isEnabled()) {
                    jsnObj.putOpt("ApprovalStatus", "R");
                } else {
                    jsnObj.putOpt("ApprovalStatus", "C");
                }
                // Every line carries the same approval level from priorOvertimeApp, and the
                // remarks as typed, without URI encoding.
                jsnObj.putOpt("ApprovalLevel",priorOvertimeApp.getApprovalLevel());
                jsnObj.putOpt("ApproverRemarks", commentEdit.getText().toString());

                jsArr.put(jsnObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with postJsonArray, but the reply is read as a single JSON object with Success and
        // Message.
        ApiRequests.postJsonArray(getApplicationContext(), url, jsArr, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // submitApproval runs only after the lines are saved, so the decision never
                    // reaches the server before its line results.
                    if (jsonObject.getBoolean("Success")) {
                        boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");

                        if(!isIdentityEnable){
                            submitApproval();
                        }
                        else {
                            AuthState authState = appController.identityManager.getAuthState();
                            authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        actionButton.setEnabled(true);
                                        return;
                                    }
                                    String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                    if (!mUserToken.equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    submitApproval();
                                }
                            });
                        }
                    } else {
                        // A refused save leaves the decision unsent and re-enables the button.
                        actionButton.setEnabled(true);
                        new CustomToast(LR_ApproveOrRejectActivity.this, jsonObject.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                VolleyError err = (VolleyError) error;
                NetworkResponse errorPayload = err.networkResponse;
                actionButton.setEnabled(true);
                if (errorPayload != null && errorPayload.data != null) {
                    String result = new String(errorPayload.data);
                    try {
                        JSONObject jobject = new JSONObject(result);
                        if (!jobject.getBoolean("Success")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, jobject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Used for 14/192: sends one element per claim line with its id, the request id, the approval
     * level and the line's selected flag. On success it chains into submitApproval, and an empty
     * claimList sends an empty array.
     */
    private void submitClaimItems() {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_benifit_save_other_items);

        JSONArray jsArr = new JSONArray();

        try {
            for (int j = 0; j < claimList.size(); j++) {
                JSONObject jsnObj = new JSONObject();

                jsnObj.putOpt("ReimburshmentOtherId", claimList.get(j).getReimbursementOtherId());
                // RequestId uses the same getter as requestId in submitApproval; ApprovalLevel
                // comes from getY.
                jsnObj.putOpt("RequestId", reimbursementApp.getWidth());
                jsnObj.putOpt("ApprovalLevel",reimbursementApp.getY());
                // Approved comes from each line's own isSelected, so the line results do not
                // depend on whether the overall action is approve or reject.
                jsnObj.putOpt("Approved", claimList.get(j).isSelected());
                jsnObj.putOpt("ApproverRemarks", commentEdit.getText().toString());

                jsArr.put(jsnObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the other save steps, this one uses putJsonArray and passes the activity itself
        // as the context.
        ApiRequests.putJsonArray(this, url, jsArr, new ResultListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    if (jsonObject.getBoolean("Success")) {
                        // The server's message is shown as a success toast before the approval is
                        // sent. A successful submitApproval then shows its own toast, so a full
                        // success shows two messages.
                        new CustomToast(LR_ApproveOrRejectActivity.this, jsonObject.getString("Message"), "S");
                        boolean isIdentityEnable = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true");
                        if(!isIdentityEnable){
                            submitApproval();
                        }
                        else {
                            AuthState authState = appController.identityManager.getAuthState();
                            authState.performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LR_ApproveOrRejectActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        actionButton.setEnabled(true);
                                        return;
                                    }
                                    String mUserToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), LR_ApproveOrRejectActivity.this);
                                    if (!mUserToken.equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    submitApproval();
                                }
                            });
                        }
                    } else {
                        // A refused save leaves the decision unsent, and the button becomes usable
                        // again.
                        actionButton.setEnabled(true);
                        new CustomToast(LR_ApproveOrRejectActivity.this, jsonObject.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                VolleyError err = (VolleyError) error;
                NetworkResponse errorPayload = err.networkResponse;
                // Errors stop the chain before submitApproval, and the server's Message is shown
                // when the body contains one.
                actionButton.setEnabled(true);
                if (errorPayload != null && errorPayload.data != null) {
                    String result = new String(errorPayload.data);
                    try {
                        JSONObject jobject = new JSONObject(result);
                        if (!jobject.getBoolean("Success")) {
                            new CustomToast(LR_ApproveOrRejectActivity.this, jobject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
