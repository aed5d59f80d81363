/*
 * Builds the albums screen over three albums of one video each, then calls a RecyclerHelper's
 * onMove and onSwiped directly, as ItemTouchHelper would during a gesture, instead of simulating
 * touches. The helper is given MainActivity2.videoFolders and the screen's adapter, so its changes
 * land in the list the screen shows. The test checks that adapter notifications and the helper's
 * listeners fire in a set order, and that the swiped album is gone from the shared list. Movement
 * flags stay zero until drag and swipe are enabled.
 */
package com.peldalix.video.player.videoplayer.dagger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.TestMedia;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerHelperTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void dragAndSwipeChangeTheShownAlbumsAndTellTheListeners() throws Exception {
        for (String album : new String[]{"A", "B", "C"}) {
            TestMedia.video(temp.getRoot(), album, "v.mp4", 1);
        }
        TestMedia.mediaStore(temp.getRoot());
        TestMedia.grantPermissions();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        // A copy taken before the helper changes the shared static list, so the expected contents
        // can be written in terms of the first order.
        List<VideoFolder> folders = new ArrayList<>(MainActivity2.videoFolders);
        List<String> events = new ArrayList<>();
        // Records the adapter's notifications in the same list as the listener calls, so their
        // order relative to each other can be asserted.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add("moved " + from + ">" + to);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start);
            }
        });

        RecyclerHelper helper = new RecyclerHelper(MainActivity2.videoFolders, list.getAdapter());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // With drag and swipe both off, as they start, the helper allows no movement at all.
        assertEquals(0, helper.getMovementFlags(list, first));
        // Each setter returns the helper, so they chain.
        helper.setRecyclerItemDragEnabled(true).setRecyclerItemSwipeEnabled(true);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT), helper.getMovementFlags(list, first));

        helper.setOnDragItemListener((from, to) -> events.add("drag " + from + ">" + to))
                .setOnSwipeItemListener(() -> events.add("swipe"));
        // Moving position 0 onto 1 turns [f0, f1, f2] into [f1, f0, f2], and the holder named
        // second now sits at adapter position 0.
        helper.onMove(list, first, second);
        // Swiping that holder removes position 0, which is f1, and leaves [f0, f2]; this is why
        // the expected events read "removed 0".
        helper.onSwiped(second, ItemTouchHelper.LEFT);

        assertEquals(List.of("moved 0>1", "drag 0>1", "removed 0", "swipe"), events);
        // Lets queued main-thread work run before the final checks on the list and the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(folders.get(0), folders.get(2)), MainActivity2.videoFolders);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
