/*
 * Binds a list of contacts to round profile images loaded with Picasso, drawing one image as
 * chosen with the select border colour at 145 by 145 pixels and the rest with the unselect colour
 * at 130 by 130. The choice lives in selectedPosition, which stays -1 until the first tap; while
 * it is -1, row 0 is drawn as chosen. A tap stores the row, redraws every row through
 * notifyDataSetChanged and then reports the contact to the one static listener given to
 * setOnItemClickListener.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ContactItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class EmployeeImageAdapter extends RecyclerView.Adapter<EmployeeImageAdapter.EmployeeImageViewHolder> {

    /**
     * Held by reference, not copied; updateItems swaps in a new list and redraws every row.
     */
    ArrayList<ContactItem> items;
    /**
     * -1 means no tap yet; any other value is the adapter position tapped last.
     */
    int selectedPosition = -1;
    private Context context;
    /**
     * Static, so every instance of this adapter shares one listener and the last call to
     * setOnItemClickListener on any of them wins.
     */
    private static EmployeeImageClickListener clickListener;

    public EmployeeImageAdapter(Context context, ArrayList<ContactItem> items) {
        this.items = items;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own view type although onCreateViewHolder inflates the same layout for
        // both, so row 0's holder sits in a separate recycled pool from the other rows.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final EmployeeImageViewHolder holder, final int position) {
        holder.item=items.get(position);
        String imageUrl= AppController.getImageBaseUrl(context.getApplicationContext());
        String orgId= AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code),context);
        // The base URL and image path are joined with nothing between them and a slash goes before
        // the schema code, e.g. base B, path p and code X give Bp/X.
        String profilePath=imageUrl+holder.item.getImagePath()+"/"+orgId;
        RequestCreator xx= Picasso.get().load(profilePath);
        // The default person drawable shows while the image loads and stays if the load fails.
        xx.placeholder(R.drawable.ic_default_person);
        xx.error(R.drawable.ic_default_person);
        xx.into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is recorded before the redraw so that the rebind below picks the tapped
                // row as the chosen one.
                selectedPosition = position;
                notifyDataSetChanged();
                if (null != clickListener) {
                    if (holder.item != null) {
                        clickListener.onItemClick(holder.item, position);
                    }
                }
            }
        });
        // Before any tap the first row is drawn as chosen; after a tap only the tapped row is, and
        // every other row gets the smaller size and the unselect colour.
        if (selectedPosition == -1) {
            if (position == 0) {
                holder.image.setBorderColor(context.getResources().getColor(R.color.clr_di_img_select));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(145, 145);
                holder.image.setLayoutParams(params);
            } else {
                holder.image.setBorderColor(context.getResources().getColor(R.color.clr_di_img_unselect));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(130, 130);
                holder.image.setLayoutParams(params);
            }
        } else if (selectedPosition == position) {
            holder.image.setBorderColor(context.getResources().getColor(R.color.clr_di_img_select));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(145, 145);
            holder.image.setLayoutParams(params);
        } else {
            holder.image.setBorderColor(context.getResources().getColor(R.color.clr_di_img_unselect));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(130, 130);
            holder.image.setLayoutParams(params);
        }
    }


    @Override
    public EmployeeImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mCountryView = LayoutInflater.from(context).inflate(R.layout.row_employee_image_top_recycler, parent, false);
        return new EmployeeImageViewHolder(mCountryView);
    }

    @Override
    public void onViewRecycled(EmployeeImageViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any animation left on the row before it is reused.
        holder.itemView.clearAnimation();
    }

    public static class EmployeeImageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        ContactItem item;

        public EmployeeImageViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.imgR_topEmp);
        }
    }

    public void setOnItemClickListener(EmployeeImageClickListener clickListener) {
        EmployeeImageAdapter.clickListener = clickListener;
    }

    public interface EmployeeImageClickListener {
        void onItemClick(ContactItem item, int position);
    }

    public void updateItems(ArrayList<ContactItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
