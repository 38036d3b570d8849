/*
 * Handles a tap on a row's like area and sends it to FeedAdapter.toggleLike, first refreshing the
 * access token through LikeTokenCallback when the identity-server preference reads "true". The
 * fields hold the row's item, views and bound position for that call.
 */
package com.obladex.hcmv2.activity_feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

class FeedLikeClickListener implements View.OnClickListener {

    final FeedAdapter adapter;
    final FeedItem item;
    final ImageView likeIcon;
    final TextView likeCountView;
    final int position;
    final TextView likesLabel;

    FeedLikeClickListener(FeedAdapter hsyncFeedAdapter, FeedItem feedItem, ImageView like, TextView likeCount, int pos, TextView txtLike) {
        this.adapter = hsyncFeedAdapter;
        this.item = feedItem;
        this.likeIcon = like;
        this.likeCountView = likeCount;
        this.position = pos;
        this.likesLabel = txtLike;
    }

    @Override
    public void onClick(View v) {
        // Same case-insensitive "true" check as for comments, so one preference controls the token
        // step for both.
        if (AppController.getPreference(adapter.activity.getResources().getString(R.string.tag_is_identity_server_enable_company), adapter.activity.getApplicationContext()).equalsIgnoreCase("true")) {
            // The refresh runs before toggleLike, and the callback reads this listener's fields to
            // make the call.
            adapter.controller.identityManager.getAuthState().performActionWithFreshTokens(adapter.controller.authService,new LikeTokenCallback(this));
        } else {
            adapter.toggleLike(item.getActivityId(), likeIcon, likeCountView, position, likesLabel);// sync
        }
    }
}
