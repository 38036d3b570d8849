// Stand-in for WheelView's WheelItemTransformer (not on Maven Central): transform(state, rect) sets
// the bounds an item is drawn in.
package com.gallalio.wheelview.transformer;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;

public interface WheelItemTransformer {
    void transform(WheelView.ItemState itemState, Rect itemBounds);
}
