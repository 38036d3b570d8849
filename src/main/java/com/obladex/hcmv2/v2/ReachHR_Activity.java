/*
 * Lets a user send a subject, a message and a chosen feedback type to HR. initViews sets up the
 * toolbar and inputs. When the company flag preference is "true", it refreshes the identity-server
 * token first, then calls loadFeedbackTypes, which fills feedbackTypes and only then lets the
 * "select feedback" text open a picker dialog. Picking an entry stores its id in
 * selectedFeedbackTypeId, where -1 means nothing is chosen. The submit button disables itself,
 * checks subject, message and type in that order, refreshes the token if needed, and calls
 * submitReachHr to post the form. A successful post shows a dialog that clears the form, and an
 * error re-enables the button.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.CoveringPersonAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReachHR_Activity extends CheckAppIdentityEnableActivity {

    /**
     * Holds the open picker dialog; it is set back to null when the dialog is closed or an entry
     * is picked.
     */
    Dialog feedbackDialog;

    EditText subjectInput;
    EditText messageInput;

    TextView selectFeedbackText;
    TextView feedbackNameText;

    Button submitButton;

    /**
     * -1 is the "none chosen" value. Submit rejects it, and the success dialog resets to it.
     */
    int selectedFeedbackTypeId = -1;

    ListView feedbackListView;

    private AppController appController;
    /**
     * Filled by loadFeedbackTypes and handed to the picker's adapter, so list positions in the
     * dialog index straight into this list.
     */
    ArrayList<Approver2> feedbackTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reach_hr);
        // All setup, including the first network call, happens in initViews.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                // After finish the method still returns the superclass result rather than true.
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends each received type to feedbackTypes. The list is never cleared here.
     */
    void loadFeedbackTypes() {

        final String getFeedbackTypesUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_hr_feedback_types);

        JsonArrayRequests.fetchJsonArray(this, getFeedbackTypesUrl, new StringResultListener() {
            @Override
            public void onSuccess(Object dynamicArray) {

                JSONArray resultArray = (JSONArray) dynamicArray;
                JSONObject feedbackObj;
                // An empty array never attaches the click listener, so the "select feedback" text
                // does nothing.
                if (resultArray.length() > 0) {
                    try {
                        // If one object lacks a key, the loop stops at it. Items parsed before it
                        // stay in the list, and the listener below is still attached.
                        for (int i = 0; i < resultArray.length(); i++) {
                            feedbackObj = resultArray.getJSONObject(i);

                            Approver2 approver2 = new Approver2(feedbackObj.getInt("FeedbackTypeId"), feedbackObj.getString("FeedbackTypeName"));
                            feedbackTypes.add(approver2);
                        }
                    } catch (JSONException jex) {
                        // Do nothing
                    }

                    selectFeedbackText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFeedbackDialog();
                        }
                    });
                }
            }

            @Override
            public void onError(String errResponse) {
            }
        });
    }

    /**
     * Only an empty text fails the check; a whitespace-only entry such as "  " has length 2 and
     * passes. On failure the given message is shown as a toast.
     */
    boolean isFieldFilled(EditText editText, String toastMsg) {

        if (editText.getText().toString().length() > 0)
            return true;
        else {
            new CustomToast(ReachHR_Activity.this, toastMsg, "W");
            return false;
        }
    }

    void showFeedbackDialog() {
        // A title-less dialog whose window background is the shadow colour.
        feedbackDialog = new Dialog(ReachHR_Activity.this, android.R.style.Theme_NoTitleBar);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));

        feedbackDialog.setContentView(R.layout.dialog_reach_hr);

        feedbackListView = (ListView) feedbackDialog.findViewById(R.id.listViewCoveringPerson);

        TextView txtDiaTitle = (TextView) feedbackDialog.findViewById(R.id.txtDiaTitle);
        ImageView imgDiaClose = (ImageView) feedbackDialog.findViewById(R.id.imgDiaCloseCoverPerson);

        // Built over the shared feedbackTypes list, so later appends to that list are the same
        // entries the adapter was given.
        CoveringPersonAdapter coveringPersonAdapter = new CoveringPersonAdapter(ReachHR_Activity.this, feedbackTypes);
        feedbackListView.setAdapter(coveringPersonAdapter);
        txtDiaTitle.setText(getResources().getString(R.string.lbl_hr_tit_select_feedback));
        imgDiaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check keeps a second close from touching a cleared field.
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                    feedbackDialog = null;
                }
            }
        });

        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                // After the first pick, the select text shows the "change" label. The success
                // reset leaves this label in place.
                selectFeedbackText.setText(getResources().getText(R.string.lbl_al_change_cover)); // changed select button text
                // position is used directly as an index into feedbackTypes.
                Approver2 approver2 = feedbackTypes.get(position);
                selectedFeedbackTypeId = approver2.getId();
                feedbackNameText.setText(approver2.getName());
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                    feedbackDialog = null;
                }
            }
        });
        feedbackDialog.show();
    }

    void submitReachHr() {

        // Sends the form built from the current input fields and the chosen type id.
        final String submitReachHr = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_post_reach_hr);

        // Uses the device's default time zone and the English locale, as "dd/MM/yyyy HH:mm:ss"
        // with 24-hour time.
        String requestDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());

        JSONObject jsonObject = new JSONObject();
        try {
            // ReachHrId is always 0 in this request.
            jsonObject.putOpt("ReachHrId", 0);
            jsonObject.putOpt("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            // The submit handler only calls this method when the id is not -1.
            jsonObject.putOpt("FeedbackTypeId", selectedFeedbackTypeId);
            jsonObject.putOpt("RequestDate", requestDate);
            jsonObject.putOpt("Subject", subjectInput.getText().toString());
            jsonObject.putOpt("Message", messageInput.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted with postJson, unlike the token-refresh gate in the click handler; the result
        // only decides which way the button is re-enabled.
        ApiRequests.postJson(ReachHR_Activity.this, submitReachHr, jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                // The success dialog re-enables the submit button when it opens.
                showSuccessDialog();
            }

            @Override
            public void onError(Object o) {
                // Any error re-enables the button so the user can retry; no message is shown here.
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Looks up all views before the token refresh starts, because the fetch callback attaches a
     * listener to selectFeedbackText.
     */
    void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            appController = (AppController) getApplication();

        subjectInput = (EditText) findViewById(R.id.edtxtRHRsubject);
        messageInput = (EditText) findViewById(R.id.edtxtRHRmsg);
        submitButton = (Button) findViewById(R.id.btnRHRaction);

        selectFeedbackText = (TextView) findViewById(R.id.txtSelectFeedback);
        feedbackNameText = (TextView) findViewById(R.id.txtHR_feedbackName);

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // If the refresh fails, a toast is shown and feedback types are never loaded, so the
            // picker cannot be opened.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(final String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(ReachHR_Activity.this, ReachHR_Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReachHR_Activity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        ReachHR_Activity.this.loadFeedbackTypes();
                    }

                }
            });
        } else
            loadFeedbackTypes();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled first, and every failing branch below re-enables it, so
                // only one submit can be in flight.
                submitButton.setEnabled(false);

                // The checks run in order: subject, then message, then type. Only the first
                // failing check shows its toast.
                if (isFieldFilled(subjectInput, getResources().getString(R.string.btn_enter_subject))) {
                    if (isFieldFilled(messageInput, getResources().getString(R.string.btn_enter_inquiry))) {
                        if (selectedFeedbackTypeId != -1) {
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(final String accessToken, String idToken, AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReachHR_Activity.this, ReachHR_Activity.this.getResources().getString(R.string.token_refresh_failed), "e");
                                            submitButton.setEnabled(true);
                                            return;
                                        } else {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReachHR_Activity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            // Submits only after the refreshed token has been
                                            // stored. A refresh failure re-enables the button.
                                            ReachHR_Activity.this.submitReachHr();
                                        }
                                    }
                                });
                            } else
                                submitReachHr();
                        } else {
                            // Reached when no type has been picked, or when loading types failed
                            // and nothing could be picked.
                            submitButton.setEnabled(true);
                            new CustomToast(ReachHR_Activity.this, ReachHR_Activity.this.getResources().getString(R.string.btn_select_feedback_type), "W");
                            return;
                        }
                    } else
                        submitButton.setEnabled(true);
                } else
                    submitButton.setEnabled(true);
            }
        });
    }

    void showSuccessDialog() {
        // The button is re-enabled as soon as the success dialog opens, before the form is
        // cleared.
        submitButton.setEnabled(true);
        // show dialog
        // dialog pop up section
        final Dialog dialog = new Dialog(ReachHR_Activity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        // Reuses a shared alert layout. Its second text view is hidden, and the first shows the
        // success message.
        dialog.setContentView(R.layout.dialog_time_login_alert);

        TextView txtDShiftStart = (TextView) dialog.findViewById(R.id.txtDShiftStart);
        TextView txtDshiftSuccess = (TextView) dialog.findViewById(R.id.txtDshiftSuccess);
        Button btnDShitProceed = (Button) dialog.findViewById(R.id.btnDShitProceed);

        txtDshiftSuccess.setVisibility(View.GONE);

        // setting data
        txtDShiftStart.setText(getResources().getString(R.string.msg_rhr_success));

        // set listener
        btnDShitProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // selectedFeedbackTypeId is reset along with the cleared name, so the next submit
                // needs a type chosen again.
                selectedFeedbackTypeId = -1;
                // Clearing the inputs and the chosen name, together with the id reset, returns the
                // form to its initial empty state for the next request.
                messageInput.setText("");
                subjectInput.setText("");
                feedbackNameText.setText("");
            }
        });
        dialog.show();
    }
}
