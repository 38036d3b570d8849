/*
 * Shows a single-choice list of leave balances by their leave type name, with a marker on the
 * chosen row. selectedPosition holds the choice. Tapping a row's label stores its position,
 * redraws every row so only that row's marker stays visible, and then reports the balance and
 * position to a listener held in a static field shared by all instances.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.LeaveBalance;

import java.util.ArrayList;

public class LeaveTypeAdapter extends RecyclerView.Adapter<LeaveTypeAdapter.LeaveTypeViewHolder> {
    public Activity activity;
    ArrayList<LeaveBalance> items;
    /**
     * Static, so setting it on any instance replaces it for all of them.
     */
    private static OnMonthSelectListener listener;

    /**
     * -1 means nothing has been tapped yet. setItems does not reset it, so a stored position
     * carries over to a new list.
     */
    int selectedPosition = -1;

    public LeaveTypeAdapter(Activity activity, ArrayList<LeaveBalance> items) {
        this.activity = activity;
        this.items = items;
        LayoutInflater inflter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    public static class LeaveTypeViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        TextView selectedIcon;
        LeaveBalance leaveType;

        public LeaveTypeViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txtRMonth);
            selectedIcon = itemView.findViewById(R.id.txtMonthSelect);
        }
    }

    @Override
    public void onBindViewHolder(final LeaveTypeViewHolder holder, final int position) {
        final LeaveBalance leaveBalance = items.get(position);
        holder.leaveType = leaveBalance;
        holder.label.setText(leaveBalance.getLeaveType());
        // The listener is called after the redraw is queued, so it sees selectedPosition already
        // updated.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null && holder.leaveType != null) {
                    listener.onMonthSelected(holder.leaveType, position);
                }
            }
        });
        // Until a row is picked, the first row is shown as selected.
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * viewType is not used; every row inflates the same layout.
     */
    @Override
    public LeaveTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(activity).inflate(R.layout.row_leave_type_list, parent, false);
        return new LeaveTypeViewHolder(root);
    }
    @Override
    public void onViewRecycled(LeaveTypeViewHolder holder) {
        // Clears any running animation so a reused row does not carry it into its next binding.
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public static interface OnMonthSelectListener {
        public void onMonthSelected(LeaveBalance leaveType, int postion);
    }

    public void setOnMonthSelectListener(OnMonthSelectListener listener) {
        LeaveTypeAdapter.listener = listener;
    }

    /**
     * Replaces the list and redraws all rows; the marker keeps following selectedPosition.
     */
    public void setItems(ArrayList<LeaveBalance> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
