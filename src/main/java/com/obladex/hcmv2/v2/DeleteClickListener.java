/*
 * Handles the Yes button of the delete confirmation. In identity-server mode the delete waits for
 * a fresh token through DeleteTokenCallback; otherwise the activity deletes the item at once.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
import android.view.View;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TimeSheetItem;

import net.openid.appauth.AuthState;

class DeleteClickListener implements View.OnClickListener {
    final TimeSheetRequestActivity owner;
    final TimeSheetItem item;
    final Dialog dialog;

    DeleteClickListener(TimeSheetRequestActivity owner, TimeSheetItem item, Dialog dialog) {
        this.owner = owner;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (AppController.getPreference(owner.getResources().getString(R.string.tag_is_identity_server_enable_company), owner.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = owner.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(owner.appController.authService, new DeleteTokenCallback(this));
        } else {
            owner.deleteItem(item);
        }
        // The dialog closes as soon as the delete is started or queued behind the token refresh,
        // without waiting for the server's answer.
        dialog.dismiss();
    }
}
