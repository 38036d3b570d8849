/*
 * Builds one page per item for a ViewPager, inflating the same row layout the training list uses,
 * and removes each page when the pager drops it.
 */
package com.obladex.hcmv2.adapter5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.schedule.model.EmployeeDetail;

import java.util.List;

/**
 * One page per ongoing training, showing its program name and start date. The items follow
 * TrainingProgramsActivity's mapping: first name holds the program name, last name the start date.
 */
public class TrainingPagerAdapter extends PagerAdapter {

    private List<EmployeeDetail> items;
    private LayoutInflater inflater;

    public TrainingPagerAdapter(Context context, List<EmployeeDetail> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new backing list and redraws.
     */
    public void updateTrainings(List<EmployeeDetail> items) {
        // Kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after updateTrainings the pager destroys and rebuilds
        // all pages instead of keeping pages bound to the old list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmployeeDetail item = items.get(position);
        View page = inflater.inflate(R.layout.row_team_traing_schedule_list, container, false);
        TextView titleView = page.findViewById(R.id.hr_title);
        TextView timeView = page.findViewById(R.id.time);
        titleView.setText(item.getFirstName());
        timeView.setText(item.getLastName());
        // The page must be added here and removed in destroyItem; the pager expects both.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
