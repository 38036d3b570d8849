/*
 * Draws a filled shape of one fixed colour that fills the view: the corner radius is half the
 * shorter side, so equal sides make a circle and unequal ones a bar with round ends.
 */
package com.obladex.hcmv2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A colour marker added in code to a row's indicator area: a dot of the given colour, or a
 * rounded bar when the area gives it a long shape. Without a size from its parent it is 10dp
 * square.
 */
public class ColorIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ColorIndicatorView(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 10dp in pixels, e.g. 20px at density 2; resolveSize keeps it unless the parent gives an
        // exact size or a smaller limit.
        int preferred = Math.round(10 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The reused bounds object avoids allocating during each draw.
        bounds.set(0, 0, getWidth(), getHeight());
        // A 40x10 view gets radius 5, so its ends are half-circles; a 10x10 view gets a full
        // circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
