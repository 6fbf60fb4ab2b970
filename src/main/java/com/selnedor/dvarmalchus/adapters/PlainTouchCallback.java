package com.selnedor.dvarmalchus.adapters;

import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selnedor.dvarmalchus.PageCallback;

/**
 * Swipe and drag callback that passes row moves and swipes to a PageCallback as adapter positions.
 */
public class PlainTouchCallback extends ItemTouchHelper.Callback {

    private final PageCallback listener;
    private boolean dragging;

    public PlainTouchCallback(PageCallback listener) {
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
        // Returning true tells ItemTouchHelper the move was applied, so dragging continues from
        // the new position.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows drag vertically and swipe horizontally in either direction.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_IDLE:
                // IDLE follows the end of a drag or swipe. After a drag the listener rebinds rows,
                // which also clears the drag tint set below. Not after a swipe: onSwiped comes
                // later and reads the row's adapter position, which a rebind of every row voids.
                if (dragging) {
                    listener.onComplete();
                }
                break;
            case ItemTouchHelper.ACTION_STATE_DRAG:
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFADD0DC"));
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
        // With long-press drag off, a drag starts only if startDrag is called on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
