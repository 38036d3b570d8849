/*
 * Completes a feed-like tap after AppAuth refreshes tokens. A refresh error ends in an error toast
 * and no request is sent. Otherwise a changed token is saved to encrypted preferences, and
 * toggleFeedLike is called with the item's activity id and the views held by the listener.
 */
package com.obladex.hcmv2.performance.activity;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class LikeFeedTokenCallback implements AuthState.AuthStateAction {
    final LikeFeedClickListener listener;

    LikeFeedTokenCallback(LikeFeedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String lClientId, String idToken, AuthorizationException ex) {
        if (ex != null)
        {
            new CustomToast(listener.activity, listener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        } else
        {
            if (!AppController.getPreference(listener.activity.getResources().getString(R.string.tag_mi_token), listener.activity).equals(lClientId))
            {
                AppController.saveEncryptedPreference(listener.activity.getResources().getString(R.string.tag_mi_token), lClientId, listener.activity.getApplicationContext());
            }
            // The activity id is read from the activity's feedItem when this callback runs, not
            // captured at the time of the tap.
            listener.activity.toggleFeedLike(listener.activity.feedItem.getActivityId(),listener.likeIcon,listener.likeCountView,listener.likesLabel);
        }
    }
}
