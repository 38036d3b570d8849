/*
 * Finishes an add-entry click once the identity server has tried to refresh tokens. On a refresh
 * error it only shows an error toast. Otherwise it stores the access token if it differs from the
 * saved one, saves a new item through the activity, and resets the dialog fields to their
 * defaults, the same reset the listener performs itself when identity mode is off.
 */
package com.obladex.hcmv2.v2;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class AddEntryTokenCallback implements AuthState.AuthStateAction {
    final SaveEntryClickListener listener;

    AddEntryTokenCallback(SaveEntryClickListener listener) {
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
                // Passing false makes saveItem send ItemId 0, so a new entry is created; hours and
                // description are read now, when the callback runs, not when the button was
                // tapped.
                listener.owner.saveItem(false, listener.item, listener.descriptionInput.getText().toString(), listener.owner.hoursText.getText().toString());
                // Hours return to the 00:00 placeholder that the listener rejects, and the
                // category returns to the first loaded one, so the still-open dialog is ready for
                // another entry.
                listener.owner.hoursText.setText("00:00");
                listener.owner.categoryText.setText(listener.owner.categories.get(0).getCategoryName());
                listener.owner.categoryId = listener.owner.categories.get(0).getCategoryId();
                listener.descriptionInput.setText("");

            }

        }
    }
}
