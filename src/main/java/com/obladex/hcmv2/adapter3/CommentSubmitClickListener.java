/*
 * Handles the Send button of the feed comment dialog: a comment that is blank after trimming is
 * rejected, otherwise it goes to FeedAdapter.submitComment. The comment is sent at once, or, when
 * the company's identity-server preference is "true", only after AppAuth supplies fresh tokens
 * through CommentTokenCallback. The fields hold every value submitComment needs, so the callback
 * can read them from this listener later.
 */
package com.obladex.hcmv2.adapter3;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

class CommentSubmitClickListener implements View.OnClickListener {

    final FeedAdapter adapter;
    final EditText edtFeedComment;
    final FeedItem feedItem;
    final Dialog dialog;
    /**
     * Row index captured when the row was bound; submitComment uses it to find the item in the
     * adapter's feed list.
     */
    final int position;
    final TextView txtFeaCommentCount;
    final TextView txtFeaComments;

    CommentSubmitClickListener(FeedAdapter adapter, EditText edtFeedComment, FeedItem feedItem, Dialog dialog, int position, TextView txtFeaCommentCount, TextView txtFeaComments) {
        this.adapter = adapter;
        this.edtFeedComment = edtFeedComment;
        this.feedItem = feedItem;
        this.dialog = dialog;
        this.position = position;
        this.txtFeaCommentCount = txtFeaCommentCount;
        this.txtFeaComments = txtFeaComments;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(edtFeedComment.getText().toString().trim())) {
            if (AppController.getPreference(adapter.context.getResources().getString(R.string.tag_is_identity_server_enable_company), adapter.context.getApplicationContext()).equalsIgnoreCase("true")) {
                // Nothing is sent here; CommentTokenCallback sends the comment once tokens are
                // refreshed, reading the text box again at that time.
                adapter.controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new CommentTokenCallback(this));
            } else {
                adapter.submitComment(feedItem.getActivityId(), feedItem.getVisibility(), edtFeedComment.getText().toString().trim(), dialog, position, txtFeaCommentCount, txtFeaComments);
            }
        } else {
            // Whitespace-only input also lands here: a warning toast ("w") is built, nothing is
            // sent and the dialog stays open.
            CustomToast toast = new CustomToast((Activity)adapter.context, adapter.context.getResources().getString(R.string.err_empty_comment), "w");
        }
    }
}
