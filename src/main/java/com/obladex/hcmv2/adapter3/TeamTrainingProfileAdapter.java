/*
 * Feeds a RecyclerView of team member photos, one circular image per EmployeeProfile. Each bind
 * loads the profile's photo with Picasso into the holder's only view, and nothing else in the row
 * is set.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.EmployeeProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Team Training Profile Adapter
 */

public class TeamTrainingProfileAdapter extends RecyclerView.Adapter<TeamTrainingProfileAdapter.ProfileViewHolder> {

    private Context context;
    private List<EmployeeProfile> items;

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;

        public ProfileViewHolder(View view) {
            super(view);

            profileImage = view.findViewById(R.id.profile_image);
        }
    }

    public TeamTrainingProfileAdapter(Context context, List<EmployeeProfile> items) {
        this.items = items;
        this.context = context;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Position 0 gets type 1 and the rest type 2, but onCreateViewHolder inflates one layout for
     * both.
     */
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    public void onBindViewHolder(ProfileViewHolder viewHolder, int position) {
        EmployeeProfile profile = items.get(position);
        // The URL is the image base URL, the profile's image path, a slash and the saved schema
        // code; the default person drawable shows while loading and if loading fails.
        Picasso.get().load(AppController.getImageBaseUrl(context) + profile.getImagePath() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context)).placeholder(context.getResources().getDrawable(R.drawable.ic_default_person)).error(context.getResources().getDrawable(R.drawable.ic_default_person)).into(viewHolder.profileImage);
    }

    public ProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.row_team_traing_profile, viewGroup, false);
        return new ProfileViewHolder(inflate);
    }

    @Override
    public void onViewRecycled(ProfileViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Clears any running animation so a recycled row starts without one.
        viewHolder.itemView.clearAnimation();
    }
}
