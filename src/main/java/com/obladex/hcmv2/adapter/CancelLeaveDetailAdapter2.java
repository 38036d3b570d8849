package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.CancelLeaveDetail;

import java.util.List;

/**
 * Read-only ListView adapter showing each leave's title and its two half-day buttons.
 */
public class CancelLeaveDetailAdapter2 extends BaseAdapter {

    private List<CancelLeaveDetail> items;
    private LayoutInflater inflater;

    // Constructor to initialize items and LayoutInflater
    public CancelLeaveDetailAdapter2(Context context, List<CancelLeaveDetail> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context); // Initialize inflater for row inflation
    }

    @Override
    public int getCount() {
        return items.size(); // Number of items in the list
    }

    @Override
    public CancelLeaveDetail getItem(int position) {
        return items.get(position); // Get item at a specific position
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when the list changes.
        return position; // Use position as item ID
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CancelLeaveDetail item = getItem(position);

        // Content is bound when a row is first inflated, and a reused convertView is rebound
        // to the item at this position.
        if (convertView == null) {
            // Inflate the row layout if not already inflated
            final CancelLeaveHolder holder = new CancelLeaveHolder();
             convertView = inflater.inflate(R.layout.row_cancel_leave_detail, parent, false);

            holder.titleText = convertView.findViewById(R.id.hr_title);
            holder.firstHalf = convertView.findViewById(R.id.first_half);
            holder.secondHalf = convertView.findViewById(R.id.second_half);

            // Set background and enable states based on item's boolean flags
            if (item.isFirstHalf()) {
                holder.firstHalf.setBackgroundResource(R.drawable.button_background);
            } else {
                holder.firstHalf.setBackgroundResource(R.drawable.desable_button_background);
                holder.firstHalf.setEnabled(false);
            }

            if (item.isSecondHalf()) {
                holder.secondHalf.setBackgroundResource(R.drawable.button_background);
            } else {
                holder.secondHalf.setBackgroundResource(R.drawable.desable_button_background);
                holder.secondHalf.setEnabled(false);
            }

            // Set the title
            holder.titleText.setText(item.getLeaveDate());

            // Disable clicks on the first and second half
            holder.firstHalf.setEnabled(false);
            holder.secondHalf.setEnabled(false);

            convertView.setTag(holder); // Set holder as tag for this view
        } else {
            // Recycled views are rebound to the current item
            final CancelLeaveHolder holder = (CancelLeaveHolder) convertView.getTag();
            holder.firstHalf.setBackgroundResource(item.isFirstHalf() ? R.drawable.button_background : R.drawable.desable_button_background);
            holder.secondHalf.setBackgroundResource(item.isSecondHalf() ? R.drawable.button_background : R.drawable.desable_button_background);
            holder.titleText.setText(item.getLeaveDate());
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself as disabled, so the list does not treat rows as clickable or
        // selectable.
        return false; // Disable clicking on entire row
    }

    // ViewHolder pattern for holding view references
    private static class CancelLeaveHolder {
        TextView titleText;
        RelativeLayout firstHalf;
        RelativeLayout secondHalf;
    }
}
