/*
 * Binds team members to rows that each load the member's photo with Picasso into a round image
 * view; the list is read by reference, so changes need a notify call.
 */
package com.obladex.hcmv2.adapter5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.schedule.model.TeamMember;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Shows each team member's profile photo in the team performance picker.
 */
public class TeamProfileAdapter extends RecyclerView.Adapter<TeamProfileAdapter.TeamProfileViewHolder> {

    private Context context;
    private List<TeamMember> items;

    public static class TeamProfileViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;

        public TeamProfileViewHolder(View view) {
            super(view);

            profileImage = view.findViewById(R.id.profile_image);
        }
    }

    public TeamProfileAdapter(Context context, List<TeamMember> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TeamProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params and the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_team_traing_profile, viewGroup, false);
        return new TeamProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamProfileViewHolder viewHolder, int position) {
        // The default person image shows while loading and again on failure; Picasso cancels an
        // earlier request on a reused image view, so a recycled row does not receive the previous
        // member's photo late.
        TeamMember member = items.get(position);
        // The URL is the image base URL, the image path, a slash, then the stored schema code.
        Picasso.get().load(AppController.getImageBaseUrl(context) + member.getImagePath() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context)).placeholder(R.drawable.ic_default_person).error(R.drawable.ic_default_person).into(viewHolder.profileImage);
    }
}
