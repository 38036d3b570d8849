/*
 * Lists expense applications in a RecyclerView, using the same row layout as the approver list to
 * show a name, an ID, a formatted date and a round avatar loaded with Picasso. Each holder gets
 * this adapter's listener when it is created, and each bind records the item and position, so
 * tapping a row calls onRequestClicked with the data of the row it currently shows.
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
import com.obladex.hcmv2.model.ExpenseApplication;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestViewHolder> {
    /**
     * Each adapter keeps its own listener and hands it to the view holders it creates.
     */
    private RequestClickListener clickListener;
    public Context context;
    ArrayList<ExpenseApplication> items;

    public RequestListAdapter(Activity activity, ArrayList<ExpenseApplication> _items,int selMetaId,int selColId, RequestClickListener clickListener) {
        context = activity;
        items = _items;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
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
       // The first row gets type 1 and every later row gets type 2.
       if(position==0){
            return 1;
        }else
            return 2;

    }


    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        // Item and position are stored on every bind, so a recycled holder always reports its
        // current row.
        ExpenseApplication item=items.get(position);
        holder.item = item;
        holder.position=position;
        // On a ParseException the stack trace is printed and the date view is left as it was;
        // name, ID and avatar still bind.
        try {
            holder.dateView.setText(DateUtils2.formatMonthFirstDate(item.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(item.getName());
        holder.idView.setText(" "+item.getId());
        // The avatar URL joins the image base URL, the image ID, a slash and the stored schema
        // code; base B, image ID 7 and code S give B + "7/" + S.
        String avatarurl=AppController.getImageBaseUrl(context)+item.getImageId()+"/"+AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code),context);
        RequestCreator picasso =Picasso.get()
                .load(avatarurl);
        // The default person drawable is shown while loading and kept if the avatar cannot be
        // loaded.
        picasso.placeholder(R.drawable.ic_default_person);
        picasso.error(R.drawable.ic_default_person);
        picasso.into(holder.avatarView);

    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the approver row layout, so the view IDs looked up in RequestViewHolder come
        // from that layout.
        View view = LayoutInflater.from(context).inflate(R.layout.row_pr_approver_list, parent, false);
        RequestViewHolder viewHolder = new RequestViewHolder(view);
        // A holder that does not get this assignment keeps a null listener and ignores taps.
        viewHolder.clickListener = clickListener;
        return viewHolder;
    }




    @Override
    public void onViewRecycled(RequestViewHolder holder) {
        super.onViewRecycled(holder);
       // Stops any animation still running on the row view before it is reused.
       holder.itemView.clearAnimation();
    }

    public interface RequestClickListener {
        void onRequestClicked(ExpenseApplication item, int position);
    }

    public static class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView idView;
        CircleImageView avatarView;
        TextView dateView;
        int position;
        ExpenseApplication item;
        /**
         * Set by onCreateViewHolder from the adapter that created this holder.
         */
        RequestClickListener clickListener;
        public RequestViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtRlrplName);
            idView= (TextView) view.findViewById(R.id.txtRlrplID);
            avatarView= (CircleImageView) view.findViewById(R.id.imgRlrpl);
            dateView= (TextView) view.findViewById(R.id.item_date);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Taps before the first bind, or with no listener set, are ignored.
            if (clickListener != null && item != null) {
                clickListener.onRequestClicked(item,position);
            }
        }
    }


}
