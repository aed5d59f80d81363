// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of videos. Its list is an ArrayList, so callers may pass it on as Serializable.
 */
public class VideoFolder extends BaseFolder {
    private final ArrayList<VideoItem> items = new ArrayList<>();

    public VideoFolder(String id, String name) {
        super(id, name, TYPE_MAIN);
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
