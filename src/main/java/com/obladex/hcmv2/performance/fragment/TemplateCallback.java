/*
 * Handles the template response for one employee: it reads TemplateCode and asks the fragment to
 * load that employee's performance summary, the last step of the fragment's load chain. When the
 * identity-server preference reads "true", the summary call waits for fresh tokens through
 * TokenRefreshCallback, which first stores a changed access token.
 */
package com.obladex.hcmv2.performance.fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fragment and the employee code the template was requested for, so the summary matches
 * that request and not whichever member is chosen later.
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
        // A fragment with no activity goes no further: no summary is requested.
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

    /**
     * Carries the parsed template through the token refresh, because the summary request needs its
     * template code once the refresh ends.
     */
    static class TokenRefreshCallback implements AuthState.AuthStateAction {
        final TemplateCallback templateCallback;
        final JSONObject template;

        TokenRefreshCallback(final TemplateCallback templateCallback, final JSONObject template) {
            this.templateCallback = templateCallback;
            this.template = template;
        }

        @Override
        public void execute(String accessToken, String idToken, AuthorizationException exception) {
            // On a failed refresh only a toast shows and the summary is not requested.
            if (exception != null) {
                new CustomToast(templateCallback.fragment.getActivity(), templateCallback.fragment.getResources().getString(R.string.token_refresh_failed), "e");
                return;
            } else {
                if (!AppController.getPreference(templateCallback.fragment.getResources().getString(R.string.tag_mi_token), templateCallback.fragment.getActivity()).equals(accessToken))
                    AppController.saveEncryptedPreference(templateCallback.fragment.getResources().getString(R.string.tag_mi_token), accessToken, templateCallback.fragment.getActivity().getApplicationContext());

                // A response without TemplateCode throws here, and the summary is skipped.
                try {
                    templateCallback.fragment.loadPerformanceSummary(templateCallback.employeeCode, template.getString("TemplateCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



    }
}
