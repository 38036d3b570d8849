/*
 * Feeds a list of training schedule entries to an AdapterView, one row per entry showing its title
 * and a time range. Rows are inflated once and reused, and a ViewHolder stored in each row's tag
 * keeps its two text views so getView need not look them up again. updateList swaps in a new list
 * and tells the widget to redraw, and getCount, getItem and getView all read that current list.
 */
package com.obladex.hcmv2.adapter5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.schedule.model.TrainingSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TrainingScheduleAdapter extends BaseAdapter {

    private List<TrainingSchedule> items;
    private LayoutInflater inflater;

    public TrainingScheduleAdapter(Context context, List<TrainingSchedule> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }



    @Override
    public TrainingSchedule getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list reference and notifies observers, so the widget asks again for the count
     * and rebuilds the visible rows.
     */
    public void updateList(List<TrainingSchedule> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }




    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entry across updateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrainingSchedule item = getItem(position);

        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means there is no row to reuse, so one is inflated and its views are
        // cached in a holder tag; a reused row brings its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.row_team_traing_schedule_list, parent, false);

            holder.titleView = rowView.findViewById(R.id.hr_title);
            holder.timeView = rowView.findViewById(R.id.time);


            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        try{
            String start_time = item.getStartTime();
            String end_time = item.getEndTime();


            // Times arrive as 24-hour HH:mm:ss and are shown as 12-hour with an AM/PM marker, so
            // 14:30:00 and 16:00:00 become "02:30 PM - 04:00 PM" in an English locale. A null or
            // unparseable time throws into the catch, and the time text is then left as it was.
            SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");
            Date startDate=inFormat.parse(start_time);
            Date endDate=inFormat.parse(end_time);
            holder.timeView.setText(outFormat.format(startDate) + " - "+outFormat.format(endDate));
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.titleView.setText(item.getTitle());


        return rowView;
    }
    private static class ViewHolder
    {

        TextView titleView;

        TextView timeView;
    }
}
