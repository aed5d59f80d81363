/*
 * Shows the videos of one folder, picked from MainActivity2.videoFolders by the "index" extra, as
 * a list or a three-column grid with search, sort, multi-select, share, delete and rename. The
 * static videoItems list is sorted in place by sortList and then handed to the adapter, and
 * MediaLoader reloads replace that list after a delete, a rename or playback. The toolbar mode
 * picks which ViewAnimator child is shown, and setTitaltest keeps the titles, counts, mode and
 * bottom menu in step with isMultiSelected and the adapter's selection. Delete and rename run in
 * AsyncTasks, and when each finishes it reloads the folder from the media library.
 */
package com.peldalix.video.player.videoplayer.activites;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.adapters.Listener;
import com.peldalix.video.player.videoplayer.adapters.VideoListAdapter;
import com.peldalix.video.player.videoplayer.customview.FontText;
import com.peldalix.video.player.videoplayer.utils.AdManager;
import com.peldalix.video.player.videoplayer.utils.PreferenceHelper;
import com.peldalix.video.player.videoplayer.utils.ToolBarMode;
import com.google.android.material.appbar.AppBarLayout;
import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import hb.xvideoplayer.flotingservice.FloatingVideoService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoListActivity extends AppCompatActivity implements VideoListAdapter.RefreshList, Listener, View.OnClickListener {
    /**
     * Public and static, so it outlives this screen and can be read from other classes. It is
     * reassigned in onCreate and in each loader callback rather than cleared, so a reference taken
     * earlier keeps pointing at the previous list.
     */
    public static List<VideoItem> videoItems = new ArrayList<>();
    RecyclerView recyclerView;
    Context mContext;
    /**
     * loadVideos uses FolderId to find this folder again after playback or a delete.
     * loadVideosAlbum matches by folderName instead, and folderName is also the toolbar title.
     */
    String FolderId = "", folderName = "";
    AppCompatEditText edtSearch;
    /**
     * Position in MainActivity2.videoFolders. It defaults to 0 when the "index" extra is absent.
     */
    int index = -1;
    LinearLayout lin_nodata;
    VideoListAdapter videoListAdapter;
    LinearLayout llbottomMenu, lldelete, llShare, ll_rename_menu;
    AppBarLayout appBarLayout;
    /**
     * True while the user is picking items. In that state, tapping a row toggles its selection
     * instead of playing it, and setTitaltest shows the Edit toolbar.
     */
    public static boolean isMultiSelected = false;
    AppCompatTextView tvToolBarTitle, tvToolBarCount, tvCollapseToolBarTitle, tvCollapseToolBarCount;
    AppCompatImageView ivToolBarBack, ivToolBarSearchBack, ivSelectAll, ivGrid;
    LinearLayout llMore, llGrid;
    LinearLayout llSearch;
    RelativeLayout relSearchToolBar, relMoreOptionToolbar;
    ViewAnimator toolBarViewAnimator;
    AppCompatTextView tvToolBarSelected;
    /**
     * The ordinal of this enum is used directly as the ViewAnimator child index, so the enum order
     * must match the order of the toolbar children in the layout.
     */
    private ToolBarMode toolBarMode = ToolBarMode.Main;
    /**
     * -1 means the app bar has not been measured yet. The first offset callback stores
     * getTotalScrollRange here and later callbacks reuse it.
     */
    int scrollRange = -1;
    private boolean isSelectAll = false;
    ImageView ivClose, iv_rename;
    PopupWindow popupOptionMenu;
    /**
     * sortType is 0 for name, 1 for size and 2 for date modified. sortOrder is 0 for ascending and
     * 1 for descending. sortList reloads both from preferences.
     */
    int sortType = 0, sortOrder = 0;
    FontText tv_rename_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mContext = this;
        // intToolbar finds ivGrid and the toolbar views that lines below and setTitaltest use, so
        // it must run before them.
        intToolbar();
        Intent intent = getIntent();
        folderName = intent.getStringExtra("FolderName");
        FolderId = intent.getStringExtra("FolderId");
        index = intent.getIntExtra("index", 0);
        // The folder is chosen by position alone. An index past the end of
        // MainActivity2.videoFolders throws here.
        videoItems = MainActivity2.videoFolders.get(index).getItems();
        Log.e("TAG", "onCreate:212 " + getIntent().getExtras().getString("VideoList"));
        lin_nodata = findViewById(R.id.lin_nodata);
        recyclerView = findViewById(R.id.recyclerView);
        ivGrid.setImageResource(MainActivity2.isViewWithCatalog ? R.drawable.grid : R.drawable.list);
        // When isViewWithCatalog is true the screen uses a vertical linear list. When it is false
        // it uses a staggered grid with 3 vertical columns.
        recyclerView.setLayoutManager(MainActivity2.isViewWithCatalog ? new LinearLayoutManager(this) : new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        videoListAdapter = new VideoListAdapter(this, videoItems, this);
        // sortList ends by calling AddAll on the adapter, so the adapter must be created on the
        // line above first.
        sortList();
        videoListAdapter.setListener(this);
        recyclerView.setAdapter(videoListAdapter);
        tv_rename_menu = findViewById(R.id.tv_rename_menu);
        iv_rename = findViewById(R.id.iv_rename);
        llbottomMenu = findViewById(R.id.llbottomMenu);
        llShare = findViewById(R.id.llShare);
        lldelete = findViewById(R.id.lldelete);
        ll_rename_menu = findViewById(R.id.ll_rename_menu);
        llShare.setOnClickListener(this);
        lldelete.setOnClickListener(this);
        ll_rename_menu.setOnClickListener(this);

        // This fills the title from folderName and the counts from the list just loaded.
        // isMultiSelected is normally false here, so the Main toolbar is shown.
        setTitaltest();
        RelativeLayout banner_ad = findViewById(R.id.rel_adview);
        new AdManager(this).LoadBanner(this,banner_ad);
        new AdManager(this).LoadFullScreenAddDialog(1);

    }

    private void intToolbar() {
        appBarLayout = findViewById(R.id.appBarLayout);
        tvToolBarTitle = findViewById(R.id.tvToolBarTitle);
        tvToolBarCount = findViewById(R.id.tvToolBarCount);
        tvCollapseToolBarTitle = findViewById(R.id.tvCollapseToolBarTitle);
        tvCollapseToolBarCount = findViewById(R.id.tvCollapseToolBarCount);
        ivToolBarBack = findViewById(R.id.ivToolBarBack);
        ivToolBarSearchBack = findViewById(R.id.ivToolBarSearchBack);
        ivToolBarBack.setVisibility(View.VISIBLE);


        llSearch = findViewById(R.id.llSearch);
        ivClose = findViewById(R.id.ivClose);
        relMoreOptionToolbar = findViewById(R.id.relMoreOptionToolbar);
        relSearchToolBar = findViewById(R.id.relSearchToolBar);
        ivSelectAll = findViewById(R.id.ivSelectAll);
        tvToolBarSelected = findViewById(R.id.tvToolBarSelected);
        edtSearch = findViewById(R.id.edtSearch);

        llMore = findViewById(R.id.llMore);
        llMore.setOnClickListener(this);
        ivGrid = findViewById(R.id.ivGrid);
        llGrid = findViewById(R.id.llGrid);
        llGrid.setOnClickListener(this);

        toolBarViewAnimator = findViewById(R.id.toolBarViewAnimator);
        // The screen opens on the Main toolbar child.
        toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // The range is captured once and then divides each later offset.
                if (scrollRange == -1) {
                    scrollRange = appBar.getTotalScrollRange();
                }
                // An offset of 0 means the app bar is fully expanded. The small toolbar title and
                // count are hidden, and the large ones keep their current color.
                if (verticalOffset == 0) {
                    tvToolBarTitle.setTextColor(Color.TRANSPARENT);
                    tvToolBarCount.setTextColor(Color.TRANSPARENT);
                } else {
                    // The offset is 0 or negative, so its absolute value over the range goes from
                    // 0 when expanded to 1 when collapsed. For example, -150 with a range of 300
                    // gives 0.5.
                    float scrollValue = ((float) Math.abs(verticalOffset)) / scrollRange;
                    // The color is black with only its alpha byte set: shifting by 24 puts the
                    // low 8 bits in the alpha slot. At half collapse, 0.5 * 255 = 127 gives
                    // 0x7F000000, and at full collapse 255 gives 0xFF000000.
                    int alphavalue = (int) (scrollValue * 255.0f) << 24;
                    tvToolBarTitle.setTextColor(alphavalue);
                    tvToolBarCount.setTextColor(alphavalue);
                    // The large title fades the other way. At a quarter collapse, 1 - 0.25 = 0.75,
                    // which gives an alpha of 191 (0xBF000000).
                    float invertedScrollValue = 1.0f - scrollValue;
                    int invertedAlphavalue = (int) (invertedScrollValue * 255.0f) << 24;
                    tvCollapseToolBarTitle.setTextColor(invertedAlphavalue);
                    tvCollapseToolBarCount.setTextColor(invertedAlphavalue);
                }
                // When fully collapsed the offset equals minus the range, so the sum is 0 and the
                // large titles are hidden outright.
                if (scrollRange + verticalOffset == 0) {
                    tvCollapseToolBarTitle.setTextColor(Color.TRANSPARENT);
                    tvCollapseToolBarCount.setTextColor(Color.TRANSPARENT);
                }
            }
        });
        tvCollapseToolBarCount.setVisibility(View.VISIBLE);
        tvToolBarCount.setVisibility(View.VISIBLE);
        tvCollapseToolBarCount.setText(videoItems.size() + " videos");
        tvToolBarCount.setText(videoItems.size() + " videos");
        // The clear button is shown only while the search box has text. afterTextChanged repeats
        // this check on every edit.
        ivClose.setVisibility(edtSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TAG", "afterTextChanged: " + editable);
                // Every edit reruns the adapter's filter. This includes the setText("") calls from
                // the clear button, the search back button and onBackPressed, so clearing the box
                // restores the list through the same path.
                videoListAdapter.getFilter().filter(editable);
                ivClose.setVisibility(edtSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        ivToolBarSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text first reruns the filter with an empty query, then the Main
                // toolbar comes back.
                edtSearch.setText("");
                toolBarMode = ToolBarMode.Main;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            }
        });
        ivToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolBarMode = ToolBarMode.Search;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            }
        });
        ivSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelectAll flips between selecting every item and clearing the selection.
                // setTitaltest then refreshes the count and the check icon.
                if (!isSelectAll) {
                    ivSelectAll.setImageResource(R.drawable.ic_check_selected);
                    videoListAdapter.toggleSelectedAll();
                    isSelectAll = true;
                } else {
                    ivSelectAll.setImageResource(R.drawable.ic_check_unchek);
                    isSelectAll = false;
                    videoListAdapter.clearSelectedItem();
                }
                setTitaltest();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearch.setText("");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The selection is cleared on each return to this screen, for example after the player.
        // onCreate always sets the adapter, so the null check only matters if that order changes.
        if (videoListAdapter != null) {
            videoListAdapter.clearSelectedItem();
            isMultiSelected = false;

        }
        // The list-or-grid choice lives in a static on MainActivity2, so it is read again on each
        // resume and the layout manager is rebuilt to match it.
        ivGrid.setImageResource(MainActivity2.isViewWithCatalog ? R.drawable.grid : R.drawable.list);
        recyclerView.setLayoutManager(MainActivity2.isViewWithCatalog ? new LinearLayoutManager(this) : new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    public void onBackPressed() {
        // Back in search or edit mode clears the search text and the selection and returns to the
        // main toolbar instead of closing the screen. setTitaltest switches the mode back to Main.
        if (toolBarMode != ToolBarMode.Main) {
            isMultiSelected = false;
            edtSearch.setText("");
            setTitaltest();
            videoListAdapter.clearSelectedItem();
            setTitaltest();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only sets the result, with isRefresh true, that the calling screen receives when this one
     * finishes. Nothing here reloads or closes the list.
     */
    @Override
    public void onRefreshList() {

        Intent intent = new Intent();
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View view) {
        // One handler serves the toolbar buttons, the bottom menu and the popup items wired in
        // OptionClick, and it is chosen by view id.
        switch (view.getId()) {
            // The rename item in the popup only closes the popup.
            case R.id.tv_rename:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                break;
            case R.id.llShare:
                shareFiles(mContext);
                break;
            case R.id.llGrid:
                Log.e("TAG", "onClick: llGrid  " + MainActivity2.isViewWithCatalog);
                // The shared static flag is flipped so that onResume and other screens see the new
                // choice.
                MainActivity2.isViewWithCatalog = !MainActivity2.isViewWithCatalog;
                Log.e("TAG", "onClick: llGrid22  " + MainActivity2.isViewWithCatalog);
                ivGrid.setImageResource(MainActivity2.isViewWithCatalog ? R.drawable.grid : R.drawable.list);
                recyclerView.setLayoutManager(MainActivity2.isViewWithCatalog ? new LinearLayoutManager(this) : new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                // The adapter is set again after the layout manager is swapped so the rows are
                // rebound for the new layout.
                recyclerView.setAdapter(videoListAdapter);
                break;
            case R.id.llMore:
                // A new popup is built on each tap and kept in the field so the popup items can
                // dismiss it from onClick.
                popupOptionMenu = new PopupWindow(view.getContext());
                LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.menu_video_list, null);
                OptionClick(layout);
                // Making it focusable and outside-touchable, with a non-null background, lets a
                // touch outside the popup close it.
                popupOptionMenu.setFocusable(true);
                popupOptionMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupOptionMenu.setOutsideTouchable(true);
                popupOptionMenu.setContentView(layout);
                popupOptionMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupOptionMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupOptionMenu.showAsDropDown(view);
                break;
            case R.id.tv_edit:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                // Edit mode turns on selection. notifyDataSetChanged redraws every row in its
                // selectable state.
                toolBarMode = ToolBarMode.Edit;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
                isMultiSelected = true;
                videoListAdapter.notifyDataSetChanged();
                setTitaltest();
                break;
            case R.id.tv_sort:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                sortDialog();
                break;
            case R.id.lldelete:
                showDeleteDialog();
                break;
            case R.id.ll_rename_menu:
                renameAlbumDialog();
                break;
        }
    }


    /**
     * Renames the first selected video. onSelectionChanged enables the rename entry only when
     * exactly one item is selected, so get(0) is that item.
     */
    public void renameAlbumDialog() {
        Dialog bottomDialog = new Dialog(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename_album, null);
        TextView et_rename = v.findViewById(R.id.et_rename);
        et_rename.setText("" + videoListAdapter.getSelectedItem().get(0).getDisplayName());
        v.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                videoListAdapter.clearSelectedItem();
            }
        });
        v.findViewById(R.id.ll_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                String album_old_name = videoListAdapter.getSelectedItem().get(0).getDisplayName();
                // A name that is blank after trimming, or that equals the old name ignoring case,
                // is rejected. For example, an old name of "clip.mp4" with input " CLIP.MP4 "
                // shows the toast.
                if (et_rename.getText().toString().trim().equalsIgnoreCase(album_old_name) || et_rename.getText().toString().trim().length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Write valid album name", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed name is passed on, and the rename itself runs on the task's
                    // background thread.
                    new ASynchTaskRename(et_rename.getText().toString().trim()).execute();
                }

            }
        });
        bottomDialog.setContentView(v);
        // The dialog is not cancelable, so only its two buttons close it.
        bottomDialog.setCancelable(false);
        bottomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.show();
    }


    /**
     * Renames the selected file inside its own folder, using the typed name exactly as given.
     * "/x/Movies/a.mp4" renamed to "b" becomes "/x/Movies/b". It runs from
     * ASynchTaskRename.doInBackground, which is why the failure toast is posted with
     * runOnUiThread.
     */
    public boolean renameAlbum(String name) {
        String PATH = videoListAdapter.getSelectedItem().get(0).getPath();
        File from = new File(PATH);
        String old_NAME = from.getAbsolutePath();
        String PATHParentFile = new File(PATH).getParent();
        File to = new File(PATHParentFile, name);

        Log.e("TAG", "renameAlbum:form " + from.getAbsolutePath() + " >> " + PATHParentFile);
        Log.e("TAG", "renameAlbum:to " + to.getAbsolutePath());
        // File.renameTo reports failure by returning false instead of throwing, and that false is
        // handed back to the task as its result.
        boolean isRenamed = from.renameTo(to);
        if (isRenamed) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DATA, to.getAbsolutePath());
            contentValues.put(MediaStore.Video.Media.TITLE, to.getName());
            contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis());
            // The MediaStore row whose DATA equals the old absolute path is pointed at the new
            // path and given the new file name as its title.
            getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.Video.Media.DATA + "=?", new String[]{old_NAME});
            // Observers of the renamed file's Uri are told that it changed, and scanMedia then
            // asks the media scanner to pick up the new path.
            Uri uri = getUriFromFile(mContext, to.getAbsolutePath());
            getContentResolver().notifyChange(uri, null);
            scanMedia(mContext, to);

        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Failed to rename file ", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return isRenamed;
    }


    public static Uri getUriFromFile(Context context, String filePath) {
        try {
            File file = new File(filePath);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            return uri;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void scanMedia(Context context, File file) {
        Uri contentUri = Uri.fromFile(file.getAbsoluteFile());
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        context.sendBroadcast(scanFileIntent);

        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScan.setData(getUriFromFile(context, file.getAbsolutePath()));
        context.sendBroadcast(mediaScan);
    }

    /**
     * A thin wrapper over MediaScannerConnection. The null MIME types let the scanner infer each
     * file's type.
     */
    public void scanFile(Context context, String[] path) {
        MediaScannerConnection.scanFile(context, path, null, null);
    }

    /**
     * Same as the overload above, but calls completedListener as each path finishes scanning.
     */
    public void scanFile(Context context, String[] path, MediaScannerConnection.OnScanCompletedListener completedListener) {
        MediaScannerConnection.scanFile(context, path, null, completedListener);
    }

    /**
     * Replaces the last path segment. For example, "/a/b/c.mp4" with "d.mp4" gives "/a/b/d.mp4". A
     * path with no '/' makes lastIndexOf return -1, and substring then throws.
     */
    public static String getAlbumPathRenamed(String currentPath, String newName) {
        String newPath = currentPath.substring(0, currentPath.lastIndexOf('/')) + "/" + newName;
        return newPath;
    }

    /**
     * Replaces the parent folder name and keeps the file name. "/a/b/c.mp4" splits into "", "a",
     * "b", "c.mp4". The loop joins the first two parts into "/a/", giving "/a/NEW/c.mp4".
     */
    public static String getPhotoPathRenamedAlbumChange(String path, String newName) {
        String[] parts = path.split("/");
        String imagePathUpdated = "";
        for (int i = 0; i < parts.length - 2; i++) {
            imagePathUpdated += parts[i] + "/";
        }

        return imagePathUpdated + newName + "/" + parts[parts.length - 1];
    }

    /**
     * Opens a bottom dialog that starts checked at the current sortType and sortOrder. Done saves
     * the checked choice to preferences and re-sorts. Cancel changes nothing.
     */
    public void sortDialog() {
        final Dialog bottomSortDialog = new Dialog(mContext, R.style.BottomDialogsApp);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_sort_videolist, null);
        final RadioGroup rg_sortBy = v.findViewById(R.id.rg_sortBy);
        final RadioGroup rg_sortOrder = v.findViewById(R.id.rg_sortOrder);

        final RadioButton rb_ascending = v.findViewById(R.id.rb_ascending);
        final RadioButton rb_descending = v.findViewById(R.id.rb_descending);

        final RadioButton rb_size = v.findViewById(R.id.rb_size);
        final RadioButton rb_dataM = v.findViewById(R.id.rb_dataM);
        final RadioButton rb_name = v.findViewById(R.id.rb_name);


        // A value outside 0 to 2 leaves all three sort-by buttons unchecked.
        switch (sortType) {
            case 0:
                rb_name.setChecked(true);
                rb_size.setChecked(false);
                rb_dataM.setChecked(false);
                break;
            case 1:
                rb_name.setChecked(false);
                rb_size.setChecked(true);
                rb_dataM.setChecked(false);
                break;
            case 2:
                rb_name.setChecked(false);
                rb_size.setChecked(false);
                rb_dataM.setChecked(true);
                break;
        }
        switch (sortOrder) {
            case 0:
                rb_ascending.setChecked(true);
                rb_descending.setChecked(false);
                break;
            case 1:
                rb_ascending.setChecked(false);
                rb_descending.setChecked(true);
                break;
        }
        v.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSortDialog.dismiss();
            }
        });
        v.findViewById(R.id.ll_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSortDialog.dismiss();
                int selectedIdTpye = rg_sortBy.getCheckedRadioButtonId();
                int selectedIdOrder = rg_sortOrder.getCheckedRadioButtonId();
                // If a group has nothing checked, getCheckedRadioButtonId returns -1, no case
                // matches, and the previous value is kept.
                switch (selectedIdTpye) {
                    case R.id.rb_name:
                        sortType = 0;
                        break;
                    case R.id.rb_size:
                        sortType = 1;
                        break;
                    case R.id.rb_dataM:
                        sortType = 2;
                        break;
                }
                switch (selectedIdOrder) {
                    case R.id.rb_ascending:
                        sortOrder = 0;
                        break;
                    case R.id.rb_descending:
                        sortOrder = 1;
                        break;
                }
                PreferenceHelper.setIntValue(mContext, PreferenceHelper.Pre_SortType, sortType);
                PreferenceHelper.setIntValue(mContext, PreferenceHelper.Pre_SortOrder, sortOrder);
                // sortList reads the two values back from preferences, so they must be saved
                // first.
                sortList();
            }
        });
        bottomSortDialog.setContentView(v);
        bottomSortDialog.setCancelable(false);
        bottomSortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSortDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomSortDialog.show();
    }

    /**
     * Reads the saved sort, which defaults to 0 and 0 (name ascending), sorts videoItems in place
     * with one of six comparators, and gives the result to the adapter. An empty list does
     * nothing, and the adapter is not updated.
     */
    public void sortList() {
        sortType = PreferenceHelper.getIntValue(mContext, PreferenceHelper.Pre_SortType, 0);
        sortOrder = PreferenceHelper.getIntValue(mContext, PreferenceHelper.Pre_SortOrder, 0);
        if (videoItems.size() > 0) {
            if (sortType == 0 && sortOrder == 0) {
                // String.compareTo is case-sensitive, so uppercase letters sort before lowercase.
                // "Zoo" comes before "apple". If either name is null, the pair counts as equal.
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    public int compare(VideoItem o1, VideoItem o2) {
                        if (o1.getDisplayName() != null && o2.getDisplayName() != null) {
                            return o1.getDisplayName().compareTo(o2.getDisplayName());
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sortType == 0 && sortOrder == 1) {
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    public int compare(VideoItem o1, VideoItem o2) {
                        if (o1.getDisplayName() != null && o2.getDisplayName() != null) {
                            return o2.getDisplayName().compareTo(o1.getDisplayName());
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sortType == 1 && sortOrder == 0) {
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem o1, VideoItem o2) {
                        // Size comes from the file on disk. File.length returns 0 for a missing
                        // file, so such entries sort as the smallest.
                        File f1 = new File(o1.getPath());
                        File f2 = new File(o2.getPath());
                        return Long.compare(f1.length(), f2.length());
                    }
                });
            } else if (sortType == 1 && sortOrder == 1) {
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem o1, VideoItem o2) {
                        File f1 = new File(o1.getPath());
                        File f2 = new File(o2.getPath());
                        return Long.compare(f2.length(), f1.length());
                    }
                });
            } else if (sortType == 2 && sortOrder == 0) {
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    public int compare(VideoItem o1, VideoItem o2) {
                        File f1 = new File(o1.getPath());
                        File f2 = new File(o2.getPath());
                        // Date comes from lastModified, which is also 0 for a missing file.
                        // Comparing the two Dates gives the same order as comparing those
                        // millisecond values.
                        Date date1 = new Date(f1.lastModified());
                        Date date2 = new Date(f2.lastModified());
                        return date1.compareTo(date2);
                    }
                });
            } else if (sortType == 2 && sortOrder == 1) {
                Collections.sort(videoItems, new Comparator<VideoItem>() {
                    public int compare(VideoItem o1, VideoItem o2) {
                        File f1 = new File(o1.getPath());
                        File f2 = new File(o2.getPath());
                        Date date1 = new Date(f2.lastModified());
                        Date date2 = new Date(f1.lastModified());
                        return date1.compareTo(date2);
                    }
                });
            }
            // This also runs when the saved values match none of the six branches, and then the
            // list keeps its current order.
            videoListAdapter.AddAll(videoItems);
        }
    }

    //More Option
    public void OptionClick(View view) {
        // Hooks the three popup entries to the activity's onClick, which tells them apart by view
        // id.
        FontText tv_edit = view.findViewById(R.id.tv_edit);
        FontText tv_sort = view.findViewById(R.id.tv_sort);
        FontText tv_rename = view.findViewById(R.id.tv_rename);
        tv_edit.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        tv_rename.setOnClickListener(this);
    }

    /**
     * Shares every selected video. Each path becomes a FileProvider Uri under the package name +
     * ".provider" authority. The ACTION_SEND intent is switched to ACTION_SEND_MULTIPLE, which
     * carries the Uri list in EXTRA_STREAM.
     */
    public void shareFiles(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (VideoItem file : videoListAdapter.getSelectedItem()) {
            File files = new File(file.getPath());
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", files));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, "Share Video"));

    }

    /**
     * Asks before deleting. Both buttons hide the bottom menu. Cancel also clears the selection,
     * but Delete keeps it, because DeleteFilesAsync reads the selected items while it runs.
     */
    public void showDeleteDialog() {
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialogsApp);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_files, null);
        v.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                llbottomMenu.setVisibility(View.GONE);
                videoListAdapter.clearSelectedItem();
            }
        });
        v.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                llbottomMenu.setVisibility(View.GONE);
                new DeleteFilesAsync().execute();
            }
        });
        bottomDialog.setContentView(v);
        bottomDialog.setCancelable(false);
        bottomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.show();
    }

    @Override
    public void onClick(int position) {
        // In multi-select a tap toggles the row. When the count drops to 0, the whole list is
        // redrawn.
        if (isMultiSelected) {
            llbottomMenu.setVisibility(View.VISIBLE);
            videoListAdapter.toggleSelected(position);
            if (videoListAdapter.getSelectedCount() == 0) {
                videoListAdapter.notifyDataSetChanged();
            }
        } else {
            // A running floating player is stopped before the full-screen player opens.
            if (isServiceRunning()) {
                Intent intentPlayer = new Intent(mContext, FloatingVideoService.class);
                stopService(intentPlayer);
            }
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            // The whole list goes into the intent as a Serializable, with the tapped position as
            // videoIndex. The request code 201 is the one onActivityResult checks for.
            intent.putExtra("VideoList", (Serializable) videoItems);
            intent.putExtra("videoIndex", position);
            intent.putExtra("FolderId", FolderId);
            intent.putExtra("fromWindow", false);
            Log.e("TAG", "onBindViewHolder: " + videoItems.get(position).getPath());
            startActivityForResult(intent, 201);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: " + requestCode + " >> " + resultCode);
        // Only a RESULT_OK reply to request 201 from the player reloads this folder, by its id.
        if (resultCode == RESULT_OK && requestCode == 201) {
            Log.e("TAG", "onActivityResult:1111 " + requestCode + " >> " + resultCode);
            loadVideos();
        }
    }

    /**
     * Looks for FloatingVideoService among the running services by comparing class names.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FloatingVideoService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A long press starts multi-select with the pressed row already selected.
     */
    @Override
    public void onLongClick(int position) {
        isMultiSelected = true;
        llbottomMenu.setVisibility(View.VISIBLE);
        videoListAdapter.toggleSelected(position);
        videoListAdapter.notifyDataSetChanged();
        setTitaltest();
    }

    /**
     * The count argument is not read; the adapter's own count is used instead. With nothing
     * selected, multi-select ends and the bottom menu is hidden.
     */
    @Override
    public void onSelectionChanged(int count) {
        if (videoListAdapter.getSelectedCount() == 0) {
            isMultiSelected = false;
            isSelectAll = false;
            llbottomMenu.setVisibility(View.GONE);
        }
        // isSelectAll follows whether every item is selected, for example 5 of 5. This overrides
        // the reset on the lines above.
        if (videoListAdapter.getSelectedItem().size() == videoItems.size()) {
            isSelectAll = true;
        } else {
            isSelectAll = false;

        }
        setTitaltest();
        // Rename is enabled only with exactly one item selected. Otherwise it is greyed out and
        // loses its click listener, so a tap does nothing.
        if (videoListAdapter.getSelectedCount() == 1) {
            tv_rename_menu.setTextColor(ContextCompat.getColor(mContext, R.color.text_color3));

            int color = ContextCompat.getColor(mContext, R.color.color_icon);
            iv_rename.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ll_rename_menu.setOnClickListener(this);
        } else {
            tv_rename_menu.setTextColor(ContextCompat.getColor(mContext, R.color.gary));

            int color2 = ContextCompat.getColor(mContext, R.color.gary);
            iv_rename.setColorFilter(color2, PorterDuff.Mode.SRC_IN);
            ll_rename_menu.setOnClickListener(null);
        }
    }


    /**
     * Refreshes the toolbar from isMultiSelected. It also sets toolBarMode: Edit when
     * multi-selecting, otherwise Main, and the Main branch also hides the bottom menu.
     * onBackPressed relies on this to leave Search mode.
     */
    public void setTitaltest() {

        if (isMultiSelected) {
            // The selected count is written to all three title views so whichever toolbar is
            // visible shows it.
            tvToolBarSelected.setText(videoListAdapter.getSelectedCount() + " selected");
            tvCollapseToolBarTitle.setText(videoListAdapter.getSelectedCount() + " selected");
            tvToolBarTitle.setText(videoListAdapter.getSelectedCount() + " selected");
            tvCollapseToolBarCount.setVisibility(View.GONE);
            tvToolBarCount.setVisibility(View.GONE);
            toolBarMode = ToolBarMode.Edit;
            toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        } else {
            tvCollapseToolBarTitle.setText("" + folderName);
            tvToolBarTitle.setText("" + folderName);
            tvCollapseToolBarCount.setVisibility(View.VISIBLE);
            tvToolBarCount.setVisibility(View.VISIBLE);
            tvCollapseToolBarCount.setText(videoItems.size() + " videos");
            tvToolBarCount.setText(videoItems.size() + " videos");

            toolBarMode = ToolBarMode.Main;
            toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            llbottomMenu.setVisibility(View.GONE);
        }
        // The select-all icon follows isSelectAll in both modes.
        if (!isSelectAll) {
            ivSelectAll.setImageResource(R.drawable.ic_check_unchek);
        } else {
            ivSelectAll.setImageResource(R.drawable.ic_check_selected);
        }
    }

    /**
     * Reloads all videos and keeps the folder whose name equals folderName. ASynchTaskRename uses
     * this after a rename. If no folder matches, videoItems stays empty and only the visibility of
     * the list and the placeholder changes.
     */
    private void loadVideosAlbum() {
        toolBarMode = ToolBarMode.Main;
        toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        MediaLoader.getLoader().loadVideos(this, new OnVideoLoaderCallBack() {
            @Override
            public void onResult(VideoResult result) {
                Log.e("TAG", "onResult: " + result.getItems().size());
                videoItems = new ArrayList<>();
                List<VideoFolder> videoFolders = result.getFolders();
                for (int i = 0; i < videoFolders.size(); i++) {
                    Log.e("TAG", "onResult:Size " + videoFolders.get(i).getName() + " >>> " + videoFolders.get(i).getItems().size());
                    if (videoFolders.get(i).getName().equals(folderName)) {
                        videoItems = videoFolders.get(i).getItems();
                        break;
                    }
                }
                if (videoItems.size() > 0) {
                    // sortList applies the saved sort and hands the list to the adapter.
                    sortList();
                    lin_nodata.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    lin_nodata.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        // setTitaltest runs right after the load request is made.
        setTitaltest();
    }

    /**
     * Reloads all videos and keeps the folder whose id matches FolderId, ignoring case. It also
     * refreshes folderName and the title from that folder. This runs after playback returns
     * RESULT_OK and after a delete.
     */
    private void loadVideos() {
        toolBarMode = ToolBarMode.Main;
        toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        MediaLoader.getLoader().loadVideos(this, new OnVideoLoaderCallBack() {
            @Override
            public void onResult(VideoResult result) {
                Log.e("TAG", "onResult: " + result.getItems().size());
                videoItems = new ArrayList<>();
                List<VideoFolder> videoFolders = result.getFolders();
                for (int i = 0; i < videoFolders.size(); i++) {
                    if (videoFolders.get(i).getId().equalsIgnoreCase(FolderId)) {
                        videoItems = videoFolders.get(i).getItems();
                        folderName = videoFolders.get(i).getName();
                        Log.e("TAG", "onResult:11 " + videoFolders.get(i).getItems().size() + " >> " + folderName);
                        setTitaltest();
                        break;
                    }
                }
                if (videoItems.size() > 0) {
                    // sortList applies the saved sort and hands the list to the adapter.
                    sortList();
                    lin_nodata.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    lin_nodata.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Deletes the selected videos through MediaStore while a horizontal progress dialog shows
     * progress, then clears the selection and reloads the folder.
     */
    public class DeleteFilesAsync extends AsyncTask<Integer, Integer, String> {
        ProgressDialog progressDoalog;

        public DeleteFilesAsync() {
            // The dialog is shown from the constructor, which runs on the thread that creates the
            // task, the UI thread in showDeleteDialog.
            progressDoalog = new ProgressDialog(mContext);
            progressDoalog.setMax(100);
            progressDoalog.setMessage("Delete");
            progressDoalog.setTitle("Delete files...");
            progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // show it
            progressDoalog.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {

            // The loop reads the adapter's selection on each pass. Every step reports its index
            // and the total so onProgressUpdate can turn them into a percentage.
            for (int i = 0; i < videoListAdapter.getSelectedItem().size(); i++) {
                deletFile(videoListAdapter.getSelectedItem().get(i).getPath());
                publishProgress(i, videoListAdapter.getSelectedItem().size());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Index i counts from 0, so the + 1 makes the last file reach 100. For example, index
            // 1 of 4 gives (2 / 4) * 100 = 50.
            double pr = (double) (values[0] + 1) / values[1] * 100;
            progressDoalog.setProgress((int) pr);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDoalog.dismiss();
            videoListAdapter.clearSelectedItem();
            // The selection is cleared only after every delete has run, because doInBackground
            // reads it.
            loadVideos();
        }

        /**
         * Finds the MediaStore _ID whose DATA equals the path and deletes that row by its content
         * Uri. A path with no row is only logged.
         */
        public void deletFile(String path) {
            final String[] projection = {MediaStore.Video.Media._ID};

            String selection = MediaStore.Video.Media.DATA + " = ?";
            String[] selectionArgs = {path};

            Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first matching row is deleted, and the cursor is closed in either
                    // branch.
                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
                    contentResolver.delete(deleteUri, null, null);
                    Log.e("TAG", "deletFile: " + deleteUri);
                } else {
                    Log.e("TAG", "deletFile:file not found ");
                }
                c.close();
            }
        }
    }

    /**
     * Runs renameAlbum off the UI thread behind a modal dialog. Afterwards it clears the
     * selection, reloads the folder by name and returns the toolbar to Main, whether or not the
     * rename succeeded.
     */
    public class ASynchTaskRename extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The trimmed name from the rename dialog.
         */
        String etName = "";
        ProgressDialog progressDialog;

        public ASynchTaskRename(String et_rename) {

            etName = et_rename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) keeps the user from dismissing the wait dialog before the
            // rename returns.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return renameAlbum(etName);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The refresh is wrapped so that any exception from the adapter or views is printed
            // instead of ending the task callback.
            try {
                videoListAdapter.clearSelectedItem();
                loadVideosAlbum();

                tvCollapseToolBarCount.setVisibility(View.VISIBLE);
                tvToolBarCount.setVisibility(View.VISIBLE);
                // The counts use videoItems as it stands when this line runs.
                tvCollapseToolBarCount.setText(videoItems.size() + " videos");
                tvToolBarCount.setText(videoItems.size() + " videos");
                toolBarMode = ToolBarMode.Main;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
                llbottomMenu.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
