/*
 * Starts a like toggle for the whole feed item, passing along the icon, count and label views that
 * the result will update. When the identity server preference is "true", the call waits for
 * LikeFeedTokenCallback to receive fresh tokens. Otherwise toggleFeedLike runs directly with the
 * item's activity id.
 */
package com.obladex.hcmv2.performance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

class LikeFeedClickListener implements View.OnClickListener {
    final DetailGoalFeedActivity activity;
    final ImageView likeIcon;
    final TextView likeCountView;
    final TextView likesLabel;

    LikeFeedClickListener(DetailGoalFeedActivity activity, ImageView likeIcon, TextView likeCountView, TextView likesLabel) {
        this.activity = activity;
        this.likeIcon = likeIcon;
        this.likeCountView = likeCountView;
        this.likesLabel = likesLabel;
    }

    @Override
    public void onClick(View v)
    {
        // activity.appController is assigned only when this same preference is "true", so the
        // token branch depends on setupViews having read the same value.
        if (AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company),activity.getApplicationContext()).equalsIgnoreCase("true")) {
            activity.appController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new LikeFeedTokenCallback(this));
        } else {
            activity.toggleFeedLike(activity.feedItem.getActivityId(),likeIcon,likeCountView,likesLabel);
        }
    }
}
