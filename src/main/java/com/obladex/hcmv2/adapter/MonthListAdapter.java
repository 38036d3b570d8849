/*
 * Shows month names in a horizontal RecyclerView and marks one row with a selection marker. Before
 * any selection, the marker sits on the row at index currentMonth - 1. After a tap or
 * setMonthsAndSelection, it moves to selectedPosition. A tap stores the position, rebinds every
 * row so only one marker remains, then reports the month and position to the listener.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;

import java.util.Calendar;
import java.util.List;

public class MonthListAdapter extends RecyclerView.Adapter<MonthListAdapter.MonthViewHolder> {

    private List<String> months;
    /**
     * -1 means no explicit selection, so the current month's row is marked instead.
     */
    int selectedPosition = -1;
    /**
     * Static field, so every instance of this adapter shares one listener and the last setListener
     * call on any instance wins.
     */
    private static MonthSelectListener listener;
    private Context context;
    Calendar calendar = Calendar.getInstance();
    /**
     * Fixed when the adapter is created. In March it is 3, so the row at index 2 gets the marker.
     */
    int currentMonth = calendar.get(Calendar.MONTH) + 1; // January is 0


    public MonthListAdapter(Context context, List<String> months) {
        this.months = months;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onBindViewHolder(MonthListAdapter.MonthViewHolder holder, int position) {

        holder.month = months.get(position);
        holder.monthText.setText(holder.month);
        // The click handler captures the position given to this bind, so it reports that index
        // even if rows have since moved without a rebind.
        holder.monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding all rows clears the marker from the previously selected row.
                notifyDataSetChanged();

                if (listener != null) {
                    if (holder.month != null) {
                        listener.onMonthSelected(holder.month, selectedPosition);
                    }
                }
            }
        });

        if (selectedPosition == -1) {
            if (position == (currentMonth - 1)) {
                holder.selectedMarker.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMarker.setVisibility(View.GONE);
            }

        } else {

            if (selectedPosition == position) {
                holder.selectedMarker.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMarker.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View rowView = LayoutInflater.from(context)
                .inflate(R.layout.row_month_list_h_recycle, parent, false);

        MonthViewHolder viewHolder = new MonthViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(MonthViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }


    public long getItemId(int position) {
        return position;
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthText,selectedMarker;
        String month;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.txtRMonth);
            selectedMarker = (TextView) itemView.findViewById(R.id.txtMonthSelect);
        }
    }

    /**
     * Replaces the months and the selection together, then redraws every row. Passing -1 returns
     * to marking the current month.
     */
    public void setMonthsAndSelection(List<String> months, int selectedPosition){
        this.months = months;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public interface MonthSelectListener {
        void onMonthSelected(String month, int position);
    }

    public void setListener(MonthSelectListener listener) {
        this.listener = listener;
    }

}
