// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.bean;

/**
 * A media folder ("bucket"): its id, its name and the view type that adapters switch on.
 */
public class BaseFolder {
    public static final int TYPE_MAIN = 0;

    private final String id;
    private final String name;
    private final int viewType;

    public BaseFolder(String id, String name, int viewType) {
        this.id = id;
        this.name = name;
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getViewType() {
        return viewType;
    }
}
