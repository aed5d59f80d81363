/*
 * Drives MainActivity2 under Robolectric against a temporary tree of video files registered
 * through TestMedia. It checks the album grid, sorting, search, edit mode, delete, camera capture,
 * drag reorder and the rating dialog shown on Back. Each test resets the static fields
 * MainActivity2 keeps, grants permissions before launch, and drains the main looper after UI
 * actions so posted work and filter results land before assertions. Helpers read rows by scrolling
 * each adapter position into view. The rating tests check the saved IS_RATE flag, and one of them
 * uses a local FeedbackServer to see what was sent.
 */
package com.peldalix.video.player.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peldalix.video.player.videoplayer.activites.VideoListActivity;
import com.peldalix.video.player.videoplayer.adapters.FolderAdapter;
import com.peldalix.video.player.videoplayer.dragdrop.DragItemTouchHelperNew;
import com.peldalix.video.player.videoplayer.utils.PreferenceHelper;
import com.peldalix.video.player.videoplayer.utils.ToolBarMode;
import com.fuzzproductions.ratingbar.RatingBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * Holds the video files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The only video of Zed, used to check that delete removes the file from disk.
     */
    private File clip;
    private Context context;

    /**
     * Three albums: Movies with 2 videos, Zed with 1 and camera with 3; by name they sort
     * Movies, Zed, camera (case-sensitive).
     */
    @Before
    public void setUp() throws Exception {
        // MainActivity2 keeps these as statics, so without this reset they would carry over from
        // an earlier test in the same JVM.
        MainActivity2.videoFolders = new ArrayList<>();
        MainActivity2.isViewWithCatalog = false;
        MainActivity2.isMultiSelected = false;
        context = RuntimeEnvironment.getApplication();
        // Granted by default so launch does not open the overlay settings screen;
        // overlayPermissionIsAskedForWhenMissing turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        TestMedia.video(temp.getRoot(), "Movies", "a.mp4", 10);
        TestMedia.video(temp.getRoot(), "Movies", "b.mp4", 20);
        clip = TestMedia.video(temp.getRoot(), "Zed", "z.mp4", 30);
        for (int i = 0; i < 3; i++) {
            TestMedia.video(temp.getRoot(), "camera", "c" + i + ".mp4", 5);
        }
        // Runs after all files exist; the camera test calls it again after adding a new video.
        TestMedia.mediaStore(temp.getRoot());
    }

    private MainActivity2 launch() {
        // Permissions go first, since withoutPermissionItAsksAndAGrantLoads shows that a launch
        // without them loads no albums.
        TestMedia.grantPermissions();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Drains work posted during setup before the caller asserts.
        idle();
        return activity;
    }

    private static void idle() {
        // Robolectric's paused looper runs posted tasks only when idled, so every helper that acts
        // on the UI calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> albums(MainActivity2 activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row has a view holder only while it is laid out, so each position is scrolled into
            // view and laid out before it is read.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each entry reads name:count, e.g. Movies:2, matching the expected lists.
            names.add(((TextView) row.findViewById(R.id.name)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.videos)).getText());
        }
        return names;
    }

    private static void tapRow(MainActivity2 activity, int position) {
        // Idles first so holders exist for the current data; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        idle();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static int mode(Activity activity) {
        // The displayed child index equals a ToolBarMode ordinal, so tests compare it with
        // ordinal().
        return ((ViewAnimator) activity.findViewById(R.id.toolBarViewAnimator)).getDisplayedChild();
    }

    /** Opens More and taps one item of its popup. */
    private void menu(MainActivity2 activity, int item) {
        activity.findViewById(R.id.llMore).performClick();
        // The More click just above shows this popup, so the latest popup window is the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        idle();
    }

    private static View dialogView(int id) {
        // Reads the most recently shown dialog, so call it only after the action that opens one.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void startShowsAlbumsInAGridByTheSavedSort() {
        // Type 1 with order 0 is video count ascending, giving Zed:1, Movies:2, camera:3.
        PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_ASortType, 1);
        PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_ASortOrder, 0);
        MainActivity2 activity = launch();

        assertEquals("3 Albums", text(activity, R.id.tvCollapseToolBarCount));
        assertEquals("Video Player", text(activity, R.id.tvCollapseToolBarTitle));
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        // Three spans means the grid layout, as isViewWithCatalog was reset to false.
        assertEquals(3, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Zed:1", "Movies:2", "camera:3"), albums(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_nodata).getVisibility());
    }

    @Test
    public void noVideosShowsTheNoDataView() throws Exception {
        // Deletes each video's media store row while leaving the files on disk, so the activity's
        // query finds nothing.
        for (File album : temp.getRoot().listFiles()) {
            for (File video : album.listFiles()) {
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?", new String[]{video.getAbsolutePath()});
            }
        }
        MainActivity2 activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_nodata).getVisibility());
        assertEquals("0 Albums", text(activity, R.id.tvCollapseToolBarCount));

        // With no albums, Edit (popup or menu) does nothing and Back leaves search.
        menu(activity, R.id.tv_edit);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(ToolBarMode.Main.ordinal(), mode(activity));
        // Opens search so the Back below has a search mode to leave.
        activity.findViewById(R.id.llSearch).performClick();
        activity.onBackPressed();
        assertEquals(ToolBarMode.Main.ordinal(), mode(activity));
    }

    @Test
    public void withoutPermissionItAsksAndAGrantLoads() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the one the results below are delivered with.
        assertEquals(1, request.requestCode);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                List.of(request.requestedPermissions));
        // No adapter is set until permission is granted, so a null adapter shows that nothing
        // loaded.
        assertNull(((RecyclerView) activity.findViewById(R.id.album_recyclerview)).getAdapter());

        // A denial and an interrupted request load nothing.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(((RecyclerView) activity.findViewById(R.id.album_recyclerview)).getAdapter());

        // Both the shadow grants and the result array now say granted, so the load runs.
        TestMedia.grantPermissions();
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("3 Albums", text(activity, R.id.tvCollapseToolBarCount));
    }

    @Test
    public void overlayPermissionIsAskedForWhenMissing() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity2 activity = launch();

        // Launch opens the overlay settings screen for this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), settings.getData());
        // Nothing else was started besides the settings screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gridToggleSwitchesToAListAndBack() {
        MainActivity2 activity = launch();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);

        // Each click flips the static isViewWithCatalog and swaps the layout manager: a linear
        // list when true, a staggered grid when false.
        activity.findViewById(R.id.llGrid).performClick();
        assertTrue(MainActivity2.isViewWithCatalog);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        activity.findViewById(R.id.llGrid).performClick();
        assertFalse(MainActivity2.isViewWithCatalog);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void searchFiltersAlbumsByNameIgnoringCase() {
        MainActivity2 activity = launch();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        EditText search = activity.findViewById(R.id.edtSearch);

        activity.findViewById(R.id.llSearch).performClick();
        assertEquals(ToolBarMode.Search.ordinal(), mode(activity));
        // Uppercase CAM still matches camera, so matching ignores case; Movies and Zed have no
        // cam.
        search.setText("CAM");
        idle();
        assertEquals(List.of("camera:3"), albums(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivClose).getVisibility());

        // Spaces alone count as no filter, so all three albums show again.
        search.setText("   ");
        idle();
        assertEquals(3, list.getAdapter().getItemCount());

        search.setText("zzz");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // ivClose clears the text, which restores the full list and hides the close icon.
        activity.findViewById(R.id.ivClose).performClick();
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ivClose).getVisibility());

        activity.findViewById(R.id.ivToolBarSearchBack).performClick();
        assertEquals(ToolBarMode.Main.ordinal(), mode(activity));
    }

    @Test
    public void sortDialogSavesTheChoiceAndCancelKeepsIt() {
        MainActivity2 activity = launch();

        menu(activity, R.id.tv_sort);
        // Name is checked at first because no sort was saved and name is type 0.
        assertTrue(((RadioButton) dialogView(R.id.rb_name)).isChecked());
        ((RadioButton) dialogView(R.id.rb_size)).setChecked(true);
        ((RadioButton) dialogView(R.id.rb_descending)).setChecked(true);
        dialogView(R.id.ll_done).performClick();
        idle();
        // Size maps to type 1, which for albums is video count, and descending to order 1, hence
        // camera:3, Movies:2, Zed:1.
        assertEquals(1, PreferenceHelper.getIntValue(context, PreferenceHelper.Pre_ASortType, 0));
        assertEquals(1, PreferenceHelper.getIntValue(context, PreferenceHelper.Pre_ASortOrder, 0));
        assertEquals(List.of("camera:3", "Movies:2", "Zed:1"), albums(activity));

        menu(activity, R.id.tv_sort);
        assertTrue(((RadioButton) dialogView(R.id.rb_size)).isChecked());
        ((RadioButton) dialogView(R.id.rb_name)).setChecked(true);
        // Cancel discards the radio change, so the saved type stays 1.
        dialogView(R.id.ll_cancel).performClick();
        assertEquals(1, PreferenceHelper.getIntValue(context, PreferenceHelper.Pre_ASortType, 0));
    }

    @Test
    public void sortOrdersByNameAndByVideoCount() {
        MainActivity2 activity = launch();
        int[][] sorts = {{0, 0}, {0, 1}, {1, 0}, {1, 1}};
        // Name order is case-sensitive, so the capitalised names sort before camera; e.g. {0,1}
        // reverses it to camera, Zed, Movies.
        String[] expected = {"[Movies:2, Zed:1, camera:3]", "[camera:3, Zed:1, Movies:2]",
                "[Zed:1, Movies:2, camera:3]", "[camera:3, Movies:2, Zed:1]"};
        for (int i = 0; i < sorts.length; i++) {
            PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_ASortType, sorts[i][0]);
            PreferenceHelper.setIntValue(context, PreferenceHelper.Pre_ASortOrder, sorts[i][1]);
            // sortList reads the saved type and order again on each call.
            activity.sortList();
            // The adapter shows the list it was given once the filter publishes again.
            ((EditText) activity.findViewById(R.id.edtSearch)).setText("");
            idle();
            assertEquals(expected[i], albums(activity).toString());
        }
    }

    @Test
    public void editModeSelectsAndBackLeavesIt() {
        MainActivity2 activity = launch();

        menu(activity, R.id.tv_edit);
        assertEquals(ToolBarMode.Edit.ordinal(), mode(activity));
        // Edit from the popup starts with nothing selected.
        assertEquals("0 selected", text(activity, R.id.tvToolBarSelected));
        tapRow(activity, 0);
        assertEquals("1 selected", text(activity, R.id.tvToolBarSelected));
        // The bottom menu is visible once one album is selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llbottomMenu).getVisibility());
        // Select all counts every shown album, 3 here.
        activity.findViewById(R.id.ivSelectAll).performClick();
        assertEquals("3 selected", text(activity, R.id.tvToolBarSelected));

        // Back in edit mode leaves it and clears the static flag instead of showing the rating
        // dialog.
        activity.onBackPressed();
        assertEquals(ToolBarMode.Main.ordinal(), mode(activity));
        assertFalse(MainActivity2.isMultiSelected);
        assertEquals("3 Albums", text(activity, R.id.tvToolBarCount));

        // A long press enters edit mode with the pressed album; untoggling it leaves edit mode.
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        idle();
        // Long-pressing Zed at position 1 both enters edit mode and selects it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("1 selected", text(activity, R.id.tvToolBarSelected));
        // Tapping the only selected album brings the count to 0.
        tapRow(activity, 1);
        assertFalse(MainActivity2.isMultiSelected);
        assertEquals(ToolBarMode.Main.ordinal(), mode(activity));

        // The options menu's Edit enters edit mode too, with the check marks shown.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        assertEquals("0 selected", text(activity, R.id.tvToolBarSelected));
        // The check mark is visible because the rows were redrawn after the flag changed.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_check).getVisibility());
    }

    @Test
    public void selectionFollowsTheFilteredAlbums() {
        MainActivity2 activity = launch();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        FolderAdapter adapter = (FolderAdapter) list.getAdapter();
        activity.findViewById(R.id.llSearch).performClick();
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("m");
        idle();
        assertEquals(List.of("Movies:2", "camera:3"), albums(activity));

        // Position 1 of the filtered list is camera, not Zed, so selection has to read the
        // filtered list.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("camera", adapter.getSelectedItem().get(0).getName());
        activity.findViewById(R.id.ivSelectAll).performClick();
        assertEquals("2 selected", text(activity, R.id.tvToolBarSelected));
        // Expects videoFolders itself to hold the filtered albums, Movies then camera, after
        // filtering.
        assertEquals(List.of(MainActivity2.videoFolders.get(0), MainActivity2.videoFolders.get(1)),
                adapter.getSelectedItem());
    }

    @Test
    public void deleteRemovesTheSelectedAlbumsVideos() throws Exception {
        MainActivity2 activity = launch();
        menu(activity, R.id.tv_edit);

        // With nothing selected, delete only shows a toast.
        activity.findViewById(R.id.lldelete).performClick();
        assertEquals("Select album", ShadowToast.getTextOfLatestToast());

        // Selects Zed, whose only video is clip.
        tapRow(activity, 1);
        activity.findViewById(R.id.lldelete).performClick();
        dialogView(R.id.ll_cancel).performClick();
        assertTrue(clip.exists());

        tapRow(activity, 1);
        activity.findViewById(R.id.lldelete).performClick();
        // Runs AsyncTask work inline on this thread so the deletion has finished when the click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dialogView(R.id.ll_delete).performClick();
        idle();
        assertFalse(clip.exists());
        // Zed disappears since its only video was removed; the other albums keep their counts.
        assertEquals(List.of("Movies:2", "camera:3"), albums(activity));
    }

    @Test
    public void cameraStartsCaptureAndItsResultReloads() throws Exception {
        MainActivity2 activity = launch();

        menu(activity, R.id.tv_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The camera item starts video capture for a result.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());

        // Adds a fourth album, so the reload after the result shows in the count.
        TestMedia.video(temp.getRoot(), "Recorded", "r.mp4", 8);
        TestMedia.mediaStore(temp.getRoot());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/9")));
        assertEquals("Video saved to:\ncontent://media/external/video/media/9", ShadowToast.getTextOfLatestToast());
        assertEquals("4 Albums", text(activity, R.id.tvToolBarCount));

        // Some camera apps return no intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // With a null intent the toast text ends after the newline with no URI.
        assertEquals("Video saved to:\n", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Video recording cancelled.", ShadowToast.getTextOfLatestToast());
        // RESULT_FIRST_USER, neither OK nor canceled, gives the failure toast.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("Failed to record video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensTheAlbumsVideos() {
        MainActivity2 activity = launch();

        // Position 2 is camera under the default name sort.
        tapRow(activity, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("camera", open.getStringExtra("FolderName"));
        assertEquals(MainActivity2.videoFolders.get(2).getId(), open.getStringExtra("FolderId"));
        // index carries the tapped adapter position.
        assertEquals(2, open.getIntExtra("index", -1));
    }

    @Test
    public void dragMovesAnAlbumAndOneHelperStaysAttached() {
        ActivityController<MainActivity2> controller;
        TestMedia.grantPermissions();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Pausing and resuming runs the resume path again; the decoration count below checks that
        // no second ItemTouchHelper, itself an item decoration, was attached.
        controller.pause().resume();
        idle();
        MainActivity2 activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        assertEquals(1, list.getItemDecorationCount());

        DragItemTouchHelperNew drag = new DragItemTouchHelperNew((FolderAdapter) list.getAdapter());
        // Moves Movies from position 0 to 1; true means the move was made.
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(0),
                list.findViewHolderForAdapterPosition(1)));
        idle();
        assertEquals(List.of("Zed:1", "Movies:2", "camera:3"), albums(activity));
        // Tapping position 0 after the move opens Zed, so clicks follow the new order.
        tapRow(activity, 0);
        assertEquals("Zed", shadowOf(activity).getNextStartedActivity().getStringExtra("FolderName"));
    }

    @Test
    public void backAsksForARatingAndAHighOneOpensTheStore() {
        MainActivity2 activity = launch();

        // With IS_RATE unset, Back shows the rating dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars with a connection opens the store page for this package, saves IS_RATE and
        // closes the dialog.
        dialog.findViewById(R.id.button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.peldalix.video.player.videoplayer"));
        assertTrue(PreferenceHelper.getBooleanValue(context, PreferenceHelper.IS_RATE, false));
        assertFalse(dialog.isShowing());

        // Once rated, Back finishes without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notNowAndOfflineDoNotRate() {
        MainActivity2 activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected so the connectivity check fails.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        dialog.findViewById(R.id.button).performClick();
        assertEquals("Please turn on Internet Connection.", ShadowToast.getTextOfLatestToast());

        // Not now closes the dialog and finishes without saving IS_RATE.
        dialog.findViewById(R.id.notNow1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.getBooleanValue(context, PreferenceHelper.IS_RATE, false));
    }

    @Test
    public void aLowRatingSendsEncryptedFeedbackToTheServer() throws Exception {
        // The server listens on the port of the app's feedback URL and is given the app's
        // encryption key.
        Uri url = Uri.parse(context.getString(R.string.feedback_url));
        FeedbackServer server = new FeedbackServer(url.getPort(), context.getString(R.string.encryption_key));
        server.start();
        try {
            MainActivity2 activity = launch();
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
            dialog.findViewById(R.id.button).performClick();
            // Two stars opens the feedback form and disables the rating bar.
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_layout).getVisibility());
            assertFalse(dialog.findViewById(R.id.ratingBar).isEnabled());

            // Empty feedback does nothing.
            dialog.findViewById(R.id.submit).performClick();
            // IS_RATE staying false shows that no feedback was accepted.
            assertFalse(PreferenceHelper.getBooleanValue(context, PreferenceHelper.IS_RATE, false));

            ((EditText) dialog.findViewById(R.id.feedback)).setText("  Too slow  ");
            // The spaces on both sides check that the text is trimmed before sending.
            dialog.findViewById(R.id.submit).performClick();
            // Sending runs asynchronously, so this polls up to 100 times at 50 ms, about 5 s in
            // all.
            for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
                Thread.sleep(50);
            }
            JSONObject sent = new JSONObject(server.received().get(0));
            assertEquals("Too slow", sent.getString("text"));
            // The rating arrives as a number, compared with zero tolerance.
            assertEquals(2, sent.getDouble("star"), 0);
            assertEquals("com.peldalix.video.player.videoplayer", sent.getString("package"));
            assertTrue(PreferenceHelper.getBooleanValue(context, PreferenceHelper.IS_RATE, false));
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop();
        }
    }
}
