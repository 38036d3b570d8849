/*
 * Lists LeaveObject entries as rows showing a date, an employee name, an id and a round photo. The
 * listener is given to each holder once, when onCreateViewHolder builds it, and onBindViewHolder
 * then stores the entry and its index there. A tap on the row calls the listener with the entry
 * and the index from the most recent bind.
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
import com.obladex.hcmv2.model.LeaveObject;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class ApproverListAdapter3 extends RecyclerView.Adapter<ApproverListAdapter3.ViewHolder> {

    public Context context;
    ArrayList<LeaveObject> items;
    /**
     * The item listener belongs to this adapter instance and is handed to each holder it creates.
     */
    private ItemClickListener itemListener;

    /**
     * The list is held by reference, not copied; the resource arguments and the local inflater are
     * not kept.
     */
    public ApproverListAdapter3(Activity context,ArrayList<LeaveObject> data,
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
     * Returns the position itself, so ids change whenever rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first row is type 1 and all others type 2; both still use one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return (0 == position) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(ApproverListAdapter3.ViewHolder holder, int position) {
        LeaveObject item = items.get(position);
        holder.item = item;
        holder.position = position;

        // A ParseException is printed and the date view is left as it was, which for a recycled
        // row is the previous entry's date.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getEmployeeName());
        // The leading space is part of the shown id text, so an id of 42 displays as " 42".
        holder.idView.setText(" "+item.getId());

        // Builds base URL + photo path + "/" + the saved schema code, for example "B" + "p" + "/"
        // + "c" gives "Bp/c".
        RequestCreator c = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getPhotoPath()+ "/"+
                AppController.getPreference( context.getResources().getString( R.string.tag_db_schema_code ), context ));
        // The same default person image covers both the loading state and a failed load.
        c.placeholder( R.drawable.ic_default_person );
        c.error( R.drawable.ic_default_person );
        c.into(holder.photoView);

    }

    /**
     * The listener is set here rather than at bind time, so every holder has it from creation
     * onward.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        vh.itemListener = itemListener;
        return vh;
    }

    /**
     * Clears any running animation so it does not carry over to the next entry bound to this view.
     */
    @Override
    public void onViewRecycled(ApproverListAdapter3.ViewHolder vh) {
        super.onViewRecycled(vh);
        vh.itemView.clearAnimation();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LeaveObject item;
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
            // Does nothing until the holder has been bound to an entry or when no listener was
            // given.
            if (itemListener != null && item != null) {
                itemListener.onItemClick(item,position);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(LeaveObject item,int position);
    }
}
