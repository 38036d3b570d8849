/*
 * Opens a time picker for the To time in the change-approver dialog and passes the chosen time to
 * ToTimeSetListener. That callback reads the activity, the views and the SiteDetail stored here;
 * only the To time is changed by its result.
 */
package com.obladex.hcmv2.v2;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.obladex.hcmv2.model.SiteDetail;

import java.util.Calendar;

class ToTimeClickListener implements View.OnClickListener {
    final POT_RequestApprovalActivity activity;
    final TextView toTimeView;
    final TextView fromDateView;
    final TextView fromTimeView;
    final TextView toDateView;
    final SiteDetail detail;

    ToTimeClickListener(
            POT_RequestApprovalActivity activity,
            TextView toTimeView,
            TextView fromDateView,
            TextView fromTimeView,
            TextView toDateView,
            SiteDetail detail
    ) {
        this.activity = activity;
        this.toTimeView = toTimeView;
        this.fromDateView = fromDateView;
        this.fromTimeView = fromTimeView;
        this.toDateView = toDateView;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        try {
            // The picker starts at the current hour and minute rather than at the value in
            // toTimeView.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            // The picker shows a 12-hour clock (false), but hourOfDay arrives as 0–23 and
            // formatTime stores it in 24-hour HH:mm form.
            mTimePicker = new TimePickerDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new ToTimeSetListener(this), hour, minute, false);
            mTimePicker.show();
        } catch (Exception e2) {

        }
    }
}
