// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.bean;

import java.io.Serializable;

/**
 * One video row of the media store. Serializable, so a list of them can travel in an Intent.
 */
public class VideoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String displayName;
    private final long size;

    public VideoItem(String path, String displayName, long size) {
        this.path = path;
        this.displayName = displayName;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }
}
