/*
 * Finishes a confirmed comment deletion once AppAuth has tried a token refresh. On an error it
 * shows a token-refresh toast and deletes nothing. On success, and only while the activity
 * reference is non-null, it saves the access token if it changed. It then calls deleteComment with
 * the activity id, the comment id and the count and label views captured by
 * DeleteConfirmClickListener. deleteComment then updates those views and redraws the comment list.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class DeleteConfirmTokenListener implements AuthState.AuthStateAction {
    final DeleteConfirmClickListener deleteConfirmClickListener;

    DeleteConfirmTokenListener(DeleteConfirmClickListener deleteConfirmClickListener) {
        this.deleteConfirmClickListener = deleteConfirmClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // The confirmation dialog is already closed by now, so a failure leaves only the toast;
        // tapping delete again restarts the whole flow.
        if(ex != null) {
            new CustomToast(deleteConfirmClickListener.activity,
                    deleteConfirmClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            if (deleteConfirmClickListener.activity != null) {
                // Stored only when it differs from the saved token, so a token that was not
                // renewed is not rewritten.
                if (!AppController.getPreference(deleteConfirmClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), deleteConfirmClickListener.activity)
                        .equals(accessToken)) {
                    AppController.saveEncryptedPreference(deleteConfirmClickListener.activity.getResources()
                            .getString(R.string.tag_mi_token), accessToken, deleteConfirmClickListener.activity
                            .getApplicationContext());
                }

                deleteConfirmClickListener.activity.deleteComment(
                        deleteConfirmClickListener.activityId,
                        deleteConfirmClickListener.commentId,
                        deleteConfirmClickListener.commentCountView,
                        deleteConfirmClickListener.commentsLabelView);
            }
        }
    }
}
