/*
 * Starts deleting a comment when its delete button is tapped. If the identity-server preference
 * reads "true" (in any case), it first gets fresh tokens through AppAuth and hands off to
 * CommentDeleteTokenListener. Otherwise it goes straight to the activity's confirmation dialog.
 * Either way, the comment's ActivityId and CommentId and the activity's shared count and label
 * views go to confirmDeleteComment.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.json.JSONObject;

class CommentDeleteClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final JSONObject comment;

    CommentDeleteClickListener(
            DetailFeedActivity activity,
            final JSONObject comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // appController is assigned by the activity only under this same preference check, so it
        // is read only inside this branch.
        if(AppController.getPreference(activity.getResources()
                .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = activity.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(activity.appController.authService, new CommentDeleteTokenListener(CommentDeleteClickListener.this));
        }else{
            // A comment without an integer ActivityId or CommentId throws here; the exception is
            // only printed and no dialog opens.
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
