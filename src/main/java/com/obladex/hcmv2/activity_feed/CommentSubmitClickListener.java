/*
 * Handles a tap on the comment dialog's submit button. Non-blank text goes to
 * FeedAdapter.saveComment, either directly or, when the identity-server preference reads "true",
 * through CommentTokenCallback after an access-token refresh. The fields hold the dialog, row
 * views and position that the adapter updates once the server replies.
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

 /**
  * Package-private fields let CommentTokenCallback read the same dialog, text box and row views
  * after the token refresh finishes.
  */
 class CommentSubmitClickListener implements View.OnClickListener {
        final FeedAdapter adapter;
        final Button btnFeedComment;
        final EditText edtxtFeedComment;
        final FeedItem item;
        final Dialog dialog;
        final int position;
        final TextView t_commentCount;
        final TextView txtFeaComment;

        CommentSubmitClickListener(FeedAdapter hsyncFeedAdapter, Button button, EditText edtxtFeedComment, FeedItem feedItem, Dialog dialog_comment, int pos, TextView count, TextView t_comment) {
            this.adapter = hsyncFeedAdapter;
            this.btnFeedComment = button;
            this.edtxtFeedComment = edtxtFeedComment;
            this.item = feedItem;
            this.dialog = dialog_comment;
            this.position = pos;
            this.t_commentCount = count;
            this.txtFeaComment = t_comment;
        }

        @Override
        public void onClick(View v) {
            // The button is disabled first so repeated taps cannot send the same comment twice.
            // The empty-input branch below and a failed token refresh enable it again.
            btnFeedComment.setEnabled(false);
            // Whitespace-only input counts as empty because the text is trimmed before the check.
            if (!TextUtils.isEmpty(edtxtFeedComment.getText().toString().trim())) {
                // The preference is compared case-insensitively, so "TRUE" or "True" also turns on
                // the token step.
                if (AppController.getPreference(adapter.activity.getResources().getString(R.string.tag_is_identity_server_enable_company), adapter.activity.getApplicationContext()).equalsIgnoreCase("true")) {
                    // AppAuth refreshes the token if needed, then calls the callback's execute,
                    // which saves the comment or reports the failure.
                    adapter.controller.identityManager.getAuthState().performActionWithFreshTokens(adapter.controller.authService, new CommentTokenCallback(this));
                } else {
                    // The text is read again and trimmed here, so the server gets the box's
                    // contents as of the tap.
                    adapter.saveComment(item.getActivityId(), item.getVisibility(), edtxtFeedComment.getText().toString().trim(), dialog, position, t_commentCount, txtFeaComment);
                }
            } else {
                // let the user submit again after entering text
                btnFeedComment.setEnabled(true);
                new CustomToast(adapter.activity, adapter.activity.getResources().getString(R.string.err_empty_comment), "w");
            }
        }
    }
