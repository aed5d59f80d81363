package com.peldalix.video.player.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Starts the app as a device would: `mvn test -Dtest=Start`, with `-Dmedia.dir=FOLDER` for another
 * folder of videos than stubs/media. It does the host's part only: the permissions a user grants,
 * the media store over the folder, and the launch of the launcher activity. Then it prints what
 * the screen shows and writes it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The native graphics' NIO class lookups abort the JVM when Glide's threads reach them first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        String mediaDir = System.getProperty("media.dir", "");
        File folder = new File(mediaDir.isEmpty() ? "stubs/media" : mediaDir).getAbsoluteFile();
        TestMedia.grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        TestMedia.mediaStore(folder);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Media folder: " + folder);
        System.out.println("Screen: " + text(screen, R.id.tvCollapseToolBarTitle) + " - "
                + text(screen, R.id.tvCollapseToolBarCount));
        RecyclerView albums = screen.findViewById(R.id.album_recyclerview);
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            System.out.println("  " + text(row, R.id.name) + ": " + text(row, R.id.videos) + " videos");
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
