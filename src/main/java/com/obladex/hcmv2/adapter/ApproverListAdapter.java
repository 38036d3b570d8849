/*
 * Lists approvers in a RecyclerView, each row showing a name, an ID, a formatted date and a round
 * avatar loaded with Picasso. onCreateViewHolder hands this adapter's own listener to each new
 * holder, and onBindViewHolder stores the current item and position in the holder, so a tap on a
 * row reaches onApproverClicked with that row's data.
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
import com.obladex.hcmv2.model.Approver;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class ApproverListAdapter extends RecyclerView.Adapter<ApproverListAdapter.ApproverViewHolder> {
    /**
     * Held per instance and handed to each holder this adapter creates, so rows report to their
     * own adapter's listener.
     */
    private ApproverClickListener clickListener;
    public Context context;
    ArrayList<Approver> items;

    public ApproverListAdapter(Activity activity, ArrayList<Approver> _items,int selMetaId,int selColId,ApproverClickListener clickListener2) {
        context = activity;
        items = _items;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        clickListener=clickListener2;
    }
    public static class ApproverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView idView;
        CircleImageView avatarView;
        TextView dateView;
        int position;
        Approver item;
        /**
         * Copied from the adapter in onCreateViewHolder; a holder built any other way keeps null
         * here and ignores taps.
         */
        ApproverClickListener clickListener;
        public ApproverViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtRlrplName);
            idView= (TextView) view.findViewById(R.id.txtRlrplID);
            avatarView= (CircleImageView) view.findViewById(R.id.imgRlrpl);
            dateView= (TextView) view.findViewById(R.id.item_date);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // A tap before the first bind, when item is still null, is ignored.
            if (clickListener != null && item != null) {
                clickListener.onApproverClicked(item,position);
            }
        }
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
       if(position==0){
            return 1;
        }else
            return 2;

    }


    @Override
    public void onBindViewHolder(ApproverViewHolder holder, int position) {
        Approver item=items.get(position);
        holder.item = item;
        holder.position=position;
        // If the date cannot be parsed, the stack trace is printed and the date view keeps
        // whatever text it already had; the rest of the row still binds.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getEmployeeName());
        holder.idView.setText(" "+item.getId());
        // The avatar URL is the image base URL, then the image ID, a slash and the stored schema
        // code; with base B, image ID 42 and schema code S it is B + "42/" + S.
        String avatarurl=AppController.getImageBaseUrl(context)+item.getImageId()+"/"+AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code),context);
        RequestCreator picasso =Picasso.get()
                .load(avatarurl);
        // The default person drawable shows while the avatar loads and replaces it if the load
        // fails.
        picasso.placeholder(R.drawable.ic_default_person);
        picasso.error(R.drawable.ic_default_person);
        picasso.into(holder.avatarView);
    }

    @Override
    public ApproverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, parent, false);
        ApproverViewHolder viewHolder = new ApproverViewHolder(view);
        // Without this assignment the holder's listener stays null and taps on the row do nothing.
        viewHolder.clickListener = clickListener;
        return viewHolder;
    }




    @Override
    public void onViewRecycled(ApproverViewHolder holder) {
        super.onViewRecycled(holder);
       // Stops any animation still running on the row before the holder is reused.
       holder.itemView.clearAnimation();
    }

    public interface ApproverClickListener {
        void onApproverClicked(Approver item,int position);
    }


}
