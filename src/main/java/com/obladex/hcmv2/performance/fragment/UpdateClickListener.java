package com.obladex.hcmv2.performance.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.AuthState;

/**
 * Handles Update: it reads the comment, closes the dialog, then submits, refreshing the token
 * first when the identity server is enabled.
 */
class UpdateClickListener implements View.OnClickListener{
    final EditText  commentInput;
    final Dialog  dialog;
    final String  score;
    final MyGoalFragment fragment;

    UpdateClickListener(MyGoalFragment fragment, EditText commentInput, Dialog dialog, String score) {
        this.fragment = fragment;
        this.commentInput = commentInput;
        this.dialog = dialog;
        this.score = score;
    }

    @Override
    public void onClick(View v) {
        // The comment is read before dismissing, and an empty comment is sent as-is.
        String commentText = commentInput.getText().toString();
        dialog.dismiss();

        if (AppController.getPreference(fragment.J().getString(R.string.tag_is_identity_server_enable_company), fragment.l().getApplicationContext()).equalsIgnoreCase("true")) {
            ////////////////identity server//////////////////
            //////// Token refresh code ////////
            AuthState authState = fragment.controller.identityManager.getAuthState();
            authState.performActionWithFreshTokens(fragment.controller.authService,new TokenRefreshCallback(this,commentText));

        } else {
            fragment.submitUpdate(commentText, score);
        }
    }
}
