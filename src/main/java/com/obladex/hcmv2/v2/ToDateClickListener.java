/*
 * Opens a date picker for the To date in the change-approver dialog and passes the chosen date to
 * ToDateSetListener. That callback reads the activity, the four text views and the SiteDetail held
 * here. Unlike the From date picker, its result changes only the To date.
 */
package com.obladex.hcmv2.v2;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.SiteDetail;

import java.util.Calendar;

class ToDateClickListener implements View.OnClickListener {
    final POT_RequestApprovalActivity activity;
    final TextView toDateView;
    final TextView fromDateView;
    final TextView fromTimeView;
    final TextView toTimeView;
    final SiteDetail detail;

    ToDateClickListener(
            POT_RequestApprovalActivity activity,
            TextView toDateView,
            TextView fromDateView,
            TextView fromTimeView,
            TextView toTimeView,
            SiteDetail detail
    ) {
        this.activity = activity;
        this.toDateView = toDateView;
        this.fromDateView = fromDateView;
        this.fromTimeView = fromTimeView;
        this.toTimeView = toTimeView;
        this.detail = detail;
    }

    @Override

    public void onClick(View v) {
        try {
            // The picker starts on today's date, not on the date shown in toDateView.
            Calendar newCalendar = Calendar.getInstance();
            DatePickerDialog toDatePickerDialog = new DatePickerDialog(activity, new ToDateSetListener(this), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // The window animation is set before show() so that the style applies when the dialog
            // first appears.
            toDatePickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            toDatePickerDialog.show();
        } catch (Exception e) {
        }
    }
}
