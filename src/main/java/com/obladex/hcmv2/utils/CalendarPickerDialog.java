/*
 * Builds the picker dialog in code each time show runs, from the stored calendar and showTime
 * flag, so both setters must be called before show to take effect. The OK handler reads the
 * pickers into a copied Calendar and breaks it into the many listener arguments; Cancel and Back
 * both end in onCancel. No dialog reference is kept, so each show opens a new dialog.
 */
package com.obladex.hcmv2.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog picking a date and, with setShowTime(true), a time (24-hour), starting from the
 * calendar given to setCalendar (else now). OK hands the pick to the listener, broken down in its
 * parts, and closes the dialog; Cancel or Back calls onCancel.
 */
public class CalendarPickerDialog {

    public interface CalendarPickerListener {
        void onCancel();

        /**
         * calendar and date: the pick, seconds 0. weekDay: Calendar.SUNDAY..SATURDAY. monthString
         * and monthLongString: "Jan" and "January". monthNumber: 1-12. startDateString and
         * endDateString: the first and last second of the picked day, "yyyy-MM-dd'T'HH:mm:ss".
         * hour12: 1-12 with amPm "AM" or "PM".
         */
        void onDateTimeSelected(Dialog dialog, Calendar calendar, Date date, int weekDay, String monthString,
                                String monthLongString, int monthNumber, int year, String startDateString,
                                String endDateString, int hourOfDay, int hour12, int minuteOfHour, int second,
                                String amPm);
    }

    private final Context context;
    private final CalendarPickerListener listener;
    /**
     * The starting point of the pickers, now by default. setCalendar copies only the instant, so
     * later changes to the caller's calendar are not seen, and this calendar keeps its own time
     * zone.
     */
    private final Calendar calendar = Calendar.getInstance();
    private boolean showTime;

    public CalendarPickerDialog(Context context, CalendarPickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        // A null listener, because the picked values are read only when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        content.addView(datePicker);
        final TimePicker timePicker = showTime ? new TimePicker(context) : null;
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        // Wrapped in a ScrollView so a tall date and time pair can still be reached on a short
        // screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .create();
        // Added after create because the handler passes the dialog itself to the listener, and
        // that final variable is not yet assigned while the builder chain runs.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A clone, so the stored starting calendar stays as set and a second show starts
                // from the same point.
                Calendar picked = (Calendar) calendar.clone();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Without the time picker, hour and minute stay those of the starting calendar: if
                // it was set to 14:30, a date-only pick still carries 14:30.
                if (timePicker != null) {
                    picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    picked.set(Calendar.MINUTE, timePicker.getMinute());
                }
                // Seconds and milliseconds are zeroed, so the reported second is always 0 and the
                // Date carries no leftover part of a second.
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // Locale.US keeps the digits of the day ASCII for the T00:00:00 and T23:59:59
                // strings, while the month names below use the device locale.
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked.getTime());
                int hourOfDay = picked.get(Calendar.HOUR_OF_DAY);
                // Calendar.HOUR runs 0 to 11, so 0 becomes 12: 00:15 gives 12 AM, and 13:05 gives
                // 1 PM.
                int hour12 = picked.get(Calendar.HOUR) == 0 ? 12 : picked.get(Calendar.HOUR);
                listener.onDateTimeSelected(dialog, picked, picked.getTime(),
                        picked.get(Calendar.DAY_OF_WEEK),
                        new SimpleDateFormat("MMM", Locale.getDefault()).format(picked.getTime()),
                        new SimpleDateFormat("MMMM", Locale.getDefault()).format(picked.getTime()),
                        picked.get(Calendar.MONTH) + 1, picked.get(Calendar.YEAR),
                        day + "T00:00:00", day + "T23:59:59",
                        hourOfDay, hour12, picked.get(Calendar.MINUTE), picked.get(Calendar.SECOND),
                        hourOfDay < 12 ? "AM" : "PM");
            }
        });
        dialog.show();
    }
}
