/*
 * A ViewPager whose touch handling depends on one flag: while pagingEnabled is false, both touch
 * callbacks return false without calling ViewPager, so swipes neither get intercepted nor change
 * pages. setPagingEnabled(true) passes events through to the normal swipe behaviour.
 */
package com.obladex.hcmv2.performance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts false, so swiping stays off until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled = false;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {

            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
