/*
 * Draws a grey track ring, a blue arc from twelve o'clock and a thumb dot at the arc's end, all
 * sized from the view's smaller side. A touch runs from onTouchEvent to progressAt, which turns
 * the point into a value, and then to updateProgress, which clamps it, redraws and tells the
 * listener. onDraw repaints from max and progress alone.
 */
package com.obladex.hcmv2.performance.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a ring filled clockwise from the top up to progress out of max, with a thumb
 * at the end of the fill. Dragging round the ring sets the progress (it stops at 0 and max rather
 * than wrapping) and tells the listener as a seek bar does: start, each change, stop. Progress set
 * by code is reported with fromUser false.
 */
public class CircularSeekBar extends View {

    public interface ProgressListener {
        void onStartTrackingTouch(CircularSeekBar circularSeekBar);

        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar circularSeekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float max = 100f;
    private float progress;
    private ProgressListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x2e, 0x86, 0xc1));
        thumbPaint.setColor(Color.rgb(0x2e, 0x86, 0xc1));
    }

    public void setOnSeekBarChangeListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        // Lowers progress directly, not through updateProgress, so the listener is not told of
        // this change.
        if (progress > max) progress = max;
        invalidate();
    }

    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(float value, boolean fromUser) {
        // With max 100, 130 becomes 100 and -5 becomes 0. The listener fires even when the value
        // is unchanged.
        progress = Math.max(0f, Math.min(max, value));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    private float thumbRadius() {
        return Math.min(getWidth(), getHeight()) / 20f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float stroke = size / 20f;
        // For a 400 by 400 view: stroke 20 and thumb radius 20, so the ring radius is 200 - 20 -
        // 20 = 160.
        float radius = size / 2f - thumbRadius() - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // A zero max gives no sweep rather than a division by zero. Progress 25 of 100 sweeps 90
        // degrees. The start of -90 is the top because canvas angles run clockwise from three
        // o'clock.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        // A sweep of 90 gives 0 radians, putting the thumb at (cx + 160, cy) in that example.
        double end = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + radius * (float) Math.cos(end), cy + radius * (float) Math.sin(end), thumbRadius(), thumbPaint);
    }

    /** Progress at the touch point: the angle clockwise from the top, as a share of max. */
    private float progressAt(MotionEvent event) {
        // atan2 of (dx, centre y minus touch y) measures clockwise from the top, since screen y
        // grows downward. A touch right of centre gives 90 degrees, or 25 of 100. A touch to the
        // left gives -90, raised to 270.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) angle += 360;
        float value = (float) (angle / 360 * max);
        // A drag past the top stays at the end it came from.
        if (progress > max * 0.75f && value < max * 0.25f) return max;
        // Worked pair: from progress 80 of 100, a touch read as 10 returns 100 above; from
        // progress 10, a touch read as 90 returns 0 here.
        if (progress < max * 0.25f && value > max * 0.75f) return 0f;
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag as the finger moves; this is
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                updateProgress(progressAt(event), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
