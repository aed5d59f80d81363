package com.peldalix.video.player.videoplayer.dagger;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jiajunhui.xapp.medialoader.bean.VideoFolder;

import java.util.Collections;
import java.util.List;

/**
 * ItemTouchHelper callback that reorders or removes rows in the adapter's list of folders and
 * notifies the adapter.
 */
public final class RecyclerHelper extends ItemTouchHelper.Callback {
    private boolean isItemDragEnabled;
    private boolean isItemSwipeEnbled;
    /**
     * The caller's list, which the adapter shows, so swaps and removals here reach the adapter.
     */
    private List<VideoFolder> list;
    private RecyclerView.Adapter mAdapter;
    private OnDragListener onDragListener;
    private OnSwipeListener onSwipeListener;

    public final OnDragListener getOnDragListener() {
        return onDragListener;
    }

    public final void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public final OnSwipeListener getOnSwipeListener() {
        return onSwipeListener;
    }

    public final void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    /**
     * Removes the entry at viewHolderToPos from the list.
     */
    public final void onItemRemoved(int viewHolderFromPos, int viewHolderToPos) {
        this.list.remove(viewHolderToPos);
        this.mAdapter.notifyItemRemoved(viewHolderToPos);
    }

    public final void onItemMoved(int viewHolderFromPos, int viewHolderToPos) {
        Collections.swap(this.list, viewHolderFromPos, viewHolderToPos);
        this.mAdapter.notifyItemMoved(viewHolderFromPos, viewHolderToPos);
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Both flags start false, so no drag or swipe happens until enabled.
        int dragFlags = this.isItemDragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = this.isItemSwipeEnbled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    public boolean isLongPressDragEnabled() {
        return true;
    }

    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The positions are read before the move; afterwards the holders report their new ones.
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        onItemMoved(from, to);
        // onDragListener must be set before a drag starts; it is called without a null check.
        this.onDragListener.onDragItemListener(from, to);
        return true;
    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // onSwipeListener must be set before a swipe; removal uses the adapter position.
        onItemRemoved(viewHolder.getOldPosition(), viewHolder.getAdapterPosition());
        this.onSwipeListener.onSwipeItemListener();
    }

    /**
     * Setters return this so they can be chained after the constructor.
     */
    public final RecyclerHelper setRecyclerItemDragEnabled(boolean isItemDragEnabled) {
        this.isItemDragEnabled = isItemDragEnabled;
        return this;
    }

    public final RecyclerHelper setRecyclerItemSwipeEnabled(boolean isItemSwipeEnbled) {
        this.isItemSwipeEnbled = isItemSwipeEnbled;
        return this;
    }

    public final RecyclerHelper setOnDragItemListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
        return this;
    }

    public final RecyclerHelper setOnSwipeItemListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
        return this;
    }

    /**
     * Keeps the list the adapter shows; drag and swipe both start off.
     */
    public RecyclerHelper(List<VideoFolder> list, RecyclerView.Adapter mAdapter) {
        this.isItemDragEnabled = false;
        this.isItemSwipeEnbled = false;
        this.list = list;
        this.mAdapter = mAdapter;
    }
}
