// Stand-in for WheelView's adapter.WheelArrayAdapter (not on Maven Central): a list of items whose
// drawables the wheel shows, one a position.
package com.gallalio.wheelview.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class WheelArrayAdapter<T> {

    private final List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    public abstract Drawable getDrawable(int position);

    public int getCount() {
        return items.size();
    }
}
