/*
 * Opens a date picker for the From date in the change-approver dialog and hands the chosen date to
 * FromDateSetListener. That callback reads this object's fields back: the four dialog text views
 * and the SiteDetail given by POT_RequestApprovalActivity.showApproverDialog, plus the activity's
 * dateFormat and computeDuration.
 */
package com.obladex.hcmv2.v2;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.SiteDetail;

import java.util.Calendar;

class FromDateClickListener implements View.OnClickListener {
    final POT_RequestApprovalActivity activity;
    final TextView fromDateView;
    final TextView toDateView;
    final TextView fromTimeView;
    final TextView toTimeView;
    final SiteDetail detail;

    FromDateClickListener(
            POT_RequestApprovalActivity activity,
            TextView fromDateView,
            TextView toDateView,
            TextView fromTimeView,
            TextView toTimeView,
            SiteDetail detail
    ) {
        this.activity = activity;
        this.fromDateView = fromDateView;
        this.toDateView = toDateView;
        this.fromTimeView = fromTimeView;
        this.toTimeView = toTimeView;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        try {
            // The picker opens on today's date, not on the date already shown in fromDateView.
            Calendar newCalendar = Calendar.getInstance();
            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(activity, new FromDateSetListener(this), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // The window animation is set before show() so that the style applies when the dialog
            // first appears.
            fromDatePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fromDatePickerDialog.show();
        } catch (Exception e) {
        }
    }
}
