/*
 * Runs as the AppAuth follow-up to a comment-like tap. On a refresh error it shows an error toast
 * and posts nothing. On success it stores the token if it changed, then calls the activity's
 * likeComment with the ids from the listener's comment object and its icon.
 */
package com.obladex.hcmv2.performance.activity;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

class CommentLikeTokenCallback implements AuthState.AuthStateAction {
    final CommentLikeClickListener listener;

    CommentLikeTokenCallback(CommentLikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String lClientId, String idToken, AuthorizationException ex) {
        if (ex != null)
        {
            new CustomToast(listener.activity, listener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        } else
        {
            // AppAuth passes the fresh access token as the first argument. It is written to
            // encrypted preferences only when it differs from the stored value, so an unchanged
            // token is not rewritten.
            if (!AppController.getPreference(listener.activity.getResources().getString(R.string.tag_mi_token), listener.activity).equals(lClientId))
            {
                AppController.saveEncryptedPreference(listener.activity.getResources().getString(R.string.tag_mi_token), lClientId, listener.activity.getApplicationContext());
            }
            try
            {
                listener.activity.likeComment(listener.comment.getInt("ActivityId"), listener.comment.getInt("CommentId"), listener.likeIcon);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
