/*
 * Handles taps on the post's like area in the header. With the identity-server preference "true",
 * it fetches fresh tokens and continues in LikeTokenRefreshListener; otherwise it calls likeFeed
 * directly. The activity id is read from the activity's feedItem at tap time, while the icon,
 * count and label views passed in are the ones likeFeed updates.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

class LikeClickListener implements View.OnClickListener {
    final DetailFeedActivity activity;
    final ImageView likeIcon;
    final TextView likeCountView;
    final TextView likesLabelView;

    LikeClickListener(
            DetailFeedActivity activity,
            final ImageView likeIcon,
            final TextView likeCountView,
            final TextView likesLabelView) {
        this.activity = activity;
        this.likeIcon = likeIcon;
        this.likeCountView = likeCountView;
        this.likesLabelView = likesLabelView;
    }

    @Override
    public void onClick(View v) {
        // appController is non-null only when this same check passed in initViews.
        if(AppController.getPreference(activity.getResources()
                .getString(R.string.tag_is_identity_server_enable_company), activity.getApplicationContext())
                .equalsIgnoreCase("true")) {
            AuthState authState = activity.appController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(activity.appController.authService, new LikeTokenRefreshListener(LikeClickListener.this));
        }else{
            // The post's id is taken at tap time from the activity's feedItem.
            activity.likeFeed(activity.feedItem.getActivityId(),
                    likeIcon,
                    likeCountView,
                    likesLabelView);
        }
    }
}
