/*
 * Completes a comment like from a rebuilt row after AppAuth has tried a token refresh. A failure
 * shows an error toast and nothing is sent. On success the access token is saved when it differs
 * from the stored preference. likeComment then receives the comment's ids and the row's icon from
 * RefreshCommentLikeClickListener.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

class RefreshCommentLikeTokenListener implements AuthState.AuthStateAction {
    final RefreshCommentLikeClickListener refreshCommentLikeClickListener;

    RefreshCommentLikeTokenListener(RefreshCommentLikeClickListener refreshCommentLikeClickListener) {
        this.refreshCommentLikeClickListener = refreshCommentLikeClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // Only the error and the access token are used; the id token is ignored.
        if(ex != null) {
            new CustomToast(refreshCommentLikeClickListener.activity,
                    refreshCommentLikeClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            // Comparing first avoids rewriting the encrypted preference with the same token.
            if (!AppController.getPreference(refreshCommentLikeClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), refreshCommentLikeClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(refreshCommentLikeClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, refreshCommentLikeClickListener.activity
                        .getApplicationContext());
            }
            // The like icon is not touched here; likeComment changes it only after the server
            // replies.
            try {
                refreshCommentLikeClickListener.activity.likeComment(
                        refreshCommentLikeClickListener.comment.getInt("ActivityId"),
                        refreshCommentLikeClickListener.comment.getInt("CommentId"),
                        refreshCommentLikeClickListener.likeIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
