/*
 * Continues a comment post after AppAuth has tried to supply fresh tokens for
 * PostCommentClickListener. The dialog, text field, button, post and count views are all read
 * through that click listener at callback time. The text sent is therefore whatever the field
 * holds when the refresh completes.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * Token callback for posting a comment. A token error shows a toast, posts nothing and enables the
 * submit button again, so the user can retry. Otherwise
 * it saves a changed access token and calls postComment.
 */
class PostCommentTokenListener implements AuthState.AuthStateAction {
    /**
     * The source of the activity, input, button, post and views; this listener keeps no state of
     * its own.
     */
    final PostCommentClickListener postCommentClickListener;

    PostCommentTokenListener(PostCommentClickListener postCommentClickListener) {
        this.postCommentClickListener = postCommentClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        if(ex != null) {
            // PostCommentClickListener disabled the button before requesting tokens, and the
            // dialog is still open, so enabling it here lets the user try again.
            postCommentClickListener.submitButton.setEnabled(true);
            new CustomToast(postCommentClickListener.activity,
                    postCommentClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            // Compared against the saved token so that an unchanged token is not written again.
            if (!AppController.getPreference(postCommentClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), postCommentClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(postCommentClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, postCommentClickListener.activity
                        .getApplicationContext());
            }

            // The text is trimmed again here because it is read afresh from the field, not taken
            // from the click.
            postCommentClickListener.activity.postComment(
                    postCommentClickListener.feedItem.getActivityId(),
                    postCommentClickListener.feedItem.getVisibility(),
                    postCommentClickListener.commentInput.getText().toString().trim(),
                    postCommentClickListener.dialog,
                    postCommentClickListener.countView,
                    postCommentClickListener.labelView);
        }
    }
}
