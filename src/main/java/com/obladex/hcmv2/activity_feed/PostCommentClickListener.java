/*
 * Submits the text typed in the comment dialog. Blank or whitespace-only text shows a warning
 * toast and sends nothing. Otherwise the submit button is disabled and the comment goes through an
 * AppAuth token refresh to PostCommentTokenListener, or straight to postComment. postComment
 * receives the trimmed text, the post's id and visibility, the dialog, and the count and label
 * views it updates.
 */
package com.obladex.hcmv2.activity_feed;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;

class PostCommentClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final EditText commentInput;
    final Button submitButton;
    final FeedItem feedItem;
    final Dialog dialog;
    final TextView countView;
    final TextView labelView;

    PostCommentClickListener(DetailFeedActivity activity, EditText commentInput, Button submitButton, FeedItem feedItem, Dialog dialog, TextView countView, TextView labelView) {
        this.activity = activity;
        this.commentInput = commentInput;
        this.submitButton = submitButton;
        this.feedItem = feedItem;
        this.dialog = dialog;
        this.countView = countView;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        // Trimming first makes input of only spaces count as empty: "  " warns, while " hi " posts
        // "hi".
        if (!TextUtils.isEmpty(commentInput.getText()
                .toString().trim())) {
            // Disabled before the request so that repeated taps cannot send the same comment
            // twice; the token listener enables it again when the refresh fails.
            submitButton.setEnabled(false);
            if(AppController.getPreference(activity.getResources()
                    .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                    .equalsIgnoreCase("true")) {
                AuthState authState = activity.appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(activity.appController.authService, new PostCommentTokenListener(PostCommentClickListener.this));
            }else{
                activity.postComment(
                        feedItem.getActivityId(),
                        feedItem.getVisibility(),
                        commentInput.getText().toString().trim(),
                        dialog,
                        countView,
                        labelView);
            }
        } else {
            // The dialog stays open, so the user can type again.
            new CustomToast(activity, activity
                    .getResources()
                    .getString(R.string.err_empty_comment), "w");
        }
    }
}
