/*
 * Lists to-do categories, each row showing a name and a pending count, with the name colour,
 * button background and count circle cycling through five styles by position. Tapping the row or
 * its view button opens PR_ApproverListActivity with the item under the key Object and
 * NotificationId set to the string -1. getView assigns the single holder field and bindView reads
 * it, so bindView must run right after getView sets the holder for the current row.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.ThingsTodoItem;
import com.obladex.hcmv2.v2.PR_ApproverListActivity;

import java.util.ArrayList;

public class ThingsTodoAdapter extends BaseAdapter {

    public Activity activity;
    ArrayList<ThingsTodoItem> items;
    ThingsTodoViewHolder holder;
    public LayoutInflater inflater;
    /**
     * Indexed with backgrounds by position % 5, so both arrays need five entries in matching
     * order.
     */
    String[] colors = {"#00bff3", "#BEC5FF", "#00e3cb", "#ff7373", "#fbaf5d"};
    int[] backgrounds = {R.drawable.draw_btn_things_todo, R.drawable.draw_btn_things_todo1, R.drawable.draw_btn_things_todo2, R.drawable.draw_btn_things_todo3, R.drawable.draw_btn_things_todo4};

    public ThingsTodoAdapter(Activity activity, ArrayList<ThingsTodoItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ThingsTodoItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View rowView = convertView;

        if (rowView == null) {
            // The holder is created only for a new row; a reused row brings its holder back
            // through its tag.
            holder = new ThingsTodoViewHolder();
            rowView = inflater.inflate(R.layout.row_things_todo, null);
            holder.countView = (TextView) rowView.findViewById(R.id.txtRttdCount);
            holder.pendingView = (TextView) rowView.findViewById(R.id.txtRttdPending);
            holder.nameView = (TextView) rowView.findViewById(R.id.txtRttdName);
            holder.viewButton = (Button) rowView.findViewById(R.id.btnRttdView);
            holder.divider = rowView.findViewById(R.id.viewRttd);
            rowView.setTag(holder);
        } else {
            holder = (ThingsTodoViewHolder) rowView.getTag();
        }
        bindView(position);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is put into the intent as an extra, so ThingsTodoItem must be
                // Serializable or Parcelable for this call to compile.
                Intent intent = new Intent(activity.getApplicationContext(), PR_ApproverListActivity.class);
                intent.putExtra("Object", getItem(position));
                intent.putExtra("NotificationId", "-1");
                activity.startActivity(intent);
            }
        });

        // The view button does the same as tapping the whole row.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity.getApplicationContext(), PR_ApproverListActivity.class);
                intent.putExtra("Object", getItem(position));
                intent.putExtra("NotificationId", "-1");
                activity.startActivity(intent);
            }
        });

        return rowView;
    }

    void bindView(int position) {
        ThingsTodoItem item = getItem(position);
        holder.nameView.setText(item.getName());
        // Position picks the style, e.g. position 7 gives index 2: colors[2] for the name,
        // backgrounds[2] for the button and draw_circle_ttd2 for the count.
        holder.nameView.setTextColor(Color.parseColor(colors[position % 5]));
        holder.pendingView.setTextColor(Color.parseColor("#8eb4c4"));
        // Adding the count to an empty string makes setText take text and not treat the number as
        // a resource id.
        holder.countView.setText("" + item.getCount());
        holder.countView.setTextColor(Color.parseColor("#ffffff"));
        holder.viewButton.setBackgroundResource(backgrounds[position % 5]);

        // The circle drawables are not in index order: index 1 uses ttd4, 3 uses ttd3 and 4 uses
        // ttd5, while 0 and 2 use ttd1 and ttd2.
        switch (position % 5) {
            case 0:
                holder.countView.setBackgroundResource(R.drawable.draw_circle_ttd1);
                break;
            case 1:
                holder.countView.setBackgroundResource(R.drawable.draw_circle_ttd4);
                break;
            case 2:
                holder.countView.setBackgroundResource(R.drawable.draw_circle_ttd2);
                break;
            case 3:
                holder.countView.setBackgroundResource(R.drawable.draw_circle_ttd3);
                break;
            case 4:
                holder.countView.setBackgroundResource(R.drawable.draw_circle_ttd5);
                break;
        }
    }

    public static class ThingsTodoViewHolder {
        TextView countView;
        TextView pendingView;
        TextView nameView;
        Button viewButton;
        View divider;
    }
}
