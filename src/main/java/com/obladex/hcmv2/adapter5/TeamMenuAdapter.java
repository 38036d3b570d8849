/*
 * Binds a list of IconMenuItem entries to menu rows in a RecyclerView, each row showing a title,
 * subtitle, icon and background. Clicks on a row's background layout go to the TeamMenuListener
 * set through setListener, together with the bound item and the clicked view.
 */
package com.obladex.hcmv2.adapter5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.schedule.model.IconMenuItem;

import java.util.List;

/**
 * Shows the team menu entries. Each row's background layout is the click target.
 */
public class TeamMenuAdapter extends RecyclerView.Adapter<TeamMenuAdapter.TeamMenuViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing it.
     */
    private List<IconMenuItem> items;
    /**
     * Until it is set, clicks are ignored.
     */
    private TeamMenuListener listener;

    public TeamMenuAdapter(Context context, List<IconMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TeamMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_attendance_menu_item, parent, false);
        return new TeamMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeamMenuViewHolder holder, int position) {
        IconMenuItem item = items.get(position);
        // The holder keeps its current item, so a click reports what the row shows now, even after
        // the row was rebound to another position.
        holder.item = item;

        holder.mainText.setText(item.getTitle());
        holder.subText.setText(item.getSubtitle());
        holder.imageView.setImageDrawable(item.getIcon());
        holder.backLayout.setBackground(item.getBackground());

        // A new click listener replaces the old one on every bind; the listener field is read at
        // click time, so setListener also works after rows are shown.
        holder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.item != null)
                    listener.onItemClick(holder.item, v);
            }
        });
    }

    @Override
    public void onViewRecycled(TeamMenuViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any animation left on the row so it does not carry over to the item the row shows
        // next.
        holder.itemView.clearAnimation();
    }

    public void setListener(TeamMenuListener listener) {
        this.listener = listener;
    }

    public static class TeamMenuViewHolder extends RecyclerView.ViewHolder {

        IconMenuItem item;

        private TextView mainText;
        private TextView subText;
        private ImageView imageView;
        private RelativeLayout backLayout;

        public TeamMenuViewHolder(View v) {
            super(v);

            mainText = (TextView) v.findViewById(R.id.main_text);
            subText = (TextView) v.findViewById(R.id.sub_text);
            imageView = (ImageView) v.findViewById(R.id.image);
            backLayout = (RelativeLayout) v.findViewById(R.id.back_lay);
        }
    }

    public interface TeamMenuListener {
        void onItemClick(IconMenuItem item, View view);
    }
}
