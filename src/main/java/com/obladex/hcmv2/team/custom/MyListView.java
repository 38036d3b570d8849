/*
 * Lets a ListView report the full height of all its rows by replacing only the height spec; width
 * is measured as the parent asks.
 */
package com.obladex.hcmv2.team.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that shows all its rows at full height instead of scrolling inside itself, for lists
 * placed in a scrolling screen or dialog.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A measure spec keeps its mode in the top two bits, hence the shift right by two.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height AT_MOST can carry, so every row is measured and laid out.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
