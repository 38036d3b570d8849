package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * Runs the deferred comment save once the token result arrives.
 */
class CommentTokenCallback implements AuthState.AuthStateAction {
    final CommentSubmitClickListener l;

    CommentTokenCallback(CommentSubmitClickListener l) {
        this.l = l;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        // On failure a toast is shown and no comment is sent; the dialog stays open and its
        // submit button is enabled again, so the user can retry.
        if (ex != null) {
            l.btnFeedComment.setEnabled(true);
            new CustomToast(l.adapter.activity, l.adapter.activity.getResources().getString(R.string.token_refresh_failed), "e");
        } else {
            if (!AppController.getPreference(l.adapter.activity.getResources().getString(R.string.tag_mi_token), l.adapter.activity).equals(accessToken)) {
                AppController.saveEncryptedPreference(l.adapter.activity.getResources().getString(R.string.tag_mi_token), accessToken, l.adapter.activity.getApplicationContext());
            }
            // The comment text is read from the field now, not at click time, after any changed
            // token has been stored.
            l.adapter.saveComment(l.item.getActivityId(), l.item.getVisibility(), l.edtxtFeedComment.getText().toString().trim(), l.dialog, l.position, l.t_commentCount, l.txtFeaComment);
        }
    }
}
