/*
 * Lists an employee's pending reimbursement items for a chosen budget period and reimbursement
 * type, and starts submitting them as one claim. Start-up runs as a strict chain: budget periods
 * load first, then reimbursement types, then currencies, then the item list. Each step starts the
 * next only after its own response has filled the spinner lists and the selected-value fields that
 * the next step reads. When the company identity-server preference is "true", every step first
 * gets fresh tokens and stores a changed access token in preferences. Submission validates the
 * payload on the server and, on success, passes it to a workflow screen; every child screen uses
 * request code 1 and reports back through onActivityResult.
 */
package com.obladex.hcmv2.claim.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.adapter2.ClaimHistoryAdapter;
import com.obladex.hcmv2.claimhistory.model.RecordInfo;
import com.obladex.hcmv2.claimhistory.model.RecordStatus;
import com.obladex.hcmv2.claimhistory.model.ClaimHistoryItem;
import com.obladex.hcmv2.claimhistory.model.ClaimRecord;
import com.obladex.hcmv2.claimhistory.model.AttachmentModel;
import com.obladex.hcmv2.claimhistory.swipe.SwipeActionCallback;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.ReimbursementPayload;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.obladex.hcmv2.utils.LogHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementRequestSummaryActivity extends CheckAppIdentityEnableActivity {

    private Toolbar toolbar;
    private TextView submitButton;
    private TextView scanButton;
    private TextView cancelButton;

    private EditText commentEditText;
    /**
     * Built by submitRequestForm and read again by the header builder and the success handler, so
     * it must keep this submission's payload until the validation response arrives.
     */
    private ReimbursementPayload requestForm;
    private Spinner periodSpinner;
    private Spinner reimbursementSpinner;
    /**
     * The period chosen in periodSpinner; null until loadBudgetPeriods succeeds with a non-empty
     * list, and read by the edit and scan intents and by submitRequestForm.
     */
    private RecordInfo selectedBudgetPeriod;
    /**
     * Kept in the same order as the names given to periodSpinner's adapter, so a spinner position
     * indexes this list directly.
     */
    private ArrayList<RecordInfo> budgetPeriods = new ArrayList<>();
    /**
     * Set by loadReimbursements and by the reimbursement spinner; while it is null a period change
     * does not reload items, and loadOtherItems reads its id and allocation flag without a null
     * check.
     */
    private ClaimRecord selectedReimbursement;
    /**
     * Kept in the same order as reimbursementSpinner's entries, so a spinner position indexes this
     * list directly.
     */
    private ArrayList<ClaimRecord> reimbursements = new ArrayList<>();
    /**
     * Chosen from the currencies response by its default flag; stays null when that response is
     * empty or fails, and submitRequestForm then refuses to submit.
     */
    private RecordStatus selectedCurrency;
    private ArrayList<RecordStatus> currencies = new ArrayList<>();
    /**
     * Tag passed along with the validation request when it is added to AppController's request
     * queue.
     */
    String requestTag = "json_obj_req";
    // global progress dialog
    private ProgressDialog progressDialog = null;
    /**
     * Shown when the item list is empty and hidden once the list has rows.
     */
    private RelativeLayout botAddLayout;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * The same list instance is handed to itemAdapter, and loadOtherItems clears and refills it in
     * place.
     */
    private ArrayList<ClaimHistoryItem> otherItems = new ArrayList<>();
    private ClaimHistoryAdapter itemAdapter;
    private TextView itemCountView;

    /**
     * Sum of the integer Amount fields of the loaded items, rebuilt on each successful load; for
     * example, items of 120 and 80 give 200, which submitRequestForm sends as the string "200" in
     * two payload fields.
     */
    int totalAmount = 0;

    private AppController appController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_request_summary);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        // The action bar shows the custom back indicator and hides its built-in title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        submitButton = (TextView) findViewById(R.id.submitbtn);
        scanButton = (TextView) findViewById(R.id.scanbtn);
        cancelButton = (TextView) findViewById(R.id.cancelbtn);
        commentEditText = (EditText) findViewById(R.id.editTextComment);
        itemCountView = (TextView) findViewById(R.id.item_count);

        periodSpinner = (Spinner) findViewById(R.id.spinnerPeriod);
        reimbursementSpinner = (Spinner) findViewById(R.id.spinnerReimbursement);
        botAddLayout = (RelativeLayout) findViewById(R.id.bot_add_lay);
        RelativeLayout addBtn = (RelativeLayout) findViewById(R.id.add_btn);

        // The same case-insensitive "true" check on the company identity-server preference is
        // repeated before each network step below.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        recyclerView = (RecyclerView) findViewById(R.id.listViewClaimHistroy);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter is built around otherItems itself, so later loads only need to refill that
        // list and hand it back.
        itemAdapter = new ClaimHistoryAdapter(this, otherItems);
        recyclerView.setAdapter(itemAdapter);

        // Row swipe gestures are handled by SwipeActionCallback, which works on itemAdapter.
        SwipeActionCallback callback = new SwipeActionCallback(itemAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        itemAdapter.setListener(new ClaimHistoryAdapter.ClaimItemListener() {
            @Override
            public void onItemEdit(ClaimHistoryItem item) {

                // An edit starts with an attachment model built from "0" and two empty strings,
                // sent along with the item being edited.
                AttachmentModel attachment = new AttachmentModel("0", "", "");

                Intent intent = new Intent(ReimbursementRequestSummaryActivity.this, ReimbursementRequestActivity.class);
                intent.putExtra("attachmentModel", attachment);
                intent.putExtra("otherItemModel", item);
                // Needs a budget period to be chosen already, because selectedBudgetPeriod is null
                // until loadBudgetPeriods succeeds.
                intent.putExtra("budgetPeriodId", selectedBudgetPeriod.getBudgetPeriodId());
                intent.putExtra("type", "update");

                // Request code 1 is shared with the scan, add and workflow screens, so
                // onActivityResult tells them apart only by the returned result string.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onItemDelete(ClaimHistoryItem item) {
                // A delete goes through loadOtherItem, which calls the server and reloads the list
                // when the delete succeeds.
                loadOtherItem(item);
            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps into budgetPeriods because the spinner's names were built from
                // that list in the same order.
                selectedBudgetPeriod = budgetPeriods.get(i);
                // Until loadReimbursements has set a reimbursement, a period change is only
                // recorded and no item load starts.
                if (selectedReimbursement != null) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        // performActionWithFreshTokens refreshes the tokens if needed, then calls
                        // execute with the current access token or with an exception.
                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        // If the refresh fails, a toast is shown and the item list
                                        // is left as it was.
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if (ReimbursementRequestSummaryActivity.this != null) {
                                            // The token is saved only when it changed, so the
                                            // stored preference matches the token that the
                                            // validation request's Authorization header later
                                            // reads.
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadOtherItems();

                                        }
                                    }
                                }
                        );
                    } else {
                        loadOtherItems();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        reimbursementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps into reimbursements, and any selection reloads the items for the
                // newly chosen type.
                selectedReimbursement = reimbursements.get(i);
                if (selectedReimbursement != null) {
                    // Uses the same refresh-then-load sequence as the period listener.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if (ReimbursementRequestSummaryActivity.this != null) {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadOtherItems();

                                        }
                                    }
                                }
                        );
                    } else {
                        loadOtherItems();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the load chain; loadBudgetPeriods runs only after a successful refresh, so a
        // failed refresh leaves every spinner empty.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
            mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (ReimbursementRequestSummaryActivity.this != null) {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }
                                loadBudgetPeriods();

                            }
                        }
                    }
            );

        } else {
            loadBudgetPeriods();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int
            resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen is started with request code 1.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, the returned intent and its result extra are read without null
                // checks, so every child that returns OK must supply a result string.
                String result = data.getStringExtra("result");
                // "1002" closes this screen too, and "1202" reloads the item list; any other
                // string, or a result other than OK, leaves the screen unchanged.
                if (result.equals("1002")) {
                    finish();
                } else if (result.equals("1202")) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if (ReimbursementRequestSummaryActivity.this != null) {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadOtherItems();

                                        }
                                    }
                                }
                        );

                    } else {
                        loadOtherItems();
                    }
                }
            }
        }
    }

    /**
     * Handles clicks by view id; scan and add both open ScanClaimActivity with the current period
     * and reimbursement.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.scanbtn) {
            Intent intent = new Intent(getApplicationContext(), ScanClaimActivity.class);
            intent.putExtra("selectedBudgetPeriodModel", selectedBudgetPeriod);
            intent.putExtra("selectedReimbursementModel", selectedReimbursement);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.submitbtn) {

            // The button is disabled before the token refresh so that repeated taps cannot start
            // parallel submissions; submitRequestForm turns it back on at the currency check and
            // when the validation response or error arrives.
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
            refreshTokenAndSubmit();

        } else if (v.getId() == R.id.cancelbtn) {

            // Cancel closes the screen without any server call.
            finish();
        } else if (v.getId() == R.id.add_btn) {

            Intent intent = new Intent(ReimbursementRequestSummaryActivity.this, ScanClaimActivity.class);
            intent.putExtra("selectedBudgetPeriodModel", selectedBudgetPeriod);
            intent.putExtra("selectedReimbursementModel", selectedReimbursement);
            startActivityForResult(intent, 1);
        }
    }

    private void submitRequestForm() {

        // Without a loaded currency there is no code or symbol for the payload, so the generic
        // server-error message is shown and the button is turned back on.
        if (selectedCurrency == null) {
            Toast.makeText(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
            return;
        }

        String comment = commentEditText.getText().toString().trim().replace("\"", "").replace("\\", "");

        // The fixed values 14 and 192 match the moduleId and objectId in the validation URL query;
        // the employee code comes from preferences and both amount fields come from totalAmount.
        requestForm = new ReimbursementPayload(
                14,
                192,
                selectedBudgetPeriod.getBudgetPeriodId(),
                AppController.getPreference(getResources().getString(R.string.tag_employee_code), ReimbursementRequestSummaryActivity.this),
                selectedReimbursement.getReimbursementId(),
                selectedReimbursement.getReimbursementName(),
                "O",
                totalAmount + "",
                totalAmount + "",
                "O",
                0,
                "",
                "",
                "",
                this.selectedCurrency.getCurrencyCode(),
                this.selectedCurrency.getCurrencySymbol(),
                "",
                0
        );


        requestForm.toJson();
        try {
            String validationUrl = getResources().getString(R.string.ser_ot_request_form_validator);
            // The query gives the module, the object and a single-model type; the payload itself
            // travels in a header, not in the body.
            validationUrl = validationUrl + "?moduleId=14&objectId=192&modelType=SingleModel";

            String postUrl = AppController.getWserviceBaseUrl(this) + validationUrl;

            // Method 0 is Volley's GET, and the body argument is null.
            JsonObjectRequest  stringRequest = new JsonObjectRequest(0, AppController.getWserviceBaseUrl(this) + validationUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On success the workflow screen receives the same payload JSON together
                        // with the reimbursement's amount type.
                        if (response.getBoolean("Success")) {

                            Intent intent = new Intent(ReimbursementRequestSummaryActivity.this, ClaimR_WorkflowActivity.class);
                            intent.putExtra("formData", requestForm.toJson());
                            intent.putExtra("amountType", selectedReimbursement.getAmountType());
                            startActivityForResult(intent, 1);


                            // The button is turned back on here because the workflow screen runs
                            // as a separate step.
                            submitButton.setEnabled(true);
                            submitButton.setClickable(true);
                        } else {
                            submitButton.setEnabled(true);
                            submitButton.setClickable(true);

                            // On failure, each entry in ActionStatuses whose own Success is false
                            // shows a warning toast with its Message; for example, three statuses
                            // where only the second fails give one toast.
                            JSONArray jsonArray = response.getJSONArray("ActionStatuses");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (!jsonObject.getBoolean("Success"))
                                        new CustomToast(ReimbursementRequestSummaryActivity.this, jsonObject.getString("Message"), "W");

                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    LogHelper.log("LEAVE Form Validate", "ERRRRORRR", "i");
                    // Every error gets the same generic message, and the button is turned back on
                    // so the user can retry.
                    Toast.makeText(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.msg_server_response_err), Toast.LENGTH_SHORT).show();

                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);

                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The Authorization value is the auth_join_key string, a space, and then the
                    // stored access token.
                    params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this));
                    // The payload JSON is Base64-encoded with NO_WRAP because the default encoding
                    // inserts line breaks, which a header value cannot contain.
                    params.put("FormData", Base64.encodeToString(requestForm.toJson().getBytes(), Base64.NO_WRAP));
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, requestTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the selected reimbursement's pending items for the logged-in employee, replacing
     * otherItems and totalAmount and turning the input controls on or off to match the result.
     */
    private void loadOtherItems() {
        // isMultiple is the inverse of the allocation flag: AllocationEnable true sends
        // isMultiple=false, and false sends isMultiple=true.
        boolean isMultiple = !(selectedReimbursement.isAllocationEnable());

        String apiUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_other_items) +
                "?reimbursementId=" + selectedReimbursement.getReimbursementId() +
                "&employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) +
                "&isMultiple=" + isMultiple;

        com.obladex.hcmv2.network.ApiRequests.getJsonArray(this, apiUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {

                // Clearing first makes every load a full replacement, so reloads after an edit or
                // delete never duplicate rows.
                otherItems.clear();
                totalAmount = 0;
                try {
                    JSONArray jsonArray = (JSONArray) response;
                    int l = jsonArray.length();
                    // The count shows how many entries were returned, before any of them is
                    // parsed.
                    itemCountView.setText(l + "");

                    for (int i = 0; i < l; i++) {
                        ClaimHistoryItem item = new ClaimHistoryItem();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        item.setAmount(jsonObject.getInt("Amount"));
                        item.setReceiptNo(jsonObject.getString("ReceiptNo"));
                        item.setExchangeRate(jsonObject.getInt("ExchangeRate"));
                        item.setCurrencySymbol(jsonObject.getString("CurrencySymbol"));
                        item.setItemType("Other");
                        item.setBillAmount(jsonObject.getString("BillAmount"));
                        item.setReimbursementOtherId(jsonObject.getInt("ReimburshmentOtherId"));
                        item.setReimbursementId(jsonObject.getInt("ReimbursementId"));
                        item.setCurrencyCode(jsonObject.getInt("CurrencyCode"));
                        item.setComment(jsonObject.getString("Comment"));

                        // A receipt date that fails to parse leaves that item's date unset, but
                        // the item is still listed and counted.
                        try {
                            item.setReceiptDate(DateUtils2.formatMonthFirstDate(jsonObject.getString("ReceiptDate")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Amounts are read with getInt, so a fractional value such as 12.5 adds 12
                        // to the total.
                        totalAmount += jsonObject.getInt("Amount");
                        otherItems.add(item);
                    }

                    // itemAdapter gets back the same list instance it was built with.
                    itemAdapter.setItems(otherItems);

                    // With no items only the add layout is offered; submit, scan, cancel and
                    // comment stay disabled until a load returns at least one row.
                    if (otherItems.size() > 0) {
                        botAddLayout.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                        scanButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                        commentEditText.setEnabled(true);
                    } else {
                        botAddLayout.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                        scanButton.setEnabled(false);
                        cancelButton.setEnabled(false);
                        commentEditText.setEnabled(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog is shown only by loadOtherItem before a delete; it is dismissed even
                // after a JSONException because this block sits outside the try.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Object error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError apiError = (VolleyError) error;
                // A failed load is shown as an empty list with a count of 0 and the same disabled
                // controls as an empty response.
                otherItems.clear();
                itemAdapter.setItems(otherItems);
                itemCountView.setText("0");
                botAddLayout.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
                scanButton.setEnabled(false);
                cancelButton.setEnabled(false);
                commentEditText.setEnabled(false);
            }
        });
    }

    /**
     * Fills currencies, picks the default entry and then starts the item load.
     */
    private void loadCurrencies() {


        String apiUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_currencies);

        com.obladex.hcmv2.network.ApiRequests.getJsonArray(this, apiUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {

                try {
                    JSONArray jsonArray = (JSONArray) response;
                    int l = jsonArray.length();
                    // Starting at 0 means the first currency is used when none is flagged default;
                    // when several are flagged, the last one wins, so flags false, true, true give
                    // index 2.
                    int indexOfDefaultCurrency = 0;

                    for (int i = 0; i < l; i++) {
                        RecordStatus item = new RecordStatus();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        item.setCurrencyCode(jsonObject.getInt("CurrencyCode"));
                        item.setCurrencySymbol(jsonObject.getString("CurrencySymbol"));

                        if (jsonObject.getBoolean("IsDefaultCurrency")) {
                            item.setDefaultCurrency(true);
                            indexOfDefaultCurrency = i;
                        } else
                            item.setDefaultCurrency(false);

                        currencies.add(item);
                    }

                    // With no currency, nothing is selected and the items are not loaded.
                    if (currencies.isEmpty()) {
                        return;
                    }
                    selectedCurrency = currencies.get(indexOfDefaultCurrency);

                    // The chain reaches loadOtherItems only after a currency has been selected.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if (ReimbursementRequestSummaryActivity.this != null) {
                                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }
                                            loadOtherItems();

                                        }
                                    }
                                }
                        );
                    } else {
                        loadOtherItems();
                    }

                } catch (JSONException e) {
                    // a malformed response is ignored
                }
            }

            // A failed currency load ends the chain, and no items are requested.
            @Override
            public void onError(Object error) {
                VolleyError apiError = (VolleyError) error;
            }
        });

    }

    /**
     * First step of the start-up chain; a successful, non-empty response leads to
     * loadReimbursements.
     */
    private void loadBudgetPeriods() {


        String apiUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_reimbursement_periods);

        com.obladex.hcmv2.network.ApiRequests.getJsonArray(this, apiUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {


                try {
                    JSONArray jsonArray = (JSONArray) response;
                    int l = jsonArray.length();
                    int indexOfSelectedPeriod = 0;

                    for (int i = 0; i < l; i++) {
                        RecordInfo item = new RecordInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        item.setBudgetPeriodId(jsonObject.getInt("BudgetPeriodId"));
                        item.setDisplayPeriod(jsonObject.getString("DisplayPeriod"));
                        // DisplayIsDefault is a string compared case-insensitively with "Yes"; any
                        // other value marks the period as non-default.
                        if (jsonObject.getString("DisplayIsDefault").equalsIgnoreCase("Yes")) {
                            item.setDefault(true);

                        } else {
                            item.setDefault(false);
                        }
                        budgetPeriods.add(item);
                    }

                    // An empty response stops the chain here, so reimbursements, currencies and
                    // items are never requested and selectedBudgetPeriod stays null.
                    if (budgetPeriods.isEmpty()) {
                        return;
                    }

                    String[] periodNameList = new String[budgetPeriods.size()];
                    for (int i = 0; i < budgetPeriods.size(); i++) {
                        periodNameList[i] = budgetPeriods.get(i).getDisplayPeriod();
                        // The default index is the last period flagged default, or 0 if none is;
                        // flags No, Yes, No select index 1.
                        if (budgetPeriods.get(i).isDefault()) {
                            indexOfSelectedPeriod = i;
                        }
                    }

                    // isEnabled returns true so every entry can be selected, and getDropDownView
                    // colours each dropdown row's text gray.
                    ArrayAdapter<String> periodListSpinnerAdapter = new ArrayAdapter<String>(ReimbursementRequestSummaryActivity.this, R.layout.claim_spinner_item, periodNameList) {
                        @Override
                        public boolean isEnabled(int position) {
                            return true;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;

                            tv.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.scan_txt_gray));

                            return view;
                        }
                    };

                    periodListSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    periodSpinner.setAdapter(periodListSpinnerAdapter);
                    periodSpinner.setSelection(indexOfSelectedPeriod);
                    // selectedBudgetPeriod is also set directly, so it holds the default whether
                    // or not the spinner listener has run.
                    selectedBudgetPeriod = budgetPeriods.get(indexOfSelectedPeriod);

                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }

                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }
                                        loadReimbursements();
                                    }
                                }
                        );
                    } else {
                        loadReimbursements();
                    }

                } catch (JSONException e) {
                    // a malformed response is ignored
                }
            }

            // A failed period load ends the chain silently, and nothing later is requested.
            @Override
            public void onError(Object error) {

            }
        });

    }

    private void loadReimbursements() {


        // Only reimbursements of type "O" for this employee are requested; the submitted payload
        // also carries "O".
        String apiUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_reimbursements) +
                "?reimbursementType=O" +
                "&employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this);


        com.obladex.hcmv2.network.ApiRequests.getJsonArray(this, apiUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {


                try {
                    JSONArray jsonArray = (JSONArray) response;
                    int l = jsonArray.length();
                    // The loop never changes this index, so the first reimbursement in the
                    // response is always selected.
                    int indexOfSelectedReimbursement = 0;

                    for (int i = 0; i < l; i++) {
                        ClaimRecord item = new ClaimRecord();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        item.setReimbursementId(jsonObject.getInt("ReimbursementId"));
                        item.setReimbursementName(jsonObject.getString("ReimbursementName"));
                        item.setAmountType(jsonObject.getString("AmountType"));

                        if (jsonObject.getBoolean("AllocationEnable")) {
                            item.setAllocationEnable(true);
                        } else
                            item.setAllocationEnable(false);

                        reimbursements.add(item);
                    }

                    // An empty response stops the chain before currencies, and
                    // selectedReimbursement stays null, so period changes then trigger no item
                    // loads.
                    if (reimbursements.isEmpty()) {
                        return;
                    }

                    String[] reimbursementNameList = new String[reimbursements.size()];
                    for (int i = 0; i < reimbursements.size(); i++) {
                        reimbursementNameList[i] = reimbursements.get(i).getReimbursementName();
                    }

                    ArrayAdapter<String> reimbursementListSpinnerAdapter = new ArrayAdapter<String>(ReimbursementRequestSummaryActivity.this, R.layout.claim_spinner_item, reimbursementNameList) {
                        @Override
                        public boolean isEnabled(int position) {
                            return true;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;

                            tv.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.scan_txt_gray));

                            return view;
                        }
                    };

                    reimbursementListSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    reimbursementSpinner.setAdapter(reimbursementListSpinnerAdapter);
                    reimbursementSpinner.setSelection(indexOfSelectedReimbursement);
                    // Setting this field lets later period changes reload items.
                    selectedReimbursement = reimbursements.get(indexOfSelectedReimbursement);

                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
                        mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }

                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }

                                        loadCurrencies();

                                    }
                                }
                        );

                    } else {
                        loadCurrencies();
                    }

                } catch (JSONException e) {
                    // a malformed response is ignored
                }
            }

            @Override
            public void onError(Object error) {

                VolleyError apiError = (VolleyError) error;

            }
        });

    }

    /**
     * Deletes one item by passing its reimburshmentOtherId in the URL to ApiRequests.deleteJson,
     * then reloads the list when the server reports success.
     */
    void loadOtherItem(ClaimHistoryItem item) {

        String apiUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_other_items) +
                "?reimburshmentOtherId=" + item.getReimbursementOtherId();


        // No dialog is shown on a finishing activity, whose window is going away; progressDialog
        // then stays null and the dismiss checks skip it.
        if (!isFinishing())
            progressDialog = ProgressDialogHelper.show(this);

        ApiRequests.deleteJson(getApplicationContext(), apiUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("Success")) {

                        // The reload dismisses the dialog when its own response arrives.
                        loadOtherItems();
                    } else {
                        // When the server refuses the delete, the unchanged otherItems is bound
                        // again so the list shows the rows as last loaded, and the server's
                        // Message is shown.
                        itemAdapter.setItems(otherItems);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        new CustomToast(ReimbursementRequestSummaryActivity.this, jsonObject.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    itemAdapter.setItems(otherItems);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                itemAdapter.setItems(otherItems);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError apiError = (VolleyError) error;
                // The error body, when present, is parsed as JSON, and its Message is shown only
                // when Success is false; a body that is not JSON only prints a stack trace.
                com.android.volley.NetworkResponse errorPayload = apiError.networkResponse;
                if (errorPayload != null && errorPayload.data != null) {

                    String errorString = new String(errorPayload.data);
                    try {
                        JSONObject jsonObject = new JSONObject(errorString);
                        if (!jsonObject.getBoolean("Success")) {
                            new CustomToast(ReimbursementRequestSummaryActivity.this, jsonObject.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Runs the submission; with the identity server enabled it first refreshes the tokens, so
     * getHeaders reads a current token from preferences.
     */
    private void refreshTokenAndSubmit() {

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            net.openid.appauth.AuthState mAuthState = AppController.identityManager.getAuthState();
            mAuthState.performActionWithFreshTokens(AppController.authService, new net.openid.appauth.AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, net.openid.appauth.AuthorizationException ex) {
                            // A failed refresh shows a toast and returns without submitting.
                            if (ex != null) {
                                new CustomToast(ReimbursementRequestSummaryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }

                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestSummaryActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            submitRequestForm();

                        }
                    }
            );
        } else {
            submitRequestForm();

        }
    }
}
