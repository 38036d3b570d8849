/*
 * Finishes an edit save after the identity server refreshes tokens. An error yields a toast.
 * Otherwise a changed access token is persisted and the activity updates the item with the
 * dialog's current hours and description.
 */
package com.obladex.hcmv2.v2;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class EditTokenCallback implements AuthState.AuthStateAction {
    final EditSaveClickListener listener;

    EditTokenCallback(EditSaveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            new CustomToast(listener.owner, listener.owner.getResources().getString(R.string.token_refresh_failed), "e");
        } else {
            if (listener.owner != null) {
                if (!AppController.getPreference(listener.owner.getResources().getString(R.string.tag_mi_token), listener.owner)
                        .equals(accessToken)) {
                    AppController.saveEncryptedPreference(listener.owner.getResources().getString(R.string.tag_mi_token), accessToken, listener.owner.getApplicationContext());
                }
                // Passing true makes saveItem send the item's own ItemId, so the server updates
                // that entry instead of creating one; categoryId comes from the activity field set
                // by the dialog or the picker.
                listener.owner.saveItem(true, listener.item, listener.descriptionInput.getText().toString(), listener.owner.hoursText.getText().toString());
            }
        }
    }
}
