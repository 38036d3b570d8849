// Stand-in for CircleProgressView (at.grabner.circleprogress, not on Maven Central): a ring filled
// clockwise from the top by value (0-100) with the given text in its centre (the app shows text
// only). setValueAnimated moves the fill over a short animation and reports ANIMATING, then IDLE.
// It never spins.
package at.grabner.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a faint rim and a round-capped bar whose sweep is value out of a fixed 100, clockwise from
 * the top, with the text centred at a sixth of the ring's size. The ring is the padded square's
 * inscribed circle less half a stroke. Any setValue or setValueAnimated call cancels a running
 * animation first.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int[] barColors = {Color.BLACK};
    private float value;
    private String text = "";
    private AnimationStateChangedListener animationStateListener;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.argb(40, 0, 0, 0));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    /** TEXT is the only mode: the centre shows the text. */
    public void setTextMode(TextMode textMode) {
    }

    /** The stand-in never spins. */
    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** The text is shown as given, with no unit. */
    public void setUnitVisible(boolean unitVisible) {
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        animationStateListener = listener;
    }

    /** One colour fills the bar; more make a gradient round it. */
    public void setBarColor(int... colors) {
        barColors = colors.length == 0 ? new int[]{Color.BLACK} : colors;
        barPaint.setShader(null);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) animator.cancel();
        this.value = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setValueAnimated(float value) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(this.value, Math.max(0f, Math.min(MAX_VALUE, value)));
        animator.setDuration(900);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleProgressView.this.value = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyState(AnimationState.IDLE);
            }
        });
        notifyState(AnimationState.ANIMATING);
        animator.start();
    }

    private void notifyState(AnimationState state) {
        if (animationStateListener != null) animationStateListener.onAnimationStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        if (barColors.length > 1) {
            barPaint.setShader(new SweepGradient(cx, cy, barColors, null));
        } else {
            barPaint.setColor(barColors[0]);
        }
        canvas.drawArc(ring, 0, 360, false, rimPaint);
        canvas.drawArc(ring, -90, 360f * value / MAX_VALUE, false, barPaint);
        textPaint.setTextSize(size / 6f);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
