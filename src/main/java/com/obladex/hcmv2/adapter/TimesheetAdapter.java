/*
 * Lists daily timesheet records, showing the day of month and weekday, the first in and out times,
 * an optional second pair, remarks, shift and up to three colour indicator strips. Each row's time
 * change button opens TimeChangeRequestActivity with that record. getView fills the single holder
 * field and stores the record as the tag of the three indicator layouts; bindView then reads that
 * holder, so the two must run in that order.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.TimeSheetRecord;
import com.obladex.hcmv2.utils.ColorIndicatorView;
import com.obladex.hcmv2.v2.TimeChangeRequestActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimesheetAdapter extends BaseAdapter {

    public Activity activity;
    ArrayList<TimeSheetRecord> items;
    public LayoutInflater inflater;
    TimesheetViewHolder holder;

    public TimesheetAdapter(Activity activity, ArrayList<TimeSheetRecord> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The index comes from Date.getDay, 0 for Sunday through 6 for Saturday, so the string array
     * needs seven names starting with Sunday.
     */
    String getWeekDayName(int get) {
        String[] weekDays = activity.getResources().getStringArray(R.array.lbl_ts_week_days);
        return weekDays[get];
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimeSheetRecord getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View rowView = convertView;

        if (rowView == null) {
            holder = new TimesheetViewHolder();
            rowView = inflater.inflate(R.layout.row_timesheet, null);

            holder.shiftLayout = (LinearLayout) rowView.findViewById(R.id.layoutShift);
            holder.in2Layout = (LinearLayout) rowView.findViewById(R.id.layoutIn2);
            holder.in2SeparatorLayout = (LinearLayout) rowView.findViewById(R.id.layoutIn2Separator);
            holder.out2Layout = (LinearLayout) rowView.findViewById(R.id.layoutOut2);
            holder.d1Layout = (LinearLayout) rowView.findViewById(R.id.layoutD1);
            holder.d2Layout = (LinearLayout) rowView.findViewById(R.id.layoutD2);
            holder.d3Layout = (LinearLayout) rowView.findViewById(R.id.layoutD3);

            holder.dateView = (TextView) rowView.findViewById(R.id.txtRtsl_date);
            holder.dayView = (TextView) rowView.findViewById(R.id.txtRtsDay);
            holder.startView = (TextView) rowView.findViewById(R.id.txtRtsl_start);
            holder.endView = (TextView) rowView.findViewById(R.id.txtRtsl_end);
            holder.start2View = (TextView) rowView.findViewById(R.id.txtRtsl_start2);
            holder.end2View = (TextView) rowView.findViewById(R.id.txtRtsl_end2);
            holder.remarksView = (TextView) rowView.findViewById(R.id.txtRtsl_remarks);
            holder.shiftView = (TextView) rowView.findViewById(R.id.txtRtsShift);
            holder.timeChangeButton = (ImageView) rowView.findViewById(R.id.imgRtsTimeChange);
            rowView.setTag(holder);

            // Each bind stores the record as the tag on each indicator layout, so anything that
            // reads those tags gets the row's current record.
            holder.d1Layout.setTag(items.get(position));
            holder.d2Layout.setTag(items.get(position));
            holder.d3Layout.setTag(items.get(position));
            // Set only when the row is first inflated; bindView compares it with the bound
            // position before refreshing d2 and d3.
            holder.position = position;

        } else {
            holder = (TimesheetViewHolder) rowView.getTag();
            holder.d1Layout.setTag(items.get(position));
            holder.d2Layout.setTag(items.get(position));
            holder.d3Layout.setTag(items.get(position));
        }
        bindView(position);
        holder.timeChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TimeChangeRequestActivity.class);
                intent.putExtra("Object", getItem(position));
                activity.startActivity(intent);
            }
        });
        return rowView;
    }

    void bindView(int position) {
        TimeSheetRecord item = getItem(position);
        String dateString = item.getDate();
        // A parse failure is only printed, which leaves the date and day text from whatever the
        // reused row showed before. getDate gives the day of month, e.g. 5 for the fifth.
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {
            Date d = parser.parse(dateString);
            holder.dateView.setText("" + d.getDate());
            holder.dayView.setText(getWeekDayName(d.getDay()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.startView.setText(item.getInTimeString());
        holder.endView.setText(item.getOutTimeString());
        // This fixed timestamp string is treated as an unset time: if both second times carry it
        // the second pair is hidden, otherwise each unset one shows "-". The separator stays
        // hidden either way.
        if (item.getInTime2().equals("1901-01-01T00:00:00") && item.getOutTime2().equals("1901-01-01T00:00:00")) {
            holder.in2Layout.setVisibility(View.GONE);
            holder.in2SeparatorLayout.setVisibility(View.GONE);
            holder.out2Layout.setVisibility(View.GONE);
        } else {
            holder.in2Layout.setVisibility(View.VISIBLE);
            holder.in2SeparatorLayout.setVisibility(View.GONE);
            holder.out2Layout.setVisibility(View.VISIBLE);

            if (!item.getInTime2().equals("1901-01-01T00:00:00")) {
                holder.start2View.setText(item.getInTime2String());
            } else {
                holder.start2View.setText("-");
            }

            if (!item.getOutTime2().equals("1901-01-01T00:00:00")) {
                holder.end2View.setText(item.getOutTime2String());
            } else {
                holder.end2View.setText("-");
            }
        }

        holder.remarksView.setText(item.getRemarks());
        holder.shiftView.setText(item.getShift());

        // The first strip is rebuilt on every bind from the record's colour string, which
        // Color.parseColor must accept, e.g. #RRGGBB; a null or empty colour leaves the strip
        // empty.
        holder.d1Layout.removeAllViews();
        if (item.getColor() != null && !item.getColor().equals("")) {
            ColorIndicatorView ttp = new ColorIndicatorView(activity, Color.parseColor(item.getColor()));
            holder.d1Layout.addView(ttp);
        }

        // d2 and d3 are refreshed only when the row is bound at the position it was first inflated
        // for; otherwise they keep what they last showed.
        if (holder.position == position) {
            holder.d2Layout.removeAllViews();
            holder.d3Layout.removeAllViews();
            // Any positive indicator count adds a single strip, not one per indicator.
            if (item.getIndicatorCount() > 0) {
                holder.d2Layout.setVisibility(View.VISIBLE);
                ColorIndicatorView ttp = new ColorIndicatorView(activity, Color.parseColor("#a64d79"));
                holder.d2Layout.addView(ttp);
            } else {
                holder.d2Layout.setVisibility(View.GONE);
            }

            // The third strip shows only for records that are marked and whose mark is not
            // cleared.
            if (item.isMarked() && !item.isMarkCleared()) {
                holder.d3Layout.setVisibility(View.VISIBLE);
                ColorIndicatorView ttp = new ColorIndicatorView(activity, Color.parseColor("#0000ff"));
                holder.d3Layout.addView(ttp);
            } else {
                holder.d3Layout.setVisibility(View.GONE);
            }
        }
    }

    public static class TimesheetViewHolder {
        LinearLayout shiftLayout, in2Layout, in2SeparatorLayout, out2Layout;
        public LinearLayout d1Layout, d2Layout, d3Layout;

        TextView dateView, dayView, startView, endView, start2View, end2View, remarksView, shiftView;
        ImageView timeChangeButton;
        int position;
    }
}
