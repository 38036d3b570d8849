/*
 * Lists timeline entries as rows, each with a short date and an HTML description, on alternating
 * background colors. getView inflates or reuses a row, puts that row's holder into the instance
 * field holder, and then calls bindItem, which fills whatever that field points to. bindItem
 * therefore depends on getView having set the field for the same row just before.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.TimelineEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TimelineAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    ArrayList<TimelineEntry> items;

    public TimelineAdapter(Activity activity, ArrayList<TimelineEntry> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimelineEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class TimelineViewHolder {
        TextView startDate;
        TextView description;
    }

    /**
     * One field shared by every row; it only ever points at the holder of the row being built in
     * the current getView call.
     */
    TimelineViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new TimelineViewHolder();
            convertView = inflater.inflate(R.layout.row_timeline, null);
            holder.startDate = (TextView) convertView.findViewById(R.id.txtStartDate);
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);

            convertView.setTag(holder);
        } else {
            holder = (TimelineViewHolder) convertView.getTag();
        }
        // Even positions take the first color and odd positions the second, so rows 0, 2 and 4
        // share one color.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.clr_tet_row_bg));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.clr_tet_row_bg2));
        }
        bindItem(position);
        return convertView;
    }

    void bindItem(int position) {
        final TimelineEntry entry = getItem(position);
        // Html.fromHtml turns the description's markup into styled text.
        holder.description.setText(Html.fromHtml(entry.getDescription()));
        // The input must match the pattern with a literal T and is parsed with an English locale.
        // The output is a month abbreviation in the device's default locale, then " - ", then a
        // two-digit day.
        SimpleDateFormat fromformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat tOformat = new SimpleDateFormat("MMM - dd");
        String from = "";
        // If parsing fails, the error is logged and the date cell gets empty text.
        try {
            from = tOformat.format(fromformat.parse(entry.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.startDate.setText(from);
    }
}
