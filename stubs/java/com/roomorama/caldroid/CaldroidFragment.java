// Stand-in for Caldroid's CaldroidFragment (com.roomorama:caldroid 3.0.1 is served, but it extends
// the support-library DialogFragment, and the app adds it through an androidx FragmentTransaction).
// An androidx Fragment showing one month, Sunday first: arrows, the month's title, the weekday row and
// a grid of day cells (six weeks when "sixWeeksInCalendar"). Arguments "month" (1-12) and "year" pick
// the month shown first. A tapped day calls onSelectDate, a long press onLongClickDate, a month change
// onChangeMonth, and the view's creation onCaldroidViewCreated.
package com.roomorama.caldroid;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A plain Fragment, unlike the library's DialogFragment, so it cannot be shown as a dialog.
 */
public class CaldroidFragment extends Fragment {

    private final Map<Integer, Drawable> backgroundForDate = new HashMap<>();
    private CaldroidListener caldroidListener;
    private int month;
    private int year;
    private boolean sixWeeksInCalendar = true;

    private Button leftArrowButton;
    private TextView monthTitleTextView;
    private LinearLayout dateGrid;

    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH) + 1;
        year = today.get(Calendar.YEAR);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt("month", month);
            year = args.getInt("year", year);
            // Other arguments, such as startDayOfWeek, minDate, maxDate and enableSwipe, are
            // ignored; the library honours them.
            sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Plain views built in code with no month pager, so the month changes only by the arrows
        // or moveToDate; the library also swipes between months.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrowButton = new Button(getContext());
        leftArrowButton.setText("<");
        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        monthTitleTextView = new TextView(getContext());
        monthTitleTextView.setGravity(Gravity.CENTER);
        Button rightArrowButton = new Button(getContext());
        rightArrowButton.setText(">");
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        header.addView(leftArrowButton);
        header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightArrowButton);
        root.addView(header);

        LinearLayout weekdays = new LinearLayout(getContext());
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(names[day].toUpperCase(Locale.getDefault()));
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekdays);

        dateGrid = new LinearLayout(getContext());
        dateGrid.setOrientation(LinearLayout.VERTICAL);
        root.addView(dateGrid);
        refreshView();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caldroidListener != null) caldroidListener.onCaldroidViewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateGrid = null;
    }

    public Button getLeftArrowButton() {
        return leftArrowButton;
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /** Shown on the date's cell from the next refreshView. */
    public void setBackgroundDrawableForDate(Drawable drawable, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        backgroundForDate.put(dayKey(calendar), drawable);
    }

    /** Shows the month holding date. */
    public void moveToDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int newMonth = calendar.get(Calendar.MONTH) + 1;
        int newYear = calendar.get(Calendar.YEAR);
        if (newMonth != month || newYear != year) {
            month = newMonth;
            year = newYear;
            refreshView();
            if (caldroidListener != null) caldroidListener.onChangeMonth(month, year);
        }
    }

    private void changeMonth(int by) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, by);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        refreshView();
        if (caldroidListener != null) caldroidListener.onChangeMonth(month, year);
    }

    /** Redraws the month with the current backgrounds. */
    public void refreshView() {
        if (dateGrid == null) return;
        dateGrid.removeAllViews();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(first.getTime()));

        int leading = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        int weeks = sixWeeksInCalendar ? 6 : (leading + days + 6) / 7;
        Calendar cell = (Calendar) first.clone();
        cell.add(Calendar.DAY_OF_MONTH, -leading);
        for (int week = 0; week < weeks; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int day = 0; day < 7; day++) {
                row.addView(dayCell(cell), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
            dateGrid.addView(row);
        }
    }

    /**
     * Unlike the library's cells, none marks today or a selected, disabled or out-of-range date;
     * only backgrounds set here and the grey of other months show.
     */
    private TextView dayCell(Calendar calendar) {
        final Date date = calendar.getTime();
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        if (calendar.get(Calendar.MONTH) + 1 != month) view.setTextColor(Color.LTGRAY);
        Drawable background = backgroundForDate.get(dayKey(calendar));
        if (background != null) view.setBackground(background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (caldroidListener != null) caldroidListener.onSelectDate(date, v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (caldroidListener != null) caldroidListener.onLongClickDate(date, v);
                return true;
            }
        });
        return view;
    }
}
