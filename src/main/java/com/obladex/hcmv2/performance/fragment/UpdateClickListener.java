/*
 * Handles the Update button of the score dialog. It reads the typed comment, closes the dialog and
 * submits the score through MyGoalFragment.submitUpdate. In identity-server mode,
 * TokenRefreshCallback first refreshes the tokens, saves a changed access token and then submits.
 * A refresh error only shows a toast, and nothing is sent.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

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
        // The comment is read before the dialog is dismissed.
        String commentText = commentInput.getText().toString();
        dialog.dismiss();

        if (AppController.getPreference(fragment.getResources().getString(R.string.tag_is_identity_server_enable_company), fragment.getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            ////////////////identity server//////////////////
            //////// Token refresh code ////////
            AuthState authState = fragment.controller.identityManager.getAuthState();
            authState.performActionWithFreshTokens(fragment.controller.authService,new TokenRefreshCallback(this,commentText));

        } else {
            fragment.submitUpdate(commentText, score);
        }
    }

    static class TokenRefreshCallback implements AuthState.AuthStateAction{
        final UpdateClickListener listener;
        final String comment;
        TokenRefreshCallback(UpdateClickListener listener, String comment) {
            this.listener = listener;
            this.comment = comment;
        }

        @Override
        public void execute(String accessToken, String idToken, AuthorizationException ex) {
            // On a failed refresh the update is dropped, and the bar keeps the dragged value.
            if (ex != null) {
                new CustomToast(listener.fragment.getActivity(), listener.fragment.getResources().getString(R.string.token_refresh_failed), "e");
            } else {
                // The stored token is rewritten only when the refreshed access token differs from
                // the saved one.
                if (!AppController.getPreference(listener.fragment.getResources().getString(R.string.tag_mi_token), listener.fragment.getActivity()).equals(accessToken)) {
                    AppController.saveEncryptedPreference(listener.fragment.getResources().getString(R.string.tag_mi_token), accessToken, listener.fragment.getActivity().getApplicationContext());
                }
                listener.fragment.submitUpdate(comment, listener.score);

            }
        }
    }
}
