// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.VideoResult;

/**
 * Receives the videos that MediaLoader.loadVideos found.
 */
public abstract class OnVideoLoaderCallBack {

    public abstract void onResult(VideoResult result);
}
