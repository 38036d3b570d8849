/*
 * A compound calendar widget: it inflates its layout, reads the title format from XML attributes,
 * and fills a grid with 42 consecutive dates starting on the week's first day on or before the 1st
 * of the displayed month. Each populateDays call builds a fresh CalendarDayAdapter with the dates,
 * the optional event days and the shared Calendar, then rewrites the month title. setYearMonth
 * moves the displayed month and repopulates, and long presses on a cell are passed to an optional
 * OnDateLongClickListener.
 */
package com.obladex.hcmv2.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.hcmv2.AttrIds;
import com.obladex.hcmv2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CalendarView extends LinearLayout {

    // format used when writing the current month and year
    private String dateFormat;

    // current displayed month
    private Calendar calendar = Calendar.getInstance();

    private LinearLayout header;
    private TextView dateDisplay;
    private GridView gridView;
    private OnDateLongClickListener eventHandler = null;

    public CalendarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void setupLongClick() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // handle long-press
                if (eventHandler == null)
                    return false;

                eventHandler.onDateLongClick((Date) parent.getItemAtPosition(position));
                return true;
            }
        });
    }

    private void findViews() {
        header = (LinearLayout) findViewById(R.id.calendar_header);
        dateDisplay = (TextView) findViewById(R.id.calendar_date_display);
        gridView = (GridView) findViewById(R.id.calendar_grid);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before findViews can find its children, and
        // readAttributes must run before refresh because populateDays formats the title with
        // dateFormat.
        inflater.inflate(R.layout.control_calendar, this);
        readAttributes(attrs);
        findViews();
        setupLongClick();
        refresh();
    }

    private void readAttributes(AttributeSet attrs) {
        // Index 0 is the first attribute listed in AttrIds.singleAttrIds.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.singleAttrIds);

        try {
            // try to load provided date format, and fallback to default otherwise
            dateFormat = typedArray.getString(0);
            if (dateFormat == null)
                dateFormat = "MMM yyyy";
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Refreshes the view.
     */
    public void refresh() {
        // Passes no event dates, so no row gets the event marking.
        populateDays(null);
    }

    public void populateDays(HashSet<Date> eventDates) {
        // determine the cell for current month's beginning
        ArrayList<Date> cells = new ArrayList<>();
        Calendar monthBeginningCell = (Calendar) calendar.clone();
        monthBeginningCell.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday, so this steps back to the Sunday on or before the
        // 1st; for example, if the 1st is a Wednesday (4), it moves back 3 days.
        monthBeginningCell.add(Calendar.DAY_OF_MONTH,
                -(monthBeginningCell.get(Calendar.DAY_OF_WEEK) - 1));

        // fill cells
        while (cells.size() < 42) {
            cells.add(monthBeginningCell.getTime());
            monthBeginningCell.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        gridView.setAdapter(new CalendarDayAdapter(getContext(), cells, eventDates, calendar));

        // update title
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        dateDisplay.setText(sdf.format(calendar.getTime()));
        header.setBackgroundColor(getResources().getColor(R.color.clr_lc_top_leave_deafult_bg));
    }

    /**
     * month is a 0-based Calendar.MONTH value as text and year is a full year; parseInt throws
     * NumberFormatException on non-numeric input. The day is set to 1 first so that changing the
     * month cannot roll past the end of a shorter month.
     */
    public void setYearMonth(String month, String year, HashSet<Date> eventDates) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month));
        populateDays(eventDates);
    }

    /**
     * Assign event handler to be passed needed events.
     */
    public void setEventHandler(OnDateLongClickListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * This interface defines what events to be reported to the outside world.
     */
    public interface OnDateLongClickListener {
        void onDateLongClick(Date dateClicked);
    }
}
