/*
 * Receives row taps and long presses as adapter positions, and selection counts.
 */
package com.peldalix.video.player.videoplayer.adapters;

public interface Listener {

    void onClick(int position);

    void onLongClick(int position);

    void onSelectionChanged(int count);
}
