/*
 * Continues a like request after AppAuth has refreshed tokens. On failure it shows an error toast
 * and sends nothing. Otherwise it saves the access token if it changed and calls toggleLike with
 * the row views held by the LikeClickListener.
 */
package com.obladex.hcmv2.adapter3;

import android.app.Activity;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

class LikeTokenCallback implements AuthState.AuthStateAction {
    final LikeClickListener listener;

    LikeTokenCallback(LikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            CustomToast toast = new CustomToast((Activity)listener.adapter.context, listener.adapter.context.getResources().getString(R.string.token_refresh_failed), "e");
            return;
        }

        // The token is written only when it differs from the stored one, and before the like
        // request is made.
        if (!AppController.getPreference(listener.adapter.context.getResources().getString(R.string.tag_mi_token), listener.adapter.context).equals(accessToken)){
            AppController.saveEncryptedPreference(listener.adapter.context.getResources().getString(R.string.tag_mi_token), accessToken, listener.adapter.context.getApplicationContext());
        }

        // Passing the holder's own views lets toggleLike update the like icon, count and label
        // without rebinding the row.
        listener.adapter.toggleLike(listener.feedItem.getActivityId(), listener.holder.imgLike, listener.holder.txtFeaLikeCount, listener.position, listener.holder.txtFeaLikes);
    }
}
