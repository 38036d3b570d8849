/*
 * Lists team leave records for an AdapterView: name, day count, from and to dates, and a circular
 * photo. getView inflates or reuses a row, sets the shared holder field to that row's holder, and
 * calls bindView, which fills the holder from the LeaveRecord at the position. The day count is
 * reformatted from a string to at most two decimals, rounded up, and the photo is loaded by
 * Picasso from a URL built from the employee id.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.LeaveRecord;
import com.obladex.hcmv2.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TeamLeaveAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Shared by getView and bindView; getView sets it just before each bindView call.
     */
    TeamLeaveHolder holder;
    ArrayList<LeaveRecord> items;
    /**
     * Allows at most two decimals and drops trailing zeros; with the CEILING mode set in bindView,
     * "1.333" becomes "1.34", "2.0" becomes "2" and "0.5" stays "0.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public TeamLeaveAdapter(Activity activity, ArrayList<LeaveRecord> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LeaveRecord getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new TeamLeaveHolder();
            convertView = inflater.inflate(R.layout.row_team_leave_v2, null);
            holder.nameText = convertView
                    .findViewById(R.id.txt_mll_name);
            holder.daysText = convertView
                    .findViewById(R.id.txt_mll_days);
            holder.fromDateText = convertView
                    .findViewById(R.id.txt_cl_from_date);
            holder.toDateText = convertView
                    .findViewById(R.id.txt_cl_to_date);
            holder.photo = convertView
                    .findViewById(R.id.imgRsdStaff);
            convertView.setTag(holder);
        } else {
            holder = (TeamLeaveHolder) convertView.getTag();
        }
        bindView(position);
        return convertView;
    }

    void bindView(int position) {
        LeaveRecord item = getItem(position);
        holder.nameText.setText(item.getName());
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        // getDays must hold numeric text, since parseDouble throws on null or on anything that is
        // not a number.
        String days = decimalFormat.format(Double.parseDouble(item.getDays()));
        holder.daysText.setText(days);
        holder.fromDateText.setText(item.getFromDate());
        holder.toDateText.setText(item.getToDate());

        // The URL is the image base URL, the employee id, "/" and the stored schema-code
        // preference; CircleTransform then crops the image to a circle before it reaches the
        // ImageView.
        RequestCreator request = Picasso
                .get()
                .load(AppController.getImageBaseUrl(activity.getApplicationContext())
                        + item.getEmployeeId()
                        + "/"+ AppController.getPreference(activity.getResources()
                        .getString(R.string.tag_db_schema_code), activity));
        request.transform(new CircleTransform());
        request.into(holder.photo);

    }

    public static class TeamLeaveHolder {
        TextView nameText;
        TextView daysText;
        TextView fromDateText;
        TextView toDateText;
        ImageView photo;
    }

}
