// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What one load found: the folders (a mutable list, callers sort it in place) and all videos.
 */
public class VideoResult {
    private final ArrayList<VideoFolder> folders;
    private final ArrayList<VideoItem> items;

    public VideoResult(List<VideoFolder> folders, List<VideoItem> items) {
        this.folders = new ArrayList<>(folders);
        this.items = new ArrayList<>(items);
    }

    public List<VideoFolder> getFolders() {
        return folders;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
