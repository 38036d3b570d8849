package com.obladex.hcmv2.performance.fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after a token refresh started by TemplateCallback. On failure it shows a toast and stops.
 * Otherwise it saves the token if it changed and loads the summary with the template code. A
 * template without "TemplateCode" ends the chain with only a printed stack trace.
 */
class TokenRefreshCallback implements AuthState.AuthStateAction {
    final TemplateCallback templateCallback;
    final JSONObject template;

    TokenRefreshCallback(final TemplateCallback templateCallback, final JSONObject template) {
        this.templateCallback = templateCallback;
        this.template = template;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException exception) {
        if (exception != null) {
            new CustomToast(templateCallback.fragment.getActivity(), templateCallback.fragment.getResources().getString(R.string.token_refresh_failed), "e");
            return;
        } else {
            if (!AppController.getPreference(templateCallback.fragment.getResources().getString(R.string.tag_mi_token), templateCallback.fragment.getActivity()).equals(accessToken))
                AppController.saveEncryptedPreference(templateCallback.fragment.getResources().getString(R.string.tag_mi_token), accessToken, templateCallback.fragment.getActivity().getApplicationContext());

            try {
                templateCallback.fragment.loadPerformanceSummary(templateCallback.employeeCode, template.getString("TemplateCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
