// Stand-in for HorizontalInfiniteCycleViewPager (com.gigamole.infinitecycleviewpager, not on Maven
// Central): a horizontal ViewPager over the app's PagerAdapter; its pages do not wrap round.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
