package com.peldalix.video.player.videoplayer.dagger;

/**
 * Called from RecyclerHelper.onMove after its list was swapped.
 */
public interface OnDragListener {

    void onDragItemListener(int positionStart, int positionEnd);

}
