/*
 * Shows overtime requests in a RecyclerView, one row per PostOtRequest, with its date, in and out
 * times, shift and four overtime rates, plus a selection checkbox and an edit button. For each
 * rate, onBindViewHolder shows the requested value if the item marks it edited and the original
 * value if not. Checkbox changes are written back to the item's selected flag, and edit taps go to
 * the registered OnOtEditClickListener together with the row position. updateItems swaps the list
 * and rebinds everything.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.PostOtRequest;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.util.List;

public class PostOtAdapter2 extends RecyclerView.Adapter<PostOtAdapter2.PostOtViewHolder> {

    private List<PostOtRequest> items;
    private Context context;
    /**
     * Static, so the listener last passed to setOnEditClickListener serves every instance of this
     * adapter.
     */
    private static OnOtEditClickListener clickListener;

    public PostOtAdapter2(Context context, List<PostOtRequest> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1 and all others type 2, but both types inflate the same layout.
        return position == 0 ? 1 : 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PostOtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_post_ot_request, parent, false);
        return new PostOtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PostOtViewHolder holder, final int position) {
        final PostOtRequest currentItem = items.get(position);
        // The item is kept on the holder so that the listeners set below act on whatever item the
        // holder currently shows.
        holder.item=items.get(position);

        try {
            // If the date fails to parse, setText is skipped and the view keeps its old text,
            // which on a recycled row is the earlier item's date.
            holder.requestDate.setText(DateUtils2.formatMonthFirstDate(currentItem.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.inTime.setText(currentItem.getInTime());
        holder.outTime.setText(currentItem.getOutTime());
        holder.shiftName.setText(currentItem.getShiftName());

        // Each of the four rates follows the same rule: for example, if rate 1 is edited with a
        // requested value of "2.5" and an original of "2.0", the row shows "2.5".
        if (currentItem.isOvertimeRate1Edited()) {
            holder.normalOt.setText(currentItem.getOvertimeRate1Requested());
        } else {
            holder.normalOt.setText(currentItem.getOvertimeRate1());
        }

        if (currentItem.isOvertimeRate2Edited()) {
            holder.doubleOt.setText(currentItem.getOvertimeRate2Requested());
        } else {
            holder.doubleOt.setText(currentItem.getOvertimeRate2());
        }

        if (currentItem.isOvertimeRate3Edited()) {
            holder.tripleOt.setText(currentItem.getOvertimeRate3Requested());
        } else {
            holder.tripleOt.setText(currentItem.getOvertimeRate3());
        }

        if (currentItem.isOvertimeRate4Edited()) {
            holder.fourthOt.setText(currentItem.getOvertimeRate4Requested());
        } else {
            holder.fourthOt.setText(currentItem.getOvertimeRate4());
        }

        // Handling the checkbox
        if (currentItem.isSelected()) {
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(true);
        } else {
            currentItem.setSelected(false);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(false);
        }

        // Handle checkbox change and update data
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is written back only while an edit listener is registered; with
                // none set, checking a box leaves the item unchanged.
                if (clickListener != null && holder.item != null) {
                    holder.item.setSelected(isChecked);
                }
            }
        });

        // Handle edit button click to notify the listener
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.item != null) {
                    // Passes the position captured at bind time, not the holder's current adapter
                    // position.
                    clickListener.onEditClick(holder.item, position);
                }
            }
        });
    }

    public static class PostOtViewHolder extends RecyclerView.ViewHolder {
        TextView requestDate, inTime, outTime, shiftName;
        TextView normalOt, doubleOt, tripleOt, fourthOt;
        CheckBox checkBox;
        ImageView editButton;
        PostOtRequest item;

        public PostOtViewHolder(@NonNull View itemView) {
            super(itemView);
            requestDate = itemView.findViewById(R.id.request_date_txt);
            inTime = itemView.findViewById(R.id.in_time);
            outTime = itemView.findViewById(R.id.out_time);
            shiftName = itemView.findViewById(R.id.txt_shift_name);
            normalOt = itemView.findViewById(R.id.txt_normal_ot);
            doubleOt = itemView.findViewById(R.id.txt_double_ot);
            tripleOt = itemView.findViewById(R.id.txt_triple_ot);
            fourthOt = itemView.findViewById(R.id.txt_fourth_ot);
            checkBox = itemView.findViewById(R.id.checkbox);
            editButton = itemView.findViewById(R.id.post_ot_edit);
        }
    }

    @Override
    public void onViewRecycled(@NonNull PostOtViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    // Interface for handling edit click events
    public interface OnOtEditClickListener {
        void onEditClick(PostOtRequest item, int position);
    }
    public void setOnEditClickListener(OnOtEditClickListener listener) {
        // Writes the static field, so the new listener replaces the one used by every instance.
        this.clickListener = listener;
    }

    public void updateItems(List<PostOtRequest> newItems) {
        // Keeps the caller's list itself, so later changes to that list show up on the next bind.
        this.items = newItems;
        notifyDataSetChanged();
    }
}
