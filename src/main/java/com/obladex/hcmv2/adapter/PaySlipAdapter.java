/*
 * Lists pay slip lines, each with a colored circle icon, a title and a formatted amount.
 * onBindViewHolder picks the icon background and amount color from the item's type code: "ERNG" is
 * green, "DDCT" red and "EPCT" blue. updateItems swaps the whole list and redraws every row.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.PaySlipItem;

import java.text.DecimalFormat;
import java.util.List;

public class PaySlipAdapter extends RecyclerView.Adapter<PaySlipAdapter.PaySlipViewHolder> {


    private List<PaySlipItem> items;
    private Context context;

    /**
     * Always shows two decimals with thousands grouping in the default locale's separators, so
     * 1234567.5 becomes "1,234,567.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#,###,###,##0.00");

    public PaySlipAdapter(Context context, List<PaySlipItem> items){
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
    public void onBindViewHolder(final PaySlipViewHolder holder, final int position) {

        PaySlipItem item = items.get(position);

        // Type codes are compared exactly and case-sensitively. A type matching none of the three
        // codes sets neither the icon background nor the amount color in this bind.
        if (item.getType().equals("ERNG")){

            holder.iconView.setBackgroundResource(R.drawable.draw_circle_pf_green);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.clr_pf_amt_green));

        }else if (item.getType().equals("DDCT")){
            holder.iconView.setBackgroundResource(R.drawable.draw_circle_pf_red);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.clr_pf_amt_red));
        }
        // This check stands apart from the chain above, but a type can equal only one code, so at
        // most one of the three branches runs.
        if (item.getType().equals("EPCT")){
            holder.iconView.setBackgroundResource(R.drawable.draw_circle_pf_blue);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.clr_pf_amt_blue));
        }

        holder.titleView.setText(item.getTitle());
        holder.amountView.setText(amountFormat.format(item.getAmount()));

    }

    @Override
    public PaySlipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.row_pay_slip_list, parent, false);
        return new PaySlipViewHolder(convertView);
    }


    @Override
    public void onViewRecycled(PaySlipViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }


    public void updateItems(List<PaySlipItem> items) {

        this.items = items;
        // Full refresh: every visible row is rebound from the new list.
        notifyDataSetChanged();
    }


    public static class PaySlipViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView amountView;

        public PaySlipViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.imageView);
            titleView = (TextView) v.findViewById(R.id.text_pay_title);
            amountView = (TextView) v.findViewById(R.id.text_pay_amount);
        }
    }
}
