// Stand-in for WheelView (com.lukedeighton.wheelview, not on Maven Central, here under the package
// the app names): the adapter's drawables sit round a circle, the one at the top is the selected
// one. Dragging turns the wheel, a tap on an item turns it to that item. Items are sized by the
// first commit's ScalingItemTransformer.
package com.gallalio.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallalio.wheelview.adapter.WheelArrayAdapter;
import com.gallalio.wheelview.transformer.ScalingItemTransformer;

/**
 * The wheel's rotation is kept in degrees, and item i is drawn at -90 + i * (360 / count) -
 * rotation. The selection is round(rotation / step) mod count, and the select listener fires only
 * when that index changes. For example, with 4 items the step is 90, so a rotation of 100 selects
 * item 1, and a release then snaps the rotation to 90. A touch that drags less than 5 degrees in
 * all counts as a tap on whichever item's circle holds the point. A new adapter keeps the
 * selection unless it is out of range.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    public interface OnWheelAngleChangeListener {
        void onWheelAngleChange(float angle);
    }

    /** ItemState: an item's angle away from the selection point and the circle it is drawn in. */
    public static class ItemState {
        float angleFromSelection;
        Circle bounds;

        public float getAngleFromSelection() {
            return angleFromSelection;
        }

        public Circle getBounds() {
            return bounds;
        }
    }

    // The selection point is the top of the wheel.
    private static final float SELECTION_ANGLE = -90f;

    private WheelArrayAdapter<?> adapter;
    private OnWheelItemSelectListener selectListener;
    private OnWheelItemClickListener clickListener;
    private OnWheelAngleChangeListener angleListener;
    private final ScalingItemTransformer transformer = new ScalingItemTransformer();
    private final ItemState itemState = new ItemState();
    private final Rect itemRect = new Rect();

    private float rotation;
    private int selectedPosition;
    private float centerX, centerY, wheelRadius, itemRadius;

    private float lastTouchAngle;
    private float dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelArrayAdapter<?> adapter) {
        this.adapter = adapter;
        if (selectedPosition >= itemCount()) {
            selectedPosition = 0;
            rotation = 0;
        }
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnWheelAngleChangeListener(OnWheelAngleChangeListener listener) {
        angleListener = listener;
    }

    /** Turns the wheel so that position is at the selection point. */
    public void setSelected(int position) {
        if (itemCount() == 0) return;
        setAngle(position * step());
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private float step() {
        return 360f / itemCount();
    }

    private void setAngle(float angle) {
        rotation = angle;
        if (angleListener != null) angleListener.onWheelAngleChange(angle);
        int count = itemCount();
        if (count > 0) {
            int position = Math.round(angle / step()) % count;
            if (position < 0) position += count;
            if (position != selectedPosition) {
                selectedPosition = position;
                if (selectListener != null) {
                    selectListener.onWheelItemSelected(this, adapter.getDrawable(position), position);
                }
            }
        }
        invalidate();
    }

    private static float normalize(float degrees) {
        float d = degrees % 360f;
        if (d > 180f) d -= 360f;
        if (d <= -180f) d += 360f;
        return d;
    }

    private float itemAngle(int position) {
        return SELECTION_ANGLE + position * step() - rotation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        float half = Math.min(w, h) / 2f;
        itemRadius = half * 0.2f;
        wheelRadius = half - itemRadius * 1.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        for (int i = 0; i < count; i++) {
            Drawable drawable = adapter.getDrawable(i);
            if (drawable == null) continue;
            double radians = Math.toRadians(itemAngle(i));
            itemState.angleFromSelection = normalize(itemAngle(i) - SELECTION_ANGLE);
            itemState.bounds = new Circle(centerX + wheelRadius * (float) Math.cos(radians),
                    centerY + wheelRadius * (float) Math.sin(radians), itemRadius);
            transformer.transform(itemState, itemRect);
            drawable.setBounds(itemRect);
            drawable.draw(canvas);
        }
    }

    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
    }

    private int itemAt(float x, float y) {
        for (int i = 0; i < itemCount(); i++) {
            double radians = Math.toRadians(itemAngle(i));
            float dx = x - (centerX + wheelRadius * (float) Math.cos(radians));
            float dy = y - (centerY + wheelRadius * (float) Math.sin(radians));
            if (dx * dx + dy * dy <= itemRadius * itemRadius) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float current = touchAngle(event);
                float delta = normalize(current - lastTouchAngle);
                lastTouchAngle = current;
                dragged += Math.abs(delta);
                setAngle(rotation - delta);
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragged < 5f) {
                    int position = itemAt(event.getX(), event.getY());
                    if (position >= 0) {
                        if (clickListener != null) {
                            clickListener.onWheelItemClick(this, position, position == selectedPosition);
                        }
                        setSelected(position);
                        return true;
                    }
                }
                // Settles on the selected item.
                setSelected(selectedPosition);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setSelected(selectedPosition);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
