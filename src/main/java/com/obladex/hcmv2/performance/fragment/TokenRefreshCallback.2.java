package com.obladex.hcmv2.performance.fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * Finishes an update after a token refresh. A failure only shows a toast and nothing is submitted.
 * Otherwise the token is saved if it changed, then the comment is submitted with the listener's
 * score.
 */
class TokenRefreshCallback implements AuthState.AuthStateAction{
    final UpdateClickListener listener;
    final String comment;
    TokenRefreshCallback(UpdateClickListener listener, String comment) {
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            new CustomToast(listener.fragment.l(), listener.fragment.J().getString(R.string.token_refresh_failed), "e");
        } else {
            if (!AppController.getPreference(listener.fragment.J().getString(R.string.tag_mi_token), listener.fragment.l()).equals(accessToken)) {
                AppController.saveEncryptedPreference(listener.fragment.J().getString(R.string.tag_mi_token), accessToken, listener.fragment.l().getApplicationContext());
            }
            listener.fragment.submitUpdate(comment, listener.score);

        }
    }
}
