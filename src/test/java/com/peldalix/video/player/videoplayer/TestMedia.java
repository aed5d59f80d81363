package com.peldalix.video.player.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.MediaStoreProvider;

/**
 * What the device gives the app before a test: the permissions a user grants and a media store
 * over a folder of files.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Registers the media store for authority media and fills it from the folder. */
    public static MediaStoreProvider mediaStore(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(folder);
        return provider;
    }

    /** Writes a file of the given size under folder/album, creating the album folder. */
    public static File video(File folder, String album, String name, int bytes) throws IOException {
        File dir = new File(folder, album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }
}
