/*
 * Finishes a milestone delete once AppAuth has tried to refresh the tokens. If the refresh failed,
 * it shows a toast. Otherwise it saves the new access token when it differs from the stored one,
 * then deletes the listener's milestone through its fragment.
 */
package com.obladex.hcmv2.performance.fragment;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

class TokenRefreshCallback implements AuthState.AuthStateAction {
    final DeleteClickListener listener;

    TokenRefreshCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException exception) {
        if (exception != null) {
            new CustomToast(listener.fragment.getActivity(),
                    listener.fragment.getResources().getString(R.string.token_refresh_failed), "e");
        } else {
            String enc_token = AppController.getPreference(listener.fragment.getResources().getString(R.string.tag_mi_token), listener.fragment.getActivity());
            // Writing only on change avoids an encrypted write when the token is the same.
            if (!enc_token.equals(accessToken)) {
                AppController.saveEncryptedPreference(listener.fragment.getResources().getString(R.string.tag_mi_token), accessToken, listener.fragment.getActivity().getApplicationContext());
            }
            listener.fragment.deleteMilestone(listener.milestone);
        }
    }
}
