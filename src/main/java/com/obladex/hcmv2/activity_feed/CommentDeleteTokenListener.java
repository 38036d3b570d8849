/*
 * Receives the result of AppAuth's fresh-token request made by CommentDeleteClickListener and
 * continues the delete flow. It reads the activity and the comment back through the click listener
 * it was given. On a token error it shows an error toast and stops. On success it stores the
 * access token when it differs from the saved one, then opens the delete confirmation dialog for
 * the comment.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

class CommentDeleteTokenListener implements AuthState.AuthStateAction {
    final CommentDeleteClickListener commentDeleteClickListener;

    CommentDeleteTokenListener(CommentDeleteClickListener commentDeleteClickListener) {
        this.commentDeleteClickListener = commentDeleteClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // Only the access token matters here; the id token is ignored. On failure nothing further
        // happens, so no dialog appears.
        if(ex != null) {
            new CustomToast(commentDeleteClickListener.activity,
                    commentDeleteClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            // Saving only when the value differs skips rewriting the encrypted preference when the
            // token was not renewed.
            if (!AppController.getPreference(commentDeleteClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), commentDeleteClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(commentDeleteClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, commentDeleteClickListener.activity
                        .getApplicationContext());
            }
            // Uses the same JSON keys as the click listener; a missing key is printed and the
            // dialog is skipped.
            try {
                commentDeleteClickListener.activity.confirmDeleteComment(
                        commentDeleteClickListener.comment.getInt("ActivityId"),
                        commentDeleteClickListener.comment.getInt("CommentId"),
                        commentDeleteClickListener.activity.commentCountView,
                        commentDeleteClickListener.activity.commentsLabelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
