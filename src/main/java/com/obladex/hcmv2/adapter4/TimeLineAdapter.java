/*
 * Binds LifeEvent items to timeline rows that show a description, a header and a start date. The
 * description is rendered from HTML and the header as plain text. Either view is hidden when its
 * value is null, empty or the text "null". The start date is parsed from its stored form and shown
 * as the month name and day. Item ids are positions, and the first row gets its own view type
 * although all rows share one layout; updateItems replaces the list and rebinds every row.
 */
package com.obladex.hcmv2.adapter4;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model2.LifeEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {
    private List<LifeEvent> items;
    private Context context;

    public TimeLineAdapter(Context context, List<LifeEvent> timeLineItems) {
        this.items = timeLineItems;
        this.context = context;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_my_info_time_line_item_list, parent, false);

        return new TimeLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TimeLineViewHolder holder, final int position) {
        LifeEvent timeLineItem = items.get(position);
        // A description counts as present only if it isn't null, empty or exactly "null"; that
        // last comparison is case-sensitive.
        if(timeLineItem.getDescription() != null && !timeLineItem.getDescription().equals("") && !timeLineItem.getDescription().equals("null")) {
            // From API level 24 the two-argument Html.fromHtml is used; older devices only have
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.descriptionText.setText(Html.fromHtml(timeLineItem.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            }
            else{
                holder.descriptionText.setText(Html.fromHtml(timeLineItem.getDescription()));
            }
            holder.descriptionText.setVisibility(View.VISIBLE);
        }
        else{
            // Clearing the text as well as hiding it keeps a recycled row from holding the
            // previous item's description.
            holder.descriptionText.setText("");
            holder.descriptionText.setVisibility(View.GONE);
        }
        if(timeLineItem.getDescriptionHeader() != null && !timeLineItem.getDescriptionHeader().equals("") && !timeLineItem.getDescriptionHeader().equals("null")) {
            holder.headerText.setText(timeLineItem.getDescriptionHeader());
            holder.headerText.setVisibility(View.VISIBLE);
        }
        else{
            holder.headerText.setVisibility(View.GONE);
        }
        Date dt = null;
        try {
            // Parsing uses the pattern year-month-day, a T, then hours, minutes and seconds, read
            // in English. A stored value with month 03 and day 05 comes out as "March-05" on an
            // English-language device, because the output format on the next step uses the
            // device's default locale.
            dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(timeLineItem.getStartDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);

            String date = new SimpleDateFormat("MMMM-dd").format(calendar.getTime());

            holder.dateText.setText(date);

        } catch (ParseException e) {
            // On a parse failure the trace is printed and dateText is not set for this row.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(TimeLineViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 1; onCreateViewHolder ignores the type, so both types use
        // the same row layout.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public  void updateItems(List<LifeEvent> eventList){
        items = eventList;
        notifyDataSetChanged();
    }

    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        TextView headerText;
        TextView dateText;

        public TimeLineViewHolder(View itemView) {
            super(itemView);
            descriptionText = (TextView)itemView.findViewById(R.id.txtDescription);
            headerText = (TextView)itemView.findViewById(R.id.txtDescriptionHeader);
            dateText = (TextView)itemView.findViewById(R.id.txtStartDate);
        }
    }
}
