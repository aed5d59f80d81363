// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.bean;

import java.util.List;

/**
 * What one load found: the folders (the loader gives a mutable list, callers sort it in place)
 * and all videos.
 */
public class VideoResult {
    private final List<VideoFolder> folders;
    private final List<VideoItem> items;

    public VideoResult(List<VideoFolder> folders, List<VideoItem> items) {
        this.folders = folders;
        this.items = items;
    }

    public List<VideoFolder> getFolders() {
        return folders;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
