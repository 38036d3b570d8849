/*
 * Checks and submits the text typed into the comment dialog. The input is trimmed. An empty result
 * shows a warning toast and leaves the dialog open. Non-empty input disables the send button and
 * then either posts straight through postComment or waits for SendCommentTokenCallback when the
 * identity server preference is "true". The fields keep the dialog and the two views postComment
 * updates, so the callback can finish the same post later.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

class SendCommentClickListener implements View.OnClickListener {
    final DetailGoalFeedActivity activity;
    final EditText commentInput;
    final Button sendButton;
    final FeedItem feedItem;
    final Dialog dialog;
    final TextView commentCountView;
    final TextView commentLabelView;

    SendCommentClickListener(DetailGoalFeedActivity activity, EditText commentInput, Button sendButton, FeedItem feedItem, Dialog dialog, TextView commentCountView, TextView commentLabelView) {
        this.activity = activity;
        this.commentInput = commentInput;
        this.sendButton = sendButton;
        this.feedItem = feedItem;
        this.dialog = dialog;
        this.commentCountView = commentCountView;
        this.commentLabelView = commentLabelView;
    }

    @Override
    public void onClick(View v)
    {
        if (!TextUtils.isEmpty(commentInput.getText().toString().trim()))
        {
            // Disabling the button before any network work stops a second tap from starting
            // another post while the first is pending. Nothing in this class turns it back on.
            sendButton.setEnabled(false);
            if (AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext()).equalsIgnoreCase("true"))
            {
                activity.appController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new SendCommentTokenCallback(this));
            } else
            {
                activity.postComment(feedItem.getActivityId(),feedItem.getVisibility(),commentInput.getText().toString().trim(),dialog,commentCountView,commentLabelView);
            }
        } else
        {
            new CustomToast(activity, activity.getResources().getString(R.string.err_empty_comment), "w");
        }
    }
}
