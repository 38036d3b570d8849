/*
 * Inflates the leave calendar layout, reads month and year strings from the fragment's arguments,
 * and passes them to a CalendarView with an event set. A long-press listener on that view shows a
 * short toast with the pressed date.
 */
package com.obladex.hcmv2.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class LeaveCalendarFragment extends Fragment {
    String month, year;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leave_calender_view, container, false);
        // The fragment must be created with arguments holding "year" and "month", because
        // getArguments() returns null when none were set.
        year = getArguments().getString("year");
        month = getArguments().getString("month");
        HashSet<Date> events = new HashSet<>();
        // The set holds a single entry, the current date and time.
        events.add(new Date());
        CalendarView cv = v.findViewById(R.id.calendar_view);
        cv.setYearMonth(month, year, events);
        cv.setEventHandler(new CalendarView.OnDateLongClickListener() {
            @Override
            public void onDateLongClick(Date date) {
                // Formats with the default date style and the device's default locale.
                DateFormat df = SimpleDateFormat.getDateInstance();
                Toast.makeText(LeaveCalendarFragment.this.getActivity(), df.format(date), Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }
}
