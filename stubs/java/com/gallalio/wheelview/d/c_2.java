// Stand-in for WheelView's WheelItemTransformer (not on Maven Central), under the name the first
// commit's d/b_2.java implements: a(state, rect) sets the bounds an item is drawn in.
package com.gallalio.wheelview.d;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;

public interface c_2 {
    void a(WheelView.c_2 itemState, Rect itemBounds);
}
