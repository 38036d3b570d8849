/*
 * Shows a grid of apps in a RecyclerView, one row per AppInfo with its name and an icon loaded by
 * Picasso. Taps go from each row's holder, which remembers the item and position last bound to it,
 * to a single AppClickListener kept in a static field that every instance of the adapter shares.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AppDashboardAdapter extends RecyclerView.Adapter<AppDashboardAdapter.AppViewHolder> {
    /**
     * Static so the static nested holder can read it directly; each constructor call replaces it
     * for every adapter instance.
     */
    private static AppClickListener clickListener;
    public Context context;
    ArrayList<AppInfo> items;

    public AppDashboardAdapter(Activity activity, ArrayList<AppInfo> _items, AppClickListener clickListener2) {
        context = activity;
        items = _items;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        clickListener=clickListener2;
    }
    public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView iconView;
        /**
         * Position and item are rewritten on every bind, so a recycled holder reports the row it
         * currently shows.
         */
        int position;
        AppInfo item;
        public AppViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtDsbName);
            iconView = (ImageView) view.findViewById(R.id.imgDsbRow);
            // The border is set once, when the view is created, not on each bind.
            view.setBackgroundResource(R.drawable.grid_items_border);
           view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Nothing is reported before the first bind sets item, or when no listener was given.
            if (clickListener != null && item != null) {
                clickListener.onAppClicked(item,position);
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
       // Position 0 gets type 1 and every other position gets type 2.
       if(position==0){
            return 1;
        }else
            return 2;

    }


    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppInfo item=items.get(position);
        holder.item = item;
        holder.position=position;
        holder.nameView.setText(item.getName());
        // The icon comes from the item's image URL; the default app drawable shows while it loads
        // and stays if the load fails.
        RequestCreator picasso =Picasso.get()
                .load(item.getImageUrl());
        picasso.placeholder(context.getResources().getDrawable(R.drawable.myapps_defult));
        picasso.error(context.getResources().getDrawable(R.drawable.myapps_defult));
        picasso.into(holder.iconView);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_app_dasboard, parent, false);
        AppViewHolder viewHolder = new AppViewHolder(view);
        return viewHolder;
    }




    @Override
    public void onViewRecycled(AppViewHolder holder) {
        super.onViewRecycled(holder);
       // Stops any animation still running on the row view before the view is reused.
       holder.itemView.clearAnimation();
    }

    public interface AppClickListener {
        void onAppClicked(AppInfo item,int position);
    }


}
