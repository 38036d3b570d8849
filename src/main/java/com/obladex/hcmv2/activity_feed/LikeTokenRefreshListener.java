/*
 * Completes a post like after AppAuth has tried to supply fresh tokens for LikeClickListener. A
 * refresh error shows an error toast and sends no request. Otherwise it saves the access token
 * when it differs from the stored one. It then calls likeFeed with the post's activity id and the
 * three header views held by the click listener.
 */
package com.obladex.hcmv2.activity_feed;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class LikeTokenRefreshListener implements AuthState.AuthStateAction {
    final LikeClickListener likeClickListener;

    LikeTokenRefreshListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    @Override
    public void execute(String accessToken,
                        String idToken,
                        AuthorizationException ex) {

        // The id token is not used; only the error decides between the toast and the request.
        if(ex != null) {
            new CustomToast(likeClickListener.activity,
                    likeClickListener.activity.getResources().getString(R.string.token_refresh_failed), "e");
        }else{
            if (!AppController.getPreference(likeClickListener.activity.getResources()
                    .getString(R.string.tag_mi_token), likeClickListener.activity)
                    .equals(accessToken)) {
                AppController.saveEncryptedPreference(likeClickListener.activity.getResources()
                        .getString(R.string.tag_mi_token), accessToken, likeClickListener.activity
                        .getApplicationContext());
            }
            // likeFeed toggles locally on any success, so each completed refresh gives one toggle.
            likeClickListener.activity.likeFeed(
                    likeClickListener.activity.feedItem.getActivityId(),
                    likeClickListener.likeIcon,
                    likeClickListener.likeCountView,
                    likeClickListener.likesLabelView);
        }
    }
}
