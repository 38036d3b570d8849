/*
 * Sizes each wheel item as a square around its circle's centre, whose half-side is the radius
 * times a factor that falls off with the item's angle from the selection.
 */
package com.gallalio.wheelview.transformer;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;
import com.gallalio.wheelview.Circle;

public class ScalingItemTransformer implements WheelItemTransformer {

    @Override
    public void transform(WheelView.ItemState wheelItem, Rect rect) {
        // Scale starts at 1.12 and shrinks with |angle from selection|, bottoming out at 0.9, e.g. 20 gives
        // 0.28, capped at 0.25.
        float pscale =  Math.min(1.12f, 1.15f - Math.min(0.25f, Math.abs(wheelItem.getAngleFromSelection() * 0.014f)));
        Circle wheelChild = wheelItem.getBounds();

        // With radius 40 and angle 10 the factor is 1.15 - 0.14 = 1.01, so this is 40.4, and a
        // centre at 100 gives a rect from 60 to 140.
        float scale = pscale * wheelChild.getRadius();

        float childX = wheelChild.getCenterX();
        float childY = wheelChild.getCenterY();

        // Square of half-side scale centred on the child.
        rect.set(Math.round(childX - scale), Math.round(childY - scale),
                Math.round(childX + scale), Math.round(childY + scale));
    }

}
