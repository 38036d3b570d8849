/*
 * Handles a date picked for the To field. It writes the date only into toDateView, clears any
 * error on it, and recomputes the shared duration from the From and To date and time texts.
 */
package com.obladex.hcmv2.v2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class ToDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ToDateClickListener toDateClickListener;

    ToDateSetListener(ToDateClickListener toDateClickListener) {
        this.toDateClickListener = toDateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        // Only year, month and day are set; the clock part left by getInstance is dropped by the
        // MM/dd/yyyy format.
        newDate.set(year, monthOfYear, dayOfMonth);
        toDateClickListener.toDateView.setText(toDateClickListener.activity.dateFormat.format(newDate.getTime()));
        toDateClickListener.toDateView.setError(null);
        try {
            // A To date before the From date, or the same date with an earlier To time, makes
            // start.after(end) true and gives "00:00". One day later with equal times gives
            // "24:00" and 24.0.
            Date from = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(toDateClickListener.fromDateView.getText().toString()
                    + " " + toDateClickListener.fromTimeView.getText().toString());
            Date to = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(toDateClickListener.toDateView.getText().toString()
                    + " " + toDateClickListener.toTimeView.getText().toString());
            toDateClickListener.activity.computeDuration(from, to, toDateClickListener.detail);
        } catch (ParseException e) {
            // On a parse failure the previous duration stays in the activity's shared fields.
            e.printStackTrace();
        }
    }
}
