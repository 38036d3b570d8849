/*
 * Draws each leave balance as a circular gauge beside its leave type name, with used over total as
 * the gauge text and the used share, capped at 100, as its value. The type code picks the colours.
 * One row is emphasised with bold text and an animated gauge: row 0 until the first tap, then
 * whichever row was tapped. A tap stores the position in selectedPosition, redraws all rows and
 * passes the balance to the static listener.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.LeaveBalance;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LeaveAllocationAdapter extends RecyclerView.Adapter<LeaveAllocationAdapter.LeaveAllocationViewHolder> {

    private Activity activity;
    private ArrayList<LeaveBalance> items;
    Calendar calendar;
    int selectedPosition = -1;
    /**
     * Static, so every instance shares one listener and the last call to setOnItemClickListener
     * wins.
     */
    private static LeaveAllocationClickListener clickListener;
    /**
     * Formats to at most two decimals with no trailing zeros; its rounding mode is set again on
     * each bind.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public LeaveAllocationAdapter(Activity activity, ArrayList<LeaveBalance> items) {
        super();
        calendar = Calendar.getInstance();
        calendar.get(Calendar.MONTH);
        this.items = items;
        this.activity = activity;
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
        // Row 0 gets its own view type even though onCreateViewHolder ignores the type, so its
        // holder is kept in a separate recycled pool.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final LeaveAllocationViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.leaveTypeView.setText(holder.item.getLeaveType());
        // Ceiling rounding moves any extra fraction up, e.g. used 2.341 and total 12 give the text
        // 2.35/12, while 2.3 stays 2.3.
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        String usedPercentage = decimalFormat.format(holder.item.getUsed());
        String totalPercentage = decimalFormat.format(holder.item.getTotal());
        holder.progressView.setTextMode(TextMode.TEXT);
        holder.progressView.setShowTextWhileSpinning(true);
        holder.progressView.setText(usedPercentage + "/" + totalPercentage);
        // Once the gauge starts spinning, text mode is kept and the unit is hidden, so the
        // used/total label stays in place during the spin.
        holder.progressView.setOnAnimationStateChangedListener(
                new AnimationStateChangedListener() {
                    @Override
                    public void onAnimationStateChanged(AnimationState state) {
                        switch (state) {
                            case SPINNING:
                                holder.progressView.setTextMode(TextMode.TEXT); // show text while spinning
                                holder.progressView.setUnitVisible(false);
                                break;
                        }
                    }

                });

        // The type code is compared without regard to case, and any code not listed falls back to
        // the casual colours; a null type code throws here.
        if (holder.item.getTypeCode().equalsIgnoreCase("CAS")) {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_casual), activity.getResources().getColor(R.color.clr_leave_casual_dark));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_casual));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_casual));
        } else if (holder.item.getTypeCode().equalsIgnoreCase("LIEU")) {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_lieu), activity.getResources().getColor(R.color.clr_leave_lieu_dark));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_lieu));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_lieu));
        } else if (holder.item.getTypeCode().equalsIgnoreCase("MED")) {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_medical), activity.getResources().getColor(R.color.clr_leave_medical_dark));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_medical));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_medical));
        } else if (holder.item.getTypeCode().equalsIgnoreCase("MAT")) {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_maternity_dark), activity.getResources().getColor(R.color.clr_leave_maternity));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_maternity));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_maternity));
        } else if (holder.item.getTypeCode().equalsIgnoreCase("ANN")) {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_annual), activity.getResources().getColor(R.color.clr_leave_casual_dark));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_annual));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_annual));
        } else {
            holder.progressView.setBarColor(activity.getResources().getColor(R.color.clr_leave_casual), activity.getResources().getColor(R.color.clr_leave_casual_dark));
            holder.leaveTypeView.setTextColor(activity.getResources().getColor(R.color.clr_leave_casual));
            holder.progressView.setTextColor(activity.getResources().getColor(R.color.clr_leave_casual));
        }

        // Percentage used, e.g. 3 used of 12 gives 25 and 15 of 12 gives 125, which is clamped to
        // 100. A used or total of zero or less leaves 0, which also avoids dividing by zero. The
        // int cast drops the fraction, so 33.3 shows as 33.
        double progress = 0;
        if (holder.item.getUsed() > 0 && holder.item.getTotal() > 0)
            progress = (holder.item.getUsed() / holder.item.getTotal()) * 100;
        if (progress >= 0 && progress <= 100)
            holder.progressView.setValue((int) progress);
        else if (progress > 100)
            holder.progressView.setValue(100);
        // Before any tap, row 0 is bold and every row animates to its value; after a tap only the
        // tapped row is bold and animated, and the others keep the plain value set above.
        if (selectedPosition == -1) {
            if (position == 0) {
                holder.leaveTypeView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.leaveTypeView.setTypeface(null, Typeface.NORMAL);
            }
            if (progress >= 0 && progress <= 100) {
                holder.progressView.setValueAnimated((int) progress);
            } else if (progress > 100) {
                holder.progressView.setValueAnimated(100);
            }
        } else if (selectedPosition == position) {
            holder.leaveTypeView.setTypeface(null, Typeface.BOLD);
            if (progress >= 0 && progress <= 100) {
                holder.progressView.setValueAnimated((int) progress);
            } else if (progress > 100) {
                holder.progressView.setValueAnimated(100);
            }
        } else {
            holder.leaveTypeView.setTypeface(null, Typeface.NORMAL);
        }
        holder.progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the tap, zeroes this gauge and clears its animation before the redraw
                // rebinds every row.
                selectedPosition = position;
                holder.progressView.setValue(0);
                holder.progressView.clearAnimation();
                notifyDataSetChanged();
                if (null != clickListener) {
                    if (holder.item != null) {
                        clickListener.onItemClick(holder.item, position);
                    }
                }
            }
        });
    }

    @Override
    public LeaveAllocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; both view types use this layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_circle_leave_allocation, parent, false);
        return new LeaveAllocationViewHolder(view);
    }

    @Override
    public void onViewRecycled(LeaveAllocationViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any animation left on the row before it is reused.
        holder.itemView.clearAnimation();
    }

    public static class LeaveAllocationViewHolder extends RecyclerView.ViewHolder {
        TextView leaveTypeView;
        CircleProgressView progressView;
        LeaveBalance item;

        public LeaveAllocationViewHolder(View view) {
            super(view);
            leaveTypeView = (TextView) view.findViewById(R.id.r_ls_leaveType);
            progressView = (CircleProgressView) view.findViewById(R.id.circleView);
        }
    }

    public void setOnItemClickListener(LeaveAllocationClickListener clickListener) {
        LeaveAllocationAdapter.clickListener = clickListener;
    }

    public interface LeaveAllocationClickListener {
        void onItemClick(LeaveBalance item, int position);
    }
}
