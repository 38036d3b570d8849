/*
 * Stores a duration as the field's own text and has no separate state: every getter parses the
 * current text and every setter rebuilds it from the other part, so edits typed by the user and
 * values set in code stay in step.
 */
package com.obladex.hcmv2.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

/**
 * A field for a duration typed as "HH:MM" (hours may go past 23). getHour and getMinutes read the
 * two parts of the text, a missing or non-numeric part reading 0; setHour and setMinutes rewrite
 * the text zero-padded, e.g. hour 1 and minutes 5 show "01:05".
 */
public class TimeEditText extends EditText {

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The keyboard is the date/time one with the time variation.
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        // Only a field whose layout gave it no text starts at "00:00".
        if (getText().length() == 0) {
            setText("00:00");
        }
    }

    private int part(int index) {
        // split drops trailing empty parts, so "05:" gives one part and minutes read 0; empty text
        // gives one empty part that fails to parse and reads 0.
        String[] parts = getText().toString().trim().split(":");
        if (index >= parts.length) return 0;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getHour() {
        return part(0);
    }

    public int getMinutes() {
        return part(1);
    }

    public void setHour(int hour) {
        // The minutes are read before the text is replaced, so setHour(3) on "01:05" gives
        // "03:05"; %02d only pads, so hour 123 shows "123:05".
        setText(String.format(Locale.US, "%02d:%02d", hour, getMinutes()));
    }

    public void setMinutes(int minutes) {
        setText(String.format(Locale.US, "%02d:%02d", getHour(), minutes));
    }
}
