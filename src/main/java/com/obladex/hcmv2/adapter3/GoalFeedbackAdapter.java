/*
 * Binds a RecyclerView of employee reviews, each row showing the name, time, a zero-padded reply
 * count, the review text, a comment box and an inline list of replies. Replies arrive as one
 * FeedbackItem list and are shown, through a new SubFeedbackAdapter, only under the row that
 * matches the first item's parent position. Taps on the create button and the count area go to a
 * FeedbackListener held in a static field, so every instance of this adapter shares it. updateData
 * swaps both lists and rebinds every row.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.model.EmployeeReview;
import com.obladex.hcmv2.performance.model.FeedbackItem;
import com.obladex.hcmv2.team.custom.MyListView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GoalFeedbackAdapter extends RecyclerView.Adapter<GoalFeedbackAdapter.FeedbackViewHolder> {

    /**
     * Static, so the last setListener call on any instance decides where every row of every
     * instance reports.
     */
    private static FeedbackListener listener;

    private Context context;
    private List<FeedbackItem> subItems;
    private List<EmployeeReview> items;
    /**
     * Holds only the most recently created reply adapter; each bind that shows replies makes a new
     * one.
     */
    private SubFeedbackAdapter subAdapter;

    public interface FeedbackListener {
        void onFeedbackClicked(EmployeeReview employeeReview, int pos);

        void onCommentCreated(EmployeeReview employeeReview, String comment);
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The review bound to this row, set on each bind so a click reports the current item
         * rather than the one the view was first created for.
         */
        EmployeeReview feedback;
        private TextView nameText;
        private TextView timeText;
        private TextView countText;
        private TextView feedbackText;
        private TextView createButton;
        private EditText commentInput;
        private CircleImageView profileImage;
        private RelativeLayout countLayout;
        private MyListView subCommentList;

        public FeedbackViewHolder(View view) {
            super(view);

            profileImage = view.findViewById(R.id.profile_image);
            nameText = view.findViewById(R.id.main_feedback_name);
            timeText = view.findViewById(R.id.main_feedback_time);
            countText = view.findViewById(R.id.num_of_feedback);
            feedbackText = view.findViewById(R.id.main_feedback);
            createButton = view.findViewById(R.id.textViewCreate);
            countLayout = view.findViewById(R.id.lay_count);
            commentInput = view.findViewById(R.id.editTextDescription);
            subCommentList = view.findViewById(R.id.recyclerView_sub_comment);

            createButton.setOnClickListener(this);
            // onBindViewHolder replaces this listener on every bind with one that reports the
            // count tap, so onClick here only ever acts on the create button.
            countLayout.setOnClickListener(this);
        }

        public void onClick(View view) {
            // The text is passed exactly as typed, even when empty; the box is emptied only on the
            // next bind.
            if (view.getId() == R.id.textViewCreate && GoalFeedbackAdapter.listener != null && feedback != null) {
                GoalFeedbackAdapter.listener.onCommentCreated(feedback, commentInput.getText().toString());
            }
        }
    }

    public GoalFeedbackAdapter(Context context, List<EmployeeReview> items, List<FeedbackItem> subItems) {
        this.items = items;
        this.context = context;
        this.subItems = subItems;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Position 0 gets type 1 and all others type 2, but onCreateViewHolder inflates the same
     * layout for both.
     */
    public int getItemViewType(int i) {
        return i == 0 ? 1 : 2;
    }

    public void onBindViewHolder(FeedbackViewHolder feedbackViewHolder, int pos) {
        final int position = pos;
        EmployeeReview review = items.get(position);
        feedbackViewHolder.feedback = review;

        feedbackViewHolder.nameText.setText(review.getName());
        feedbackViewHolder.timeText.setText(review.getTime());

        // The count string must hold a decimal integer or parseInt throws NumberFormatException;
        // %02d pads to two digits, so 5 shows as 05 and 12 stays 12.
        int count = Integer.parseInt(review.getFeedbackCount());
        String numOfFeedback = String.format("%02d", count);

        feedbackViewHolder.countText.setText(numOfFeedback);
        feedbackViewHolder.feedbackText.setText(review.getFeedback());
        // Clearing the input stops a recycled row from carrying over text typed for another
        // review.
        feedbackViewHolder.commentInput.setText("");

        Picasso.get().load(AppController.getImageBaseUrl(context) + review.getImageId() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context)).placeholder(context.getResources().getDrawable(R.drawable.ic_default_person)).error(context.getResources().getDrawable(R.drawable.ic_default_person)).into(feedbackViewHolder.profileImage);

        // With no replies the count area is hidden, and with it the only way to reach
        // onFeedbackClicked.
        if (Integer.parseInt(review.getFeedbackCount()) > 0) {
            feedbackViewHolder.countLayout.setVisibility(View.VISIBLE);
        } else {
            feedbackViewHolder.countLayout.setVisibility(View.GONE);
        }

        // Sub comments are shown only under the row whose position the first sub item holds
        feedbackViewHolder.subCommentList.setVisibility(View.GONE);
        // With an empty reply list, the GONE set above stands for every row.
        if (subItems.size() > 0) {
            if (subItems.get(0).getParentPosition() == position) {
                // The whole reply list goes to this row, including any items whose parent position
                // differs from the first one's.
                subAdapter = new SubFeedbackAdapter(context, subItems);
                feedbackViewHolder.subCommentList.setAdapter(subAdapter);
                feedbackViewHolder.subCommentList.setVisibility(View.VISIBLE);
            } else {
                feedbackViewHolder.subCommentList.setVisibility(View.GONE);
            }
        }
        // The handler captures this row's review and its position as of this bind, and it reports
        // only when the count is above zero.
        feedbackViewHolder.countLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Integer.parseInt(review.getFeedbackCount()) > 0 && GoalFeedbackAdapter.listener != null && review != null) {
                    GoalFeedbackAdapter.listener.onFeedbackClicked(review, position);
                }
            }
        });
    }

    public FeedbackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.row_goal_main_feedback, viewGroup, false);
        return new GoalFeedbackAdapter.FeedbackViewHolder(inflate);
    }

    @Override
    public void onViewRecycled(GoalFeedbackAdapter.FeedbackViewHolder feedbackViewHolder) {
        super.onViewRecycled(feedbackViewHolder);
        // Stops any running animation so the view is not reused mid-animation.
        feedbackViewHolder.itemView.clearAnimation();
    }

    public void setListener(FeedbackListener feedbackListener) {
        listener = feedbackListener;
    }

    /**
     * Both lists are replaced as given and every row is rebound, so a new reply list can move the
     * inline replies or hide them.
     */
    public void updateData(List<EmployeeReview> items, List<FeedbackItem> subItems) {
        this.items = items;
        this.subItems = subItems;

        notifyDataSetChanged();
    }
}
