/*
 * Lists post-overtime approval rows, each backed by a SiteSettings object whose general-purpose
 * text fields carry the row's values. onBindViewHolder formats the title as the request date and
 * copies the other fields straight into the in/out time, shift name and four overtime views. It
 * then wires the edit icon to a static PostOtListener shared by every instance. setItems replaces
 * the list and redraws all rows.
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
import com.obladex.hcmv2.model.SiteSettings;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.util.List;

public class PostOtAdapter extends RecyclerView.Adapter<PostOtAdapter.PostOtViewHolder> {

    private List<SiteSettings> items;
    private Context context;

    /**
     * Static, so setListener on any instance replaces the listener for all of them.
     */
    private static PostOtListener listener;

    public PostOtAdapter(Context context, List<SiteSettings> items) {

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
    public void onBindViewHolder(final PostOtViewHolder holder, final int position) {

        SiteSettings item = items.get(position);
        holder.item = item;

        // The title holds the request date; if DateUtils2 cannot parse it, the exception is
        // printed and the date view is not updated.
        try {
            holder.requestDateView.setText(DateUtils2.formatMonthFirstDate(item.getTitle()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Field mapping: subtitle is the in time, header the out time and prefix the shift name,
        // while banner, color, layout and region hold the normal, double, triple and fourth
        // overtime values.
        holder.inTimeView.setText(item.getSubtitle());
        holder.outTimeView.setText(item.getHeader());
        holder.shiftNameView.setText(item.getPrefix());
        holder.normalOtView.setText(item.getBanner());
        holder.doubleOtView.setText(item.getColor());
        holder.tripleOtView.setText(item.getLayout());
        holder.fourthOtView.setText(item.getRegion());

        // Only the edit icon reports to the listener, and the position it passes is the one
        // captured at this bind.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null && holder.item != null)
                    listener.onEditClick(holder.item, position);
            }
        });
    }

    @Override
    public PostOtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.row_post_ot_approvel, parent, false);
        return new PostOtViewHolder(convertView);
    }

    @Override
    public void onViewRecycled(PostOtViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public void setListener(PostOtListener listener) {

        PostOtAdapter.listener = listener;
    }

    public void setItems(List<SiteSettings> items) {

        this.items = items;
        // Full refresh: every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    public static class PostOtViewHolder extends RecyclerView.ViewHolder {

        SiteSettings item;

        TextView requestDateView;
        TextView inTimeView;
        TextView outTimeView;
        TextView shiftNameView;
        TextView normalOtView;
        TextView doubleOtView;
        TextView tripleOtView;
        TextView fourthOtView;
        ImageView editIcon;

        public PostOtViewHolder(View v) {
            super(v);

            TextView leaveTypeView = (TextView) v.findViewById(R.id.leave_type);
            requestDateView = (TextView) v.findViewById(R.id.request_date_txt);
            inTimeView = (TextView) v.findViewById(R.id.in_time);
            outTimeView = (TextView) v.findViewById(R.id.out_time);
            shiftNameView = (TextView) v.findViewById(R.id.txt_shift_name);
            normalOtView = (TextView) v.findViewById(R.id.txt_normal_ot);
            doubleOtView = (TextView) v.findViewById(R.id.txt_double_ot);
            tripleOtView = (TextView) v.findViewById(R.id.txt_triple_ot);
            fourthOtView = (TextView) v.findViewById(R.id.txt_fourth_ot);
            editIcon = (ImageView) v.findViewById(R.id.post_ot_edit);

        }
    }

    /**
     * Implemented by the owning screen; it receives the row's SiteSettings and its bind-time
     * position when the edit icon is tapped.
     */
    public interface PostOtListener {
        public void onEditClick(SiteSettings item, int position);
    }

}
