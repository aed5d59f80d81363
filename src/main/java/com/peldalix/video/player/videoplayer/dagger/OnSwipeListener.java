/*
 * Told, without arguments, that a swiped row was just removed.
 */
package com.peldalix.video.player.videoplayer.dagger;

public interface OnSwipeListener {

    void onSwipeItemListener();

}
