/*
 * Continues a comment like once AppAuth has tried to get fresh tokens for
 * CommentLikeClickListener. A failed refresh shows an error toast and sends nothing. A successful
 * one stores the new access token if it differs from the saved preference. It then calls
 * likeComment with the comment ids and the row's icon held by the click listener.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

class CommentLikeTokenListener implements AuthState.AuthStateAction {
    final CommentLikeClickListener commentLikeClickListener;

    CommentLikeTokenListener(CommentLikeClickListener commentLikeClickListener) {
        this.commentLikeClickListener = commentLikeClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // The id token passed in is not used; only the error and the access token decide the
        // outcome.
        if(ex != null) {
            new CustomToast(commentLikeClickListener.activity,
                    commentLikeClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            // Compared with equals so that an unchanged token is not written again to the
            // encrypted preference.
            if (!AppController.getPreference(commentLikeClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), commentLikeClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(commentLikeClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, commentLikeClickListener.activity
                        .getApplicationContext());
            }
            // The ids are read from the comment JSON at callback time; a bad entry is printed and
            // the like is skipped.
            try {
                commentLikeClickListener.activity.likeComment(
                        commentLikeClickListener.comment.getInt("ActivityId"),
                        commentLikeClickListener.comment.getInt("CommentId"),
                        commentLikeClickListener.likeIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
