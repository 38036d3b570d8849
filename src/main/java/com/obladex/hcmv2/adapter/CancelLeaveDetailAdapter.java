/*
 * Backs a ListView of the individual dates in a leave being cancelled, one row per
 * CancelLeaveDetail, with the date as the title and two toggle areas for the first and second half
 * of the day. getView reuses rows through a holder kept in the view's tag and paints each half as
 * active or inactive from the detail's flags. It then attaches new click handlers that flip the
 * flag on the detail itself, repaint that half and report the change. The listener is a static
 * field shared by all instances, so the last setListener call takes effect.
 */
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CancelLeaveDetailAdapter extends BaseAdapter {

    private List<CancelLeaveDetail> items;
    private LayoutInflater inflater;

    /**
     * Static, so any instance's setListener changes it for all of them.
     */
    private static LeaveDetailListener listener;

    public CancelLeaveDetailAdapter(Context context, List<CancelLeaveDetail> items) {

        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public CancelLeaveDetail getItem(int position) {
        return items.get(position);
    }

    public void setListener(LeaveDetailListener listener) {

        CancelLeaveDetailAdapter.listener = listener;
    }


    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LeaveDetailViewHolder holder = null;

        // getItem reads the list directly, so position must be within 0 to getCount() - 1.
        final CancelLeaveDetail detail = getItem(position);

        // Title text, backgrounds and the enabled flag are set on every call, for new and
        // recycled rows alike.
        if (convertView == null) {
            holder = new LeaveDetailViewHolder();
            convertView = inflater.inflate(R.layout.row_cancel_leave_detail, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.hr_title);
            holder.firstHalfLayout = (RelativeLayout) convertView.findViewById(R.id.first_half);
            holder.secondHalfLayout = (RelativeLayout) convertView.findViewById(R.id.second_half);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (LeaveDetailViewHolder) convertView.getTag();
        }

            // A half that is currently selected is always enabled, so it can be toggled off.
            if (detail.isFirstHalf()) {
                holder.firstHalfLayout.setBackgroundResource(R.drawable.button_background);
                holder.firstHalfLayout.setEnabled(true);
            } else {
                holder.firstHalfLayout.setBackgroundResource(R.drawable.desable_button_background);
                // A half that is not on leave (id -1) is disabled, so it cannot be toggled on from
                // this row.
                holder.firstHalfLayout.setEnabled(detail.getFirstHalfId() != -1);
            }

            if (detail.isSecondHalf()) {
                holder.secondHalfLayout.setBackgroundResource(R.drawable.button_background);
                holder.secondHalfLayout.setEnabled(true);
            } else {
                holder.secondHalfLayout.setBackgroundResource(R.drawable.desable_button_background);
                holder.secondHalfLayout.setEnabled(detail.getSecondHalfId() != -1);
            }

            String dateReq = detail.getLeaveDate();

            // Parses the server timestamp pattern and shows only month/day/year. If parsing fails,
            // the title is left empty.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");

            try {
                String fmDa = targetFormat.format(originalFormat.parse(dateReq));
                holder.titleView.setText(fmDa);

            } catch (ParseException e) {
                holder.titleView.setText("");
                e.printStackTrace();
            }

        // A final copy is needed by the anonymous click handlers. They also capture this call's
        // detail and position and are replaced the next time getView binds this row.
        final LeaveDetailViewHolder current = holder;

        holder.item = detail;

        holder.firstHalfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed on the CancelLeaveDetail held in the list, so the selection
                // survives scrolling and is seen by anyone holding that list. Only the background
                // changes here, not the enabled state.
                if (detail.isFirstHalf()) {
                    detail.setFirstHalf(false);
                    current.firstHalfLayout.setBackgroundResource(R.drawable.desable_button_background);
                } else {
                    detail.setFirstHalf(true);
                    current.firstHalfLayout.setBackgroundResource(R.drawable.button_background);
                }

                // The listener gets the already-updated detail and the row position; for example,
                // after the first half is turned off, isFirstHalf() returns false.
                if (listener != null && current.item != null)
                    listener.onToggle(current.item, position);
            }
        });


        holder.secondHalfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first half, applied to the second-half flag and layout.
                if (detail.isSecondHalf()) {
                    detail.setSecondHalf(false);
                    current.secondHalfLayout.setBackgroundResource(R.drawable.desable_button_background);
                } else {
                    detail.setSecondHalf(true);
                    current.secondHalfLayout.setBackgroundResource(R.drawable.button_background);
                }

                if (listener != null && current.item != null)
                    listener.onToggle(current.item, position);
            }
        });

        return convertView;
    }

    private static class LeaveDetailViewHolder {

        CancelLeaveDetail item;
        TextView titleView;
        RelativeLayout firstHalfLayout;
        RelativeLayout secondHalfLayout;
    }

    /**
     * Called after each half toggle with the changed detail and its list position.
     */
    public interface LeaveDetailListener {
        public void onToggle(CancelLeaveDetail item, int position);
    }


}
