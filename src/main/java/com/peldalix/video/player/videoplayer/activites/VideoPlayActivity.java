/*
 * Plays a serialized list of VideoItem full screen. onCreate reads the list, the start index and
 * an optional resume position from the Intent, wires the controls, and calls playVideo, which sets
 * videoIndex again and loads the VideoView. Completion, Prev and Next all go through playVideo
 * with position 0, so only the first video opened can start part way in. Pop out passes the same
 * three extras to FloatingVideoService, which sends them back with fromWindow set, so the list,
 * index and position make a round trip between the two.
 */
package com.peldalix.video.player.videoplayer.activites;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.customview.VerticalSeekBar;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import hb.xvideoplayer.flotingservice.FloatingVideoService;

import java.util.ArrayList;

/**
 * Plays VideoList from videoIndex; Prev and Next step through the list and the next video starts
 * when one ends. The vertical bar sets the music volume; Pop out hands the video to
 * FloatingVideoService. With fromWindow true, playback starts at the position extra.
 */
public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /** Playback position in ms, sent to FloatingVideoService and back from it. */
    public static final String EXTRA_POSITION = "position";
    /**
     * The list as received, passed on unchanged to FloatingVideoService; videoIndex must stay
     * within 0..size-1 of it.
     */
    ArrayList<VideoItem> videoItems;
    /**
     * Kept current by playVideo so Prev, Next, completion and Pop out all read the entry now
     * loaded.
     */
    int videoIndex;
    VideoView videoView;
    TextView tvTitle;
    VerticalSeekBar volumeSeekBar;
    /**
     * Used for STREAM_MUSIC, both to size the volume bar and to apply its changes.
     */
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Intent intent = getIntent();
        // The cast is unchecked; callers put an ArrayList under VideoList.
        videoItems = (ArrayList<VideoItem>) intent.getSerializableExtra("VideoList");
        videoIndex = intent.getIntExtra("videoIndex", 0);
        // The position extra counts only with fromWindow true, e.g. fromWindow true and position
        // 42000 resumes 42 s in; a plain launch starts at 0.
        int position = intent.getBooleanExtra("fromWindow", false) ? intent.getIntExtra(EXTRA_POSITION, 0) : 0;

        tvTitle = findViewById(R.id.tvTitle);
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ending a video advances through the list the same way the Next button does.
                playNext();
            }
        });
        findViewById(R.id.tvPrev).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
        findViewById(R.id.tvPopOut).setOnClickListener(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        // The bar's range matches the device's music volume steps, and it starts at the current
        // volume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after setProgress, so the initial position is not written back
        // as a volume change.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies every change with flags 0, so no system volume panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Position is 0 unless the player was reopened from the floating window.
        playVideo(videoIndex, position);
    }

    /**
     * Shows the item's name, sets its path, seeks to position in ms and starts; index must be
     * within videoItems. VideoView keeps a seek made before the player is prepared and applies it
     * once prepared.
     */
    private void playVideo(int index, int position) {
        videoIndex = index;
        VideoItem item = videoItems.get(index);
        tvTitle.setText(item.getDisplayName());
        videoView.setVideoPath(item.getPath());
        videoView.seekTo(position);
        videoView.start();
    }

    /** The last video stays where it is. */
    private void playNext() {
        // For a list of 3, Next works from indexes 0 and 1; at 2 the test fails and nothing
        // changes.
        if (videoIndex < videoItems.size() - 1) {
            playVideo(videoIndex + 1, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPrev:
                // The mirror bound for Prev: at index 0 nothing changes.
                if (videoIndex > 0) {
                    playVideo(videoIndex - 1, 0);
                }
                break;
            case R.id.tvNext:
                playNext();
                break;
            case R.id.tvPopOut:
                popOut();
                break;
        }
    }

    private void popOut() {
        // Below API 23 the manifest permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The service's overlay window could not be added without this permission, so playback
            // stays here.
            Toast.makeText(this, "Allow drawing over other apps", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FloatingVideoService.class);
        intent.putExtra("VideoList", videoItems);
        intent.putExtra("videoIndex", videoIndex);
        intent.putExtra(EXTRA_POSITION, videoView.getCurrentPosition());
        startService(intent);
        // Closes the full-screen player so only the floating window keeps playing.
        finish();
    }
}
