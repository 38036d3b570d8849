/*
 * Shows day labels as a horizontal strip of dates, coloring weekends apart from weekdays and
 * marking one row as selected. Each item is split into a day-name part and a number part. The
 * number is displayed, and the day name is compared with the Saturday and Sunday strings to pick
 * colors. Before any tap, highlightMode decides whether today's row is marked. A tap sets
 * selectedPosition, rebinds every row and reports the full item text to the shared static
 * listener.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthYearListAdapter extends RecyclerView.Adapter<MonthYearListAdapter.MonthYearViewHolder> {

    ArrayList<String> items;
    /**
     * -1 until a row is tapped, and while it stays -1 the highlightMode rules decide the marking.
     */
    int selectedPosition = -1;
    /**
     * Static, so one listener is shared by every instance and the most recent setListener call
     * replaces it for all.
     */
    private static MonthYearSelectListener listener;
    private Context context;
    /**
     * Taken when the adapter is created and used only to find today's day of the month.
     */
    Calendar today = Calendar.getInstance();
    /**
     * When true and nothing is selected, no row is marked as today, and every row gets only
     * weekday or weekend colors.
     */
    private boolean highlightMode;


    public MonthYearListAdapter(Context context, ArrayList<String> items, boolean highlightMode) {
        this.items = items;
        this.context = context;
        this.highlightMode = highlightMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MonthYearListAdapter.MonthYearViewHolder holder, int position) {

        holder.value = items.get(position);
        // split the leading day label from the trailing day number
        String[] separated = holder.value.split("(?<=\\D)(?=\\d)");
        System.out.println(separated[0]);
        System.out.println(separated[1]);
        String day = separated[0];
        String date = separated[1];
        holder.monthText.setText(date);
        // Resets bold from an earlier binding of this reused view.
        holder.monthText.setTypeface(null, Typeface.NORMAL);
        holder.monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this bind's position. notifyDataSetChanged then rebinds all rows so the
                // old selection loses its styling.
                selectedPosition = position;
                notifyDataSetChanged();

                if (listener != null) {
                    if (holder.value != null) {
                        listener.onMonthYearSelected(holder.value, selectedPosition);
                    }
                }
            }
        });

        if (selectedPosition == -1) {
            if(highlightMode){
                holder.monthText.setBackgroundColor(Color.TRANSPARENT);
                // Weekend rows get the Saturday text color and weekdays the highlight color. Both
                // use the unselected background.
                if (day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sat)) ||
                        day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sun))) {
                    holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_sat));
                    holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                } else {
                    holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_month_highlight));
                    holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                }
            } else {
                // With highlightMode off, the row at index day-of-month minus 1 is treated as
                // today. On the 15th that is index 14, which gets bold text and the selected
                // colors.
                if (position == (today.get(Calendar.DATE) - 1)) {
                    holder.monthText.setBackgroundColor(Color.TRANSPARENT);
                    holder.monthText.setTypeface(null, Typeface.BOLD);
                    holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_month));
                    holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg));
                } else {
                    holder.monthText.setBackgroundColor(Color.TRANSPARENT);
                    if (day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sat)) ||
                            day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sun))) {
                        holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_sat));
                        holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                    } else {
                        holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_month_highlight));
                        holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                    }
                }
            }
        } else {

            // Once a row has been tapped, only that row is bold with the selected colors, whatever
            // highlightMode is. All other rows fall back to weekday or weekend colors.
            if (selectedPosition == position) {
                holder.monthText.setBackgroundColor(Color.TRANSPARENT);
                holder.monthText.setTypeface(null, Typeface.BOLD);
                holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_month));
                holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg));
            } else {
                holder.monthText.setBackgroundColor(Color.TRANSPARENT);
                if (day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sat)) ||
                        day.equalsIgnoreCase(context.getResources().getString(R.string.lbl_te_att_month_adapter_sun))) {
                    holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_sat));
                    holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                } else {
                    holder.monthText.setTextColor(context.getResources().getColor(R.color.clr_te_att_month_highlight));
                    holder.monthText.setBackgroundColor(context.getResources().getColor(R.color.clr_te_att_date_bg_unselect));
                }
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
    public MonthYearViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View rowView = LayoutInflater.from(context)
                .inflate(R.layout.row_month_year_list, parent, false);

        MonthYearViewHolder viewHolder = new MonthYearViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(MonthYearViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }


    public long getItemId(int position) {
        // Ids are the positions.
        return position;
    }

    public static class MonthYearViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        String value;

        public MonthYearViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.txtRMonth);
        }
    }

    public interface MonthYearSelectListener {
        void onMonthYearSelected(String value, int position);
    }

    /**
     * Writes the static field, so this changes the listener for every MonthYearListAdapter.
     */
    public void setListener(MonthYearSelectListener listener) {
        this.listener = listener;
    }

}
