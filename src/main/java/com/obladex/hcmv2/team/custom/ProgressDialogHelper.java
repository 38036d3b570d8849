/*
 * Builds a ProgressDialog over the activity with a fixed "Loading..." message, shows it and
 * returns it. Because it can't be cancelled, Back won't close it, so a missed dismiss leaves the
 * screen blocked.
 */
package com.obladex.hcmv2.team.custom;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog shown while a server call runs. The caller keeps the returned dialog and
 * dismisses it when the call ends; the dialog can't be cancelled by the user meanwhile.
 */
public class ProgressDialogHelper {

    /** Makes the dialog over activity and shows it. */
    public static ProgressDialog show(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
