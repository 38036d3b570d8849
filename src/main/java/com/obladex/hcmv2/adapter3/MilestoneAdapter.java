/*
 * Shows a list of AppraisalDetail items as milestone rows, each with text fields, the item's own
 * progress bar and, unless its comment is "self", a read-only team progress bar. Each row's holder
 * keeps the item bound to it, so the row's buttons, its progress bar and taps on the row can
 * report that item. Delete, update and the final progress after a drag all go to one
 * MilestoneActionListener. That listener sits in a static field, so setActionListener on any
 * instance replaces it for every adapter and holder.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.performance.model.AppraisalDetail;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MilestoneAdapter extends RecyclerView.Adapter<MilestoneAdapter.MilestoneViewHolder>{
	/**
	 * The list is kept by reference and read on every count and bind, so whoever changes it must
	 * call the adapter's notify methods afterwards.
	 */
	private List<AppraisalDetail> milestones;
	private Context context;

	/**
	 * Static, so one listener is shared by all MilestoneAdapter instances, and the static nested
	 * ViewHolder can read it without an adapter reference.
	 */
	private static MilestoneActionListener listener;

	public MilestoneAdapter(Context context,List<AppraisalDetail> milestones) {
		this.milestones = milestones;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return milestones.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an id follows the row position rather than the
		// item.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first row returns 1 and every other position returns 2. onCreateViewHolder ignores viewType and
		// inflates the same layout for both.
		if (position == 0)
		return 1;
		else
			return 2;
	}

	@Override
	public void onBindViewHolder(MilestoneViewHolder holder, final int position) {
		// Stored on the holder so the progress bar callbacks and the row click inside the holder
		// know which item they act on.
		final AppraisalDetail milestone = milestones.get(position);
		holder.milestone = milestone;

		holder.nameView.setText(milestone.getEmployeeCode());
		// Splitting on the character class [T] keeps the text before the first T, e.g. "abcTdef"
		// gives "abc"; a string with no T is shown whole. The target date below is cut the same
		// way.
		String date[] = milestone.getEmployeeName().split("[T]");
		holder.dateView.setText(date[0]);
		// Html.fromHtml(String, int) exists only from API 24 (N); flag 0 is the legacy mode, and
		// older devices use the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			holder.descriptionView.setText(Html.fromHtml(milestone.getDepartmentName(), 0));
		} else {
			holder.descriptionView.setText(Html.fromHtml(milestone.getDepartmentName()));
		}
		String targetDate[] = milestone.getDesignation().split("[T]");
		holder.targetDateView.setText(targetDate[0]);
		// Only the submitted branch changes the title label; the other branch sets just the value
		// and leaves the title text as the layout or an earlier bind left it.
		if (milestone.isSubmitted()) {
			holder.importanceTitleView.setText(context.getResources().getString(R.string.lbl_peformance_milstone_weight));
			holder.importanceView.setText(milestone.getReviewer());
		}else
		{
			holder.importanceView.setText(milestone.getTemplateName());
		}

		holder.statusView.setText(milestone.getPeriodLabel());

		// getTotalCount drives both the label and the bar, e.g. 40 gives "40%" and a bar at 40.
		holder.percentCompView.setText(Integer.toString(milestone.getTotalCount()) + "%");
		holder.progressBar.setProgress(milestone.getTotalCount());
		// getComment() must be non-null here; any value other than "self" shows the team row,
		// filled from getCompletedCount().
		if (!milestone.getComment().equals("self")) {
			holder.teamProgressBar.setProgress(milestone.getCompletedCount());
			holder.teamPercentView.setText(Integer.toString(milestone.getCompletedCount()) + "%");
			holder.contributorLayout.setVisibility(View.VISIBLE);
		} else {
			holder.contributorLayout.setVisibility(View.GONE);
		}
		// An approved item gets its bar disabled and updateLayout hidden; a non-approved item only
		// has updateLayout shown again.
		if (milestone.isApproved()) {
			holder.progressBar.setEnabled(false);
			holder.updateLayout.setVisibility(View.GONE);
		}else{
			holder.updateLayout.setVisibility(View.VISIBLE);

		}
		// Handlers are set again on every bind, report milestones.get(position) using the position
		// captured at that bind, and do nothing when no listener is set.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (holder.milestone != null)
						listener.onDeleteClicked(milestones.get(position));
				}
			}
		});

		holder.updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					if (holder.milestone != null)
						listener.onUpdateClicked(milestones.get(position));
				}
			}
		});

	}

	@Override
	public MilestoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Every row uses this one layout whatever viewType says.
		View v = LayoutInflater.from(context).inflate(R.layout.row_milestone_list_item, parent, false);
		return new MilestoneViewHolder(v);
	}

	@Override
	public void onViewRecycled(MilestoneViewHolder holder) {
		super.onViewRecycled(holder);
		// Stops any animation still running on the row before the view is reused.
		holder.itemView.clearAnimation();
	}

	/**
	 * Writes the static field, so this replaces the listener for every adapter.
	 */
	public void setActionListener(MilestoneActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The holder is both the progress listener of its own bar and the click listener of the whole
	 * row.
	 */
	public static class MilestoneViewHolder extends RecyclerView.ViewHolder implements DiscreteSeekBar.OnProgressChangeListener,
			 View.OnClickListener{
		TextView nameView;
		TextView dateView;
		ImageView deleteButton;
		ImageView updateButton;
		TextView descriptionView;
		TextView importanceView;
		TextView importanceTitleView;
		TextView statusView;
		TextView targetDateView;
		DiscreteSeekBar progressBar;
		DiscreteSeekBar teamProgressBar;
		TextView percentCompView;
		TextView teamPercentView;
		RelativeLayout contributorLayout;
		RelativeLayout hideLayout;
		RelativeLayout updateLayout;

		AppraisalDetail milestone;

		public MilestoneViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.txtMilestoneName);
			dateView = (TextView) itemView.findViewById(R.id.txtMilestoneDate);
			updateLayout =(RelativeLayout)itemView.findViewById(R.id.updateLay);

			updateButton = (ImageView)itemView.findViewById(R.id.update);
			deleteButton = (ImageView)itemView.findViewById(R.id.delete);

			descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
			targetDateView = (TextView)itemView.findViewById(R.id.target_date);
			importanceView = (TextView)itemView.findViewById(R.id.importence);
			statusView = (TextView)itemView.findViewById(R.id.status);
			importanceTitleView = (TextView)itemView.findViewById(R.id.importence_title);
			percentCompView = (TextView)itemView.findViewById(R.id.txtPerMileComp);
			hideLayout = (RelativeLayout)itemView.findViewById(R.id.hideLay);
			progressBar = (DiscreteSeekBar)itemView.findViewById(R.id.progress);
			// The own bar starts disabled; only a tap on a non-approved row enables it for
			// dragging.
			progressBar.setEnabled(false);
			itemView.setOnClickListener(this);
			progressBar.setOnProgressChangeListener(this);
			teamProgressBar = (DiscreteSeekBar)itemView.findViewById(R.id.progress_team);
			// The team bar is always disabled and only displays the value set in bind.
			teamProgressBar.setEnabled(false);
			teamPercentView =  (TextView)itemView.findViewById(R.id.txtPerMileCompTeam);
			contributorLayout =(RelativeLayout)itemView.findViewById(R.id.contributorLay);
		}


		@Override
		public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
			// Keeps the percent label in step with the bar while it moves, whether the change came
			// from the user or from setProgress in bind.
			percentCompView.setText(Integer.toString(value) + "%");
		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
			// The listener hears only the final value when a drag ends, not each step along the
			// way.
			if (listener != null) {
				if (this.milestone != null)
					listener.onProgressChanged(this.milestone, seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekBar) {		}


		/**
		 * On click of each milestone
		 */
		@Override
		public void onClick(View v) {
            // Needs an item already bound, since milestone is read here; shows hideLayout and
            // makes the bar draggable unless the item is approved.
            hideLayout.setVisibility(View.VISIBLE);
			if (!milestone.isApproved())
				progressBar.setEnabled(true);
		}
	}
	/**
	 * Callbacks receive the item object rather than its row position.
	 */
	public interface MilestoneActionListener {
		void onUpdateClicked(AppraisalDetail milestone);

		void onDeleteClicked(AppraisalDetail milestone);

		void onProgressChanged(AppraisalDetail milestone, int progress);


	}

}
