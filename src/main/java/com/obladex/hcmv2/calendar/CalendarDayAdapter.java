/*
 * Renders one calendar grid cell for a date. It shows the day number, greys out days that fall
 * outside the displayed month, marks the row of days found in eventDates, and highlights today
 * with bold text, a circle and a row background. Because cells are recycled, each call first
 * resets backgrounds, leave-label visibility, typeface and colour before applying the styling for
 * this date.
 */
package com.obladex.hcmv2.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CalendarDayAdapter extends ArrayAdapter<Date> {
    // days with events
    private HashSet<Date> eventDates;
    private Context thisContext;

    // for view inflation
    private LayoutInflater inflater;

    // currently displayed month
    private Calendar currentMonth;

    public CalendarDayAdapter(Context context, ArrayList<Date> days, HashSet<Date> eventDates, Calendar currentMonth) {
        super(context, R.layout.control_calendar_day, days);
        this.eventDates = eventDates;
        thisContext = context;
        this.currentMonth = currentMonth;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // day in question
        Date date = getItem(position);
        // Day, month and year come from the default time zone, the same one used for the event and
        // today checks below.
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        int day = dateCal.get(Calendar.DAY_OF_MONTH);
        int month = dateCal.get(Calendar.MONTH);
        int year = dateCal.get(Calendar.YEAR);

        // displayed month
        int currentDay = currentMonth.get(Calendar.DAY_OF_MONTH);
        int currentMonth = this.currentMonth.get(Calendar.MONTH);
        int currentYear = this.currentMonth.get(Calendar.YEAR);

        // inflate item if it does not exist yet
        if (convertView == null)
            convertView = inflater.inflate(R.layout.control_calendar_day, parent, false);

        View dateText = convertView.findViewById(R.id.date_txt);
        View linear = convertView.findViewById(R.id.main_lay);
        View cv_leave_count = convertView.findViewById(R.id.leave_count_txt);
        View cv_leave = convertView.findViewById(R.id.leave_txt);
        // Clears a today circle and row marking that a reused cell may still carry.
        dateText.setBackgroundResource(0);
        linear.setBackgroundResource(0);
        // Restores the layout's leave visibility, which a reused today cell may have changed.
        if (convertView.getTag(R.id.leave_txt) == null) {
            convertView.setTag(R.id.leave_count_txt, cv_leave_count.getVisibility());
            convertView.setTag(R.id.leave_txt, cv_leave.getVisibility());
        }
        cv_leave_count.setVisibility((Integer) convertView.getTag(R.id.leave_count_txt));
        cv_leave.setVisibility((Integer) convertView.getTag(R.id.leave_txt));

        // if this day has an event, mark its row
        if (eventDates != null) {
            // Linear scan over all event dates, stopping at the first one on the same calendar
            // day.
            for (Date eventDate : eventDates) {
                Calendar eventDateCal = Calendar.getInstance();
                eventDateCal.setTime(eventDate);
                if (eventDateCal.get(Calendar.DAY_OF_MONTH) == day &&
                        eventDateCal.get(Calendar.MONTH) == month &&
                        eventDateCal.get(Calendar.YEAR) == year) {
                    // mark this day for event
                    linear.setBackgroundResource(R.drawable.draw_calendar_row_back);
                    break;
                }
            }
        }

        // clear styling
        ((TextView) dateText).setTypeface(null, Typeface.NORMAL);
        ((TextView) dateText).setTextColor(Color.BLACK);

        // Cells before and after the displayed month are greyed out and never receive today's
        // styling, even if they hold today's date.
        if (month != currentMonth || year != currentYear) {
            // if this day is outside current month, grey it out
            ((TextView) dateText).setTextColor(thisContext.getResources().getColor(R.color.clr_lc_day_text_deactive));
        } else {
            Date date1 = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            // Today is highlighted only when it falls inside the displayed month.
            if (month == cal.get(Calendar.MONTH) && year == cal.get(Calendar.YEAR) && day == cal.get(Calendar.DAY_OF_MONTH)) {
                // if it is today, highlight it in bold
                ((TextView) dateText).setTypeface(null, Typeface.BOLD);
                ((TextView) dateText).setTextColor(thisContext.getResources().getColor(R.color.clr_lc_top_leave_deafult_bg));
                ((TextView) dateText).setBackgroundResource(R.drawable.draw_circle_calendar_green);
                linear.setBackgroundResource(R.drawable.draw_calendar_row_today_back);
                cv_leave_count.setVisibility(View.VISIBLE);
                cv_leave.setVisibility(View.VISIBLE);
            }
        }

        // set text
        ((TextView) dateText).setText(String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH)));

        return convertView;
    }
}
