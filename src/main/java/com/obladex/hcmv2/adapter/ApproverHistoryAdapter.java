/*
 * Shows a scrolling list of FieldValue rows, each with a date, a name, an identifier and a round
 * photo. RecyclerView creates rows through onCreateViewHolder and fills them through
 * onBindViewHolder, which copies the row's FieldValue, its index and this adapter's listener into
 * the holder. A tap on a row then reaches the listener through that holder, carrying the item and
 * the index recorded at the last bind.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.FieldValue;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class ApproverHistoryAdapter extends RecyclerView.Adapter<ApproverHistoryAdapter.ViewHolder> {

    public Context context;
    ArrayList<FieldValue> items;
    /**
     * Per-instance listener, handed to each ViewHolder when it is bound.
     */
    private ItemClickListener itemListener;

    /**
     * Keeps the given list by reference, so later changes to it appear after a notify call; the
     * two resource arguments and the inflater are not stored.
     */
    public ApproverHistoryAdapter(Activity context,ArrayList<FieldValue> data,
                                  int resource, int textViewResourceId, ItemClickListener itemListener) {
        super();

        this.context = context;
        this.items = data;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemListener = itemListener;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids equal the row index, so an id follows the position rather than the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row 0 gets type 1 and every other row type 2, but onCreateViewHolder inflates the same
     * layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        return (0 == position) ? 1 : 2;
    }

    /**
     * The label holds the date text, the key the name, the value the identifier and the format the
     * photo path.
     */
    @Override
    public void onBindViewHolder(ApproverHistoryAdapter.ViewHolder holder, int position) {
        FieldValue item = items.get(position);
        holder.item = item;
        holder.itemListener = itemListener;
        holder.position = position;

        // If parsing fails the exception is only printed and setText is skipped, so a reused row
        // keeps the date of its previous item.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getLabel()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getKey());
        holder.idView.setText(" "+item.getValue());

        // The URL is base + format + "/" + stored schema code; with base "B", format "p" and code
        // "c" it becomes "Bp/c".
        RequestCreator c = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getFormat()+ "/"+ AppController.getPreference( context.getResources().getString( R.string.tag_db_schema_code ), context));
        // The default person image shows while loading and again if the load fails.
        c.placeholder( R.drawable.ic_default_person );
        c.error( R.drawable.ic_default_person );
        c.into(holder.photoView);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Stops any animation left on the row before RecyclerView reuses it for another item.
     */
    @Override
    public void onViewRecycled(ApproverHistoryAdapter.ViewHolder vh) {
        super.onViewRecycled(vh);
        vh.itemView.clearAnimation();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FieldValue item;
        int position;
        ItemClickListener itemListener;

        TextView nameView, idView, dateView;
        CircleImageView photoView;



        public ViewHolder(View v) {
            super(v);

            this.nameView = v.findViewById( R.id.txtRlrplName );
            this.idView = v.findViewById( R.id.txtRlrplID );
            this.photoView = v.findViewById( R.id.imgRlrpl );
            this.dateView = v.findViewById( R.id.item_date );

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a holder that has no listener or has not been bound yet are ignored.
            if (itemListener != null && item != null) {
                itemListener.onItemClick(item,position);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(FieldValue item,int position);
    }
}
