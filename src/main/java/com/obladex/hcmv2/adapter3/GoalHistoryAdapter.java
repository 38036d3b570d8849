/*
 * Shows goal history entries in a RecyclerView, one row per StyledTextItem with creator,
 * description and time. Each holder keeps the item it was last bound to and forwards row taps to a
 * HistoryListener kept in a static field shared by all instances. updateData swaps the list and
 * rebinds all rows.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.performance.model.StyledTextItem;

import java.util.List;

public class GoalHistoryAdapter extends RecyclerView.Adapter<GoalHistoryAdapter.HistoryViewHolder> {

    /**
     * Static, so setListener on any instance replaces the listener for all of them.
     */
    private static HistoryListener listener;

    private Context context;
    private List<StyledTextItem> items;

    public interface HistoryListener {
        void onItemClicked(StyledTextItem item, View view);
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView createdByText;
        private TextView descriptionText;
        private TextView timeText;
        StyledTextItem item;

        public HistoryViewHolder(View view) {
            super(view);

            createdByText = view.findViewById(R.id.createdBy);
            descriptionText = view.findViewById(R.id.description);
            timeText = view.findViewById(R.id.time);

            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            // A holder that has not been bound yet has no item, so taps before the first bind are
            // ignored.
            if (GoalHistoryAdapter.listener != null && item != null) {
                GoalHistoryAdapter.listener.onItemClicked(item, view);
            }
        }
    }

    public GoalHistoryAdapter(Context context, List<StyledTextItem> list) {
        this.items = list;
        this.context = context;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * The returned type separates position 0 from the rest, but onCreateViewHolder ignores it and
     * inflates one layout.
     */
    public int getItemViewType(int i) {
        return i == 0 ? 1 : 2;
    }

    public void onBindViewHolder(HistoryViewHolder historyViewHolder, final int position) {
        StyledTextItem item = items.get(position);
        historyViewHolder.item = item;
        historyViewHolder.createdByText.setText(item.getCreatedBy());
        historyViewHolder.descriptionText.setText(item.getDescription());
        historyViewHolder.timeText.setText(item.getTime());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_goal_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onViewRecycled(HistoryViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Stops any animation left on the row so it is not reused mid-animation.
        viewHolder.itemView.clearAnimation();
    }

    public void setListener(HistoryListener listener) {
        GoalHistoryAdapter.listener = listener;
    }

    public void updateData(List<StyledTextItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
