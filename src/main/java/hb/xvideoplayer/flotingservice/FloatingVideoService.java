/*
 * Runs a started, unbound Service that owns one overlay window. onCreate inflates the layout,
 * wires its two clicks and adds it to the WindowManager; onStartCommand loads the video from the
 * Intent; onDestroy removes the window. The window thus exists from creation, before any video is
 * set, and goes away when the service is destroyed. Tapping the video sends list, index and
 * position back to VideoPlayActivity with fromWindow true, matching the extras that activity
 * reads.
 */
package hb.xvideoplayer.flotingservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.activites.VideoPlayActivity;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import java.util.ArrayList;

/**
 * Plays one video of VideoList in a small window over other apps, from the position extra. A tap
 * on the video opens VideoPlayActivity again there; Close stops the service, which removes the
 * window.
 */
public class FloatingVideoService extends Service {
    WindowManager windowManager;
    View floatingView;
    VideoView videoView;
    ArrayList<VideoItem> videoItems;
    /**
     * Kept from the last start command so a tap can send them back to the activity.
     */
    int videoIndex;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A null parent, since a view added through WindowManager has no view parent; its size
        // comes from the LayoutParams below.
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_video, null);
        videoView = floatingView.findViewById(R.id.floatingVideoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FloatingVideoService.this, VideoPlayActivity.class);
                // Required because a Service has no activity task to start the activity into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("VideoList", videoItems);
                intent.putExtra("videoIndex", videoIndex);
                intent.putExtra("fromWindow", true);
                intent.putExtra(VideoPlayActivity.EXTRA_POSITION, videoView.getCurrentPosition());
                startActivity(intent);
                // Stopping runs onDestroy, which removes the overlay so it does not stay over the
                // reopened player.
                stopSelf();
            }
        });
        floatingView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE sends key input to whatever is underneath while touches on the window
        // still reach its views.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchors the window at the top-start corner, with its x and y offsets left at 0.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the list and the video; a second Pop out reuses the same
        // window, since onCreate runs once per service instance.
        videoItems = (ArrayList<VideoItem>) intent.getSerializableExtra("VideoList");
        videoIndex = intent.getIntExtra("videoIndex", 0);
        videoView.setVideoPath(videoItems.get(videoIndex).getPath());
        videoView.seekTo(intent.getIntExtra(VideoPlayActivity.EXTRA_POSITION, 0));
        videoView.start();
        // A system-restarted service would get no Intent to read a video from, so it is not
        // recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes the addView from onCreate; both stopSelf paths, Close and a tap, end here.
        windowManager.removeView(floatingView);
        super.onDestroy();
    }
}
