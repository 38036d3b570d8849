package com.obladex.hcmv2.performance.fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Continues the chain after a template response. It reads "TemplateCode" and loads the summary for
 * the stored employee code, refreshing the token first when the identity server is enabled.
 * Nothing happens once the fragment has no activity.
 */
class TemplateCallback implements ResultListener {
    final TeamPerformanceFragment fragment;
    final String employeeCode;

    TemplateCallback(TeamPerformanceFragment fragment, String employeeCode) {
        this.fragment = fragment;
        this.employeeCode = employeeCode;
    }

    @Override
    public void onSuccess(Object response) {
        final JSONObject template = (JSONObject) response;
        if (fragment.getActivity() != null) {
            if (AppController.getPreference(fragment.getResources().getString(R.string.tag_is_identity_server_enable_company), fragment.getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new TokenRefreshCallback(this, template));
            } else {
                try {
                    fragment.loadPerformanceSummary(employeeCode, template.getString("TemplateCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(Object error) {
    }


}
