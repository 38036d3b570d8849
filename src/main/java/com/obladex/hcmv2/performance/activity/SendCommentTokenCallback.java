/*
 * Completes a comment submission after AppAuth tries to supply fresh tokens. A refresh error shows
 * an error toast and drops the post. On success a changed token is saved, and postComment sends
 * the feed item's activity id, visibility and trimmed text, together with the listener's dialog
 * and count views.
 */
package com.obladex.hcmv2.performance.activity;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class SendCommentTokenCallback implements AuthState.AuthStateAction {
    final SendCommentClickListener listener;

    SendCommentTokenCallback(SendCommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String lClientId, String idToken, AuthorizationException ex) {
        if (ex != null)
        {
            new CustomToast(listener.activity, listener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        } else
        {
            if (!AppController.getPreference(listener.activity.getResources().getString(R.string.tag_mi_token), listener.activity).equals(lClientId))
            {
                AppController.saveEncryptedPreference(listener.activity.getResources().getString(R.string.tag_mi_token), lClientId, listener.activity.getApplicationContext());
            }
            // The text is read from the input again here, so any edits made while the token
            // refresh was pending are what gets posted.
            listener.activity.postComment(listener.feedItem.getActivityId(),listener.feedItem.getVisibility(),listener.commentInput.getText().toString().trim(),listener.dialog,listener.commentCountView,listener.commentLabelView);
        }
    }
}
