/*
 * Toggles the current user's like on one comment in the rows built by initViews. When the
 * identity-server preference is "true", it requests fresh tokens and defers to
 * CommentLikeTokenListener. Otherwise it calls likeComment directly with the comment's ActivityId
 * and CommentId and the row's like icon, which likeComment later updates from the server's answer.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;
import android.widget.ImageView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.json.JSONObject;

class CommentLikeClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final JSONObject comment;
    /**
     * The icon of this row only; likeComment swaps its image when the server replies.
     */
    final ImageView likeIcon;

    CommentLikeClickListener(
            DetailFeedActivity activity,
            final JSONObject comment,
            final ImageView likeIcon) {
        this.activity = activity;
        this.comment = comment;
        this.likeIcon = likeIcon;
    }

    @Override
    public void onClick(View v) {
        if(AppController.getPreference(activity.getResources()
                .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = activity.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(activity.appController.authService, new CommentLikeTokenListener(CommentLikeClickListener.this));
        }else{
            // Missing or non-integer ids throw JSONException, which is printed, and no request is
            // sent.
            try {
                activity.likeComment(comment.getInt("ActivityId"),
                        comment.getInt("CommentId"),
                        likeIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
