/*
 * Renders SiteDetail records with the same approver row layout, date formatting and avatar loading
 * used for approver lists. The adapter gives its one ApproverRosterClickListener to each holder it
 * inflates. Every bind records the SiteDetail and its position on the holder, and a row tap sends
 * that pair back to the listener. Date parse failures are printed and leave the date text
 * unchanged, while the other fields still bind.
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
import com.obladex.hcmv2.model.SiteDetail;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Approver-style rows built from SiteDetail. The date comes from getSummary, the name from
 * getTitle, the id text from getKey and the avatar id from getTags.
 */
public class ApproverRosterAdapter extends RecyclerView.Adapter<ApproverRosterAdapter.ApproverRosterViewHolder> {

    /**
     * Backing list shared with the caller by reference. getItemCount and onBindViewHolder read it
     * directly, so the adapter sees changes only after it is notified.
     */
    ArrayList<SiteDetail> items;
    public Context context;
    /**
     * The listener belongs to this adapter instance and is handed to each holder it creates.
     */
    private ApproverRosterClickListener listener;


    public ApproverRosterAdapter(Activity activity, ArrayList<SiteDetail> items, int selectedPosition, int selectedIndex, ApproverRosterClickListener listener) {
        this.context = activity;
        this.items = items;
        // The listener is kept so onCreateViewHolder can pass it to each new holder.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public ApproverRosterViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View rowView = LayoutInflater.from(context)
                .inflate(R.layout.row_pr_approver_list, parent, false);

        ApproverRosterViewHolder viewHolder = new ApproverRosterViewHolder(rowView);
        viewHolder.listener = listener;
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ApproverRosterViewHolder holder, int position) {

        // Storing the item and position here is what lets onClick report the tapped row.
        final SiteDetail item = items.get(position);
        int pos = position;
        holder.item = item;
        holder.position = pos;

        try {
            // A summary that formatMonthFirstDate cannot parse leaves dateText as it was, and
            // binding continues.
            holder.dateText.setText(DateUtils2.formatMonthFirstDate(item.getSummary()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameText.setText(item.getTitle());

        // The key is shown after a leading space.
        holder.idText.setText(" " + item.getKey());

        // getTags fills the image-id slot: base URL, then getTags, then "/" and the stored
        // schema code. The default person drawable is passed to both placeholder and error.
        RequestCreator rd = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getTags() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context));
        rd.placeholder(R.drawable.ic_default_person);
        rd.error(R.drawable.ic_default_person);
        rd.into(holder.avatarImage);
    }

    @Override
    public void onViewRecycled(ApproverRosterViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }


    public long getItemId(int position) {
        // Ids mirror positions, so the same position always gives the same id.
        return position;
    }

    public static class ApproverRosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SiteDetail item;
        TextView nameText, idText, dateText;
        CircleImageView avatarImage;
        int position;
        ApproverRosterClickListener listener;

        public ApproverRosterViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txtRlrplName);
            idText = (TextView) itemView.findViewById(R.id.txtRlrplID);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.imgRlrpl);
            dateText = (TextView) itemView.findViewById(R.id.item_date);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (item != null) {
                    listener.onItemClick(item,position);
                }
            }

        }
    }

    /**
     * Callback for a tapped row, given the bound SiteDetail and its position.
     */
    public interface ApproverRosterClickListener {
        void onItemClick(SiteDetail item, int position);
    }

}
