/*
 * Shows claim rows in a RecyclerView, each with type, receipt date, amounts, exchange rate and a
 * checkbox, plus a details section that only one row at a time can expand. onBindViewHolder fills
 * a row from the ClaimItem at its position and wires the handlers: checkbox changes go to the
 * registered OnClaimCheckedListener, and the dropdown sets selectedPosition and rebinds every row
 * so that only that row's bottom layout shows. Each bind reads the checkbox state from isSelected.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.ClaimItem;

import java.util.List;

public class ClaimApproveAdapter extends RecyclerView.Adapter<ClaimApproveAdapter.ClaimApproveViewHolder> {

    private List<ClaimItem> items;
    private Context context;
    /**
     * Static, so the listener last passed to setOnClaimCheckedListener serves every instance of
     * this adapter.
     */
    private static OnClaimCheckedListener claimListener;
    /**
     * -1 keeps every bottom layout hidden; any other value is the one row whose details are shown.
     */
    private int selectedPosition = -1; // No item is selected by default

    public ClaimApproveAdapter(Context context, List<ClaimItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds all rows; selectedPosition
     * is kept, so the same index stays expanded in the new list.
     */
    public void updateItems(List<ClaimItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1 and all others type 2; onCreateViewHolder inflates the same layout for
        // both, so the split only keeps row 0's holder in its own recycle pool.
        return position == 0 ? 1 : 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ClaimApproveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.claim_approve_item, parent, false);
        return new ClaimApproveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClaimApproveViewHolder holder, final int position) {
        final ClaimItem currentItem = items.get(position);
        holder.item = currentItem;

        // Set data to views
        holder.typeText.setText(currentItem.getClaimType());
        holder.dateText.setText(currentItem.getReceiptDate());
        // The trimmed symbol is joined to the amount with no gap: a symbol of " Rs " and an amount
        // of 1200 read "Rs1200", while currencyText below shows the symbol untrimmed.
        holder.totalAmountText.setText(currentItem.getCurrencySymbol().trim() + currentItem.getAmount());
        holder.receiptNumText.setText(currentItem.getReceiptNumber());
        holder.billAmountText.setText(currentItem.getCurrencySymbol().trim() + currentItem.getBillAmount());
        // Joining with an empty string yields a String whatever the rate's type, so the int
        // resource-id overload of setText is never chosen.
        holder.exchangeRateText.setText("" + currentItem.getExchangeRate());
        holder.currencyText.setText(currentItem.getCurrencySymbol());

        // Handle the layout visibility
        holder.bottomLayout.setVisibility(selectedPosition == -1 ? View.GONE : (selectedPosition == position ? View.VISIBLE : View.GONE));

        // Handle checkbox change
        holder.checkBox.setOnCheckedChangeListener(null);
        // With the old listener detached, restoring the stored state here does not reach
        // onClaimChecked. This class never calls setSelected itself, so a rebind shows whatever
        // the item holds.
        holder.checkBox.setChecked(currentItem.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the one captured at bind time, not the holder's current adapter
                // position.
                if (claimListener != null && holder.item != null) {
                    // Notify the listener with the current position
                    claimListener.onClaimChecked(holder.item, isChecked, position);
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No action needed, just let the checkbox be toggled by user interaction
            }
        });

        // Handle dropdown button click to expand/collapse the bottom layout
        holder.dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no toggle, so clicking an open row keeps it open. With rows 0 to 4, a
                // click on row 2 stores 2, and the full refresh shows only row 2's bottom layout.
                selectedPosition = position;
                notifyDataSetChanged();  // Refresh the view to show/hide the details
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ClaimApproveViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any animation still running on the row before it is reused.
        holder.itemView.clearAnimation();
    }

    public static class ClaimApproveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView typeText, dateText, totalAmountText;
        TextView receiptNumText, billAmountText, exchangeRateText, currencyText;
        LinearLayout bottomLayout;
        CheckBox checkBox;
        RelativeLayout dropdownButton;
        ClaimItem item;

        /**
         * Each view is looked up once per holder; item is filled in later by onBindViewHolder.
         */
        public ClaimApproveViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.item_type);
            dateText = itemView.findViewById(R.id.item_date);
            totalAmountText = itemView.findViewById(R.id.item_total_amount);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            receiptNumText = itemView.findViewById(R.id.item_receipt_num);
            billAmountText = itemView.findViewById(R.id.item_bill_amount);
            exchangeRateText = itemView.findViewById(R.id.item_exchange_rate);
            currencyText = itemView.findViewById(R.id.item_currency);
            checkBox = itemView.findViewById(R.id.checkbox);
            dropdownButton = itemView.findViewById(R.id.dropdownbtn);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public interface OnClaimCheckedListener {
        void onClaimChecked(ClaimItem item, boolean isChecked, int position);
    }

    public void setOnClaimCheckedListener(OnClaimCheckedListener listener) {
        this.claimListener = listener;
    }
}
