/*
 * Handles a tap on a feed row's like area by calling FeedAdapter.toggleLike for its item. The call
 * is made at once, or, when the identity-server preference is "true", through LikeTokenCallback
 * after AppAuth supplies fresh tokens.
 */
package com.obladex.hcmv2.adapter3;

import android.view.View;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.controller.AppController;

class LikeClickListener implements View.OnClickListener {
    final FeedAdapter adapter;
    final FeedItem feedItem;
    final FeedAdapter.FeedViewHolder holder;
    final int position;

    LikeClickListener(FeedAdapter adapter, FeedItem feedItem, FeedAdapter.FeedViewHolder holder, int position) {
        this.adapter = adapter;
        this.feedItem = feedItem;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The comparison ignores case, so "TRUE" also selects the token path; any other value
        // sends the like at once.
        if (AppController.getPreference(adapter.context.getResources().getString(R.string.tag_is_identity_server_enable_company), adapter.context.getApplicationContext()).equalsIgnoreCase("true")) {
            adapter.controller.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new LikeTokenCallback(this));
        } else {
            adapter.toggleLike(feedItem.getActivityId(), holder.imgLike, holder.txtFeaLikeCount, position, holder.txtFeaLikes);
        }
    }
}
