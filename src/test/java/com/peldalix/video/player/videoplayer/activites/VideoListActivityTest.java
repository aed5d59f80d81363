/*
 * Robolectric tests that drive VideoListActivity the way a user reaches it. Before each test, real
 * files are written to a temporary folder and scanned into a media store. Each test then calls
 * open(), which launches MainActivity2, taps the Trips album row and builds VideoListActivity from
 * the intent that tap started. The row, names, text and click helpers read the activity field that
 * open() sets, so they only work after open(). They also run the main looper, so the screen is up
 * to date before each assertion.
 */
package com.peldalix.video.player.videoplayer.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.TestMedia;
import com.peldalix.video.player.videoplayer.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MediaStoreProvider;

/**
 * The videos screen as a user reaches it: MainActivity2 over a media store of one album
 * (beach 300 bytes, city 100, park 200; modified city, beach, park) and another album, then a tap
 * on the album row.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so renames and deletes in one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so a test can rescan the folder after writing a new file, as the player-result test
     * does.
     */
    private MediaStoreProvider store;
    private File album;
    /**
     * Null until open() runs. Every helper that takes only an id or a position reads it.
     */
    private VideoListActivity activity;

    @Before
    public void setUp() throws Exception {
        // These static flags outlive each test in the same JVM, so they are set to known values
        // before every launch.
        MainActivity2.isViewWithCatalog = true;
        MainActivity2.isMultiSelected = false;
        VideoListActivity.isMultiSelected = false;
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTasks run on the calling thread; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMedia.grantPermissions();
        TestMedia.video(tmp.getRoot(), "Trips", "beach.mp4", 300).setLastModified(2_000_000);
        TestMedia.video(tmp.getRoot(), "Trips", "city.mp4", 100).setLastModified(1_000_000);
        TestMedia.video(tmp.getRoot(), "Trips", "park.mp4", 200).setLastModified(3_000_000);
        // zoo.mp4 keeps its current modification time. It lives in a second album, which is why
        // open() has to look for Trips by name instead of taking the first row.
        TestMedia.video(tmp.getRoot(), "Other", "zoo.mp4", 50);
        album = new File(tmp.getRoot(), "Trips");
        // Scanning happens after all the files exist. A file written later only shows up after
        // another scan.
        store = TestMedia.mediaStore(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Undoes the executor override so the next test starts from Robolectric's default
        // AsyncTask behaviour.
        ShadowPausedAsyncTask.reset();
    }

    /** MainActivity2, a tap on the Trips album row, then the screen it starts. */
    private VideoListActivity open() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.album_recyclerview);
        int position = 0;
        // Walks the folder list until the name is Trips. If no album had that name, get() would
        // run past the end and throw.
        while (!MainActivity2.videoFolders.get(position).getName().equals("Trips")) {
            position++;
        }
        row(albums, position).performClick();
        // Takes the intent the row tap started and passes it on, so VideoListActivity gets the
        // same extras MainActivity2 sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Advances the main looper's clock by 100 ms so posted layout and adapter work runs.
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, and
        // the next step would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }

    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Counts the adapter's items, not the child views, so a filtered or reloaded list is read
        // at its current size.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the More popup. */
    private void more(int id) {
        click(R.id.llMore);
        // Relies on llMore having just shown a popup window, and taps the item inside that popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAlbumsVideosInTheSavedOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // With these saved values the expected order is beach (300 bytes), park (200), city (100),
        // which is size from largest to smallest.
        PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_SortType, 1);
        PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_SortOrder, 1);
        open();
        assertEquals(Arrays.asList("beach.mp4", "park.mp4", "city.mp4"), names());
        assertEquals("Trips", text(R.id.tvCollapseToolBarTitle));
        assertEquals("3 videos", text(R.id.tvToolBarCount));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_nodata).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndTapPlaysTheFoundVideo() throws Exception {
        open();
        click(R.id.llSearch);
        ((TextView) activity.findViewById(R.id.edtSearch)).setText("A");
        // The filter runs on its own thread.
        for (int i = 0; i < 100 && names().size() != 2; i++) {
            // Polls at most 100 times 20 ms, about 2 seconds. If the count never settles, the
            // assertion below fails and shows the list it got.
            Thread.sleep(20);
        }
        // The uppercase "A" matches beach and park but not city, so the match ignores case.
        assertEquals(Arrays.asList("beach.mp4", "park.mp4"), names());
        // Row 1 of the filtered list is park. The player receives a list plus an index, and the
        // test checks that the index points at park.
        row(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        List<VideoItem> list = (List<VideoItem>) player.getSerializableExtra("VideoList");
        assertEquals("park.mp4", list.get(player.getIntExtra("videoIndex", -1)).getDisplayName());

        click(R.id.ivClose);
        for (int i = 0; i < 100 && names().size() != 3; i++) {
            Thread.sleep(20);
        }
        // Closing search brings back all three rows in the order used when no sort preference is
        // saved.
        assertEquals(Arrays.asList("beach.mp4", "city.mp4", "park.mp4"), names());
    }

    @Test
    public void sortDialogSortsAndSaves() {
        open();
        more(R.id.tv_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickIn(dialog, R.id.rb_dataM);
        clickIn(dialog, R.id.rb_descending);
        clickIn(dialog, R.id.ll_done);
        assertFalse(dialog.isShowing());
        // Sorting by date, newest first, gives park (3,000,000 ms), beach (2,000,000), city
        // (1,000,000). The two choices are then saved as 2 and 1.
        assertEquals(Arrays.asList("park.mp4", "beach.mp4", "city.mp4"), names());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, PreferenceHelper.getIntValue(context, PreferenceHelper.Pre_SortType, 0));
        assertEquals(1, PreferenceHelper.getIntValue(context, PreferenceHelper.Pre_SortOrder, 0));
    }

    @Test
    public void editModeSelectsAndEnablesRenameForOne() {
        open();
        more(R.id.tv_edit);
        // Child 2 of the toolbar animator is the selection toolbar; child 0 is the normal one.
        assertEquals(2, ((ViewAnimator) activity.findViewById(R.id.toolBarViewAnimator)).getDisplayedChild());
        assertEquals("0 selected", text(R.id.tvToolBarSelected));
        row(0).performClick();
        assertEquals("1 selected", text(R.id.tvToolBarSelected));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llbottomMenu).getVisibility());
        // Rename is offered only while exactly one video is selected. With one selected it has a
        // listener and text_color3; with two the listener is gone and the text turns gary.
        assertTrue(activity.findViewById(R.id.ll_rename_menu).hasOnClickListeners());
        assertEquals(ContextCompat.getColor(activity, R.color.text_color3), ((TextView) activity.findViewById(R.id.tv_rename_menu)).getCurrentTextColor());
        row(2).performClick();
        assertEquals("2 selected", text(R.id.tvToolBarSelected));
        assertFalse(activity.findViewById(R.id.ll_rename_menu).hasOnClickListeners());
        assertEquals(ContextCompat.getColor(activity, R.color.gary), ((TextView) activity.findViewById(R.id.tv_rename_menu)).getCurrentTextColor());
        click(R.id.ivSelectAll);
        assertEquals("3 selected", text(R.id.tvToolBarSelected));
        // Back leaves selection mode and brings back the normal toolbar with its video count.
        activity.onBackPressed();
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.toolBarViewAnimator)).getDisplayedChild());
        assertEquals("3 videos", text(R.id.tvToolBarCount));
    }

    @Test
    public void shareSendsContentUrisThroughAChooser() {
        open();
        // The long click starts selection with beach, and the plain click adds park, so two files
        // are shared.
        row(0).performLongClick();
        row(2).performClick();
        click(R.id.llShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Each file goes out as a content URI under the app's provider authority, in selection
            // order, not as a file path.
            assertEquals("content", uri.getScheme());
            assertEquals("com.peldalix.video.player.videoplayer.provider", uri.getAuthority());
        }
        assertTrue(uris.get(0).getPath().endsWith("/Trips/beach.mp4"));
        assertTrue(uris.get(1).getPath().endsWith("/Trips/park.mp4"));
    }

    @Test
    public void deleteAsksThenDeletesAndReloads() {
        open();
        row(0).performLongClick();
        click(R.id.lldelete);
        // Cancelling keeps the file and closes the bottom menu.
        clickIn(ShadowDialog.getLatestDialog(), R.id.ll_cancel);
        assertTrue(new File(album, "beach.mp4").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.llbottomMenu).getVisibility());

        // In the default order, rows 0 and 1 are beach and city. Confirming deletes both files and
        // reloads the list down to park.
        row(0).performClick();
        row(1).performClick();
        click(R.id.lldelete);
        clickIn(ShadowDialog.getLatestDialog(), R.id.ll_delete);
        assertFalse(new File(album, "beach.mp4").exists());
        assertFalse(new File(album, "city.mp4").exists());
        assertEquals(Arrays.asList("park.mp4"), names());
    }

    @Test
    public void renameRefusesBlankOrSameNameThenRenames() {
        open();
        row(1).performLongClick();
        // A blank name and the same name in other letter case are both refused with the same
        // toast. The dialog is filled with the current name each time.
        for (String name : new String[]{"  ", "CITY.MP4"}) {
            click(R.id.ll_rename_menu);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("city.mp4", ((TextView) dialog.findViewById(R.id.et_rename)).getText().toString());
            ((TextView) dialog.findViewById(R.id.et_rename)).setText(name);
            clickIn(dialog, R.id.ll_rename);
            assertEquals("Write valid album name", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(new File(album, "city.mp4").exists());

        click(R.id.ll_rename_menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_rename)).setText(" town.mp4 ");
        clickIn(dialog, R.id.ll_rename);
        assertFalse(new File(album, "city.mp4").exists());
        assertTrue(new File(album, "town.mp4").exists());
        assertTrue(names().contains("town.mp4"));
        assertFalse(names().contains("city.mp4"));
    }

    @Test
    public void tapOpensThePlayerAndItsResultReloads() throws Exception {
        open();
        row(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The player is started for a result with request code 201, and its index 1 points at city
        // in the list passed.
        assertEquals(201, started.requestCode);
        assertEquals(VideoPlayActivity.class.getName(), started.intent.getComponent().getClassName());
        List<VideoItem> list = (List<VideoItem>) started.intent.getSerializableExtra("VideoList");
        assertEquals(3, list.size());
        assertEquals(1, started.intent.getIntExtra("videoIndex", -1));
        assertEquals("city.mp4", list.get(1).getDisplayName());

        // river.mp4 only reaches the store through the rescan. The RESULT_OK delivered next makes
        // the screen reload to four videos.
        TestMedia.video(tmp.getRoot(), "Trips", "river.mp4", 10);
        store.scan(tmp.getRoot());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, names().size());
        assertEquals("4 videos", text(R.id.tvToolBarCount));
    }
}
