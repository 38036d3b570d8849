/*
 * Lists FieldSpec entries as rows with a date, a name, a description line and a round photo.
 * onCreateViewHolder inflates each row and attaches this adapter's listener, and onBindViewHolder
 * puts the entry and its index into the holder and fills the views. When a row is tapped, the
 * holder passes the stored entry and index to the listener.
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
import com.obladex.hcmv2.model.FieldSpec;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class PendingApproverAdapter extends RecyclerView.Adapter<PendingApproverAdapter.ViewHolder> {

    public Context context;
    ArrayList<FieldSpec> items;
    /**
     * The item listener belongs to this adapter instance and is handed to each holder it creates.
     */
    private ItemClickListener itemListener;

    /**
     * Holds the given list itself rather than a copy; the resource arguments and the inflater
     * created here are not kept.
     */
    public PendingApproverAdapter(Activity context,ArrayList<FieldSpec> data,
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
     * Uses the position as the id, so ids are not stable across insertions or removals.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Index 0 maps to type 1 and every later index to type 2, though both inflate the same row
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return (0 == position) ? 1 : 2;
    }

    /**
     * The tag supplies the date text, the name the name, the description the id line and the hint
     * the photo path.
     */
    @Override
    public void onBindViewHolder(PendingApproverAdapter.ViewHolder holder, int position) {
        FieldSpec item = items.get(position);
        holder.item = item;
        holder.position = position;

        // A tag that fails to parse only prints the exception, and the date view keeps its
        // previous text.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getTag()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getName());
        holder.idView.setText(" "+item.getDescription());

        // The URL reads base + hint + "/" + saved schema code; with "B", "p" and "c" it is "Bp/c".
        RequestCreator c = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getHint()+ "/"+ AppController.getPreference( context.getResources().getString( R.string.tag_db_schema_code ), context));
        // The default person image stands in while loading and on any load error.
        c.placeholder( R.drawable.ic_default_person );
        c.error( R.drawable.ic_default_person );
        c.into(holder.photoView);

    }

    /**
     * The listener goes to the holder at creation, so it is present before the first bind.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        vh.itemListener = itemListener;
        return vh;
    }

    /**
     * Halts leftover animation on the row so the next bound entry starts still.
     */
    @Override
    public void onViewRecycled(PendingApproverAdapter.ViewHolder vh) {
        super.onViewRecycled(vh);
        vh.itemView.clearAnimation();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FieldSpec item;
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
            // A tap is dropped if there is no listener or the holder has no entry yet.
            if (itemListener != null && item != null) {
                itemListener.onItemClick(item,position);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(FieldSpec item,int position);
    }
}
