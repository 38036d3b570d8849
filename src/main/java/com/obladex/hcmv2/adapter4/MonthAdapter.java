/*
 * Shows a list of SortableName items as month rows, each with a name and a selection indicator,
 * and reports clicks on them. Binding a row sets its text and a click handler. A click stores the
 * row's position in selectedPosition, rebinds every row so the indicator moves, then hands the
 * item and position to the registered OnMonthClickListener. Before any click the first row shows
 * as selected. updateItems swaps the list but keeps selectedPosition, so the same index stays
 * marked in the new list.
 */
package com.obladex.hcmv2.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model2.SortableName;

import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {
    private List<SortableName> items;
    private Context context;
    int selectedPosition = -1;
    private static OnMonthClickListener listener;

    public MonthAdapter(Context context, List<SortableName> monthItems) {
        this.items = monthItems;
        this.context = context;
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_month_list_recycle, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, final int position) {
        SortableName monthName = items.get(position);
        // The item is kept on the holder so the click handler below passes the item this holder
        // currently shows.
        holder.item = monthName;
        holder.monthText.setText(monthName.getName());
        holder.monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding every row is what hides the indicator on the row picked before;
                // changing only selectedPosition would leave two rows marked.
                notifyDataSetChanged();
                if( listener != null && holder.item != null) {
                    listener.onMonthClick(holder.item,position);
                }
            }
        });

        // While selectedPosition is -1, only position 0 gets the indicator. After a click on
        // position 3, for example, only row 3 shows it and row 0 hides it.
        if(selectedPosition == -1){
            if(position == 0)
            {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            }
            else{
                holder.selectIndicator.setVisibility(View.GONE);
            }
        }
        else{
            if(selectedPosition == position)
            {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            }
            else{
                holder.selectIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(MonthViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Both view types inflate the same layout, so the split only keeps the first row's holder
        // in its own recycling pool, apart from the rest.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public  void updateItems(List<SortableName> monthList){
        items = monthList;
        notifyDataSetChanged();
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        TextView selectIndicator;
        SortableName item;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView)itemView.findViewById(R.id.txtRMonth);
            selectIndicator = (TextView)itemView.findViewById(R.id.txtMonthSelect);
        }
    }

    public interface OnMonthClickListener{
        void onMonthClick(SortableName monthName,int index);
    }

    public void setOnMonthClickListener(OnMonthClickListener monthClickListener){
        listener = monthClickListener;
    }
}
