/*
 * Fills ListView rows from LeaveEntry records, showing name, from and to dates, a day or hour
 * count, an optional half-day session label and a circular avatar. getView inflates
 * row_dia_leave_list or reuses a row, keeps its views in a LeaveViewHolder stored as the row tag,
 * and sets the adapter's holder field before calling bindView. bindView reads that shared field,
 * so it must only run straight after getView has set it. Hourly entries show hours and date-times,
 * and day entries show a rounded day count and plain dates.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.LeaveEntry;
import com.obladex.hcmv2.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LeaveAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    ArrayList<LeaveEntry> items;
    /**
     * Holder of the row currently being bound. getView sets it and bindView reads it.
     */
    LeaveViewHolder holder;
    /**
     * Up to two decimals with trailing zeros dropped. bindView sets ceiling rounding before use,
     * so 1.333 becomes "1.34", 1.5 becomes "1.5" and 2.0 becomes "2".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");


    public LeaveAdapter(Activity activity, ArrayList<LeaveEntry> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public LeaveEntry getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    String formatDate(String date) {
        // Parses the server form yyyy-MM-dd'T'HH:mm:ss and rewrites it as MM/dd/yyyy. Input that
        // does not parse prints the exception and returns an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String st = "";
        try {
            Date from = simpleDateFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(from);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            String to = sdf.format(cal.getTime());
            st = to;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return st;
    }

    void bindView(int position) {
        LeaveEntry item = getItem(position);
        holder.nameText.setText(item.getName());
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        String days;
        // Hourly entries show getHours unchanged, use the date-time fields and swap in the hours
        // label. The session label is hidden.
        if (item.isHourly()) {
            days = item.getHours();
            holder.fromDateText.setText(formatDate(item.getFromDateTime()));
            holder.toDateText.setText(formatDate(item.getToDateTime()));
            holder.daysLabelText.setText(activity.getResources().getString(R.string.lbl_calender_leave_adapter_hours));
            holder.sectionText.setVisibility(View.GONE);
        } else {
            // getDays must hold a parseable number, or Double.parseDouble throws
            // NumberFormatException.
            days = decimalFormat.format(Double.parseDouble(item.getDays()));
            // Restores the label saved from the layout, because a reused row may still show the
            // hours label from an hourly entry.
            holder.daysLabelText.setText(holder.daysLabelDefault);
            holder.fromDateText.setText(formatDate(item.getFromDate()));
            holder.toDateText.setText(formatDate(item.getToDate()));
            // the session label is only shown for fractional day counts
            boolean isWholeNumber = Double.valueOf(Double.parseDouble(item.getDays())) % 1 == 0;
            if (isWholeNumber || item.isHourly()) {
                holder.sectionText.setVisibility(View.GONE);
            } else {
                // Session "fh", in any case, shows the morning label. Any other session shows the
                // evening label.
                if (item.getSession().equalsIgnoreCase("fh")) {
                    holder.sectionText.setText(activity.getResources().getString(R.string.lbl_cl_adapter_mornning));
                } else {
                    holder.sectionText.setText(activity.getResources().getString(R.string.lbl_cl_loading_evening));

                }
                holder.sectionText.setVisibility(View.VISIBLE);
            }
        }
        holder.daysText.setText(days);
        RequestCreator rd;
        // The avatar URL is built from the image base URL, the image id, "/" and the stored schema
        // code. CircleTransform crops the image round, and no placeholder is set.
        rd = Picasso.get().load(AppController.getImageBaseUrl(activity) + item.getImageId() + "/" + AppController.getPreference(activity.getResources().getString(R.string.tag_db_schema_code), activity));
        rd.transform(new CircleTransform());
        rd.into(holder.avatarImage);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row has its views looked up once and cached in the tag. A reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new LeaveViewHolder();
            convertView = inflater.inflate(R.layout.row_dia_leave_list, null);

            holder.nameText = convertView.findViewById(R.id.txt_mll_name);
            holder.daysText = convertView.findViewById(R.id.txt_mll_days);
            holder.fromDateText = convertView.findViewById(R.id.txt_cl_from_date);
            holder.toDateText = convertView.findViewById(R.id.txt_cl_to_date);
            holder.avatarImage = convertView.findViewById(R.id.imgRsdStaff);
            holder.sectionText = convertView.findViewById(R.id.lbl_mll_seccion);
            holder.daysLabelText = convertView.findViewById(R.id.lbl_mll_days);
            // Captures the layout's original days label so bindView can put it back on non-hourly
            // rows.
            holder.daysLabelDefault = holder.daysLabelText.getText();
            convertView.setTag(holder);
        } else {
            holder = (LeaveViewHolder) convertView.getTag();
        }
        bindView(position);
        return convertView;
    }

    /**
     * Cached row views plus the default days label text.
     */
    public static class LeaveViewHolder {
        TextView nameText, daysText, fromDateText, toDateText, sectionText, daysLabelText;
        CharSequence daysLabelDefault;
        ImageView avatarImage;
    }
}
