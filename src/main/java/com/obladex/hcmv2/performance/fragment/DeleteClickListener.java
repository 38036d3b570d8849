/*
 * Handles the Yes button of the milestone delete dialog. When the company's identity-server
 * preference reads "true", it asks AppAuth for fresh tokens and TokenRefreshCallback runs the
 * delete. Otherwise it calls deleteMilestone directly.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.Dialog;
import android.view.View;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.model.AppraisalDetail;

class DeleteClickListener implements View.OnClickListener {
    final MilestoneListFragment fragment;
    final AppraisalDetail milestone;
    final Dialog dialog;

    DeleteClickListener(MilestoneListFragment fragment, AppraisalDetail milestone, Dialog dialog) {
        this.fragment = fragment;
        this.milestone = milestone;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String Urlkeys_opt = AppController.getPreference(fragment.getResources().getString(R.string.tag_is_identity_server_enable_company), fragment.getActivity().getApplicationContext());
        if (Urlkeys_opt.equalsIgnoreCase("true")) {
            // Refresh the token before deleting
            fragment.controller.identityManager.getAuthState()
                    .performActionWithFreshTokens(fragment.controller.authService, new TokenRefreshCallback(this));
        } else {
            fragment.deleteMilestone(milestone);
        }
        // This runs as soon as the delete or token refresh has started, so the dialog closes
        // before any server reply.
        dialog.dismiss();
    }
}
