/*
 * Fills ListView rows from WhoOnLeaveEntry records with a name, from and to dates and a round
 * avatar. getView inflates row_dia_whos_on or reuses a row, keeps its views in a WhosOnViewHolder
 * stored as the row tag, and assigns the adapter's holder field before bindView runs. bindView
 * only reads that shared field, so calling it outside getView would bind into whichever row was
 * last handled.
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
import com.obladex.hcmv2.model.WhoOnLeaveEntry;
import com.obladex.hcmv2.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WhosOnAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    ArrayList<WhoOnLeaveEntry> items;
    /**
     * Set by getView for the row being bound and read by bindView.
     */
    WhosOnViewHolder holder;

    public WhosOnAdapter(Activity activity, ArrayList<WhoOnLeaveEntry> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public WhoOnLeaveEntry getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    String formatDate(String date) {
        // Turns yyyy-MM-dd'T'HH:mm:ss text into MM/dd/yyyy. On a parse failure it prints the
        // exception and returns "".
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
        WhoOnLeaveEntry item = getItem(position);
        holder.nameText.setText(item.getName());
        holder.fromDateText.setText(formatDate(item.getFromDate()));
        holder.toDateText.setText(formatDate(item.getToDate()));
        RequestCreator rd;
        // Avatar URL: image base URL, image id, "/" and the stored schema code, cropped to a
        // circle by CircleTransform with no placeholder.
        rd = Picasso.get().load(AppController.getImageBaseUrl(activity) + item.getImageId() + "/" + AppController.getPreference(activity.getResources().getString(R.string.tag_db_schema_code), activity));
        rd.transform(new CircleTransform());
        rd.into(holder.avatarImage);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows look up their views once and store the holder as the tag. Reused rows read it
        // back.
        if (convertView == null) {
            holder = new WhosOnViewHolder();
            convertView = inflater.inflate(R.layout.row_dia_whos_on, null);

            holder.nameText = convertView.findViewById(R.id.txt_mll_name);
            holder.fromDateText = convertView.findViewById(R.id.txt_cl_from_date);
            holder.toDateText = convertView.findViewById(R.id.txt_cl_to_date);
            holder.avatarImage = convertView.findViewById(R.id.imgRsdStaff);
            convertView.setTag(holder);
        } else {
            holder = (WhosOnViewHolder) convertView.getTag();
        }
        bindView(position);
        return convertView;
    }
}
