/*
 * Builds the rows of a goal list for a ListView: name, date, two progress bars with percent
 * labels, and edit and delete buttons. getView creates or reuses a GoalViewHolder, stores it in
 * the currentHolder field, then calls bindView, which reads that field. The two must therefore run
 * in that order with no other getView call between them. isSelfView decides which progress value
 * goes to which bar, and button taps go to a GoalActionListener held in a static field shared by
 * all instances.
 */
package com.obladex.hcmv2.adapter3;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.performance.model.GoalDetail;

import java.util.ArrayList;

public class GoalListAdapter extends BaseAdapter {

    private boolean isSelfView;
    /**
     * Static and shared by all instances; the click handlers call it directly, so setListener has
     * to run before any edit or delete button is tapped.
     */
    private static GoalActionListener listener;
    public LayoutInflater inflater;
    /**
     * Holder of the row being bound; getView sets it just before bindView, and the next call
     * overwrites it.
     */
    GoalViewHolder currentHolder;
    ArrayList<GoalDetail> items;

    public interface GoalActionListener {
        void onEdit(GoalDetail item);

        void onDelete(GoalDetail item);
    }

    public static class GoalViewHolder {
        TextView appraisalPercent;
        ProgressBar appraisalProgress;
        ImageView deleteButton;
        TextView goalDate;
        TextView goalName;
        TextView goalPercent;
        ProgressBar goalProgress;
        ImageView updateButton;
        RelativeLayout updateLayout;
    }

    public GoalListAdapter(Activity activity, ArrayList<GoalDetail> items, boolean isSelfView) {
        this.items = items;
        this.isSelfView = isSelfView;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public GoalDetail getItem(int i) {
        return this.items.get(i);
    }

    /**
     * Reads currentHolder instead of taking a holder, so it only binds the right row when called
     * straight after getView has set that field.
     */
    void bindView(final int position) {
        GoalDetail item = getItem(position);
        this.currentHolder.goalName.setText(item.getGoalName());
        // Keeps the text before the first 'T', so an ISO-style timestamp shows only its date part;
        // a string without 'T' is shown whole.
        this.currentHolder.goalDate.setText(item.getGoalDate().split("[T]")[0]);
        // In self view the goal bar shows the item's progress and the appraisal bar its appraisal
        // progress; otherwise the two are swapped along with their labels. The bars get values
        // cast to int, while the labels print the raw values.
        if (this.isSelfView) {
            this.currentHolder.goalProgress.setProgress((int) item.getProgress());
            this.currentHolder.appraisalProgress.setProgress((int) item.getAppraisalProgress());
            this.currentHolder.goalPercent.setText(item.getProgress() + "%");
            this.currentHolder.appraisalPercent.setText("" + item.getAppraisalProgress() + "%");
        } else {
            this.currentHolder.goalProgress.setProgress((int) item.getAppraisalProgress());
            this.currentHolder.appraisalProgress.setProgress((int) item.getProgress());
            this.currentHolder.goalPercent.setText(item.getAppraisalProgress() + "%");
            this.currentHolder.appraisalPercent.setText("" + item.getProgress() + "%");
        }
        // Edit and delete are hidden when the goal is locked, closed or submitted, or when it is a
        // self goal (type compared ignoring case) that is not self-editable; getGoalType must not
        // return null here.
        if (item.isLocked() || item.isClosed() || item.isSubmitted() || (item.getGoalType().equalsIgnoreCase("self") && !item.isSelfEditable())) {
            this.currentHolder.updateLayout.setVisibility(View.GONE);
        } else {
            this.currentHolder.updateLayout.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind, so a recycled row reports the goal at its current
        // position.
        this.currentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GoalListAdapter.this.listener.onDelete(GoalListAdapter.this.getItem(position));
            }
        });
        this.currentHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GoalListAdapter.this.listener.onEdit(GoalListAdapter.this.getItem(position));
            }
        });
    }

    public void setListener(GoalActionListener listener) {
        GoalListAdapter.listener = listener;
    }

    public int getCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView;
        if (view == null) {
            this.currentHolder = new GoalViewHolder();
            // Inflated with no parent, so layout params on the row's root in the XML are not
            // applied.
            rowView = this.inflater.inflate(R.layout.row_per_goal_list, (ViewGroup) null);
            this.currentHolder.goalName = rowView.findViewById(R.id.txtGoalName);
            this.currentHolder.goalDate = rowView.findViewById(R.id.txtGoalDate);
            this.currentHolder.goalProgress = rowView.findViewById(R.id.prgBarGoalComp);
            this.currentHolder.appraisalProgress = rowView.findViewById(R.id.prgBarGoalAppComp);
            this.currentHolder.goalPercent = rowView.findViewById(R.id.txtPerGoalComp);
            this.currentHolder.appraisalPercent = rowView.findViewById(R.id.txtPerGoalAppComp);
            this.currentHolder.updateLayout = rowView.findViewById(R.id.updateLay);
            this.currentHolder.updateButton = rowView.findViewById(R.id.update);
            this.currentHolder.deleteButton = rowView.findViewById(R.id.delete);
            // Only new rows need tagging, because reused views already carry their holder.
            rowView.setTag(this.currentHolder);
        } else {
            rowView = view;
            this.currentHolder = (GoalViewHolder) view.getTag();
        }
        bindView(position);
        return rowView;
    }
}
