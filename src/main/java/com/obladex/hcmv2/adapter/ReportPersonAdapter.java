/*
 * Lists contacts in a RecyclerView, each row with a display name, a designation and a circular
 * photo loaded through Picasso. onBindViewHolder reads the ContactItem at the position, sets both
 * texts and starts the image load into the row's ImageView. setItems replaces the backing list and
 * rebinds every row.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ContactItem;
import com.obladex.hcmv2.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReportPersonAdapter extends RecyclerView.Adapter<ReportPersonAdapter.ReportPersonHolder> {

    ArrayList<ContactItem> items;
    private Context context;

    public ReportPersonAdapter(Context context, ArrayList<ContactItem> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1 and all others type 2; both types inflate the same layout.
        return position == 0 ? 1 : 2;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever items shift.
        return position;
    }
// Number of items in the list

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ReportPersonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.include_report_person, parent, false);
        return new ReportPersonHolder(view);
    }

    /**
     * The photo URL is the image base URL, then the contact's image path, then "/" and the stored
     * schema-code preference; CircleTransform crops the loaded image to a circle before it is
     * shown.
     */
    @Override
    public void onBindViewHolder(@NonNull ReportPersonHolder holder, int position) {
        // Get data for the current item
        ContactItem contact = items.get(position);

        // Bind data to the ViewHolder
        holder.nameText.setText(contact.getDisplayName());
        holder.designationText.setText(contact.getDesignation());

        // Load image using Picasso with circular transformation
        Picasso.get()
                .load(AppController.getImageBaseUrl(context.getApplicationContext()) + contact.getImagePath() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context))
                .transform(new CircleTransform())
                .into(holder.photo);
    }

    @Override
    public void onViewRecycled(@NonNull ReportPersonHolder holder) {
        super.onViewRecycled(holder);
        // Stops any animation still running on the row before it is reused.
        holder.itemView.clearAnimation();
    }

    // ReportPersonHolder class for holding view references
    public static class ReportPersonHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView nameText;
        TextView designationText;

        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        public ReportPersonHolder(@NonNull View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.img_te_reportPerson);
            nameText = itemView.findViewById(R.id.txtTeamReportPersonName);
            designationText = itemView.findViewById(R.id.txtDesig);
        }
    }

    // Replaces the adapter data
    public void setItems(ArrayList<ContactItem> newItems) {
        // Takes the given list itself rather than a copy, then redraws all rows.
        this.items = newItems;
        notifyDataSetChanged();
    }
}
