// Stand-in for ArcProgressStackView (devlight.io.library, not on Maven Central): one ring a model,
// outermost first, each with its background track and its progress (0-100) as an arc from the
// top, its title drawn at the start of the arc. animateProgress() grows the arcs from zero.
package devlight.io.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {

    public static class Model {
        private final String title;
        private final float progress;
        private final int bgColor;
        private final int color;

        public Model(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        /** colors: the arc's colours; the stand-in draws the first. */
        public Model(String title, float progress, int bgColor, int[] colors) {
            this(title, progress, bgColor, colors.length > 0 ? colors[0] : Color.BLACK);
        }
    }

    private final List<Model> models = new ArrayList<>();
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean isAnimated;
    private boolean isShadowed;
    private boolean isRounded;
    private boolean modelBgEnabled;
    // Fraction of each model's progress drawn, 1 when not animating.
    private float shown = 1f;

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        // Attributes reach only View here; the library also reads its own styled XML attributes,
        // such as colours, widths and shadow.
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        invalidate();
    }

    public void setIsAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    /** Dragging the arcs is not offered by the stand-in. */
    public void setIsDragged(boolean isDragged) {
    }

    public void setIsShadowed(boolean isShadowed) {
        this.isShadowed = isShadowed;
        invalidate();
    }

    public void setIsRounded(boolean isRounded) {
        this.isRounded = isRounded;
        invalidate();
    }

    public void setModelBgEnabled(boolean modelBgEnabled) {
        this.modelBgEnabled = modelBgEnabled;
        invalidate();
    }

    public void animateProgress() {
        if (!isAnimated) {
            shown = 1f;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Fixed at 350 ms here; the library takes the duration from a setter or an XML attribute.
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (models.isEmpty()) return;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 2f / (models.size() + 1);
        arcPaint.setStrokeWidth(stroke * 0.8f);
        arcPaint.setStrokeCap(isRounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        if (isShadowed) {
            arcPaint.setShadowLayer(stroke * 0.2f, 0, stroke * 0.1f, Color.argb(60, 0, 0, 0));
        } else {
            arcPaint.clearShadowLayer();
        }
        textPaint.setTextSize(stroke * 0.4f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            float radius = size / 2f - stroke * (i + 0.5f);
            ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
            if (modelBgEnabled) {
                arcPaint.setColor(model.bgColor);
                canvas.drawArc(ring, 0, 360, false, arcPaint);
            }
            arcPaint.setColor(model.color);
            float sweep = 360f * Math.max(0f, Math.min(100f, model.progress)) / 100f * shown;
            // Always from the top over a full circle here; the library can set its start and sweep
            // angles.
            canvas.drawArc(ring, -90, sweep, false, arcPaint);
            if (model.title != null && !model.title.isEmpty()) {
                // A straight title near the top of the ring; the library draws each title along
                // its arc.
                canvas.drawText(model.title, cx + stroke * 0.3f, cy - radius + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }
}
