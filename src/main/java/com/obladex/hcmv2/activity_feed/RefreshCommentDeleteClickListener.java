/*
 * Delete-button handler for the rows rebuilt by refreshComments, working like the handler used by
 * initViews. With the identity-server preference "true", it gets fresh AppAuth tokens and
 * continues in RefreshCommentDeleteTokenListener. Otherwise it opens confirmDeleteComment at once
 * with the comment's ActivityId and CommentId and the activity's shared comment count and label
 * views.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshCommentDeleteClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final JSONObject comment;

    RefreshCommentDeleteClickListener(
            DetailFeedActivity activity,
            final JSONObject comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // appController is set only when this preference was "true" in initViews, so it is used
        // only in this branch.
        if(AppController.getPreference(activity.getResources()
                .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = activity.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(activity.appController.authService, new RefreshCommentDeleteTokenListener(RefreshCommentDeleteClickListener.this));
        }else{
            // Bad or missing ids are printed and no dialog opens.
            try {
                activity.confirmDeleteComment(
                        comment.getInt("ActivityId"),
                        comment.getInt("CommentId"),
                        activity.commentCountView,
                        activity.commentsLabelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
