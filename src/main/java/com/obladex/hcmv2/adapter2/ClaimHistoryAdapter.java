/*
 * Shows a list of claim history rows, each with a collapsible detail section and an edit button,
 * and passes edit and delete requests to a listener. Tapping a row's dropdown stores its position
 * in selectedPosition and rebinds every row, so only that row shows its bottom layout. A swipe
 * handler calls dismissItem, which clears the expanded row and reports the item for deletion. The
 * listener is static, so it is shared by every instance of this adapter.
 */
package com.obladex.hcmv2.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.claimhistory.model.ClaimHistoryItem;

import java.util.List;

public class ClaimHistoryAdapter extends RecyclerView.Adapter<ClaimHistoryAdapter.ClaimViewHolder> {

    /**
     * Static, so the listener set on one adapter replaces the listener for every
     * ClaimHistoryAdapter, and it outlives any single adapter.
     */
    private static ClaimItemListener listener;
    private List<ClaimHistoryItem> items;
    private Context context;
    /**
     * -1 means no row is expanded; otherwise it is the adapter position whose bottom layout is
     * visible, so at most one row is expanded at a time.
     */
    private int selectedPosition = -1;

    public interface ClaimItemListener {
        void onItemEdit(ClaimHistoryItem item);
        void onItemDelete(ClaimHistoryItem item);
    }

    public ClaimHistoryAdapter(Context context, List<ClaimHistoryItem> items) {
        this.items = items;
        this.context = context;
    }

    public void setListener(ClaimItemListener listener) {
        ClaimHistoryAdapter.listener = listener;
    }

    public void setItems(List<ClaimHistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // items must be non-null from the constructor or setItems onward, since its size is read
        // directly.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1 and every other position type 2; onCreateViewHolder inflates
        // the same layout whatever the type.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * With no listener set this does nothing. Otherwise it collapses any expanded row and hands
     * the item at position to onItemDelete; the items list itself is not changed here.
     */
    public void dismissItem(int position) {

        if(listener!=null) {
            this.selectedPosition = -1;
            listener.onItemDelete(items.get(position));
        }
    }

    public static class ClaimViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView typeText;
        TextView dateText;
        TextView totalText;
        LinearLayout bottomLayout;
        ImageView editButton;
        RelativeLayout dropdownButton;
        TextView receiptNumText;
        TextView billAmountText;
        TextView exchangeRateText;
        TextView currencyText;
        /**
         * Set on every bind, so a recycled holder's edit button reports the item it currently
         * shows.
         */
        ClaimHistoryItem boundItem;

        public ClaimViewHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.item_type);
            dateText = (TextView) view.findViewById(R.id.item_date);
            totalText = (TextView) view.findViewById(R.id.item_total_amount);
            bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
            receiptNumText = (TextView) view.findViewById(R.id.item_receipt_num);
            billAmountText = (TextView) view.findViewById(R.id.item_bill_amount);
            exchangeRateText = (TextView) view.findViewById(R.id.item_exchange_rate);
            currencyText = (TextView) view.findViewById(R.id.item_currency);
            editButton = (ImageView) view.findViewById(R.id.editbtn);
            dropdownButton = (RelativeLayout) view.findViewById(R.id.dropdownbtn);
        }

        @Override
        public void onClick(View v) {

        }


    }

    @Override
    public void onBindViewHolder(ClaimViewHolder holder, int position) {
        ClaimHistoryItem item = items.get(position);
        holder.boundItem = item;
        holder.typeText.setText(item.getType());
        holder.dateText.setText(item.getDate());
        // The trimmed currency is joined to the amount with no space; for example a currency of
        // "USD " and a total of 120 shows "USD120".
        holder.totalText.setText(item.getCurrency().trim() + item.getTotalAmount());
        holder.receiptNumText.setText(item.getReceiptNum());
        holder.billAmountText.setText(item.getCurrency().trim() + item.getBillAmount());
        // Appending "" turns the int into text; passing an int straight to setText would be read
        // as a string resource id.
        holder.exchangeRateText.setText(item.getExchangeRate() + "");
        holder.currencyText.setText(item.getCurrency());

        // Every row except the selected one is collapsed, which also hides rows left expanded in
        // recycled views.
        if (selectedPosition == -1 || selectedPosition != position) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.boundItem when the click happens rather than a value captured at
                // bind time, so the edit request follows the holder's current item.
                if(listener!=null && holder.boundItem!=null){
                    listener.onItemEdit(holder.boundItem);
                }
            }
        });

        holder.dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one from this bind; rebinding every row collapses whichever row
                // was expanded before. Tapping an already expanded row leaves it expanded.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public ClaimViewHolder onCreateViewHolder(ViewGroup viewGroup, int i ) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_claim_history_item, viewGroup, false);
        return new ClaimViewHolder(view);
    }

    @Override
    public void onViewRecycled(ClaimViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any animation still running on the view before it is reused.
        holder.itemView.clearAnimation();
    }
}
