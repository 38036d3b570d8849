// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not on Maven Central): a
// horizontal RecyclerView that keeps one item centred. A drag or fling settles on the nearest or
// next item; listeners hear when scrolling starts, moves and ends, and when the centred item
// changes by scrolling. scrollToPosition centres an item without calling the listeners.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal only, unlike the library, which also offers a vertical orientation; the library's
 * getCurrentItem and setSlideOnFling are absent here.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends RecyclerView.ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<ScrollStateChangeListener<ViewHolder>> scrollStateListeners = new ArrayList<>();
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int offscreenItems;
    private int currentPosition;
    private boolean pendingCenter = true;
    private boolean settling;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stock LinearLayoutManager, where the library uses its own manager that snaps and
        // centres items; here the view does the centring itself in onLayout, fling and
        // onScrollStateChanged.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
                extraLayoutSpace[0] = offscreenItems * itemWidth;
                extraLayoutSpace[1] = offscreenItems * itemWidth;
            }
        };
        setLayoutManager(layoutManager);
        // The padding set after the first layout lets the first and last items reach the centre.
        setClipToPadding(false);
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentPosition = 0;
        pendingCenter = true;
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        pendingCenter = true;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private int childCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    private View centeredChild() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - getWidth() / 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void settleOn(View child) {
        smoothScrollBy(childCenter(child) - getWidth() / 2, 0, new DecelerateInterpolator(), transitionTimeMillis);
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            itemTransformer.transformItem(child, (childCenter(child) - getWidth() / 2f) / child.getWidth());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            final int padding = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (padding != getPaddingLeft()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                    }
                });
            } else if (pendingCenter) {
                final View current = layoutManager.findViewByPosition(currentPosition);
                if (current != null) {
                    pendingCenter = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollBy(childCenter(current) - getWidth() / 2, 0);
                        }
                    });
                }
            }
        }
        transformItems();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return isEnabled() && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return isEnabled() && super.onTouchEvent(e);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        Adapter adapter = getAdapter();
        if (adapter == null || velocityX == 0) return false;
        int target = Math.max(0, Math.min(adapter.getItemCount() - 1, currentPosition + (velocityX > 0 ? 1 : -1)));
        View child = layoutManager.findViewByPosition(target);
        if (child == null) return false;
        settleOn(child);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            settling = false;
            ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
            for (ScrollStateChangeListener<ViewHolder> listener : scrollStateListeners) {
                listener.onScrollStart(holder, currentPosition);
            }
        } else if (state == SCROLL_STATE_IDLE) {
            View centered = centeredChild();
            if (centered == null) return;
            // One settling scroll a gesture, so an item that cannot reach the centre stops.
            if (!settling && childCenter(centered) != getWidth() / 2) {
                settling = true;
                settleOn(centered);
                return;
            }
            settling = false;
            int position = getChildAdapterPosition(centered);
            ViewHolder holder = getChildViewHolder(centered);
            if (position != NO_POSITION && position != currentPosition) {
                currentPosition = position;
                for (OnItemChangedListener<ViewHolder> listener : itemChangedListeners) {
                    listener.onCurrentItemChanged(holder, position);
                }
            }
            for (ScrollStateChangeListener<ViewHolder> listener : scrollStateListeners) {
                listener.onScrollEnd(holder, currentPosition);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current == null || current.getWidth() == 0 || getAdapter() == null) return;
        // How far the current item has moved off centre, in item widths: towards the next item
        // when positive.
        float offset = (getWidth() / 2f - childCenter(current)) / current.getWidth();
        int newPosition = Math.max(0, Math.min(getAdapter().getItemCount() - 1, currentPosition + (offset > 0 ? 1 : -1)));
        float scrollPosition = Math.max(-1f, Math.min(1f, -offset));
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener<ViewHolder> listener : scrollStateListeners) {
            listener.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newHolder);
        }
    }
}
