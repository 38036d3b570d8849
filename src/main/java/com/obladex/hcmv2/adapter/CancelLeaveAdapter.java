/*
 * Lists leave requests that can be cancelled, one row per CancelLeaveItem, showing the leave type
 * on a colored tab, the covering person, the amount of leave and the from/to dates.
 * onBindViewHolder chooses between hourly and day-based display. Hourly items show the hour string
 * and a time range. Other items show a rounded day count with a singular or plural label and, for
 * fractional days, a morning or evening label. Row clicks go to a static OnCancelClickListener
 * shared by all instances, and setItems swaps the list.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.CancelLeaveItem;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CancelLeaveAdapter extends RecyclerView.Adapter<CancelLeaveAdapter.CancelLeaveViewHolder> {

    private List<CancelLeaveItem> items;
    private Context context;

    /**
     * Shows up to two decimals with no trailing zeros; the rounding mode is set to CEILING at
     * bind, so 1.333 shows as "1.34" and 2.0 as "2".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Static, so setListener on any instance replaces the listener for all of them.
     */
    private static OnCancelClickListener listener;

    public CancelLeaveAdapter(Context context, List<CancelLeaveItem> items) {

        this.items = items;
        this.context = context;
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
        if (position == 0)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(final CancelLeaveViewHolder holder, int position) {

        CancelLeaveItem item = items.get(position);
        holder.item = item;

        // Both gradient stops use the same color, which gives a flat fill. Color.parseColor throws
        // IllegalArgumentException if the leave type color is not a recognized color string.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor(item.getLeaveTypeColor()), Color.parseColor(item.getLeaveTypeColor())});

        drawable.setShape(GradientDrawable.RECTANGLE);
        // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top-left corner is rounded, by 5 pixels.
        drawable.setCornerRadii(new float[]{5, 5, 0, 0, 0, 0, 0, 0});

        holder.typeBackground.setBackground(drawable);


        holder.leaveTypeView.setText(item.getLeaveTypeName());

        decimalFormat.setRoundingMode(RoundingMode.CEILING);

        // A covering person name equal to the text "null" is shown as "-".
        if (item.getCoveringPersonName().equals("null")) {
            holder.coveringPersonView.setText("-");
        } else {
            holder.coveringPersonView.setText(item.getCoveringPersonName().toString());
        }

        String strDay = "";
        if (item.isHourly()) {
            strDay = item.getHourString();
            holder.halfDaysView.setVisibility(View.GONE);
            holder.dayView.setText(context.getResources().getString(R.string.lbl_cl_leave_adapter_hours));
        } else {
            // For example, "1.5" gives strDay "1.5" and days 1.5, which selects the plural label
            // and, being fractional, shows the half-day label.
            strDay = decimalFormat.format(Double.parseDouble(item.getNoOfDays()));
            Double days = Double.parseDouble(item.getNoOfDays());

            // Only exactly one day uses the singular label; 0.5 and 2 both use the plural.
            if (days == 1) {
                holder.dayView.setText(context.getResources().getString(R.string.lbl_cl_adapter_day));
            } else {
                holder.dayView.setText(context.getResources().getString(R.string.lbl_cl_adapter_days));
            }


            // days % 1 is 0 for whole numbers such as 2.0 and 0.5 for 2.5, so only fractional
            // counts reach the half-day branch.
            if (days % 1 == 0 || item.isHourly()) {
                holder.halfDaysView.setVisibility(View.GONE);
            } else {
                // A start session of "fh", in any letter case, selects the morning label; every
                // other value selects the evening label.
                if (item.getStartDateSession().equalsIgnoreCase("fh")) {
                    holder.halfDaysView.setText(context.getResources().getString(R.string.lbl_cl_adapter_mornning));
                } else {
                    holder.halfDaysView.setText(context.getResources().getString(R.string.lbl_cl_loading_evening));

                }

                holder.halfDaysView.setVisibility(View.VISIBLE);

            }
        }
        holder.daysView.setText(strDay);

        String fDate, toDate;
        // Hourly rows take their range from the from/to times and other rows from the start/end
        // dates; both are parsed with the same timestamp pattern below.
        if (item.isHourly()) {
            fDate = item.getFromTime();
            toDate = item.getToTime();
        } else {
            fDate = item.getStartDate();
            toDate = item.getEndDate();
        }

        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Both values must match yyyy-MM-dd'T'HH:mm:ss and are shown as MM/dd/yyyy. If the from
        // value fails to parse, neither view is updated. If only the to value fails, just the from
        // view is set.
        try {
            String fmDa = targetFormat.format(originalFormat.parse(fDate));
            holder.fromView.setText(fmDa);

            String toDa = targetFormat.format(originalFormat.parse(toDate));
            holder.toView.setText(toDa);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Status "C" hides the delete icon; any other status shows it.
        boolean rej = item.getStatus().equals("C");
        if (rej)
            holder.deleteIcon.setVisibility(View.GONE);
        else
            holder.deleteIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public CancelLeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.row_cancel_leave_item_list, parent, false);
        return new CancelLeaveViewHolder(convertView);
    }

    @Override
    public void onViewRecycled(CancelLeaveViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public void setListener(OnCancelClickListener listener) {

        CancelLeaveAdapter.listener = listener;
    }

    public void setItems(List<CancelLeaveItem> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    public static class CancelLeaveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CancelLeaveItem item;

        TextView leaveTypeView;

        TextView coveringPersonView;
        TextView fromView;
        TextView toView;
        RelativeLayout typeBackground;
        ImageView deleteIcon;
        TextView daysView;
        TextView halfDaysView;
        TextView dayView;


        public CancelLeaveViewHolder(View v) {
            super(v);

            leaveTypeView = (TextView) v.findViewById(R.id.leave_type);
            coveringPersonView = (TextView) v.findViewById(R.id.leave_covering_person);
            fromView = (TextView) v.findViewById(R.id.leave_from);
            toView = (TextView) v.findViewById(R.id.leave_to);
            typeBackground = (RelativeLayout) v.findViewById(R.id.leaveTypeBg);
            deleteIcon = (ImageView) v.findViewById(R.id.deleteIcon);
            daysView = (TextView) v.findViewById(R.id.no_of_days);
            halfDaysView = (TextView) v.findViewById(R.id.half_of_days);
            dayView = (TextView) v.findViewById(R.id.txt_d);

            // The whole row is the click target, and it passes the item stored at bind.
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null)
                listener.onCancelClick(item);
        }

    }

    /**
     * Implemented by the owning screen; it receives the CancelLeaveItem of the tapped row.
     */
    public interface OnCancelClickListener {
        public void onCancelClick(CancelLeaveItem item);
    }

}
