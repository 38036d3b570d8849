/*
 * Runs after an AppAuth token refresh for a like tap: on failure it only shows a toast, otherwise
 * it stores a changed token and calls FeedAdapter.toggleLike with the listener's captured row
 * data.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class LikeTokenCallback implements AuthState.AuthStateAction {
    final FeedLikeClickListener l;

    LikeTokenCallback(FeedLikeClickListener l) {
        this.l = l;
    }
    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        // No request is sent, and the like icon and count stay unchanged.
        if (ex != null) {
            new CustomToast(l.adapter.activity, l.adapter.activity.getResources().getString(R.string.token_refresh_failed), "e");
        } else {
            // The token is rewritten, encrypted, only when it differs from the stored preference
            // value.
            if (!AppController.getPreference(l.adapter.activity.getResources().getString(R.string.tag_mi_token), l.adapter.activity).equals(accessToken)) {
                AppController.saveEncryptedPreference(l.adapter.activity.getResources().getString(R.string.tag_mi_token), accessToken, l.adapter.activity.getApplicationContext());
            }
            l.adapter.toggleLike(l.item.getActivityId(), l.likeIcon, l.likeCountView, l.position, l.likesLabel);// sync
        }
    }
}
