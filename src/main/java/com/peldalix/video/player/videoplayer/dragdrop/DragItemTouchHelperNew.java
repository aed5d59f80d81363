package com.peldalix.video.player.videoplayer.dragdrop;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged to a new place, in any direction, after a long press; the adapter moves
 * its data through MoveHelperAdapter. Rows are not swiped.
 */
public class DragItemTouchHelperNew extends ItemTouchHelper.Callback {

    /**
     * Moves the row at fromPosition to toPosition; true when the move was made.
     */
    public interface MoveHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    private final MoveHelperAdapter adapter;

    public DragItemTouchHelperNew(MoveHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
