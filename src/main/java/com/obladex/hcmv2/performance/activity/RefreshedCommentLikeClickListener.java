/*
 * Handles taps on comment like areas in rows rebuilt by reloadComments, in the same way as the
 * listener used for the first rendering. With the identity server enabled it hands off to
 * RefreshedCommentLikeTokenCallback. Otherwise it calls likeComment with the comment's ActivityId,
 * its CommentId and its like icon.
 */
package com.obladex.hcmv2.performance.activity;

import android.view.View;
import android.widget.ImageView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshedCommentLikeClickListener implements View.OnClickListener {
    final DetailGoalFeedActivity activity;
    final JSONObject comment;
    final ImageView likeIcon;

    RefreshedCommentLikeClickListener(DetailGoalFeedActivity activity, JSONObject comment, ImageView likeIcon) {
        this.activity = activity;
        this.comment = comment;
        this.likeIcon = likeIcon;
    }

    @Override
    public void onClick(View v) {
        if (AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext()).equalsIgnoreCase("true"))
        {
            activity.appController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new RefreshedCommentLikeTokenCallback(this));
        } else
        {
            try
            {
                // Missing or non-integer ids raise a JSONException, which is only printed, so no
                // request is sent.
                activity.likeComment(comment.getInt("ActivityId"), comment.getInt("CommentId"), likeIcon);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
