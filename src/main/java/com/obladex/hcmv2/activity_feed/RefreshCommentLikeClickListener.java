/*
 * Like handler for the comment rows rebuilt by refreshComments. When the identity-server
 * preference is "true", it asks AppAuth for fresh tokens and continues in
 * RefreshCommentLikeTokenListener. Otherwise it calls likeComment directly with the comment's
 * ActivityId and CommentId and this row's icon, which likeComment switches according to the
 * server's Result.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;
import android.widget.ImageView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshCommentLikeClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final JSONObject comment;
    final ImageView likeIcon;

    RefreshCommentLikeClickListener(
            DetailFeedActivity activity,
            final JSONObject comment,
            final ImageView likeIcon) {
        this.activity = activity;
        this.comment = comment;
        this.likeIcon = likeIcon;
    }

    @Override
    public void onClick(View v) {
        // The same preference gates the assignment of appController in initViews, so appController
        // is read only here.
        if(AppController.getPreference(activity.getResources()
                .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = activity.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(activity.appController.authService, new RefreshCommentLikeTokenListener(RefreshCommentLikeClickListener.this));
        }else{
            // A JSONException from missing ids is printed and no request is made.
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
