/*
 * Shows a list of approvers in a RecyclerView, one row per ApproverInfo with request date, name,
 * id and a round photo loaded through Picasso. The constructor keeps the caller's list by
 * reference along with the click listener, and onCreateViewHolder hands that listener to each new
 * holder. onBindViewHolder writes the current item and its position into the holder, so a tap on a
 * row reports whichever approver was last bound to that holder.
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
import com.obladex.hcmv2.model.ApproverInfo;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class ApproverAdapter extends RecyclerView.Adapter<ApproverAdapter.ApproverViewHolder> {

    /**
     * The listener belongs to this adapter instance and is handed to each holder it creates.
     */
    private ApproverClickListener listener;
    public Context context;
    ArrayList<ApproverInfo> approvers;

    /**
     * The list is kept by reference, so later changes to it reach the screen only after the owner
     * calls one of RecyclerView's notify methods.
     */
    public ApproverAdapter(Activity activity, ArrayList<ApproverInfo> approvers, int leave_req_ID, int type, ApproverClickListener listener){

        this.context = activity;
        this.approvers = approvers;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return approvers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 gets view type 1 and every other position gets type 2; onCreateViewHolder
     * inflates the same row layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        else
            return 2;
    }


    @Override
    public void onBindViewHolder(ApproverViewHolder holder, int position) {
        ApproverInfo item = approvers.get(position);

        // Storing the item and position here lets the holder's onClick report the row without
        // asking the adapter; both are overwritten each time the holder is rebound.
        holder.approver = item;
        holder.position = position;

        // If the request date cannot be parsed, the exception is only printed and the date view is
        // not updated.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getRequestDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getEmployeeName());
        // The id is shown with a leading space, so id 42 appears as " 42".
        holder.idView.setText(" "+item.getId());
        // The photo URL joins the image base URL, the item's image id, a slash and the stored
        // schema-code preference looked up under the tag_db_schema_code string.
        RequestCreator imageX = Picasso.get().load(AppController.getImageBaseUrl(context) + item.getImageId() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code),context));
        // Picasso shows the default person icon while the image loads and again if loading fails.
        imageX.placeholder(R.drawable.ic_default_person);
        imageX.error(R.drawable.ic_default_person);
        imageX.into(holder.imageView);
    }

    @Override
    public ApproverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.row_pr_approver_list, parent, false);
        ApproverViewHolder holder = new ApproverViewHolder(convertView);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void onViewRecycled(ApproverViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any running row animation so a recycled view does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    public static class ApproverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView idView;
        CircleImageView imageView;
        TextView dateView;

        ApproverInfo approver;
        int position;
        ApproverClickListener listener;

        public ApproverViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.txtRlrplName);
            idView = (TextView) v.findViewById(R.id.txtRlrplID);
            imageView = (CircleImageView) v.findViewById(R.id.imgRlrpl);
            dateView = (TextView) v.findViewById(R.id.item_date);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both checks stop taps that arrive before the first bind, or when no listener was
            // given, from reaching the callback.
            if (listener != null && approver != null)
                listener.onItemClick(approver, position);
        }

    }

    /**
     * Implemented by the owning screen; it receives the tapped approver and the position stored at
     * that holder's last bind.
     */
    public interface ApproverClickListener {
        public void onItemClick(ApproverInfo item, int position);
    }
}
