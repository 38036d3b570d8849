/*
 * Binds leave requests to cards in a RecyclerView, each showing the leave type on a background
 * tinted with the entry's own color, the date range, the covering person, a day or hour count and
 * the reason. The int mode names the one position that is expanded; only that card can open its
 * bottom area and attachment list, which gets a fresh AttachmentAdapter over the shared attachment
 * list each time it is bound. Taps on the card, the attachment button and attachment rows go to
 * one static listener together with the entry and the card's attachment list view. setData swaps
 * entries, attachments and the expanded position together and redraws every card.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.shadow.ShadowView;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.Attachment;
import com.obladex.hcmv2.model.LeaveEntry2;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.utils.DateUtils2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

public class LeaveHistoryAdapter extends RecyclerView.Adapter<LeaveHistoryAdapter.LeaveHistoryViewHolder> {

    private List<LeaveEntry2> items;
    private Context context;

    /**
     * With the CEILING mode set during binding, values round up at the second decimal: 1.333 shows
     * as 1.34 and 2.001 as 2.01, while 1.5 stays 1.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Static, so all instances share one listener; the click handlers read it at tap time.
     */
    private static OnLeaveHistoryActionListener listener;
    /**
     * One attachment list for the whole adapter, shown only under the expanded card rather than
     * kept per entry.
     */
    private List<Attachment> attachments;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Position of the expanded card; a value that matches no position, such as -1, keeps every
     * card collapsed.
     */
    private int mode;

    public LeaveHistoryAdapter(Context context, List<LeaveEntry2> items, List<Attachment> attachments, String permissions, int mode) {
        this.items = items;
        this.context = context;
        this.attachments = attachments;
        this.mode=mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onCreateViewHolder ignores this type, so both values inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    /**
     * Child views are looked up once per holder; leave is replaced on every bind, so the card and
     * attachment click handlers read the entry shown now.
     */
    public static class LeaveHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView leaveType;
        TextView coveringPerson;
        TextView fromDate;
        TextView toDate;
        LinearLayout bottomLayout;
        RelativeLayout attachmentLayout;
        private MyListView attachmentList;

        ShadowView shadowView;

        TextView noOfDays;
        TextView halfOfDays;
        TextView dayLabel;
        TextView reason;

        RelativeLayout leaveTypeBackground;

        LeaveEntry2 leave;

        public LeaveHistoryViewHolder(View itemView) {
            super(itemView);

            leaveType = itemView.findViewById(R.id.leave_type);
            coveringPerson = itemView.findViewById(R.id.leave_covering_person);
            fromDate = itemView.findViewById(R.id.leave_from);
            toDate = itemView.findViewById(R.id.leave_to);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            attachmentLayout = itemView.findViewById(R.id.attachment);
            attachmentList =  itemView.findViewById(R.id.recyclerView_half);
            leaveTypeBackground = itemView.findViewById(R.id.leaveTypeBg);
            shadowView = itemView.findViewById(R.id.shadow_view);

            noOfDays = itemView.findViewById(R.id.no_of_days);
            halfOfDays = itemView.findViewById(R.id.half_of_days);
            dayLabel = itemView.findViewById(R.id.txt_d);
            reason = itemView.findViewById(R.id.leave_reason);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onBindViewHolder(final LeaveHistoryViewHolder holder, final int position) {
        final LeaveEntry2 leaveEntry = items.get(position);
        holder.leave = leaveEntry;

        // Both gradient stops use the same parsed color, which gives a solid fill.
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so getColor
        // must return a valid color string.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(leaveEntry.getColor()), Color.parseColor(leaveEntry.getColor())});
        gd.setShape(GradientDrawable.RECTANGLE);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top-left corner is rounded, by 5 pixels.
        float[] radii = new float[]{5, 5, 0, 0, 0, 0, 0, 0};
        gd.setCornerRadii(radii);

        holder.leaveTypeBackground.setBackground(gd);

        // Hourly leave uses its own from and to values. A ParseException is only logged, which
        // leaves the date views with the text they held before.
        try {
            if (leaveEntry.isHourly()) {
                holder.fromDate.setText(DateUtils2.formatMonthFirstDate(leaveEntry.getHourlyFromDate()));
                holder.toDate.setText(DateUtils2.formatMonthFirstDate(leaveEntry.getHourlyToDate()));
            } else {
                holder.fromDate.setText(DateUtils2.formatMonthFirstDate(leaveEntry.getFromDate()));
                holder.toDate.setText(DateUtils2.formatMonthFirstDate(leaveEntry.getToDate()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.leaveType.setText(leaveEntry.getLeaveTypeName());
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        // The literal text "null" is treated like an empty value; getCoveringPerson must not
        // return an actual null, or equals throws.
        if (leaveEntry.getCoveringPerson().equals("null") || leaveEntry.getCoveringPerson().equals("")) {
            holder.coveringPerson.setText("-");
        } else {
            holder.coveringPerson.setText(leaveEntry.getCoveringPerson());
        }

        String value = "";

        // For hourly leave the count is the raw hours text, and the half-day label is hidden.
        if (leaveEntry.isHourly()) {
            value = leaveEntry.getHours();
            holder.halfOfDays.setVisibility(View.GONE);
            holder.dayLabel.setText(context.getResources().getString(R.string.lbl_ls_adapter_hours));
        } else {
            value = decimalFormat.format(leaveEntry.getNoOfDays());
            // The singular label is used only at exactly 1, so 0.5 and 1.5 both get the plural
            // label.
            if (leaveEntry.getNoOfDays() == 1) {
                holder.dayLabel.setText(context.getResources().getString(R.string.lbl_ls_adapter_day));
            } else {
                holder.dayLabel.setText(context.getResources().getString(R.string.lbl_ls_adapter_days));
            }
            // A zero remainder means a whole number of days, so no half-day label appears. For 1.5
            // the remainder is 0.5, and the label reads morning when getHalfDayType is "fh" in any
            // case, otherwise evening.
            if (leaveEntry.getNoOfDays() % 1 == 0 || (leaveEntry.isHourly())) {
                holder.halfOfDays.setVisibility(View.GONE);
            } else {
                if (leaveEntry.getHalfDayType().equalsIgnoreCase("fh")) {
                    holder.halfOfDays.setText(context.getResources().getString(R.string.lbl_ls_adapter_mornning));
                } else {
                    holder.halfOfDays.setText(context.getResources().getString(R.string.lbl_ls_loading_evening));
                }
                holder.halfOfDays.setVisibility(View.VISIBLE);
            }
        }
        holder.noOfDays.setText("" + value);
        // Only the literal "null" becomes "-"; an empty reason is shown as empty text.
        if (leaveEntry.getReason().equals("null")) {
            holder.reason.setText("-");
        } else {
            holder.reason.setText(leaveEntry.getReason());
        }

        if(attachments.size()>0){
            attachments.get(0).getReferenceId();
            // Attachments are only listed under the expanded row.
            if(mode == position) {
                // A new adapter is built on each bind of the expanded card and is kept in the
                // field, so the field always refers to the most recent one.
                attachmentAdapter = new AttachmentAdapter(context, attachments);
                holder.attachmentList.setAdapter(attachmentAdapter);
                holder.attachmentList.setVisibility(View.VISIBLE);
                // A delete tap in an attachment row is forwarded as onAttachmentOpen; a download
                // tap is forwarded as onAttachmentDownload with that row's position inside the
                // attachment list.
                attachmentAdapter.setOnAttachmentActionListener(new AttachmentAdapter.OnAttachmentActionListener() {
                    @Override
                    public void onDelete(Attachment attachment) {
                        if (listener != null && leaveEntry != null) {
                            listener.onAttachmentOpen(leaveEntry,attachment,holder.attachmentList);
                        }
                    }

                    @Override
                    public void onDownload(Attachment attachment, int position) {
                        if (listener != null && leaveEntry != null) {
                            listener.onAttachmentDownload(leaveEntry,attachment,holder.attachmentList,position);
                        }
                    }
                });
            }
        }else{
            holder.attachmentList.setVisibility(View.GONE);
        }

        // The type code is matched with contains "med" on its lowercase form, so
        // getSystemLeaveTypeCode must not be null.
        String leaveTypeCode=leaveEntry.getSystemLeaveTypeCode().toLowerCase();

        // The bottom area opens only on the expanded card, and then only when the type code
        // contains "med" or attachments exist.
        if (mode == position) {
            if (leaveTypeCode.contains("med") ||attachments.size()>0) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
            }
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }
        // The attachment button depends only on the type code, so it also appears on collapsed
        // cards.
        if (leaveTypeCode.contains("med")) {
            holder.attachmentLayout.setVisibility(View.VISIBLE);
        }else{
            holder.attachmentLayout.setVisibility(View.GONE);
        }


        holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.leave != null) {
                    listener.onAttachmentsClick(holder.leave,holder.attachmentList);
                }
            }
        });

        // onItemClick receives the position captured when this card was bound.
        holder.shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.leave != null) {
                    listener.onItemClick(holder.leave,holder.attachmentList,position);
                }
            }
        });
    }

    @Override
    public LeaveHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.row_leave_history_new, parent, false);

        return new LeaveHistoryViewHolder(root);
    }

    @Override
    public void onViewRecycled(LeaveHistoryViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any running animation so a reused view does not carry it into the next card it
        // shows.
        holder.itemView.clearAnimation();
    }


    public static interface OnLeaveHistoryActionListener {
        public void onItemClick(LeaveEntry2 leaveEntry, MyListView attachmentList,int position);

        public void onAttachmentOpen(LeaveEntry2 leaveEntry,Attachment attachment,MyListView attachmentList);

        public void onAttachmentsClick(LeaveEntry2 leaveEntry,MyListView attachmentList);

        public void onAttachmentDownload(LeaveEntry2 leaveEntry,Attachment attachment,MyListView attachmentList, int position);
    }

    public void setOnLeaveHistoryActionListener(OnLeaveHistoryActionListener listener) {
        LeaveHistoryAdapter.listener = listener;
    }

    /**
     * All three inputs are replaced before one full redraw, so no card is bound with a new entry
     * list against an old expanded position.
     */
    public void setData(List<LeaveEntry2> items, List<Attachment> attach, String permissions, int mode) {
        this.items = items;
        this.attachments=attach;
        this.mode=mode;
        notifyDataSetChanged();
    }
}
