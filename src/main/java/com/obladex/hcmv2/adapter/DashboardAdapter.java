/*
 * Fills a dashboard grid with menu tiles, each showing a title and icon, and on two menu ids a
 * round count badge. getView inflates or reuses a tile and stores its holder in the shared holder
 * field, and then bindView fills that holder from the item at the position. updateData swaps in a
 * new list and new counts and asks the grid to redraw, so badges change without a new adapter.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.DashboardMenuItem;

import java.util.ArrayList;

public class DashboardAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    DashboardHolder holder;
    ArrayList<DashboardMenuItem> items;
    /**
     * highlightCount feeds the badge for menu id 7, and defaultCount feeds the badge for menu id
     * 10101.
     */
    int highlightCount,defaultCount;


    public DashboardAdapter(Activity activity,
                            ArrayList<DashboardMenuItem> items, int highlightCount,int defaultCount) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
        this.items = items;

        this.highlightCount = highlightCount;
        this.defaultCount=defaultCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DashboardMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every tile reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new DashboardHolder();
            convertView = inflater.inflate(R.layout.row_dasboard, null);
            holder.nameText = convertView.findViewById(R.id.txtDsbName);
            holder.icon = convertView.findViewById(R.id.imgDsbRow);
            holder.countLayout=convertView.findViewById(R.id.count_lay);
            holder.countText=convertView.findViewById(R.id.txtCount);
            // The border is set only when a tile is first inflated; recycled tiles keep it from
            // then on.
            convertView.setBackgroundResource(R.drawable.grid_items_border);
            convertView.setTag(holder);

        } else {
            holder = (DashboardHolder) convertView.getTag();
        }
        bindView(position);

        return convertView;
    }

    void bindView(int position) {
        DashboardMenuItem item = getItem(position);
        holder.nameText.setText(item.getTitle());
        holder.icon.setImageResource(item.getIconResId());
        // Every branch sets countLayout's visibility, so a recycled tile never keeps the previous
        // tile's badge. For example, with highlightCount 3, the tile with menu id 7 shows a purple
        // badge reading "3"; with 0, its badge is hidden. A count below 1 hides the badge in the
        // same way.
        if (item.getMenuId() == 7) {
            if (highlightCount > 0) {
                holder.countLayout.setBackgroundResource(R.drawable.draw_circle_purple);
                holder.countText.setText(highlightCount+"");
                holder.countLayout.setVisibility(View.VISIBLE);
            } else {
                holder.countLayout.setVisibility(View.GONE);
            }
        }else if(item.getMenuId() == 10101) {
            if (defaultCount > 0) {
                holder.countLayout.setBackgroundResource(R.drawable.draw_circle_light_blue);
                holder.countText.setText(defaultCount + "");
                holder.countLayout.setVisibility(View.VISIBLE);
            }else {
                holder.countLayout.setVisibility(View.GONE);
            }
        }else {
            holder.countLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Fetches the inflater again, replaces the list reference and both counts, and then notifies
     * the grid so that every visible tile is rebound.
     */
    public void updateData(ArrayList<DashboardMenuItem> items, int highlightCount,int defaultCount) {
        inflater = (LayoutInflater) activity
                .getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
        this.items = items;

        this.highlightCount=highlightCount;
        this.defaultCount=defaultCount;
        this.notifyDataSetChanged();
    }

    public static class DashboardHolder {
        TextView nameText,countText;
        ImageView icon;
        RelativeLayout countLayout;

    }
}
