/*
 * Handles a time picked for the To field. It writes the time only into toTimeView and recomputes
 * the shared duration from both date-time texts.
 */
package com.obladex.hcmv2.v2;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ToTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ToTimeClickListener toTimeClickListener;

    ToTimeSetListener(ToTimeClickListener toTimeClickListener) {
        this.toTimeClickListener = toTimeClickListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        toTimeClickListener.toTimeView.setText(toTimeClickListener.activity.formatTime(hourOfDay, minute));
        try {
            // With equal dates, From 09:00 and To 17:30 give "08:30" and 8.5; a To time of 08:00
            // gives "00:00" and 0.0.
            Date from = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(toTimeClickListener.fromDateView.getText().toString()
                    + " " + toTimeClickListener.fromTimeView.getText().toString());
            Date to = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).parse(toTimeClickListener.toDateView.getText().toString()
                    + " " + toTimeClickListener.toTimeView.getText().toString());
            toTimeClickListener.activity.computeDuration(from, to, toTimeClickListener.detail);
        } catch (ParseException e) {
            // If either text fails to parse, the previous duration is kept.
            e.printStackTrace();
        }
    }
}
