package com.peldalix.video.player.videoplayer.utils;

/**
 * The toolbar's modes. A mode's ordinal is the index of its child in toolBarViewAnimator, so the
 * order here is the order of those children: Main, Search, Edit.
 */
public enum ToolBarMode {
    Main, Search, Edit
}
