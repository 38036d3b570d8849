/*
 * Receives AppAuth's fresh-token result for a delete tapped on a rebuilt comment row. On an error
 * it shows the token-refresh toast and stops. On success it saves the access token if it differs
 * from the stored one, then opens the delete confirmation dialog. The actual delete later goes
 * through DeleteConfirmClickListener, which refreshes tokens a second time before deleteComment
 * runs.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

class RefreshCommentDeleteTokenListener implements AuthState.AuthStateAction {
    final RefreshCommentDeleteClickListener refreshCommentDeleteClickListener;

    RefreshCommentDeleteTokenListener(RefreshCommentDeleteClickListener refreshCommentDeleteClickListener) {
        this.refreshCommentDeleteClickListener = refreshCommentDeleteClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // The id token argument is not read; a failure stops the flow before any dialog.
        if(ex != null) {
            new CustomToast(refreshCommentDeleteClickListener.activity,
                    refreshCommentDeleteClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            // Writes the encrypted preference only when the token changed.
            if (!AppController.getPreference(refreshCommentDeleteClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), refreshCommentDeleteClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(refreshCommentDeleteClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, refreshCommentDeleteClickListener.activity
                        .getApplicationContext());
            }
            // The ids come from the row's comment JSON; a JSONException is printed and the dialog
            // is skipped.
            try {
                refreshCommentDeleteClickListener.activity.confirmDeleteComment(
                        refreshCommentDeleteClickListener.comment.getInt("ActivityId"),
                        refreshCommentDeleteClickListener.comment.getInt("CommentId"),
                        refreshCommentDeleteClickListener.activity.commentCountView,
                        refreshCommentDeleteClickListener.activity.commentsLabelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
