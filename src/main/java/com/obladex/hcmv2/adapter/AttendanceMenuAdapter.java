/*
 * Shows attendance menu entries as tiles, each with a title, subtitle, icon and background taken
 * from an AttendanceMenuItem. Items come from the constructor or from setItems, which replaces the
 * list and redraws every row. The click listener is a static field, so calling setListener on any
 * instance sets it for all instances. Taps on a tile's background layout are forwarded to it with
 * the item and position from the latest bind.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.AttendanceMenuItem;

import java.util.List;

public class AttendanceMenuAdapter extends RecyclerView.Adapter<AttendanceMenuAdapter.AttendanceMenuViewHolder> {

    private List<AttendanceMenuItem> items;
    private Context context;

    /**
     * Static, so it is shared by every AttendanceMenuAdapter and stays set until setListener
     * replaces it.
     */
    private static AttendanceMenuListener listener;

    public AttendanceMenuAdapter(Context context, List<AttendanceMenuItem> items) {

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
        // Position 0 is type 1 and the rest are type 2; onCreateViewHolder inflates the same row
        // layout for both.
        if (position == 0)
            return 1;
        else
            return 2;
    }


    @Override
    public void onBindViewHolder(final AttendanceMenuViewHolder holder, final int position) {

        AttendanceMenuItem item = items.get(position);
        // The holder keeps the bound item so the click handler below reads the row's current item
        // rather than a stale one.
        holder.item = item;

        holder.mainText.setText(item.getTitle());
        holder.subText.setText(item.getSubtitle());
        holder.imageView.setImageDrawable(item.getIcon());
        holder.backLayout.setBackgroundDrawable(item.getBackground());

        item.getGradientDrawable();

        // A new listener is attached on each bind, so the captured position is the one from this
        // bind. Only taps on the background layout, not on the rest of the row, reach the menu
        // listener.
        holder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null && holder.item != null)
                    listener.onMenuItemClick(holder.item, v, position);
            }
        });
    }

    @Override
    public AttendanceMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.row_attendance_menu_item, parent, false);
        return new AttendanceMenuViewHolder(convertView);
    }

    @Override
    public void onViewRecycled(AttendanceMenuViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public void setListener(AttendanceMenuListener listener) {

        // Writes the static field, which replaces the listener for every instance of this adapter.
        AttendanceMenuAdapter.listener = listener;
    }

    public void setItems(List<AttendanceMenuItem> items) {

        this.items = items;
        // Full refresh: every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    public static class AttendanceMenuViewHolder extends RecyclerView.ViewHolder {

        AttendanceMenuItem item;

        private TextView mainText;
        private TextView subText;
        private ImageView imageView;
        private RelativeLayout backLayout;

        public AttendanceMenuViewHolder(View v) {
            super(v);

            mainText = (TextView) v.findViewById(R.id.main_text);
            subText = (TextView) v.findViewById(R.id.sub_text);
            imageView = (ImageView) v.findViewById(R.id.image);
            backLayout = (RelativeLayout) v.findViewById(R.id.back_lay);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }

    /**
     * Implemented by the screen hosting the menu; it receives the tapped item, the clicked
     * background view and the bind-time position.
     */
    public interface AttendanceMenuListener {
        public void onMenuItemClick(AttendanceMenuItem item, View view, int position);
    }

}
