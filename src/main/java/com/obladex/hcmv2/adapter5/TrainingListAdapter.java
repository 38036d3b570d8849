/*
 * Feeds a ListView with EmployeeDetail rows, reuses row views through a tagged ViewHolder, and
 * reports row clicks to a TrainingClickListener. updateItems swaps the whole list and triggers a
 * redraw.
 */
package com.obladex.hcmv2.adapter5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.schedule.model.EmployeeDetail;

import java.util.List;

/**
 * Lists the employee's completed or scheduled trainings by program name and start date. The items
 * follow TrainingProgramsActivity's mapping: first name holds the program name, last name the start
 * date. The scheduled flag is accepted but not used: both lists show the same row.
 */
public class TrainingListAdapter extends BaseAdapter {

    private List<EmployeeDetail> items;
    private LayoutInflater inflater;
    /**
     * Until it is set, clicks are ignored.
     */
    private TrainingClickListener listener;

    /**
     * The context is used only to get the inflater and is not kept.
     */
    public TrainingListAdapter(Context context, List<EmployeeDetail> items, boolean scheduled) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(TrainingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in a new backing list and redraws.
     */
    public void updateItems(List<EmployeeDetail> items, boolean scheduled) {
        // The new list is kept by reference, so later edits to it show only after another notify
        // call.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EmployeeDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmployeeDetail item = getItem(position);

        ViewHolder holder;
        View rowView = convertView;
        // A fresh row stores its two text views in its tag; a recycled row reuses them, so
        // findViewById does not run on every scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_team_traing_schedule_list, parent, false);
            holder.titleView = rowView.findViewById(R.id.hr_title);
            holder.timeView = rowView.findViewById(R.id.time);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.titleView.setText(item.getFirstName());
        holder.timeView.setText(item.getLastName());

        // The listener is set again on each call because a recycled row would otherwise keep
        // reporting the item it showed before; it captures this call's item.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after the list is shown still receives
                // clicks.
                if (listener != null)
                    listener.onItemClick(item);
            }
        });

        return rowView;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
    }

    public interface TrainingClickListener {
        void onItemClick(EmployeeDetail item);
    }
}
