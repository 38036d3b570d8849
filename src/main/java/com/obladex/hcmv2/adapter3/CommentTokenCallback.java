/*
 * Runs after AppAuth has tried to refresh tokens for a comment. On failure it shows an error toast
 * and drops the comment. On success it stores the access token if it changed, then calls
 * submitComment with the values held by the CommentSubmitClickListener that started the request.
 */
package com.obladex.hcmv2.adapter3;

import android.app.Activity;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class CommentTokenCallback implements AuthState.AuthStateAction {
    final CommentSubmitClickListener listener;

    CommentTokenCallback(CommentSubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            CustomToast toast = new CustomToast((Activity)listener.adapter.context, listener.adapter.context.getResources().getString(R.string.token_refresh_failed), "e");
            return;
        }

        // The token is written only when it differs from the stored one, and before the comment
        // request is made.
        if (!AppController.getPreference(listener.adapter.context.getResources().getString(R.string.tag_mi_token), listener.adapter.context).equals(accessToken)){
            AppController.saveEncryptedPreference(listener.adapter.context.getResources().getString(R.string.tag_mi_token), accessToken, listener.adapter.context.getApplicationContext());
        }

        listener.adapter.submitComment(listener.feedItem.getActivityId(), listener.feedItem.getVisibility(), listener.edtFeedComment.getText().toString().trim(), listener.dialog, listener.position, listener.txtFeaCommentCount, listener.txtFeaComments);
    }
}
