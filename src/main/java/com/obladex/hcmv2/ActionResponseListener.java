/*
 * Handles the JSON reply to a request made from ApplyLeaveActivity and decides whether to go on to
 * fetchOnTimeAttachments. When the reply's Success is true, it either calls fetchOnTimeAttachments
 * directly, or first gets fresh tokens when the company's identity-server preference is "true".
 * Both paths read the selected leave type from the activity's leaveTypes at leaveTypeIndex and
 * pass the stored dates. When Success is false, it re-enables the apply button and shows a warning
 * for each failed action status. The nested callback reads the outer listener's fields.
 */
package com.obladex.hcmv2;

import com.android.volley.Response;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActionResponseListener implements Response.Listener<JSONObject> {
    final ApplyLeaveActivity activity;
    final String fromDate;
    final String toDate;

    ActionResponseListener(ApplyLeaveActivity activity, String fromDate, String toDate) {
        this.activity = activity;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getBoolean("Success")) {
                // The preference is compared to "true" ignoring case, so "TRUE" also takes the
                // token path and any other value, such as "false", goes straight to the
                // attachments request.
                if (AppController.getPreference(this.activity.getResources().getString(R.string.tag_is_identity_server_enable_company), this.activity.getApplicationContext()).equalsIgnoreCase("true")) {
                    AuthState authState = AppController.identityManager.getAuthState();
                    // The attachments request is made only inside the callback, after AppAuth has
                    // refreshed the tokens if needed, so it runs with a current access token.
                    authState.performActionWithFreshTokens(AppController.authService, new TokenRefreshCallback(this));
                } else {
                    String leaveTypeId = this.activity.leaveTypes.get(this.activity.leaveTypeIndex).getCode();
                    this.activity.fetchOnTimeAttachments(0, leaveTypeId, this.activity.leaveTypes.get(this.activity.leaveTypeIndex).getSystemCode(), ApplyLeaveActivity.leaveReasonCode, this.fromDate, this.toDate, ApplyLeaveActivity.leaveDayList, this.activity.uploadedFiles);
                }
            } else {
                // The button is re-enabled only on a failed reply; on success it stays as it was
                // while the next request runs.
                this.activity.applyButton.setEnabled(true);
                this.activity.applyButton.setClickable(true);
                JSONArray jsonArray = response.getJSONArray("ActionStatuses");
                // Only statuses whose own Success is false raise a toast; for example, three
                // statuses with one failing give one warning.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (!jsonObject.getBoolean("Success")) {
                            new CustomToast(this.activity, jsonObject.getString("Message"), "W");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key such as "Success" or "ActionStatuses" ends here with only a stack
            // trace, and the button state is left unchanged.
            e.printStackTrace();
        }
    }

    // Stores the refreshed token, then continues with the attachments request.
    class TokenRefreshCallback implements AuthState.AuthStateAction {
        final ActionResponseListener listener;

        TokenRefreshCallback(ActionResponseListener actionResponseListener) {
            this.listener = actionResponseListener;
        }

        @Override
        public void execute(String accessToken, String idToken, AuthorizationException ex) {
            // On refresh failure an error toast is shown, no request follows and the button state
            // is left unchanged.
            if (ex != null) {
                new CustomToast(this.listener.activity, this.listener.activity.getResources().getString(R.string.token_refresh_failed), "e");
                return;
            }
            // The token is written only when it differs from the stored one, so an unchanged token
            // causes no encrypted write.
            if (!AppController.getPreference(this.listener.activity.getResources().getString(R.string.tag_mi_token), this.listener.activity).equals(accessToken)) {
                AppController.saveEncryptedPreference(this.listener.activity.getResources().getString(R.string.tag_mi_token), accessToken, this.listener.activity.getApplicationContext());

            }
            String leaveTypeId = this.listener.activity.leaveTypes.get(this.listener.activity.leaveTypeIndex).getCode();
            this.listener.activity.fetchOnTimeAttachments(0, leaveTypeId, this.listener.activity.leaveTypes.get(this.listener.activity.leaveTypeIndex).getSystemCode(), ApplyLeaveActivity.leaveReasonCode, this.listener.fromDate, this.listener.toDate, ApplyLeaveActivity.leaveDayList, this.listener.activity.uploadedFiles);
        }
    }
}
