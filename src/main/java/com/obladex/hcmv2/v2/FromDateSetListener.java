/*
 * Handles a date picked for the From field. It writes the date into both the From and To date
 * views and clears their errors. It then rebuilds both date-times from the view texts and has the
 * activity recompute the shared duration. All of its state comes from the FromDateClickListener
 * that created it.
 */
package com.obladex.hcmv2.v2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class FromDateSetListener implements DatePickerDialog.OnDateSetListener {
    final FromDateClickListener fromDateClickListener;

    FromDateSetListener(FromDateClickListener fromDateClickListener) {
        this.fromDateClickListener = fromDateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        // Only year, month and day are replaced; the clock fields from getInstance remain but
        // dateFormat (MM/dd/yyyy) drops them.
        newDate.set(year, monthOfYear, dayOfMonth);
        fromDateClickListener.fromDateView.setText(fromDateClickListener.activity.dateFormat.format(newDate.getTime()));
        fromDateClickListener.fromDateView.setError(null);

        // To date follows the chosen From date
        fromDateClickListener.toDateView.setText(fromDateClickListener.activity.dateFormat.format(newDate.getTime()));
        fromDateClickListener.toDateView.setError(null);
        try {
            // The date text from dateFormat plus the HH:mm text from formatTime matches this
            // pattern. Because both dates are now equal, From 09:00 and To 17:30 give "08:30" and
            // 8.5 hours.
            Date from = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(fromDateClickListener.fromDateView.getText().toString()
                    + " " + fromDateClickListener.fromTimeView.getText().toString());
            Date to = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(fromDateClickListener.toDateView.getText().toString()
                    + " " + fromDateClickListener.toTimeView.getText().toString());
            fromDateClickListener.activity.computeDuration(from, to, fromDateClickListener.detail);
        } catch (ParseException e) {
            // If either joined text fails to parse, the activity's duration fields keep their
            // previous values.
            e.printStackTrace();
        }
    }
}
