// Stand-in for ShadowView (com.loopeer.shadow, not on Maven Central): a frame that lays out and
// shows its children; the shadow it would draw round them is left out.
package com.loopeer.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
