/*
 * Handles the outcome of a network request started from ApplyLeaveActivity and, when it succeeds,
 * goes on to saveLeaveRequest. A reply whose Success is true leads to saveLeaveRequest, which runs
 * inside a fresh-token action when the identity-server preference is "true". A reply with Success
 * false, or any error, re-enables the apply button and shows a message. The nested
 * TokenRefreshCallback takes the activity and dates from the outer listener. The leave type is
 * read from the activity when the callback runs, not when the request started. onError shows the
 * server's message for a 403 reply with a body and an internet warning for network errors.
 */
package com.obladex.hcmv2;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitListener implements ResultListener {
    final ApplyLeaveActivity activity;
    final String fromDate;
    final String toDate;

    SubmitListener(ApplyLeaveActivity activity, String fromDate, String toDate) {
        this.activity = activity;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onSuccess(Object success) {
        // The cast expects the result to be a JSONObject; any other type throws
        // ClassCastException, which the catch below does not handle.
        JSONObject obj = (JSONObject) success;
        try {
            // A false Success stops the flow here: the button is usable again and the server's
            // Message is shown as a warning.
            if (!obj.getBoolean("Success")) {
                this.activity.applyButton.setEnabled(true);
                this.activity.applyButton.setClickable(true);
                new CustomToast(this.activity, obj.getString("Message"), "W");
            } else if (AppController.getPreference(this.activity.getResources().getString(R.string.tag_is_identity_server_enable_company), this.activity.getApplicationContext()).equalsIgnoreCase("true")) {
                AuthState authState = AppController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(AppController.authService, new TokenRefreshCallback(this));
            } else {
                // The leave type is read from the activity at this moment, so a selection made
                // after the request started is the one submitted.
                String leaveTypeId = this.activity.leaveTypes.get(this.activity.leaveTypeIndex).getCode();
                this.activity.saveLeaveRequest(0, leaveTypeId, this.activity.leaveTypes.get(this.activity.leaveTypeIndex).getSystemCode(), ApplyLeaveActivity.leaveReasonCode, this.fromDate, this.toDate, ApplyLeaveActivity.leaveDayList, this.activity.uploadedFiles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stores the refreshed token, then submits the leave request.
    class TokenRefreshCallback implements AuthState.AuthStateAction {
        final SubmitListener listener;

        TokenRefreshCallback(SubmitListener submitListener) {
            this.listener = submitListener;
        }

        @Override
        public void execute(String accessToken, String idToken, AuthorizationException authException) {
            if (authException != null) {
                // On refresh failure nothing is saved and the button is re-enabled so the user can retry.
                this.listener.activity.applyButton.setEnabled(true);
                this.listener.activity.applyButton.setClickable(true);
                new CustomToast(this.listener.activity, this.listener.activity.getResources().getString(R.string.token_refresh_failed), "e");
                return;
            }
            // The token is saved only when it differs from the stored value, which avoids an
            // encrypted write when the refresh returned the same token.
            if (!AppController.getPreference(this.listener.activity.getResources().getString(R.string.tag_mi_token), this.listener.activity).equals(accessToken)) {
                AppController.saveEncryptedPreference(this.listener.activity.getResources().getString(R.string.tag_mi_token), accessToken, this.listener.activity.getApplicationContext());
            }
            String leaveTypeId = this.listener.activity.leaveTypes.get(this.listener.activity.leaveTypeIndex).getCode();
            // Passes the same arguments as the direct path in onSuccess, so both paths submit an
            // identical request.
            this.listener.activity.saveLeaveRequest(0, leaveTypeId, this.listener.activity.leaveTypes.get(this.listener.activity.leaveTypeIndex).getSystemCode(), ApplyLeaveActivity.leaveReasonCode, this.listener.fromDate, this.listener.toDate, ApplyLeaveActivity.leaveDayList, this.listener.activity.uploadedFiles);
        }
    }

    @Override
    public void onError(Object obj) {
        // The button is re-enabled before the error is examined, so every error path leaves it
        // usable.
        this.activity.applyButton.setEnabled(true);
        this.activity.applyButton.setClickable(true);
        NetworkResponse errorPayload = ((VolleyError) obj).networkResponse;
        // The body is parsed only when both the response and its data are present; errors that
        // carry no response go straight to the type checks below.
        if (!(errorPayload == null || errorPayload.data == null)) {
            int i = errorPayload.statusCode;
            if (i == 403) {
                try {
                    // The bytes are decoded with the platform's default charset.
                    JSONObject jSONObject = new JSONObject(new String(errorPayload.data));
                    // This getString throws JSONException when "Message" is missing, so a 403 body
                    // without it shows no toast.
                    jSONObject.getString("Message");
                    if (!jSONObject.getBoolean("Success")) {
                        new CustomToast(this.activity, jSONObject.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This check runs separately from the 403 branch, so an error can show both the server
        // message and this warning. In Volley, NoConnectionError extends NetworkError and is also
        // caught here.
        if (obj instanceof NetworkError) {
            new CustomToast(this.activity, this.activity.getResources().getString(R.string.msg_internet_error), "w");
        } else if (!(obj instanceof ServerError) && !(obj instanceof AuthFailureError) && !(obj instanceof ParseError) && !(obj instanceof NoConnectionError) && (obj instanceof TimeoutError)) {
        }
    }
}
