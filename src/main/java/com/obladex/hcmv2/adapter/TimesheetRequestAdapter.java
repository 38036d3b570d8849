/*
 * Shows timesheet requests in a RecyclerView, each with a description, category, hours, and a
 * status badge whose text, color, icon and row background follow a one-letter status code.
 * Requests whose getHeaderId() is not positive are drawn as new and get edit and delete buttons.
 * The holder's single click handler passes the bound request to a listener kept in a static field,
 * so the last listener set on any instance receives every tap. setItems replaces the list and
 * redraws every row.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.TimeSheetItem;

import java.text.DecimalFormat;
import java.util.List;

public class TimesheetRequestAdapter extends RecyclerView.Adapter<TimesheetRequestAdapter.TimesheetRequestViewHolder> {

    private List<TimeSheetItem> items;
    private Context context;

    /**
     * Static and shared by all instances; it is read when a button is tapped, not when the row is
     * bound.
     */
    private static OnRequestActionListener listener;

    /**
     * Keeps the given list by reference; later changes to it show only after the host calls a
     * notify method.
     */
    public TimesheetRequestAdapter(Context context, List<TimeSheetItem> items) {
        new DecimalFormat("#.##");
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
        // onCreateViewHolder ignores this type, so both values use the same layout.
        return position == 0 ? 1 : 2;
    }

    /**
     * Both buttons are wired to this holder once, in the constructor. request is rewritten on
     * every bind, so a tap acts on the item shown now.
     */
    public static class TimesheetRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView description;
        TextView category;
        TextView status;
        TextView hours;
        ImageView deleteButton;
        ImageView editButton;
        View separator;

        RelativeLayout background;

        TimeSheetItem request;

        public TimesheetRequestViewHolder(View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.description);
            category = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            hours = itemView.findViewById(R.id.hours);
            deleteButton = itemView.findViewById(R.id.delete);
            editButton = itemView.findViewById(R.id.edit);
            separator = itemView.findViewById(R.id.separater);

            background = itemView.findViewById(R.id.request_item_time_bg);

            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // One handler serves both buttons and tells them apart by view id; each action needs
            // both a listener and a bound request.
            if (v.getId() == R.id.delete) {
                if (listener != null && request != null) {
                    listener.onDelete(request);
                }
            } else if (v.getId() == R.id.edit) {
                if (listener != null && request != null) {
                    listener.onEdit(request);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final TimesheetRequestViewHolder holder, final int position) {
        final TimeSheetItem timeSheetItem = items.get(position);

        holder.request = timeSheetItem;

        holder.description.setText(timeSheetItem.getDescription());
        holder.category.setText(timeSheetItem.getCategoryName());

        // Codes are compared ignoring case: P and H share the pending look, R uses the rejected
        // look and C the approved look. getStatus must not return null. For any other code none of
        // these views is changed, so a reused row keeps the styling of the item it showed before.
        if (timeSheetItem.getStatus().equalsIgnoreCase("P")) {

            holder.background.setBackgroundResource(R.drawable.draw_timesheet_request_pending);

            holder.status.setText(context.getResources().getString(R.string.time_sheet_rq_pending));
            holder.status.setTextColor(context.getResources().getColor(R.color.time_sheet_rq_pending_text_color));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pending, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        } else if (timeSheetItem.getStatus().equalsIgnoreCase("R")) {

            holder.background.setBackgroundResource(R.drawable.draw_timesheet_request_rejected);

            holder.status.setText(context.getResources().getString(R.string.time_sheet_rq_reject));
            holder.status.setTextColor(context.getResources().getColor(R.color.time_sheet_rq_regected_text_color));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_rejected, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        } else if (timeSheetItem.getStatus().equalsIgnoreCase("C")) {

            holder.background.setBackgroundResource(R.drawable.draw_timesheet_request_approved);

            holder.status.setText(context.getResources().getString(R.string.time_sheet_rq_approve));
            holder.status.setTextColor(context.getResources().getColor(R.color.time_sheet_rq_approved_text_color));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_approve, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        } else if (timeSheetItem.getStatus().equalsIgnoreCase("H")) {

            holder.background.setBackgroundResource(R.drawable.draw_timesheet_request_pending);

            holder.status.setText(context.getResources().getString(R.string.time_sheet_rq_pending));
            holder.status.setTextColor(context.getResources().getColor(R.color.time_sheet_rq_pending_text_color));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pending, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        }

        holder.hours.setText(timeSheetItem.getHoursSpent());
        // Saved requests are read-only; unsaved ones are shown as new and can be edited or deleted.
        if (timeSheetItem.getHeaderId() > 0) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        } else {
            // This branch runs after the status styling above and overrides it, so an unsaved
            // request always shows the new badge on the approved background, whatever its status
            // code.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.drawable.draw_timesheet_request_approved);

            holder.status.setText(context.getResources().getString(R.string.time_sheet_rq_new));
            holder.status.setTextColor(context.getResources().getColor(R.color.time_sheet_rq_approved_text_color));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_icon, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        }
    }

    @Override
    public TimesheetRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.row_timesheet_request_item_list, parent, false);

        return new TimesheetRequestViewHolder(root);
    }

    @Override
    public void onViewRecycled(TimesheetRequestViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any running animation before the row view is reused.
        holder.itemView.clearAnimation();
    }

    /**
     * Callbacks for the edit and delete buttons, which appear only on rows that are not yet saved.
     */
    public static interface OnRequestActionListener {
        public void onEdit(TimeSheetItem request);

        public void onDelete(TimeSheetItem request);
    }

    public void setOnRequestActionListener(OnRequestActionListener listener) {
        TimesheetRequestAdapter.listener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setItems(List<TimeSheetItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
