/*
 * Handles the Yes button of the delete-confirmation dialog built by confirmDeleteComment, carrying
 * the ids and views chosen when the dialog opened. With the identity server enabled, it asks
 * AppAuth for fresh tokens and lets DeleteConfirmTokenListener call deleteComment. Otherwise it
 * calls deleteComment itself. The dialog is dismissed right after, without waiting for the token
 * callback or the network reply.
 */
package com.obladex.hcmv2.activity_feed;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

class DeleteConfirmClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final int activityId;
    final int commentId;
    final TextView commentCountView;
    final TextView commentsLabelView;
    final Dialog dialog;

    DeleteConfirmClickListener(DetailFeedActivity activity, int activityId, int commentId, TextView commentCountView, TextView commentsLabelView, Dialog dialog) {
        this.activity = activity;
        this.activityId = activityId;
        this.commentId = commentId;
        this.commentCountView = commentCountView;
        this.commentsLabelView = commentsLabelView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null activity makes the tap do nothing, not even dismiss the dialog.
        if (activity != null) {
            if(AppController.getPreference(activity.getResources()
                    .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                    .equalsIgnoreCase("true")) {
                AuthState authState = activity.appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(activity.appController.authService, new DeleteConfirmTokenListener(DeleteConfirmClickListener.this));
            }else{
                activity.deleteComment(activityId, commentId, commentCountView, commentsLabelView);
            }
            // The token listener reads only the stored ids and views, never the dialog, so closing
            // it before the callback does not affect the deletion.
            dialog.dismiss();
        }
    }
}
