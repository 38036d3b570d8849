/*
 * Completes a confirmed delete after the token refresh. A refresh error shows a toast and nothing
 * is deleted. Otherwise the fresh access token replaces the stored one when they differ, and the
 * activity sends the delete request for the listener's item.
 */
package com.obladex.hcmv2.v2;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class DeleteTokenCallback implements AuthState.AuthStateAction {
    final DeleteClickListener listener;

    DeleteTokenCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            new CustomToast(listener.owner, listener.owner.getResources().getString(R.string.token_refresh_failed), "e");
        } else {
            if (listener.owner != null) {
                // The encrypted write happens only when the token changed, so a callback with the
                // same token skips it.
                if (!AppController.getPreference(listener.owner.getResources().getString(R.string.tag_mi_token), listener.owner)
                        .equals(accessToken)) {
                    AppController.saveEncryptedPreference(listener.owner.getResources().getString(R.string.tag_mi_token), accessToken, listener.owner.getApplicationContext());
                }
                listener.owner.deleteItem(listener.item);
            }
        }
    }
}
