/*
 * Shows an employee's workflow requests for a date range, one request type at a time. Setup fills
 * the from and to texts with a one-month window ending today and runs a two-stage load. The first
 * query returns request types with counts, keeps those with ids 20 to 46 in objects, and the
 * second query fetches the requests of the selected type into the requests list that the adapter
 * draws. The type arrows move objectIndex and rerun only the second stage, while picking either
 * date reruns both stages. When the identity server preference is "true", each load first waits
 * for a fresh token and stores a changed access token.
 */
package com.obladex.hcmv2.v2;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.RequestItemAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ObjectSummary;
import com.obladex.hcmv2.model.RequestItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the four arrow buttons and both date layouts are routed to onClick,
 * which tells them apart by reference.
 */
public class RequestStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Built in setupViews over the requests list; it is refreshed through setItems after that list
     * is cleared or refilled.
     */
    private RequestItemAdapter adapter;

    private ImageButton moduleBackButton;
    private ImageButton moduleForwardButton;
    private TextView requestTypeText;
    private ImageButton requestTypeBackButton;
    private ImageButton requestTypeForwardButton;
    private RelativeLayout fromDateLayout;
    private TextView fromDateText;
    private RelativeLayout toDateLayout;
    private TextView toDateText;
    private TextView loadingText;

    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * Shared display format for both date texts; the query URLs send the texts as shown, so this
     * pattern is also what the server receives.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Given to the adapter at setup; both loads clear and refill this same list instead of
     * replacing it, so the adapter's reference stays valid.
     */
    private List<RequestItem> requests = new ArrayList<>();
    /**
     * Request types from the first query, already filtered to ids 20 through 46; rebuilt on each
     * successful first query and emptied when it fails.
     */
    private List<ObjectSummary> objects = new ArrayList<>();
    /**
     * One dialog spans both stages of a full load: loadRequests shows it and
     * loadRequestsForObject(true) keeps it, so whichever callback ends the chain dismisses it and
     * sets this back to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Sent as objectId in the first query only; nothing here changes it from 0.
     */
    private int objectId = 0;
    /**
     * Sent as moduleId in both queries; changeModule leaves it as is.
     */
    private int moduleId = 2;
    /**
     * Index in objects of the type being shown; changeRequestType keeps it within 0 to size - 1,
     * and it is reset to 0 whenever objects is rebuilt or cleared.
     */
    private int objectIndex = 0;

    /**
     * Assigned only when the identity server preference is "true", and read only inside the date
     * picker callbacks under that same check.
     */
    private AppController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be in place before setupViews, which looks up every view by id.
        setContentView(R.layout.activity_request_status);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    void changeModule(String flag) {

        // Switching modules has no effect.
        if (flag.equals("-")) {

        } else if (flag.equals("+")) {

        }
    }

    /**
     * Steps one type back for "-" or forward for "+", then reloads only that type's requests, not
     * the type list. The bounds checks make a press at either end do nothing: with three types and
     * objectIndex at 2, "+" tests 2 < 2 and stops; with an empty list neither branch runs, since 0
     * > 0 and 0 < -1 are both false.
     */
    void changeRequestType(String flag) {

        if (flag.equals("-")) {

            if (objectIndex > 0) {

                objectIndex--;
                // The label changes before the request starts, so it names the new type while it
                // loads.
                requestTypeText.setText(objects.get(objectIndex).getObjectName());

                // With the identity server on, the reload waits for a fresh token; if the refresh
                // fails only a toast appears and no reload runs, though the index and label have
                // already moved.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(RequestStatusActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (RequestStatusActivity.this != null) {
                                // The access token is written, encrypted, only when it differs
                                // from the stored one, so later requests read the current token
                                // from preferences.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), RequestStatusActivity.this).equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                                // false makes loadRequestsForObject open its own progress dialog,
                                // since no full load has one open here.
                                loadRequestsForObject(false);
                            }
                        }
                    });
                } else
                    loadRequestsForObject(false);

            }
        } else if (flag.equals("+")) {

            // objects.size() - 1 is the last valid index, so "+" stops on the final type.
            if (objectIndex < (objects.size() - 1)) {

                objectIndex++;
                requestTypeText.setText(objects.get(objectIndex).getObjectName());

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(RequestStatusActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (RequestStatusActivity.this != null) {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), RequestStatusActivity.this).equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                                loadRequestsForObject(false);
                            }
                        }
                    });
                } else
                    loadRequestsForObject(false);

            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == moduleBackButton) {

            changeModule("-");
        } else if (v == moduleForwardButton) {
            changeModule("+");
        } else if (v == requestTypeBackButton) {
            changeRequestType("-");
        } else if (v == requestTypeForwardButton) {
            changeRequestType("+");
        } else if (v == fromDateLayout) {
            try {
                // The animation is set on the window attributes before show so this opening uses
                // it; any exception from these two calls is swallowed and the dialog does not
                // appear.
                fromDatePicker.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                fromDatePicker.show();
            } catch (Exception ex) {
            }
        } else if (v == toDateLayout) {
            try {
                toDatePicker.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                toDatePicker.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Order matters: the adapter is created over the empty requests list, every view and
     * dateFormat exist before listeners and dialogs use them, and both date texts are filled
     * before the first load, because loadRequests copies them into its URL.
     */
    void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // The controller is needed only by the date picker callbacks, which check the same
        // preference before using it.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) getApplication();
        }
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        // Rows are drawn top to bottom in the order the server returned them.
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RequestItemAdapter(this, requests);
        recyclerView.setAdapter(adapter);

        loadingText = (TextView) findViewById(R.id.txtLoading);
        requestTypeText = (TextView) findViewById(R.id.txtRS_RequestType);
        moduleBackButton = (ImageButton) findViewById(R.id.imgBtnModuleBackward);
        moduleForwardButton = (ImageButton) findViewById(R.id.imgBtnModuleForward);
        requestTypeBackButton = (ImageButton) findViewById(R.id.imgBtnRequestTypeBackward);
        requestTypeForwardButton = (ImageButton) findViewById(R.id.imgBtnRequestTypeForward);
        fromDateLayout = findViewById(R.id.from_date);
        fromDateText = findViewById(R.id.text_view_from_date);
        toDateLayout = findViewById(R.id.to_date);
        toDateText = findViewById(R.id.text_view_to_date);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        moduleBackButton.setOnClickListener(this);
        moduleForwardButton.setOnClickListener(this);
        requestTypeBackButton.setOnClickListener(this);
        requestTypeForwardButton.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);

        Calendar mcurrentDate = Calendar.getInstance();

        // Picking a from day shows it, clears any error mark, moves the to day forward if needed
        // and reruns the full load. The dialog opens on today's date whatever the from text shows.
        fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);

                fromDateText.setText(dateFormat.format(myCalendar.getTime()));
                fromDateText.setError(null);

                try {

                    // Reparsing both texts compares them by day alone, since the Calendar time
                    // also carries the current clock time that the formatted text drops.
                    SimpleDateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Date fromDate = originalFormat.parse(fromDateText.getText().toString());
                    Date toDate = originalFormat.parse(toDateText.getText().toString());

                    // after is false when the to day is equal or earlier; e.g. picking a from day
                    // five days past the shown to day makes toDate precede fromDate, so the to
                    // text becomes the picked day and the range shrinks to that one day. With
                    // equal days the rewrite leaves the text unchanged.
                    if (toDate.after(fromDate) == false)
                        toDateText.setText(dateFormat.format(myCalendar.getTime()));

                } catch (ParseException e) {
                    // A parse failure is only logged; the load below still runs with the texts as
                    // they are.
                    e.printStackTrace();
                }

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    // The same token refresh as elsewhere, reached through controller, which setup
                    // assigned under this same preference check.
                    controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(RequestStatusActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (RequestStatusActivity.this != null) {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), RequestStatusActivity.this).equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                loadRequests();
                            }
                        }
                    });
                } else {
                    loadRequests();
                }
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));


        // A fresh Calendar for the to dialog's starting day and for the initial to text below.
        mcurrentDate = Calendar.getInstance();

        // Mirror of the from dialog: if the picked to day is not after the from day, the from text
        // is pulled back to it, e.g. a to day two days before from leaves both on the picked day.
        toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);

                toDateText.setText(dateFormat.format(myCalendar.getTime()));
                toDateText.setError(null);

                try {

                    SimpleDateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Date fromDate = originalFormat.parse(fromDateText.getText().toString());
                    Date toDate = originalFormat.parse(toDateText.getText().toString());

                    if (toDate.after(fromDate) == false)
                        fromDateText.setText(dateFormat.format(myCalendar.getTime()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(RequestStatusActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (RequestStatusActivity.this != null) {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), RequestStatusActivity.this).equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                loadRequests();
                            }
                        }
                    });
                } else {
                    loadRequests();
                }
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

        // The default window starts one month back; Calendar clamps the day to the shorter month,
        // so from the 31st it lands on the 30th of a 30-day prior month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);

        fromDateText.setText(dateFormat.format(calendar.getTime()));
        toDateText.setText(dateFormat.format(mcurrentDate.getTime()));

        // The first load when the screen opens; with the identity server on it waits for a fresh
        // token, and on failure only a toast appears and the list stays empty.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(RequestStatusActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    if (RequestStatusActivity.this != null) {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), RequestStatusActivity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        loadRequests();
                    }
                }
            });
        } else {
            loadRequests();
        }
    }

    /**
     * First stage of a full load: asks for the type list with counts, keeps types with ids 20
     * through 46 and hands the first one to loadRequestsForObject. It runs from setup and from
     * both date dialogs, so every date change returns the selection to the first type.
     */
    private void loadRequests() {

        // The query is built by concatenating the texts as shown; viewModules=true is sent only
        // here, and the reply is read as ObjectDetailList rather than Requests.
        String wserviceurl = AppController.getWserviceBaseUrl(RequestStatusActivity.this) +
                getResources().getString(R.string.ser_request_status_get_workflows_request_list) +
                "?" + "employeeCode" + "=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) +
                "&" + "fromDate" + "=" + fromDateText.getText().toString() +
                "&" + "toDate" + "=" + toDateText.getText().toString() +
                "&" + "moduleId" + "=" + moduleId +
                "&" + "objectId" + "=" + objectId +
                "&" + "status" + "=" + "A" +
                "&" + "viewModules" + "=" + "true";


        // The list is emptied and the adapter told at once, so old rows vanish while loading; the
        // type label shows the loading text until a type name or "-" replaces it.
        requests.clear();
        adapter.setItems(requests);
        requestTypeText.setText(getResources().getString(R.string.request_state_loading));

        // No dialog is opened once the activity is finishing; every dismiss path checks the same
        // condition and a null dialog.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }

        ApiRequests.getJsonWithPermission(this, wserviceurl, new ResultListener() {
            @Override
            public void onSuccess(Object res) {

                // Reset before parsing, so the new type list starts at index 0, which
                // loadRequestsForObject reads next.
                objects.clear();
                objectIndex = 0;

                JSONObject result = (JSONObject) res;
                try {
                    // A missing or JSON-null ObjectDetailList is handled like an empty filtered
                    // list: no-items message, "-" as the label and the dialog dismissed.
                    if (!result.isNull("ObjectDetailList")) {
                        JSONArray jsonArray = result.getJSONArray("ObjectDetailList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Only ids 20 through 46 inclusive are kept; e.g. of entries with ids
                            // 19, 20 and 46 the last two are added.
                            if (jsonObject.getInt("ObjectId") >= 20 && jsonObject.getInt("ObjectId") <= 46) {
                                ObjectSummary objectSummary = new ObjectSummary();
                                objectSummary.setObjectId(jsonObject.getInt("ObjectId"));
                                objectSummary.setRequestCount(jsonObject.getInt("RequestCount"));
                                objectSummary.setObjectName(jsonObject.getString("ObjectName"));
                                objects.add(objectSummary);
                            }
                        }

                        if (objects.size() > 0) {
                            requestTypeText.setText(objects.get(0).getObjectName());
                            // true keeps the dialog this load opened, and the second stage
                            // dismisses it when its own request ends.
                            loadRequestsForObject(true);
                        } else {
                            loadingText.setText(getResources().getString(R.string.request_state_no_items));
                            loadingText.setVisibility(View.VISIBLE);
                            requestTypeText.setText("-");

                            if (!isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                    } else {
                        loadingText.setText(getResources().getString(R.string.request_state_no_items));
                        loadingText.setVisibility(View.VISIBLE);
                        requestTypeText.setText("-");

                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing here; types added before it stay in objects.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object err) {

                // A failed first stage empties the type list and resets the index, so the type
                // arrows have nothing to step through.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                objectIndex = 0;
                objects.clear();
                loadingText.setText(getResources().getString(R.string.request_state_no_items));
                loadingText.setVisibility(View.VISIBLE);
                requestTypeText.setText("-");

                // The error body, decoded with the platform default charset, is parsed as JSON;
                // when Success is false its Message is shown as an error toast, and a body without
                // these fields is only logged.
                VolleyError error = (VolleyError) err;
                NetworkResponse payload = error.networkResponse;
                if (payload != null && payload.data != null) {
                    String body = new String(payload.data);
                    try {
                        JSONObject object = new JSONObject(body);
                        boolean success = object.getBoolean("Success");
                        if (!success) {
                            new CustomToast(RequestStatusActivity.this, object.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Second stage: fetches the requests of objects.get(objectIndex), so objects must be non-empty
     * and the index valid, which both callers check first. The flag tells whether a dialog from
     * loadRequests is already open: true keeps it, false opens a new one.
     */
    private void loadRequestsForObject(boolean isRequestTypeChaged) {

        // The same query as the first stage but with the selected type's id and without
        // viewModules.
        final String wserviceurl = AppController.getWserviceBaseUrl(RequestStatusActivity.this) +
                getResources().getString(R.string.ser_request_status_get_workflows_request_list) +
                "?" + "employeeCode" + "=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) +
                "&" + "fromDate" + "=" + fromDateText.getText().toString() +
                "&" + "toDate" + "=" + toDateText.getText().toString() +
                "&" + "moduleId" + "=" + moduleId +
                "&" + "objectId" + "=" + objects.get(objectIndex).getObjectId() +
                "&" + "status" + "=" + "A";


        if (!isRequestTypeChaged) {
            if (!isFinishing())
                progressDialog = ProgressDialogHelper.show(this);
        }

        ApiRequests.getJsonWithPermission(this, wserviceurl, new ResultListener() {
            @Override
            public void onSuccess(Object res) {
                // Cleared only once the reply arrives, so when stepping types the previous type's
                // rows stay visible until then.
                requests.clear();
                JSONObject result = (JSONObject) res;
                try {
                    // getJSONArray throws if Requests is missing, which lands in the catch with
                    // the list emptied but the adapter not yet told.
                    JSONArray jsonArray = result.getJSONArray("Requests");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The same 20 through 46 filter as the type list, applied again to each
                        // returned row.
                        if (jsonObject.getInt("ObjectId") >= 20 && jsonObject.getInt("ObjectId") <= 46) {
                            RequestItem requestItem = new RequestItem();

                            requestItem.setModuleId(jsonObject.getInt("ModuleId"));
                            requestItem.setObjectId(jsonObject.getInt("ObjectId"));
                            requestItem.setObjectName(jsonObject.getString("ObjectName"));
                            requestItem.setRequestedDate(jsonObject.getString("RequestedDate"));
                            requestItem.setRequestForm(jsonObject.getString("RequestForm"));
                            requestItem.setRequestStatus(jsonObject.getString("RequestStatus"));

                            requests.add(requestItem);
                        }
                    }

                    // The no-items message appears only when no row passed the filter.
                    if (requests.size() > 0) {
                        loadingText.setVisibility(View.GONE);
                    } else {
                        loadingText.setText(getResources().getString(R.string.request_state_no_items));
                        loadingText.setVisibility(View.VISIBLE);
                    }

                    adapter.setItems(requests);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the dialog closes even when parsing fails.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }

            @Override
            public void onError(Object err) {

                // The dialog closes first, then the list is emptied and the no-items message
                // shown, so a failed type shows no rows from the type before it.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                requests.clear();
                adapter.setItems(requests);

                loadingText.setText(getResources().getString(R.string.request_state_no_items));
                loadingText.setVisibility(View.VISIBLE);

                // The same error-body handling as in loadRequests: a toast with Message only when
                // Success is false.
                VolleyError error = (VolleyError) err;
                NetworkResponse payload = error.networkResponse;
                if (payload != null && payload.data != null) {
                    String body = new String(payload.data);
                    try {
                        JSONObject object = new JSONObject(body);
                        boolean success = object.getBoolean("Success");
                        if (!success) {
                            new CustomToast(RequestStatusActivity.this, object.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
