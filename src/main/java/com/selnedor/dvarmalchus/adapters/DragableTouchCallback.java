/*
 * Translates RecyclerView touch gestures into PageCallback calls: each step of a drag reports the
 * from and to adapter positions, a swipe reports the dismissed position, and the end of a drag
 * reports completion. Rows can be dragged up or down and swiped toward start or end. Long-press
 * dragging is off, so a drag begins only when ItemTouchHelper.startDrag is called for a row. The
 * dragging field carries state between onSelectedChanged calls so that a finished drag, and not a
 * finished swipe, triggers onComplete.
 */
package com.selnedor.dvarmalchus.adapters;

import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selnedor.dvarmalchus.PageCallback;

public class DragableTouchCallback extends ItemTouchHelper.Callback {

    private final PageCallback listener;
    private boolean dragging;

    public DragableTouchCallback(PageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(
                viewHolder.getAdapterPosition(),
                target.getAdapterPosition()
        );
        // Returning true tells ItemTouchHelper the move happened, so the listener must already
        // have reordered its data and notified the adapter.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_IDLE:
                if (dragging) {
                    listener.onComplete();
                }
                break;
            case ItemTouchHelper.ACTION_STATE_DRAG:
                ((DragableAdapter.ItemViewHolder) viewHolder).mainLayout.setBackgroundColor(Color.parseColor("#FFADD0DC"));
        }
        dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(
                viewHolder.getAdapterPosition()
        );
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
