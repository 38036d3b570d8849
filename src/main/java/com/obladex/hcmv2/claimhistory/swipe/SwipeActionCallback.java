/*
 * Lets rows of a ClaimHistoryAdapter be swiped to the left, and reports each completed swipe to
 * the adapter's dismissItem with the row's position. Dragging is turned off, and drawing uses the
 * default swipe translation.
 */
package com.obladex.hcmv2.claimhistory.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.adapter2.ClaimHistoryAdapter;

public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    private ClaimHistoryAdapter adapter;

    public SwipeActionCallback(ClaimHistoryAdapter adapter) {
        // 0 drag directions and LEFT as the only swipe direction, so rows cannot be reordered or
        // swiped to the right.
        super(0, ItemTouchHelper.LEFT);

        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {


        // Returning false rejects every move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Handing the position to dismissItem collapses any expanded row and tells the adapter's
        // listener to delete that item.
        adapter.dismissItem(position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the default drawing runs, which moves the row with the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
