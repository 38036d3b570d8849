/*
 * Lists team members' attendance for an AdapterView: name, photo, and two pairs of in and out
 * times with their addresses. getView inflates or reuses a row, sets the shared holder field to
 * that row's holder, and then calls bindView, which fills the holder from the AttendanceRecord at
 * the position. Times are formatted through DateUtils2.formatTime, and the photo is loaded by
 * Picasso from a URL built from the employee id.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.AttendanceRecord;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

public class TeamAttendanceAdapter extends BaseAdapter {
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Shared by getView and bindView; getView sets it just before each bindView call, and bindView
     * writes into whatever it points at.
     */
    TeamAttendanceHolder holder;
    ArrayList<AttendanceRecord> items;

    public TeamAttendanceAdapter(Activity activity, ArrayList<AttendanceRecord> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public AttendanceRecord getItem(int position) {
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
            holder = new TeamAttendanceHolder();
            // Inflated with no parent, so the list supplies the root layout params instead of the
            // XML.
            convertView = inflater.inflate(R.layout.row_team_attendance, null);
            holder.nameText = convertView
                    .findViewById(R.id.txtTL_name);
            holder.photo = convertView
                    .findViewById(R.id.imgTL_user);
            holder.inTimeText = convertView
                    .findViewById(R.id.txtTeAttIn);
            holder.outTimeText = convertView
                    .findViewById(R.id.txtTeAttOut);
            holder.inAddressText= convertView
                    .findViewById(R.id.txtTeAttInAddress);
            holder.outAddressText= convertView
                    .findViewById(R.id.txtTeAttOutAddress);
            holder.inTimeText1= convertView
                    .findViewById(R.id.txtTeAttIn1);
            holder.outTimeText1= convertView
                    .findViewById(R.id.txtTeAttOut1);
            holder.inAddressText1= convertView
                    .findViewById(R.id.txtTeAttInAddress1);
            holder.outAddressText1= convertView
                    .findViewById(R.id.txtTeAttOutAddress1);
            holder.inOutLayout=convertView.findViewById(R.id.inOut2Lay);
            convertView.setTag(holder);
        } else {
            holder = (TeamAttendanceHolder) convertView.getTag();
        }
        bindView(position);
        return convertView;
    }

    void bindView(final int position) {
        AttendanceRecord item = getItem(position);
        holder.nameText.setText(item.getName());
        // Blanking all four time fields first means a recycled row never shows the previous
        // record's times when parsing stops partway.
        holder.inTimeText.setText("");
        holder.outTimeText.setText("");
        holder.inTimeText1.setText("");
        holder.outTimeText1.setText("");
        try {

            // All four times share one try block. If one fails to parse, the calls after it are
            // skipped and those fields stay empty.
            holder.inTimeText
                    .setText(DateUtils2.formatTime(item.getInTime()));

            holder.outTimeText
                    .setText(DateUtils2.formatTime(item.getOutTime()));

            holder.inTimeText1
                    .setText(DateUtils2.formatTime(item.getSecondInTime()));

            holder.outTimeText1
                    .setText(DateUtils2.formatTime(item.getSecondOutTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Addresses are set outside the try block, so they are bound even when a time fails to
        // parse. setSelected(true) puts each address TextView in the selected state, which a
        // TextView needs before it will run marquee scrolling.
        holder.inAddressText.setText(item.getInAddress());
        holder.inAddressText.setSelected(true);
        holder.outAddressText.setText(item.getOutAddress());
        holder.outAddressText.setSelected(true);
        holder.inAddressText1.setText(item.getSecondInAddress());
        holder.inAddressText1.setSelected(true);
        holder.outAddressText1.setText(item.getSecondOutAddress());
        holder.outAddressText1.setSelected(true);

        // The photo URL is the image base URL, the employee id, "/" and the stored schema-code
        // preference. ic_default_person is shown both while loading and if the load fails, so a
        // recycled row does not keep the previous person's photo.
        Picasso.get()
                .load(AppController.getImageBaseUrl(activity.getApplicationContext())
                        + item.getEmployeeId() + "/" + AppController.getPreference(activity.getResources()
                        .getString(R.string.tag_db_schema_code), activity))
                .placeholder(activity.getResources().getDrawable(R.drawable.ic_default_person))
                .error(activity.getResources().getDrawable(R.drawable.ic_default_person))
                .into(holder.photo);
    }

    /**
     * inOutLayout is looked up in getView, but bindView does not use it.
     */
    public static class TeamAttendanceHolder {
        ImageView photo;
        TextView nameText;
        TextView inTimeText;
        TextView inTimeText1,outTimeText1;
        TextView inAddressText1, outAddressText1;
        TextView inAddressText, outAddressText;
        TextView outTimeText;
        RelativeLayout inOutLayout;

    }
}
