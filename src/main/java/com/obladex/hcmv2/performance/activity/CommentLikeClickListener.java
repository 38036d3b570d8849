/*
 * Handles a tap on the like area of a comment row from the activity's first rendering, and posts a
 * like for that comment's ActivityId and CommentId. When the company has the identity server
 * enabled, the post waits for CommentLikeTokenCallback to run after AppAuth supplies fresh tokens.
 * Otherwise the activity's likeComment runs at once.
 */
package com.obladex.hcmv2.performance.activity;

import android.view.View;
import android.widget.ImageView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import org.json.JSONException;
import org.json.JSONObject;

class CommentLikeClickListener implements View.OnClickListener {
    final DetailGoalFeedActivity activity;
    final JSONObject comment;
    final ImageView likeIcon;

    CommentLikeClickListener(DetailGoalFeedActivity activity, JSONObject comment, ImageView likeIcon) {
        this.activity = activity;
        this.comment = comment;
        this.likeIcon = likeIcon;
    }

    @Override
    public void onClick(View v) {
        if (AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext()).equalsIgnoreCase("true")) {
            activity.appController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new CommentLikeTokenCallback(this));
        } else {
            try
            {
                // If the comment object lacks either integer key, this throws and only a stack
                // trace is printed, so no request is sent.
                activity.likeComment(comment.getInt("ActivityId"), comment.getInt("CommentId"), likeIcon);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
