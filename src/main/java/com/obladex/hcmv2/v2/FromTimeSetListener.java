/*
 * Handles a time picked for the From field. It copies the time into both time views, parses the
 * From and To date-time texts, and has the activity recompute the duration that Save later stores.
 */
package com.obladex.hcmv2.v2;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class FromTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final FromTimeClickListener fromTimeClickListener;

    FromTimeSetListener(FromTimeClickListener fromTimeClickListener) {
        this.fromTimeClickListener = fromTimeClickListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // formatTime pads both parts to two digits, so 9 and 5 become "09:05", which the HH:mm
        // pattern below expects.
        fromTimeClickListener.fromTimeView.setText(fromTimeClickListener.activity.formatTime(hourOfDay, minute));

        // To time follows the chosen From time
        fromTimeClickListener.toTimeView.setText(fromTimeClickListener.activity.formatTime(hourOfDay, minute));
        try {
            Date from = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(fromTimeClickListener.fromDateView.getText().toString()
                    + " " + fromTimeClickListener.fromTimeView.getText().toString());
            Date to = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(fromTimeClickListener.toDateView.getText().toString()
                    + " " + fromTimeClickListener.toTimeView.getText().toString());
            // With equal dates, the now-equal times give a zero difference, so the duration
            // becomes "00:00" and 0.0. A To date one day later gives "24:00" and 24.0.
            fromTimeClickListener.activity.computeDuration(from, to, fromTimeClickListener.detail);
        } catch (ParseException e) {
            // When parsing fails, the shared duration keeps its previous value.
            e.printStackTrace();
        }
    }
}
