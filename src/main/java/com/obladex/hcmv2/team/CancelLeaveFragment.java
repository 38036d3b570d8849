/*
 * Lists the signed-in employee's leave entries for a status, year and leave type taken from the
 * fragment arguments, and lets the user act on one. Tapping an item with status "C" first checks
 * its detail entries on the server, then opens CancelLeaveDetailActivity. Any other status asks
 * for confirmation, then sends a PUT to the workflow request queue, and on success tells the host
 * through CancelLeaveListener. When the identity-server preference is "true", each network step
 * runs inside performActionWithFreshTokens. The tapped item's ids and a single progressDialog are
 * kept in fields shared by the callbacks.
 */
package com.obladex.hcmv2.team;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.CancelLeaveDetailActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.CancelLeaveAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.CancelLeaveItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelLeaveFragment extends Fragment {

    /**
     * status, year and leaveTypeCode come from the arguments in onCreateView. requestId,
     * leaveEntryCode and leaveStatus are overwritten on each tap and read later by openLeaveDetail
     * and submitCancelRequest, so they describe the last tapped item.
     */
    private String status, year, leaveTypeCode, requestId, leaveEntryCode, leaveStatus;
    private LinearLayoutManager layoutManager;
    private CancelLeaveAdapter adapter;
    /**
     * Handed to the adapter at construction and passed again to setItems after each load; it is
     * cleared and refilled in place.
     */
    private List<CancelLeaveItem> leaveItems = new ArrayList<>();
    private TextView loadingText, noItemText;

    /**
     * Static, so it is shared by every instance and holds the most recently attached host.
     * submitCancelRequest notifies it after a successful cancel.
     */
    private static CancelLeaveListener listener = null;
    private RecyclerView recyclerView;
    /**
     * Holds the one spinner shown by openLeaveDetail or submitCancelRequest. Each callback
     * dismisses it and sets it to null, so a second dismissal in the same callback does nothing.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Assigned only in onCreateView, and only when the identity-server preference is "true". The
     * click and dialog paths that read it check the same preference first.
     */
    private AppController appController=null;

    public CancelLeaveFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CancelLeaveListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof CancelLeaveListener) {
            listener = (CancelLeaveListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChildFragmentToActivityInteractionListener");
        }
    }

    // Container Activity must implement this interface
    public interface CancelLeaveListener {
        public void onLeaveCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cancel_leave, container, false);
        // The arguments bundle must be present and hold type, year and leaveTypeCode.
        // leaveTypeCode must not be null, because loadLeaveEntries calls equalsIgnoreCase on it.
        Bundle args = getArguments();
        status = args.getString("type");
        year = args.getString("year");
        leaveTypeCode = args.getString("leaveTypeCode");


        // The flag is compared with "true" ignoring case. Any other value leaves appController
        // null.
        if (AppController.getPreference(getResources().
                        getString(R.string.tag_is_identity_server_enable_company),
                getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = ((AppController) getActivity().getApplication());
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CancelLeaveAdapter(getActivity(),leaveItems);
        recyclerView.setAdapter(adapter);

        //set up the text views
        loadingText = (TextView) rootView.findViewById(R.id.txtAfeLoading);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);

        // With the identity server enabled, the first load waits for a fresh access token;
        // otherwise it starts at once.
        if (AppController.getPreference(getResources().
                        getString(R.string.tag_is_identity_server_enable_company),
                getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // Using the AuthState class to get the fresh accessToken.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(
                    AppController.authService,
                    new AuthState.AuthStateAction(){

                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            // On a token failure only a toast is shown and nothing is loaded, so
                            // the loading text stays visible.
                            if (ex != null) {
                                new CustomToast(getActivity(),
                                        getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }
                            // The callback can arrive after the fragment has left its activity; in
                            // that case the load is skipped.
                            if(getActivity()!=null) {
                                String mi_token = AppController.
                                        getPreference(getActivity().getResources().
                                                        getString(R.string.tag_mi_token),
                                                getActivity());
                                // The stored token preference is rewritten, encrypted, only when
                                // the fresh token differs from it.
                                if (!mi_token.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(
                                            getActivity().getResources()
                                                    .getString(R.string.tag_mi_token), accessToken
                                            , getActivity().getApplicationContext());
                                }
                              loadLeaveEntries();
                            }
                        }
                    });
        } else {
            loadLeaveEntries();
        }


        // Each tap records the item's ids in the fields before branching, because the later
        // requests read them from there.
        adapter.setListener(new CancelLeaveAdapter.OnCancelClickListener() {
            @Override
            public void onCancelClick(final CancelLeaveItem item) {
                requestId = item.getRequestId();
                leaveEntryCode = item.getLeaveEntryCode();
                leaveStatus = item.getStatus();
                // Status "C" items are checked against their detail entries. Every other status
                // goes to the confirmation dialog and, if confirmed, to a cancel request keyed by
                // requestId.
                if(item.getStatus().equals("C")) {
                    if (AppController.getPreference(getResources().
                                    getString(R.string.tag_is_identity_server_enable_company),
                            getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        // Using the AuthState class to get the fresh accessToken.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(
                                appController.authService,
                                new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(getActivity(),
                                                    getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        String mi_token = AppController.getPreference(
                                                getResources().getString(R.string.tag_mi_token),
                                                getActivity());
                                        if (!mi_token.equals(accessToken)) {
                                            AppController.saveEncryptedPreference(
                                                    getResources().getString(R.string.tag_mi_token),
                                                    accessToken, getActivity().getApplicationContext());
                                        }
                                        openLeaveDetail(item);
                                    }
                                });
                    } else {
                        openLeaveDetail(item);
                    }
                } else {
                    showDeleteConfirmDialog();
                }
            }
        });


        return rootView;
    }

    /**
     * Asks the server for the detail entries of the tapped leave, using the employee code
     * preference and the leaveEntryCode and leaveStatus fields. It opens CancelLeaveDetailActivity
     * with the item only when at least one entry comes back.
     */
    private void openLeaveDetail(final CancelLeaveItem item) {
        String employeeCode = AppController.getPreference(getResources().
                        getString(R.string.tag_employee_code),
                getActivity().getApplicationContext());

        String url = AppController.getWserviceBaseUrl(getActivity())+ "/Ontime/LeaveDetailEntries?employeeCode="
                + employeeCode + "&leaveEntryCode=" + leaveEntryCode + "&status=" + leaveStatus;

        // The spinner is skipped when the activity is finishing; progressDialog then keeps its
        // previous value.
        if (!getActivity().isFinishing()) {
            progressDialog = ProgressDialogHelper.show(getActivity());
        }

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONArray jsonArray = (JSONArray) response;
                // An empty array is reported with the lbl_cl_already_cancel_leave_item message
                // instead of opening the detail screen.
                if(jsonArray.length()>0) {
                    Intent intent = new Intent(getActivity(), CancelLeaveDetailActivity.class);
                    intent.putExtra("product_object",item);
                    // Started from the fragment, so the result with request code 110 is delivered
                    // to this fragment's onActivityResult.
                    startActivityForResult(intent,110);
                } else {
                    new CustomToast(getActivity(), getResources().getString(R.string.lbl_cl_already_cancel_leave_item), "E");

                }

            }

            @Override
            public void onError(Object response) {
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A failed lookup shows the same message as an empty result, but only while the
                // fragment still has an activity.
                if(getActivity()!=null){
                    new CustomToast(getActivity(), getResources().getString(R.string.lbl_cl_already_cancel_leave_item), "E");

                }

                // The error body is parsed only when the response carries data. A body that is not
                // JSON, or that lacks a Success key, is only printed.
                JSONObject object = null;
                final VolleyError volleyError = (VolleyError) response;
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String error = new String(networkResponse.data);
                    try {
                        object = new JSONObject(error);
                        object.getBoolean("Success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the entries for the stored employee code and the fragment's status, year and leave
     * type. It then rebuilds leaveItems and the empty-state text from the reply.
     */
    private void loadLeaveEntries() {
        String employeeCode = AppController.getPreference(getResources().
                        getString(R.string.tag_employee_code),
                getActivity().getApplicationContext());

        String url;
        // The "all" choice, in any letter case, is sent as leaveTypeCode=0. For example "All"
        // gives &leaveTypeCode=0, while a code such as 5 is sent unchanged.
        if(leaveTypeCode.equalsIgnoreCase("all")) {
            url = AppController.getWserviceBaseUrl(getActivity())+ "/Ontime/LeaveEntries?employeeCode="
                    + employeeCode + "&status=" + status + "&leaveYear=" + year +
                    "&leaveTypeCode=0&viewData=true";
        } else {
            url = AppController.getWserviceBaseUrl(getActivity())+ "/Ontime/LeaveEntries?employeeCode="
                    + employeeCode + "&status=" + status + "&leaveYear=" + year +
                    "&leaveTypeCode=" + leaveTypeCode + "&viewData=true";
        }

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                // Clearing first means a repeated load replaces the list instead of appending to
                // it.
                leaveItems.clear();
                try {
                    JSONArray jsonArray = (JSONArray) response;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // The colour comes from the first substring match, checked in the order
                        // below, against the lower-cased system leave type. A code containing both
                        // "cas" and "med" gets the "cas" colour. A code matching none keeps the
                        // default, which equals the "ann" colour.
                        String systemLeaveType = obj.getString("SystemLeaveTypeCode").toLowerCase();
                        String color = "#23cbf3";
                        if (systemLeaveType.contains("ann")) {
                            color = "#23cbf3";
                        } else if (systemLeaveType.contains("cas")) {
                            color = "#3ec9a7";
                        } else if (systemLeaveType.contains("med")) {
                            color = "#f39c12";
                        } else if (systemLeaveType.contains("mat")) {
                            color = "#89CCEA";
                        } else if (systemLeaveType.contains("lieu")) {
                            color = "#8A827F";
                        }
                        // Every listed key must be present with a fitting type, or getString,
                        // getInt or getBoolean throws. The status stored on the item is the
                        // fragment's requested status, not a value read from the row.
                        CancelLeaveItem item = new CancelLeaveItem(
                                obj.getString("RequestId"), obj.getString("LeaveTypeName"),
                                obj.getString("NoOfDays"), obj.getString("Remarks"),
                                obj.getString("StartDateSession"), obj.getString("EndDateSession"),
                                obj.getString("CoveringPersonName"), obj.getString("LeaveEntryCode"),
                                status, color, obj.getString("LeaveTypeCode"),
                                obj.getString("LeaveYear"), obj.getString("StartDate"),
                                obj.getString("EndDate"), obj.getString("LeaveReasonName"),
                                obj.getString("AttachedDocument"), obj.getInt("CoveringPersonCode"),
                                obj.getString("StartDateString"), obj.getString("EndDateString"),
                                obj.getString("SystemLeaveTypeCode"), obj.getString("LeaveReasonCode"),
                                obj.getBoolean("IsHourly"), obj.getString("FromTime"),
                                obj.getString("ToTime"), obj.getString("HourString"),
                                obj.getString("HourlyFromDate"), obj.getString("HourlyToDate"),
                                obj.getBoolean("IsHourlyMidnight")
                        );
                        leaveItems.add(item);
                    }
                    if(leaveItems.size()> 0) {
                        noItemText.setVisibility(View.GONE);
                    } else {
                        noItemText.setVisibility(View.VISIBLE);
                    }
                    loadingText.setVisibility(View.GONE);
                    adapter.setItems(leaveItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The load shows no spinner of its own, but this closes one left open by another
                // request through the shared field.
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Object response) {
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On error the list is emptied and the empty-state text shown, so entries from an
                // earlier load disappear.
                leaveItems.clear();
                adapter.setItems(leaveItems);
                noItemText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);

                JSONObject object = null;
                final VolleyError volleyError = (VolleyError) response;
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String error = new String(networkResponse.data);
                    try {
                        object = new JSONObject(error);
                        object.getBoolean("Success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a PUT with no body to the workflow queue for the stored requestId. The reply's Success
     * flag chooses between a success toast plus a listener call, and a warning toast with the
     * server's Message.
     */
    void submitCancelRequest() {
        String url = AppController.getWserviceBaseUrl(getActivity())+ "/Workflows/RequestQ?"
                + "requestId=" + requestId;

        if (!getActivity().isFinishing()) {
            progressDialog = ProgressDialogHelper.show(getActivity());
        }
        ApiRequests.putJson(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject)response;
                try {
                    // A reply without Success or Message throws JSONException, which is printed;
                    // the spinner is still closed below.
                    Boolean success = object.getBoolean("Success");
                    if(success)
                    {
                        new CustomToast(getActivity(),
                                object.getString("Message"), "S");
                        if (progressDialog != null &&
                                progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Tells the host that a leave was cancelled; this happens only when
                        // Success is true.
                        if (listener != null) {
                            listener.onLeaveCancelled();
                        }

                    }
                    else{
                        new CustomToast(getActivity(),
                                object.getString("Message"), "W");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closes the spinner on the warning and parse-failure paths as well. After the
                // success branch it is already null, so this does nothing.
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }

            @Override
            public void onError(Object response) {
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject object = null;
                final VolleyError volleyError = (VolleyError) response;
                NetworkResponse networkResponse = volleyError.networkResponse;
                // A message is shown only when the error body parses and Success is false. Errors
                // with no body show nothing to the user.
                if (networkResponse != null && networkResponse.data != null) {
                    String error = new String(networkResponse.data);
                    try {
                        object = new JSONObject(error);
                        Boolean success = object.getBoolean("Success");
                        if(!success)
                        {
                            new CustomToast(getActivity(),
                                    object.getString("Message"), "E");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows a no-title yes/no dialog whose window background is the shadow colour. Yes starts the
     * cancel, after a token refresh when the identity server is enabled. No only closes the
     * dialog. It is cancelable, so back also closes it without sending anything.
     */
    void showDeleteConfirmDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().
                        getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);
        TextView textView = (TextView) dialog.findViewById(R.id.txtDiaYesNo);
        textView.setText(getResources().getString(R.string.lbl_cl_delete_leave_item));

        Button btnYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnDiaNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is already detached, nothing happens and the dialog stays open.
                if(getActivity()!=null) {
                    if (AppController.getPreference(getResources().
                                    getString(R.string.tag_is_identity_server_enable_company),
                            getActivity().getApplicationContext())
                            .equalsIgnoreCase("true")) {

                        // Using the AuthState class to get the fresh accessToken.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(
                                appController.authService,
                                new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                        // On a token failure a toast is shown and no cancel
                                        // request is sent.
                                        if (ex != null) {
                                            new CustomToast(getActivity(),
                                                    getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if(getActivity()!=null) {
                                            String mi_token = AppController.getPreference(
                                                    getResources().getString(R.string.tag_mi_token),
                                                    getActivity());
                                            if (!mi_token.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(
                                                        getResources().getString(R.string.tag_mi_token),
                                                        accessToken, getActivity().getApplicationContext());
                                            }
                                            submitCancelRequest();
                                        }
                                    }
                                });
                    } else {
                        submitCancelRequest();
                    }
                    // The dialog closes as soon as the request or token action has been started.
                    // The outcome appears later as toasts from submitCancelRequest's callbacks.
                    dialog.dismiss();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
