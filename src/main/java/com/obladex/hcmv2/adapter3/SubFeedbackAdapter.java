/*
 * Supplies rows for the inline reply list under a review, turning each FeedbackItem into a row
 * with photo, name, time and text. getView creates a SubFeedbackViewHolder for a new row or takes
 * it from the view tag of a reused one. It then rebinds all four views and stores the holder back
 * as the tag.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.model.FeedbackItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SubFeedbackAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FeedbackItem> items;

    public SubFeedbackAdapter(Context context, List<FeedbackItem> list) {
        this.items = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public FeedbackItem getItem(int i) {
        return this.items.get(i);
    }

    public int getCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        SubFeedbackViewHolder feedbackViewHolder;
        FeedbackItem item = getItem(i);
        // New rows look up their child views once; the setTag at the end covers both the new and
        // the reused path.
        if (view == null) {
            feedbackViewHolder = new SubFeedbackViewHolder();
            view = inflater.inflate(R.layout.row_goal_sub_feedback, viewGroup, false);
            feedbackViewHolder.profileImage = view.findViewById(R.id.profile_image);
            feedbackViewHolder.nameText = view.findViewById(R.id.sub_feedback_name);
            feedbackViewHolder.timeText = view.findViewById(R.id.sub_feedback_time);
            feedbackViewHolder.feedbackText = view.findViewById(R.id.sub_feedback);
        } else {
            feedbackViewHolder = (SubFeedbackViewHolder) view.getTag();
        }
        // The image URL is the image base URL, the item's image id, a slash and the saved schema
        // code; the default person drawable covers both loading and failure.
        Picasso.get().load(AppController.getImageBaseUrl(context) + item.getImageId() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context)).placeholder(context.getResources().getDrawable(R.drawable.ic_default_person)).error(context.getResources().getDrawable(R.drawable.ic_default_person)).into(feedbackViewHolder.profileImage);

        feedbackViewHolder.nameText.setText(item.getName());
        feedbackViewHolder.timeText.setText(item.getTime());
        feedbackViewHolder.feedbackText.setText(item.getFeedback());
        view.setTag(feedbackViewHolder);
        return view;
    }

    /**
     * Caches a row's child views so a reused row skips the findViewById lookups.
     */
    private static class SubFeedbackViewHolder {
        CircleImageView profileImage;
        TextView nameText;
        TextView timeText;
        TextView feedbackText;
    }
}
