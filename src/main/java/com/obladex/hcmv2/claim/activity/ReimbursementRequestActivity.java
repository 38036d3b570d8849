/*
 * Collects one "other item" reimbursement entry (receipt number, date, amount, currency, comment,
 * optional attachment) and posts it as JSON. The "type" extra picks the mode: "update" prefills
 * from a ClaimHistoryItem, and anything else builds a new entry against a ClaimRecord. onCreate
 * wires the views and the date picker, then loads the currency list, first refreshing the access
 * token when the identity-server preference is "true". The currency list feeds both the initial
 * selection and the picker dialog. The next button runs validateAndSubmit, which repeats the token
 * step and calls submitOtherItem; a successful save returns RESULT_OK to the caller.
 */
package com.obladex.hcmv2.claim.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.claimhistory.model.AttachmentModel;
import com.obladex.hcmv2.claimhistory.model.ClaimHistoryItem;
import com.obladex.hcmv2.claimhistory.model.ClaimRecord;
import com.obladex.hcmv2.claimhistory.model.RecordInfo;
import com.obladex.hcmv2.claimhistory.model.RecordStatus;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.LogHelper;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementRequestActivity extends CheckAppIdentityEnableActivity {

    private Toolbar toolbar;
    private TextView headerTitle;
    /**
     * Read from the "attachmentModel" extra in both modes; buildAttachmentJson turns it into the
     * AttachedDocument string.
     */
    private AttachmentModel attachmentModel;
    /**
     * Set only for new entries; its code becomes the ReimbursementId.
     */
    private ClaimRecord reimbursementModel;
    /**
     * Set only in update mode; it supplies the prefilled text, the ReimbursementId (status), the
     * existing row id (count) and the stored currency code (unit count).
     */
    private ClaimHistoryItem otherItemModel;
    private Spinner typeSpinner;
    /**
     * Label chosen in the type spinner, which only ever holds "Other".
     */
    private String selectedType;
    private EditText amountInput;
    private EditText receiptNumInput;
    private EditText commentEdit;
    private TextView receiptDateView;
    private TextView currencyView;
    private DatePickerDialog datePickerDialog;
    /**
     * MM/dd/yyyy in Locale.US keeps ASCII digits whatever the device locale; the resulting text is
     * posted unchanged as ReceiptDate.
     */
    private SimpleDateFormat dateFormat;
    private TextView currencyLayout;
    /**
     * Filled by loadCurrencies; positions match the picker's values, so a picker index selects the
     * currency directly.
     */
    private ArrayList<RecordStatus> currencies = new ArrayList<>();
    /**
     * Null until the currency load or the picker sets it; validateAndSubmit blocks submission
     * while it is null.
     */
    private RecordStatus selectedCurrency;
    private RecordStatus defaultCurrency;
    /**
     * Shown before each post, then dismissed and nulled by either callback.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned only when the identity-server preference is "true".
     */
    private AppController ap = null;

    /**
     * Holds the "type" extra; only the value "update" switches to edit mode, and any other value
     * means a new entry.
     */
    private String requestType;

    /**
     * Fetches the currency list and appends it to currencies. The entry flagged IsDefaultCurrency
     * becomes the default, and also the selection unless update mode finds the item's stored
     * currency. If several are flagged, the last one wins; if
     * none is, index 0 is used.
     */
    private void loadCurrencies() {
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_currencies);
        ApiRequests.getJsonArray(ReimbursementRequestActivity.this, url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // A missing or mistyped key stops parsing; entries already parsed stay in
                // currencies, but no currency is selected.
                try {
                    JSONArray jsonArray = (JSONArray)result;
                    int count = jsonArray.length();
                    int activePosition = 0;
                    for (int i = 0 ; i < count; i++ ) {
                        RecordStatus model = new RecordStatus();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The code is kept as rank and the symbol as title; rank is what gets
                        // posted and what is compared with the stored item's unit count.
                        model.setRank(jsonObject.getInt("CurrencyCode"));
                        model.setTitle(jsonObject.getString("CurrencySymbol"));
                        if (jsonObject.getBoolean("IsDefaultCurrency")) {
                            activePosition = i;
                            model.setActive(true);
                        } else {
                            model.setActive(false);
                        }
                        currencies.add(model);
                    }
                    // A response with no entries leaves selectedCurrency null, which the form check
                    // flags. submitOtherItem reads selectedCurrency, which is set only here or by
                    // the picker.
                    if (currencies.isEmpty()) {
                        return;
                    }
                    int selectedPosition = activePosition;
                    if (requestType.equals("update")) {
                        // Example: codes [10, 20, 30] with 10 flagged as default and a stored unit
                        // count of 30 give selectedPosition 2, while defaultCurrency stays at
                        // index 0; with no match the default position is kept.
                        for (int i = 0; i < count; i++) {
                            if (currencies.get(i).getRank() == otherItemModel.getUnitCount()) {
                                selectedPosition = i;
                            }
                        }
                    }
                    selectedCurrency = currencies.get(selectedPosition);
                    defaultCurrency = currencies.get(activePosition);
                    currencyView.setText(currencies.get(selectedPosition).getTitle());
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Object error) {
                // Failures are not reported to the user; selectedCurrency stays null, so the form
                // check stops submission.
                VolleyError mError = (VolleyError) error;
            }
        });
    }

    /**
     * Hand-builds a one-element JSON array as a string; a DocumentId of "0" means no attachment
     * and yields an empty string. The attachment and its id must be non-null. DocumentId is
     * written unquoted, while name and type are escaped by JSONObject.quote; for id 15, name a.pdf
     * and type pdf the result is [{"DocumentId":15,"DocumentName":"a.pdf","DocumentType":"pdf"}].
     */
    public static String buildAttachmentJson(AttachmentModel attachment) {
        String upload = "";
        if (attachment.getDocumentId().equals("0")) {
            upload = "";
        } else {
            upload += "[{";
            upload += "\"DocumentId\":";
            upload += attachment.getDocumentId();
            upload += ",";
            upload += "\"DocumentName\":";
            upload += JSONObject.quote(attachment.getDocumentName());
            upload += ",";
            upload += "\"DocumentType\":";
            upload += JSONObject.quote(attachment.getDocumentType());
            upload += "}";
            upload += "]";
            LogHelper.log("upload List",upload,"i");
        }
        return upload;
    }

    /**
     * Builds the save payload from the form and posts it; it must run after validation, because
     * selectedCurrency and the input texts are read without checks.
     */
    private void submitOtherItem() {
        String url = AppController.getWserviceBaseUrl(ReimbursementRequestActivity.this) + this.getResources().getString(R.string.ser_benifit_save_other_items);

        // The dialog is skipped if the activity is closing; both callbacks check for null before
        // dismissing.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(ReimbursementRequestActivity.this);
        }
        JSONObject params = new JSONObject();
        try {
            // Edits reuse the item's status value as ReimbursementId; new entries use the selected
            // record's code.
            params.putOpt("ReimbursementId", requestType.equals("update")?otherItemModel.getStatus() :reimbursementModel.getCode());
            params.putOpt("ReceiptNo", receiptNumInput.getText().toString());
            params.putOpt("employeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), ReimbursementRequestActivity.this));
            params.putOpt("ReceiptDate",receiptDateView.getText().toString());
            params.putOpt("Amount", amountInput.getText().toString());
            params.putOpt("CurrencyCode", selectedCurrency.getRank());
            // Tax and currency conversion are fixed: no legislative code, exchange rate 1, and tax
            // disabled with zero rate, tax amount and bill amount.
            params.putOpt("LegislativeCode", "");
            params.putOpt("ExchangeRate", 1);
            params.putOpt("EnableTax", false);
            params.putOpt("TaxNo", "");
            params.putOpt("TaxRate",0);
            String uploadStr = buildAttachmentJson(attachmentModel);
            // Added as a string value, so the array arrives as escaped JSON text inside the
            // payload rather than as a nested array; an empty string means no attachment.
            params.putOpt("AttachedDocument", uploadStr);
            params.putOpt("Comment", commentEdit.getText().toString());
            params.putOpt("TaxAmount", 0);
            params.putOpt("BillAmount", 0);
            if (requestType.equals("update")) {
                // Only edits carry the existing row id, taken from the item's count.
                params.putOpt("ReimburshmentOtherId", otherItemModel.getCount());
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the post still goes out with the keys added before it.
            e.printStackTrace();
        }

        LogHelper.log("JOBJJ", params.toString(), "i");


        ApiRequests.postJson(ReimbursementRequestActivity.this, url, params, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try {
                    // A true Success flag hands "1202" back in the "result" extra with RESULT_OK
                    // and closes the form; otherwise the server's Message is shown and the form
                    // stays open for correction.
                    if (response.getBoolean("Success")) {
                        new CustomToast(ReimbursementRequestActivity.this,getResources().getString(R.string.msg_suc_other_item_save),"S");
                        Intent intent = new Intent();
                        intent.putExtra("result","1202");
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        new CustomToast(ReimbursementRequestActivity.this,response.getString("Message"),"E");
                    }
                } catch (JSONException e) {
                    // A response without Success or Message lands here, leaving the form open with
                    // no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                LogHelper.log("Error","Error","i");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError mError = (VolleyError) error;
                // Only a 400 with a body produces a message; timeouts and other statuses just
                // close the progress dialog.
                try {
                    // A 400 response carries a server message in its body
                    if (mError.networkResponse != null && mError.networkResponse.data != null && mError.networkResponse.statusCode == 400) {
                        // The body is decoded with the platform default charset and must be a JSON
                        // object with a Message key.
                        String errorString = new String(mError.networkResponse.data);
                        JSONObject jsonObject = new JSONObject(errorString);
                        String errorMsgTogle = jsonObject.getString("Message");
                        new CustomToast(ReimbursementRequestActivity.this, errorMsgTogle, "w");
                        LogHelper.log("URL Error", errorMsgTogle, "i");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Recolours the picker's private selection divider via reflection
    private void setPickerDividerColor(NumberPicker picker, int color) {

        // Scans NumberPicker's declared fields for mSelectionDivider; if no field has that name,
        // the picker keeps its default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // The field is private, so access must be opened before it can be written.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first match, since field names within a class are unique.
                break;
            }
        }
    }
    /**
     * Fields are checked in order (receipt number, amount, comment, currency), and only the first empty one
     * is flagged. Whitespace-only text counts as empty. Only emptiness is checked, so the amount
     * is sent exactly as typed.
     */
    private void validateAndSubmit() {
        if (receiptNumInput.getText().toString().trim().length() == 0) {
            receiptNumInput.setError(this.getString(R.string.required));
        } else if (amountInput.getText().toString().trim().length() == 0) {
            amountInput.setError(this.getString(R.string.required));
        } else if (commentEdit.getText().toString().trim().length() == 0) {
            commentEdit.setError(this.getString(R.string.required));
        } else if (selectedCurrency == null) {
            currencyView.setError(this.getString(R.string.required));
        } else {

            // With the identity-server preference "true" (case-insensitive), submission waits for
            // AppAuth's performActionWithFreshTokens, which refreshes the access token if needed
            // and then runs the callback.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            // A refresh failure only shows a toast; nothing is sent.
                            new CustomToast(ReimbursementRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        } else {

                            // The stored token is rewritten, encrypted, only when the fresh one
                            // differs.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            submitOtherItem();
                        }
                    }
                });
            } else {
                submitOtherItem();
            }
        }
    }
    /**
     * Needs at least one loaded currency, since position 0 of the symbol array is read. Opening
     * the picker resets the shown symbol to the stored currency in update mode, or otherwise to
     * the flagged default (last match wins, else index 0); selectedCurrency itself changes only
     * when the dialog button is pressed.
     */
    public void showCurrencyPicker() {
        int cLength = currencies.size();
        int activePosition = 0;
        String[] cArray = new String[cLength];

        for (int count= 0; count < currencies.size(); count++) {
            cArray[count] = currencies.get(count).getTitle();
            if (requestType.equals("update")) {
                if (currencies.get(count).getRank()==otherItemModel.getUnitCount()) {
                    activePosition = count;
                }
            } else {
                if (currencies.get(count).isActive()) {
                    activePosition = count;
                }
            }
        }
        currencyView.setText(cArray[activePosition]);
        final String[] finalCArray = cArray;
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector);
        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        // Tints the selection divider through reflection before the values are set.
        setPickerDividerColor(picker, ContextCompat.getColor(this, R.color.clr_di_img_select));


        picker.setMinValue(0);
        // For three currencies the wheel spans 0 to 2 and shows each position's symbol instead of
        // the number.
        picker.setMaxValue(cLength - 1);
        picker.setDisplayedValues(cArray);
        // Blocks the inner text field from taking focus, so no keyboard appears and values can
        // only be scrolled.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Scrolling stops at the first and last currency rather than wrapping around.
        picker.setWrapSelectorWheel(false);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel value indexes both the symbol array and currencies, which were built
                // in the same order.
                int index = picker.getValue();
                String sValue = finalCArray[index];
                selectedCurrency = currencies.get(index);
                currencyView.setText(sValue);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));

    }

    /**
     * Next validates and may submit; cancel closes without calling setResult, so the caller sees
     * RESULT_CANCELED.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.nextbtn) {
            validateAndSubmit();
        } else if (view.getId() == R.id.cancelbtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_request);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            ap = (AppController) getApplication();

        }

        Intent intent = getIntent();
        // The extra must be present, because every mode check calls equals on it.
        requestType = intent.getStringExtra("type");

        if (requestType.equals("update")) {
            otherItemModel = (ClaimHistoryItem) getIntent().getSerializableExtra("otherItemModel");
            getIntent().getIntExtra("budgetPeriodId",0);
        } else {
            RecordInfo budgetPeriodModel = (RecordInfo) getIntent().getSerializableExtra("selectedBudgetPeriodModel");


            reimbursementModel = (ClaimRecord) getIntent().getSerializableExtra("selectedReimbursementModel");
        }
        // Read in both modes; submitOtherItem dereferences it, so callers must always pass it.
        attachmentModel = (AttachmentModel) getIntent().getSerializableExtra("attachmentModel");
        // The type spinner has a single "Other" entry.
        String[] sArray = new String[1];
        for (int i = 0 ; i < sArray.length ; i++ ) {
            sArray[i] = "Other";
        }


        typeSpinner = (Spinner)findViewById(R.id.spinnerType);
        headerTitle = (TextView)findViewById(R.id.hr_title);
        currencyLayout = (TextView)findViewById(R.id.currency_lay);
        receiptDateView = (TextView)findViewById(R.id.receipt_date);
        currencyView = (TextView)findViewById(R.id.currency);
        receiptNumInput = (EditText)findViewById(R.id.receipt_num);
        amountInput = (EditText)findViewById(R.id.amount);
        commentEdit = (EditText)findViewById(R.id.editTextComment);
        if (requestType.equals("update")) {
            receiptNumInput.setText(otherItemModel.getReceiptNum());
            // The amount is prefilled by string concatenation of the stored total.
            amountInput.setText(otherItemModel.getTotalAmount() + "");
            commentEdit.setText(otherItemModel.getDescription());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReimbursementRequestActivity.this,
                R.layout.claim_spinner_item, sArray) {

            // Drop-down rows are recoloured gray; the closed spinner keeps the item layout's
            // colour.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.scan_txt_gray));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType = sArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Tapping the title opens the date picker; the listener runs only after onCreate finishes,
        // by which time datePickerDialog exists, and any exception from showing it is swallowed.
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    datePickerDialog.show();
                } catch (Exception e){

                }
            }
        });

        dateFormat =  new SimpleDateFormat("MM/dd/yyyy",
                Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // Edits show the stored date text as it is; new entries start with today's date.
        if (requestType.equals("update")) {
            receiptDateView.setText(otherItemModel.getDate());
        } else {
            receiptDateView.setText(dateFormat.format(newCalendar.getTime()));
        }
        // The picker always opens on today's date, even when editing an item with another stored
        // date.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar, so a picked value of 2 is formatted as
                // month 03.
                newDate.set(year, monthOfYear, dayOfMonth);
                receiptDateView.setText(dateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        currencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrencyPicker();
            }
        });
        // Currencies load only after the same token check used at submit; if the refresh fails
        // they never load and submission stays blocked.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {

                    if (ex != null) {
                        new CustomToast(ReimbursementRequestActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ReimbursementRequestActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        loadCurrencies();
                    }
                }
            });
        } else {
            loadCurrencies();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow set up in onCreate arrives as android.R.id.home and simply closes the
        // form without a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
