/*
 * Fills a list of TravelApplication rows, each with a date, an employee name, an id and a round
 * photo. RecyclerView asks onCreateViewHolder for a row, where the adapter's listener is attached,
 * and onBindViewHolder then writes the application and its index into that holder. Clicking a row
 * sends the stored application and index to the listener.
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
import com.obladex.hcmv2.model.TravelApplication;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class LeaveApproverAdapter extends RecyclerView.Adapter<LeaveApproverAdapter.ViewHolder> {

    public Context context;
    ArrayList<TravelApplication> items;
    /**
     * The item listener belongs to this adapter instance and is handed to each holder it creates.
     */
    private ItemClickListener itemListener;

    /**
     * Stores the caller's list itself, so edits to it show up once the adapter is notified; the
     * resource ids and the inflater go unused.
     */
    public LeaveApproverAdapter(Activity context,ArrayList<TravelApplication> data,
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
     * The id is the row position, so it does not stay with an application that moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 yields view type 1 and the rest yield 2, while one layout serves both types.
     */
    @Override
    public int getItemViewType(int position) {
        return (0 == position) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(LeaveApproverAdapter.ViewHolder holder, int position) {
        TravelApplication item = items.get(position);
        holder.item = item;
        holder.position = position;

        // When the date text cannot be parsed the trace is printed and the view keeps its earlier
        // text, possibly from another application.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getEmployeeName());
        // The id is shown after a single space, so 7 appears as " 7".
        holder.idView.setText(" "+item.getId());

        // The photo URL joins base URL, photo path, a slash and the saved schema code: "B", "p"
        // and "c" make "Bp/c".
        RequestCreator c = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getPhotoPath()+ "/"+ AppController.getPreference( context.getResources().getString( R.string.tag_db_schema_code ), context));
        // Until the photo arrives, and if it never does, the default person image is shown.
        c.placeholder( R.drawable.ic_default_person );
        c.error( R.drawable.ic_default_person );
        c.into(holder.photoView);

    }

    /**
     * Each new holder gets the listener right away; onBindViewHolder does not set it again.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        vh.itemListener = itemListener;
        return vh;
    }

    /**
     * Drops any animation still running on the row before it is rebound.
     */
    @Override
    public void onViewRecycled(LeaveApproverAdapter.ViewHolder vh) {
        super.onViewRecycled(vh);
        vh.itemView.clearAnimation();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TravelApplication item;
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
            // Ignored when no listener exists or no application has been bound to this holder yet.
            if (itemListener != null && item != null) {
                itemListener.onItemClick(item,position);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(TravelApplication item,int position);
    }
}
