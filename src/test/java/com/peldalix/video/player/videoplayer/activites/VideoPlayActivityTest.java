/*
 * Drives the video player under Robolectric the way a user reaches it. setUp puts three videos in
 * one album folder named Trip under a temporary root and hands that root to TestMedia.
 * openSecondVideo then goes from the albums screen through the album's list to a player built from
 * the list's own intent. It also stores the list the player received in the videos field, so it
 * must run before any videos.get call. popOut and overlay build on it to start the floating
 * service from the player's intent and to find the service's window among those the shadow window
 * manager holds.
 */
package com.peldalix.video.player.videoplayer.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.TestMedia;
import com.peldalix.video.player.videoplayer.customview.VerticalSeekBar;

import hb.xvideoplayer.flotingservice.FloatingVideoService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The player as a user reaches it: albums screen, the album, a tap on a video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Context app = RuntimeEnvironment.getApplication();
    List<VideoItem> videos;

    @Before
    public void setUp() throws Exception {
        // Both flags are static, so one test's state would carry into the next; each test starts
        // with both off.
        MainActivity2.isMultiSelected = false;
        MainActivity2.isViewWithCatalog = false;
        TestMedia.grantPermissions();
        // The pop-out tests add a TYPE_APPLICATION_OVERLAY window, which the draw-over-apps
        // setting governs; this grants it for every test.
        ShadowSettings.setCanDrawOverlays(true);
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            TestMedia.video(temp.getRoot(), "Trip", name, 100);
        }
        TestMedia.mediaStore(temp.getRoot());
    }

    /** Opens the album and taps its second video; returns the player built from that intent. */
    private VideoPlayActivity openSecondVideo() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Runs pending main-thread work so the album list is bound before getChildAt reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.album_recyclerview)).getChildAt(0).performClick();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        videos = (List<VideoItem>) intent.getSerializableExtra("VideoList");
        // The player gets the very intent the list started, so it sees the same extras and the
        // same position.
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    private static void assertPlays(VideoPlayActivity player, VideoItem video) {
        // The shadow records the path handed to the VideoView, since nothing really plays under
        // Robolectric.
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(video.getDisplayName(), ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void playsTappedVideo_stepsNextAndPrevious_andPlaysNextAtEnd() {
        VideoPlayActivity player = openSecondVideo();
        assertPlays(player, videos.get(1));

        // Next steps from index 1 to 2, and Prev below goes back to 1.
        player.findViewById(R.id.tvNext).performClick();
        assertPlays(player, videos.get(2));
        player.findViewById(R.id.tvPrev).performClick();
        assertPlays(player, videos.get(1));

        VideoView videoView = player.findViewById(R.id.videoView);
        // The shadow never reaches the end of a video, so the test calls the completion listener
        // itself; finishing video 1 moves on to video 2.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertPlays(player, videos.get(2));
        // The last one stays.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        // Index 2 is the last of three, so completion has nowhere to go and the same video stays.
        assertPlays(player, videos.get(2));
    }

    @Test
    public void volumeBarTouchSetsMusicVolume() {
        VideoPlayActivity player = openSecondVideo();
        VerticalSeekBar bar = player.findViewById(R.id.volumeSeekBar);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range equals the music stream's range, so a progress value is a volume level
        // with no scaling.
        assertEquals(max, bar.getMax());

        // Top is max, bottom is 0.
        move(bar, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A y equal to the bar's height is its bottom edge, which gives volume 0.
        move(bar, bar.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A listener set on the bar hears where a touch starts and ends as well.
        List<String> heard = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop");
            }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        // A press and release at the same point report start, then stop, in that order.
        assertEquals(List.of("start", "stop"), heard);
    }

    private static void move(View view, float y) {
        touch(view, MotionEvent.ACTION_MOVE, y);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state; x stays at 5 and only
        // y varies, as the vertical bar reads y.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    /** Pops the player out at 1500 ms; returns the started service, with its overlay. */
    private ServiceController<FloatingVideoService> popOut() {
        // Seeking to 1500 ms first lets the tests check that this position reaches the floating
        // player and comes back again.
        VideoPlayActivity player = openSecondVideo();
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(1500);
        player.findViewById(R.id.tvPopOut).performClick();
        // The pop-out hands playback to a service and finishes the player.
        assertTrue(player.isFinishing());
        Intent intent = shadowOf(player).getNextStartedService();
        assertEquals(FloatingVideoService.class.getName(), intent.getComponent().getClassName());
        // startCommand runs onStartCommand with the player's intent, with flags 0 and start id 1;
        // the overlay is expected to exist only after this.
        return Robolectric.buildService(FloatingVideoService.class, intent).create().startCommand(0, 1);
    }

    /** The window that holds the floating player, or null. */
    private static View overlay(FloatingVideoService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first window that holds floatingVideoView, and null once that window is
        // removed.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view.findViewById(R.id.floatingVideoView) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void popOutShowsOverlay_tapReopensPlayerAtPosition() {
        ServiceController<FloatingVideoService> controller = popOut();
        FloatingVideoService service = controller.get();
        View overlay = overlay(service);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        VideoView floating = overlay.findViewById(R.id.floatingVideoView);
        assertEquals(videos.get(1).getPath(), shadowOf(floating).getVideoPath());
        // The floating player resumes at the 1500 ms the player had reached.
        assertEquals(1500, floating.getCurrentPosition());

        floating.performClick();
        // A tap on the floating video stops the service and starts the full player again.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("fromWindow", false));
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, so the test
        // checks that the flag is set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertPlays(player, videos.get(1));
        // The reopened player continues at the same 1500 ms.
        assertEquals(1500, ((VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void closeStopsServiceAndRemovesOverlay() {
        ServiceController<FloatingVideoService> controller = popOut();
        FloatingVideoService service = controller.get();
        overlay(service).findViewById(R.id.tvClose).performClick();
        // isStoppedBySelf only records the stop request.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // destroy() runs the service's onDestroy, and only after it is the overlay expected to be
        // gone.
        controller.destroy();
        assertNull(overlay(service));
    }
}
