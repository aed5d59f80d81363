// Stand-in for the com.jiajunhui.xapp.medialoader library, which no registry serves: written from
// how this app calls it.
package com.jiajunhui.xapp.medialoader;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the videos of the media store and groups them into folders by bucket id. The callback
 * runs on the calling thread before loadVideos returns.
 */
public class MediaLoader {
    private static final MediaLoader LOADER = new MediaLoader();

    private static final String[] PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };

    private MediaLoader() {
    }

    public static MediaLoader getLoader() {
        return LOADER;
    }

    public void loadVideos(Activity activity, OnVideoLoaderCallBack callBack) {
        List<VideoItem> items = new ArrayList<>();
        Map<String, VideoFolder> folders = new LinkedHashMap<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem(cursor.getString(dataColumn), cursor.getString(nameColumn),
                            cursor.getLong(sizeColumn));
                    items.add(item);
                    String bucketId = cursor.getString(bucketIdColumn);
                    VideoFolder folder = folders.get(bucketId);
                    if (folder == null) {
                        folder = new VideoFolder(bucketId, cursor.getString(bucketNameColumn));
                        folders.put(bucketId, folder);
                    }
                    folder.getItems().add(item);
                }
            } finally {
                cursor.close();
            }
        }
        callBack.onResult(new VideoResult(new ArrayList<>(folders.values()), items));
    }
}
