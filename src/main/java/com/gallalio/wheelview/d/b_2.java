package com.gallalio.wheelview.d;

import android.graphics.Rect;

import com.gallalio.wheelview.WheelView;
import com.gallalio.wheelview.a_2;

public class b_2 implements c_2 {

    @Override
    public void a(WheelView.c_2 wheelItem, Rect rect) {
        // Scale starts at 1.12 and shrinks with |a()|, bottoming out at 0.9, e.g. a()=20 gives
        // 0.28, capped at 0.25.
        float pscale =  Math.min(1.12f, 1.15f - Math.min(0.25f, Math.abs(wheelItem.a() * 0.014f)));
        a_2 wheelChild = wheelItem.b();

        float scale = pscale * wheelChild.i();

        float childX = wheelChild.g();
        float childY = wheelChild.h();

        // Square of half-side scale centred on the child.
        rect.set(Math.round(childX - scale), Math.round(childY - scale),
                Math.round(childX + scale), Math.round(childY + scale));
    }

}
