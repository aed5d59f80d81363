/*
 * Lists the device's video folders as albums and lets the user browse, search, sort, switch
 * between list and grid, record a video, and select albums to delete their videos. The start-up
 * path runs from onCreate to intToolbar, then the permission check, then InitView, then
 * loadVideos. The MediaLoader callback in loadVideos fills the static videoFolders list, builds
 * the FolderAdapter and drag helper, applies the saved sort and refreshes the toolbar through
 * setTitaltest. toolBarMode, isMultiSelected, isSelectAll and the adapter's selection are shared
 * across the click handlers, and every change ends in setTitaltest so the toolbar matches them.
 * Pressing back in Main mode leads to a rating dialog, which can send encrypted feedback over
 * HTTP.
 */
package com.peldalix.video.player.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peldalix.video.player.videoplayer.activites.VideoListActivity;
import com.peldalix.video.player.videoplayer.adapters.FolderAdapter;
import com.peldalix.video.player.videoplayer.adapters.Listener;
import com.peldalix.video.player.videoplayer.customview.FontText;
import com.peldalix.video.player.videoplayer.dragdrop.DragItemTouchHelperNew;
import com.peldalix.video.player.videoplayer.fragmetns.AlbumListFragments;
import com.peldalix.video.player.videoplayer.utils.AdManager;
import com.peldalix.video.player.videoplayer.utils.CryptLib;
import com.peldalix.video.player.videoplayer.utils.PreferenceHelper;
import com.peldalix.video.player.videoplayer.utils.ToolBarMode;
import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar, popup and bottom-menu views, and as the
 * FolderAdapter Listener for taps, long presses and selection changes on album rows.
 */
public class MainActivity2 extends AppCompatActivity implements View.OnClickListener,
        Listener {
    LinearLayout lin_nodata;
    RecyclerView album_recyclerview;
    /**
     * Static, so it outlives this activity instance. Each load replaces it with the folder list
     * from MediaLoader, and onClick(int) indexes into it by adapter position.
     */
    public static List<VideoFolder> videoFolders = new ArrayList<>();
    /**
     * True shows a single-column LinearLayoutManager and false a 3-column staggered grid. Being
     * static, the choice lasts as long as the process.
     */
    public static boolean isViewWithCatalog;
    Context mContext;
    FolderAdapter folderAdapter;
    LinearLayout lldelete, llbottomMenu;
    /**
     * Set by a long press or by the popup's Edit item. onSelectionChanged clears it when the count
     * drops to 0, and onBackPressed clears it outside Main mode.
     */
    public static boolean isMultiSelected;
    LinearLayout llGrid, llMore, llSearch;
    /**
     * Request code for the video-capture intent, matched in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    PopupWindow popupOptionMenu;
    /**
     * -1 means not measured yet. The offset listener reads the app bar's total scroll range on its
     * first callback.
     */
    int scrollRange = -1;
    AppBarLayout appBarLayout;
    AppCompatTextView tvToolBarTitle, tvToolBarCount, tvCollapseToolBarTitle,
            tvCollapseToolBarCount;

    RelativeLayout relMoreOptionToolbar, relSearchToolBar;
    AppCompatImageView ivGrid, ivSelectAll;

    ViewAnimator toolBarViewAnimator;
    /**
     * Its ordinal is used directly as the child index of toolBarViewAnimator, so the enum order
     * and the order of the animator's children must agree.
     */
    private ToolBarMode toolBarMode = ToolBarMode.Main;

    private boolean isSelectAll = false;
    AppCompatTextView tvToolBarSelected;

    AppCompatEditText edtSearch;
    ImageView ivClose;

    /**
     * 0 sorts by name and 1 by item count. sortList overwrites it from preferences, so the field
     * only carries the value between sortDialog and the save.
     */
    int sortType = 0;
    /**
     * 0 is ascending and 1 is descending, read and written together with sortType.
     */
    int sortOrder = 0;

    AppCompatImageView ivToolBarBack, ivToolBarSearchBack;
    AlbumListFragments newFragment;
    public String TAG = "TAG";
    LinearLayout lin_root;
    /**
     * Kept so setTouchHelper can detach the previous helper before attaching a new one.
     */
    ItemTouchHelper itemTouchHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // The menu's Edit item goes through this fragment, which has no view of its own. After a
        // recreation the fragment manager has already brought it back.
        newFragment = (AlbumListFragments) getSupportFragmentManager().findFragmentByTag("albums");
        if (newFragment == null) {
            newFragment = new AlbumListFragments();
            getSupportFragmentManager().beginTransaction().add(newFragment, "albums").commit();
        }
        // Requests the full-screen ad dialog as soon as the activity is created.
        new AdManager(MainActivity2.this).LoadFullScreenAddDialog(1);
        lin_root = findViewById(R.id.lin_root);

        // Must run before the permission check, because InitView leads to the load callback and
        // setTitaltest, which use the toolbar views bound here.
        intToolbar();
        // With the permissions granted this checks the overlays and builds the view itself. If they
        // are missing it only starts the request, and the view is then built from
        // onRequestPermissionsResult.
        isStoragePermissionGranted();

    }

    /**
     * Returns true only when the view was built during this call. Both WRITE_EXTERNAL_STORAGE and
     * CAMERA must be granted on API 23 and up, and below that the install-time grant is assumed.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.
                    WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {

                checkOverlays();
                InitView();
                return true;
            } else {
                Get_CameraAndStorage_Permission();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            checkOverlays();
            InitView();
            return true;
        }
    }

    /**
     * Collects every permission that is not yet granted and requests them together with request
     * code 1. Both inner branches send the same array, so the permissionsNeeded labels only decide
     * which branch runs.
     */
    private void Get_CameraAndStorage_Permission() {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read Storage");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");

        // When nothing is missing, no request is made and the method returns without building the
        // view.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            1);
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        1);
            }
            return;
        }

    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only for a missing
     * permission for which shouldShowRequestPermissionRationale is false, and true for a granted
     * permission or below API 23.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestcode", String.valueOf(grantResults));
        // Only the first result decides. When both permissions were requested that is storage,
        // because it is added first; when only the camera was missing, a granted camera alone
        // builds the view.
        if (permissions.length >= 1) {
            int StorageData = grantResults[0];
            if (StorageData == PackageManager.PERMISSION_GRANTED) {
                checkOverlays();
                InitView();
            }
        }
    }

    private void intToolbar() {
        appBarLayout = findViewById(R.id.appBarLayout);
        tvToolBarTitle = findViewById(R.id.tvToolBarTitle);
        tvToolBarCount = findViewById(R.id.tvToolBarCount);

        tvCollapseToolBarTitle = findViewById(R.id.tvCollapseToolBarTitle);
        tvCollapseToolBarCount = findViewById(R.id.tvCollapseToolBarCount);
        ivToolBarBack = findViewById(R.id.ivToolBarBack);
        ivToolBarSearchBack = findViewById(R.id.ivToolBarSearchBack);
        ivToolBarBack.setVisibility(View.GONE);
        llSearch = findViewById(R.id.llSearch);
        ivClose = findViewById(R.id.ivClose);
        relMoreOptionToolbar = findViewById(R.id.relMoreOptionToolbar);
        relSearchToolBar = findViewById(R.id.relSearchToolBar);
        ivSelectAll = findViewById(R.id.ivSelectAll);
        tvToolBarSelected = findViewById(R.id.tvToolBarSelected);
        edtSearch = findViewById(R.id.edtSearch);
        ivGrid = findViewById(R.id.ivGrid);
        llGrid = findViewById(R.id.llGrid);
        llGrid.setOnClickListener(this);
        llMore = findViewById(R.id.llMore);
        llMore.setOnClickListener(this);
        toolBarViewAnimator = findViewById(R.id.toolBarViewAnimator);
        // Starts in Main mode, which is the ordinal-0 child if Main is declared first.
        toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        // Cross-fades the two title sets as the app bar collapses. The small toolbar text gains
        // alpha while the large collapsing text loses it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Measured once and then reused; a later layout change to the app bar would not
                // update it.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // At offset 0 the bar is fully expanded, so the small toolbar title and count are
                // made invisible.
                if (verticalOffset == 0) {
                    tvToolBarTitle.setTextColor(Color.TRANSPARENT);
                    tvToolBarCount.setTextColor(Color.TRANSPARENT);
                } else {
                    // The offset runs from 0 down to minus the scroll range. With a range of 300
                    // and an offset of -150 the percentage is 0.5, giving alpha 127, or
                    // 0x7F000000.
                    float percentage = (float) Math.abs(verticalOffset) / scrollRange;
                    // black text, alpha in the top byte
                    int titleColor = (int) (255 * percentage) << 24;
                    tvToolBarTitle.setTextColor(titleColor);
                    tvToolBarCount.setTextColor(titleColor);
                    // The collapsed-state text fades the other way. At percentage 0.8 the small
                    // title gets alpha 204 (0xCC000000) and this text gets 51 (0x33000000).
                    int collapseColor = (int) (255 * (1 - percentage)) << 24;
                    tvCollapseToolBarTitle.setTextColor(collapseColor);
                    tvCollapseToolBarCount.setTextColor(collapseColor);

                }
                // At full collapse the offset equals minus the range, for example -300 plus 300 is
                // 0, and the large text is forced fully transparent.
                if (scrollRange + verticalOffset == 0) {
                    tvCollapseToolBarTitle.setTextColor(Color.TRANSPARENT);
                    tvCollapseToolBarCount.setTextColor(Color.TRANSPARENT);
                }
            }
        });
        tvCollapseToolBarCount.setVisibility(View.VISIBLE);
        tvToolBarCount.setVisibility(View.VISIBLE);
        // Before the first load this shows the size of whatever the static list already holds,
        // which is 0 in a fresh process.
        tvCollapseToolBarCount.setText(videoFolders.size() + " Albums");
        tvToolBarCount.setText(videoFolders.size() + " Albums");
        // The clear button is shown only while the search box has text.
        ivClose.setVisibility(edtSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("TAG", "afterTextChanged: " + s);
                ivClose.setVisibility(edtSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);

                // Before the first load there is no adapter, so text typed then filters nothing
                // until the list is rebuilt.
                if (folderAdapter != null) {
                    folderAdapter.getFilter().filter(s);
                }

            }
        });
        // Clearing the text runs the watcher, which resets the adapter filter, and then the
        // toolbar returns to Main.
        ivToolBarSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                toolBarMode = ToolBarMode.Main;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            }
        });
        ivToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Switches the animator to the search toolbar; the search text itself is handled by the
        // watcher above.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarMode = ToolBarMode.Search;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            }
        });
        // Toggles between selecting every album and clearing the selection. setTitaltest then
        // updates the count text and the check icon.
        ivSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectAll) {
                    ivSelectAll.setImageResource(R.drawable.ic_check_selected);
                    folderAdapter.toggleSelectedAll();
                    isSelectAll = true;
                } else {
                    ivSelectAll.setImageResource(R.drawable.ic_check_unchek);
                    isSelectAll = false;
                    folderAdapter.clearSelectedItem();
                }
                setTitaltest();
            }
        });
        // Setting empty text triggers afterTextChanged, which hides this button and clears the
        // filter.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });
    }

    /**
     * Expects the inflated menu_album view. It routes its four items to this activity's
     * onClick(View), which tells them apart by id.
     */
    public void OptionClick(View view) {
        FontText edit = view.findViewById(R.id.tv_edit);
        FontText camera = view.findViewById(R.id.tv_camera);
        FontText sort = view.findViewById(R.id.tv_sort);
        FontText create_album = view.findViewById(R.id.tv_create_album);
        edit.setOnClickListener(this);
        camera.setOnClickListener(this);
        sort.setOnClickListener(this);
        create_album.setOnClickListener(this);
    }

    /**
     * Brings the toolbar in line with the selection state. In multi-select it shows "N selected"
     * (for example "3 selected"), hides the album counts and switches to Edit. Otherwise it
     * restores the app name and "N Albums", switches to Main and hides the bottom menu.
     */
    public void setTitaltest() {
        if (isMultiSelected) {
            tvToolBarSelected.setText(folderAdapter.getSelectedCount() + " selected");
            tvCollapseToolBarTitle.setText(folderAdapter.getSelectedCount() + " selected");
            tvToolBarTitle.setText(folderAdapter.getSelectedCount() + " selected");
            tvCollapseToolBarCount.setVisibility(View.GONE);
            tvToolBarCount.setVisibility(View.GONE);
            toolBarMode = ToolBarMode.Edit;
            toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        } else {
            tvCollapseToolBarTitle.setText(getResources().getString(R.string.app_name));
            tvToolBarTitle.setText(getResources().getString(R.string.app_name));
            tvCollapseToolBarCount.setVisibility(View.VISIBLE);
            tvToolBarCount.setVisibility(View.VISIBLE);
            tvCollapseToolBarCount.setText(videoFolders.size() + " Albums");
            tvToolBarCount.setText(videoFolders.size() + " Albums");
            toolBarMode = ToolBarMode.Main;
            toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
            // llbottomMenu is bound in InitView and loadVideos, so this branch needs one of them
            // to have run first.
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
     * Runs once the permissions are in place, from the onCreate path, from
     * onRequestPermissionsResult and from onResume. Each call reloads the albums and requests the
     * banner and full-screen ads again.
     */
    private void InitView() {

        llbottomMenu = findViewById(R.id.llbottomMenu);
        lldelete = findViewById(R.id.lldelete);
        album_recyclerview = findViewById(R.id.album_recyclerview);
        // A layout manager is set before loading so the RecyclerView has one even if the load
        // returns no folders.
        album_recyclerview.setLayoutManager(isViewWithCatalog ? new LinearLayoutManager(this) :
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        lin_nodata = findViewById(R.id.lin_nodata);
        loadVideos();
        lldelete.setOnClickListener(this);

        RelativeLayout rel_bottom_ads = findViewById(R.id.rel_adview);
        new AdManager(MainActivity2.this).LoadBanner(MainActivity2.this, rel_bottom_ads);
        new AdManager(MainActivity2.this).LoadFullScreenAddDialog(1);

    }

    /**
     * Resets the toolbar to Main and hides the bottom menu, then loads asynchronously. All list
     * and adapter setup happens in onResult.
     */
    private void loadVideos() {
        toolBarMode = ToolBarMode.Main;
        toolBarViewAnimator = findViewById(R.id.toolBarViewAnimator);
        toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
        llbottomMenu = findViewById(R.id.llbottomMenu);
        llbottomMenu.setVisibility(View.GONE);
        MediaLoader.getLoader().loadVideos(this, new OnVideoLoaderCallBack() {
            @Override
            public void onResult(VideoResult videoResult) {

                // Orders folders by video count, largest first. Collections.sort is stable, so
                // after sortList re-sorts by the saved key, folders that compare equal keep this
                // count order; for example, folders with null names all compare as 0.
                Collections.sort(videoResult.getFolders(), (o1, o2) -> Integer.compare(o2.getItems().size(), o1.getItems().size()));
                // The result's own list becomes the shared list, and the new adapter is given that
                // same list object.
                videoFolders = videoResult.getFolders();
                for (int i = 0; i < videoResult.getFolders().size(); i++) {
                    Log.e("TAG", "onResult: " + videoResult.getFolders().get(i).getName() + " >> " + videoResult.getFolders().size());
                }
                // When the result is empty, no adapter is built and folderAdapter keeps whatever
                // it held before; only the no-data view is shown.
                if (videoFolders.size() > 0) {
                    album_recyclerview.setHasFixedSize(true);
                    // A fresh adapter is built on every load, which is why setTouchHelper below
                    // swaps its drag helper.
                    folderAdapter = new FolderAdapter(MainActivity2.this, videoFolders);
                    folderAdapter.setListener(MainActivity2.this);
                    ivGrid.setImageResource(isViewWithCatalog ? R.drawable.grid : R.drawable.list);
                    album_recyclerview.setLayoutManager(isViewWithCatalog ? new LinearLayoutManager(MainActivity2.this) :
                            new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    album_recyclerview.setAdapter(folderAdapter);
                    setTouchHelper();
                    // Applies the sort saved in preferences and pushes the sorted list into the
                    // adapter with AddAll.
                    sortList();
                    lin_nodata.setVisibility(View.GONE);

                } else {
                    lin_nodata.setVisibility(View.VISIBLE);
                }
                // Refreshes the album count and selection UI in both the empty and the non-empty
                // case.
                setTitaltest();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On API 23 and up, every resume with both permissions granted rebuilds the view and
        // reloads. When permissions were already granted at launch, this means a second load right
        // after the one in onCreate, and another on return from VideoListActivity. Below API 23
        // nothing is reloaded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.
                    WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                InitView();
            }
        }


    }

    /**
     * Lets the albums be dragged to a new place. Each load brings a new adapter, so the helper of
     * the last one is detached first and only one is attached at a time.
     */
    public void setTouchHelper() {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(new DragItemTouchHelperNew(folderAdapter));
        itemTouchHelper.attachToRecyclerView(album_recyclerview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.album_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The camera item does nothing here. Edit is handed to the fragment only once an adapter
        // exists, and the event is always reported as consumed.
        int id = item.getItemId();
        if (id == R.id.action_camera) {
        } else if (id == R.id.action_edit && folderAdapter != null) {
            newFragment.menuEditClick();
        }
        return true;
    }

    /**
     * Returns true below API 23. Otherwise it returns the current overlay permission and, if that
     * is missing, opens the system overlay settings. Callers build the view whatever the answer
     * is.
     */
    public boolean checkOverlays() {
        boolean canDrawOverlays;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        canDrawOverlays = Settings.canDrawOverlays(this);
        if (!canDrawOverlays) {
            // The package: URI opens this app's own entry.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0);
        }
        return canDrawOverlays;
    }

    @Override
    public void onClick(View view) {
        // One listener serves the toolbar views, the popup items and the bottom delete button, so
        // the branch is chosen by view id.
        switch (view.getId()) {
            case R.id.llMore:
                // A new popup is created on each tap. The transparent background together with
                // focusable and outside-touchable lets a tap outside dismiss it.
                popupOptionMenu = new PopupWindow(view.getContext());
                LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the popup's width and height are set explicitly to
                // WRAP_CONTENT.
                View popupView = inflater.inflate(R.layout.menu_album, null);
                OptionClick(popupView);
                popupOptionMenu.setFocusable(true);
                popupOptionMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupOptionMenu.setOutsideTouchable(true);
                popupOptionMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupOptionMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupOptionMenu.setContentView(popupView);
                popupOptionMenu.showAsDropDown(view);
                break;
            case R.id.tv_edit:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                // With no albums loaded there is nothing to edit.
                if (folderAdapter == null) {
                    break;
                }
                // Enters Edit mode without selecting anything. notifyDataSetChanged rebinds every
                // row under the new multi-select flag.
                toolBarMode = ToolBarMode.Edit;
                toolBarViewAnimator.setDisplayedChild(toolBarMode.ordinal());
                isMultiSelected = true;
                folderAdapter.notifyDataSetChanged();
                setTitaltest();
                break;
            case R.id.tv_sort:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                sortDialog();
                break;
            case R.id.tv_camera:
                if (popupOptionMenu != null) {
                    popupOptionMenu.dismiss();
                }
                // Any failure to start the capture, for example when no app handles
                // ACTION_VIDEO_CAPTURE, is swallowed, and nothing happens.
                try {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(takeVideoIntent, CAMERA_REQUEST);
                } catch (Exception e) {
                }
                break;
            case R.id.lldelete:
                // Opens the confirmation dialog only when at least one album is selected;
                // otherwise it shows a hint.
                if (folderAdapter.getSelectedItem().size() > 0) {
                    deleteAlbum();
                } else {
                    Toast.makeText(getApplicationContext(), "Select album", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llGrid:
                // Flips between list and grid. Setting the adapter again makes the RecyclerView
                // lay out all rows under the new manager.
                isViewWithCatalog = !isViewWithCatalog;
                ivGrid.setImageResource(isViewWithCatalog ? R.drawable.grid : R.drawable.list);
                album_recyclerview.setLayoutManager(isViewWithCatalog ? new LinearLayoutManager(MainActivity2.this) :
                        new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                album_recyclerview.setAdapter(folderAdapter);
                break;
        }

    }

    /**
     * Bottom-aligned dialog whose radio buttons start from the current sortType and sortOrder.
     * Done saves the choice to preferences and re-sorts; Cancel closes without saving. It is not
     * cancelable, so only these two buttons close it.
     */
    public void sortDialog() {
        Dialog bottomSortDialog = new Dialog(mContext, R.style.BottomDialogsApp);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sort_album, null);
        RadioGroup rg_sortBy = view.findViewById(R.id.rg_sortBy);
        RadioGroup rg_sortOrder = view.findViewById(R.id.rg_sortOrder);
        RadioButton rbAscending = view.findViewById(R.id.rb_ascending);
        RadioButton rbDescending = view.findViewById(R.id.rb_descending);
        RadioButton rbSize = view.findViewById(R.id.rb_size);
        RadioButton rbName = view.findViewById(R.id.rb_name);

        switch (sortType) {
            case 0:
                rbName.setChecked(true);
                rbSize.setChecked(false);
                break;
            case 1:
                rbName.setChecked(false);
                rbSize.setChecked(true);
                break;
        }
        switch (sortOrder) {
            case 0:
                rbAscending.setChecked(true);
                rbDescending.setChecked(false);
                break;
            case 1:
                rbAscending.setChecked(false);
                rbDescending.setChecked(true);
                break;
        }
        view.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSortDialog.dismiss();

            }
        });
        view.findViewById(R.id.ll_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSortDialog.dismiss();
                // When a group has no checked button, the id matches no case and the previous
                // value is kept.
                int selectId = rg_sortBy.getCheckedRadioButtonId();
                int sortOrderId = rg_sortOrder.getCheckedRadioButtonId();
                switch (selectId) {
                    case R.id.rb_name:
                        sortType = 0;
                        break;
                    case R.id.rb_size:
                        sortType = 1;
                        break;
                }
                switch (sortOrderId) {
                    case R.id.rb_ascending:
                        sortOrder = 0;
                        break;
                    case R.id.rb_descending:
                        sortOrder = 1;
                        break;
                }
                // The values are written before sortList, because sortList reads them back from
                // preferences rather than from the fields.
                PreferenceHelper.setIntValue(mContext, PreferenceHelper.Pre_ASortType, sortType);
                PreferenceHelper.setIntValue(mContext, PreferenceHelper.Pre_ASortOrder, sortOrder);
                sortList();


            }
        });
        bottomSortDialog.setContentView(view);
        bottomSortDialog.setCancelable(false);
        bottomSortDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomSortDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomSortDialog.show();
    }

    /**
     * Reloads the sort settings, defaulting to 0 and 0 (name, ascending), sorts the shared list in
     * place by one of four comparators, and hands it to the adapter.
     */
    public void sortList() {
        sortType = PreferenceHelper.getIntValue(mContext, PreferenceHelper.Pre_ASortType, 0);
        sortOrder = PreferenceHelper.getIntValue(mContext, PreferenceHelper.Pre_ASortOrder, 0);
        // An empty list skips both the sort and AddAll, so this needs no adapter when there are no
        // albums.
        if (videoFolders.size() > 0) {
            if (sortType == 0 && sortOrder == 0) {
                Collections.sort(videoFolders, new Comparator<VideoFolder>() {


                    @Override
                    public int compare(VideoFolder lhs, VideoFolder rhs) {
                        // String.compareTo is case-sensitive by code unit, so "Zoo" sorts before
                        // "camera". A pair in which either name is null compares as equal.
                        if (lhs.getName() != null && rhs.getName() != null)
                            return lhs.getName().compareTo(rhs.getName());
                        return 0;
                    }
                });
            } else if (sortType == 0 && sortOrder == 1) {
                Collections.sort(videoFolders, new Comparator<VideoFolder>() {
                    @Override
                    public int compare(VideoFolder lhs, VideoFolder rhs) {
                        if (lhs.getName() != null && rhs.getName() != null)
                            return rhs.getName().compareTo(lhs.getName());
                        return 0;
                    }
                });
            } else if (sortType == 1 && sortOrder == 0) {
                Collections.sort(videoFolders, new Comparator<VideoFolder>() {
                    @Override
                    public int compare(VideoFolder lhs, VideoFolder rhs) {
                        // Compares by number of videos in each folder; the int sizes widen to long
                        // for Long.compare.
                        return Long.compare(lhs.getItems().size(), rhs.getItems().size());
                    }
                });

            } else if (sortType == 1 && sortOrder == 1) {
                Collections.sort(videoFolders, new Comparator<VideoFolder>() {
                    @Override
                    public int compare(VideoFolder lhs, VideoFolder rhs) {
                        return Long.compare(rhs.getItems().size(), lhs.getItems().size());
                    }
                });

            }
            // Relies on the adapter built in loadVideos before this call.
            folderAdapter.AddAll(videoFolders);
        }
    }

    /**
     * Confirmation sheet for deleting the selected albums. Cancel clears the selection and hides
     * the bottom menu; Delete hides it and starts DeleteFilesAsync.
     */
    public void deleteAlbum() {
        Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialogsApp);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_files, null);
        view.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                llbottomMenu.setVisibility(View.GONE);
                folderAdapter.clearSelectedItem();

            }
        });
        view.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                llbottomMenu.setVisibility(View.GONE);
                new DeleteFilesAsync().execute();
            }
        });
        bottomDialog.setContentView(view);
        bottomDialog.setCancelable(false);
        bottomDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.show();
    }

    /**
     * Deletes every video of every selected album off the UI thread, shows progress per album,
     * then clears the selection and reloads the list.
     */
    public class DeleteFilesAsync extends AsyncTask<Integer, Integer, String> {
        ProgressDialog progressDoalog;

        /**
         * The progress dialog is shown as soon as the task is built in the click handler, before
         * execute is called.
         */
        public DeleteFilesAsync() {
            progressDoalog = new ProgressDialog(mContext);
            progressDoalog.setMax(100);
            progressDoalog.setMessage("Delete");
            progressDoalog.setTitle("Delete files...");
            progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDoalog.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // The selection is read from the adapter on the background thread on every iteration,
            // so it must stay unchanged until onPostExecute clears it.
            for (int i = 0; i < folderAdapter.getSelectedItem().size(); i++) {
                for (int j = 0; j < folderAdapter.getSelectedItem().get(i).getItems().size(); j++) {
                    deletFile(folderAdapter.getSelectedItem().get(i).getItems().get(j).getPath());
                }
                // Reports after each album, not after each file, as the pair (index, total).
                publishProgress(i, folderAdapter.getSelectedItem().size());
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
            // The 1.0 makes the division floating point. With 4 albums, after the second (index 1)
            // this gives 2 / 4 * 100 = 50. Integer division would stay at 0 until the last album.
            int progressInt = (int) ((values[0] + 1) * (1.0) / values[1] * 100);
            progressDoalog.setProgress(progressInt);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDoalog.dismiss();
            // Clearing before loadVideos means the reload starts with no albums selected.
            folderAdapter.clearSelectedItem();
            loadVideos();
        }

        /**
         * Finds the MediaStore video row whose DATA column equals the path and deletes it through
         * its content URI. Only the first match is used, and a path with no row is only logged.
         */
        public void deletFile(String path) {
            String[] projection = {MediaStore.Video.Media._ID};
            String[] selectionArgs = {path};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            String selection = MediaStore.Video.Media.DATA + " = ?";
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        long id = cursor.getLong(idColumn);
                        Uri fileUri = ContentUris.withAppendedId(uri, id);
                        contentResolver.delete(fileUri, null, null);
                        Log.e("TAG", "deletFile: " + fileUri);
                    } else {
                        Log.e("TAG", "deletFile:file not found ");
                    }
                } finally {
                    // The cursor is closed in finally, so an exception from getColumnIndexOrThrow
                    // or delete still releases it.
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video-capture result is handled. A success reloads the albums so the new
        // recording shows up.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Some camera apps report success without a result intent.
                Toast.makeText(this, "Video saved to:\n" + (data != null ? data.getData() : ""),
                        Toast.LENGTH_LONG).show();
                loadVideos();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Video recording cancelled.",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Failed to record video",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(int position) {
        // In multi-select a tap toggles that album. When the last one is deselected, a full rebind
        // refreshes every row.
        if (isMultiSelected) {
            llbottomMenu.setVisibility(View.VISIBLE);
            folderAdapter.toggleSelected(position);
            if (folderAdapter.getSelectedCount() == 0) {
                folderAdapter.notifyDataSetChanged();
            }
        } else {
            // Outside multi-select the tap opens VideoListActivity for the folder at this position
            // in videoFolders, passing its id, name and index.
            Intent intent = new Intent(mContext, VideoListActivity.class);
            intent.putExtra("FolderId", videoFolders.get(position).getId());
            intent.putExtra("FolderName", videoFolders.get(position).getName());
            intent.putExtra("index", position);
            startActivityForResult(intent, 200);

        }

    }

    @Override
    public void onLongClick(int position) {
        Log.e("TAG", "onLongClick: " + position);

        // A long press enters multi-select with the pressed album already selected, and
        // setTitaltest switches the toolbar to Edit.
        isMultiSelected = true;
        llbottomMenu.setVisibility(View.VISIBLE);
        folderAdapter.toggleSelected(position);
        folderAdapter.notifyDataSetChanged();
        setTitaltest();

    }

    @Override
    public void onSelectionChanged(int count) {
        // The count argument is not used; the adapter's own count decides. Reaching 0 leaves
        // multi-select and hides the bottom menu.
        if (folderAdapter.getSelectedCount() == 0) {
            isMultiSelected = false;
            llbottomMenu.setVisibility(View.GONE);
        }
        // The select-all icon turns checked only when every album is selected, for example 5 of 5.
        // With 4 of 5 it is unchecked.
        if (folderAdapter.getSelectedItem().size() == videoFolders.size()) {
            isSelectAll = true;
        } else {
            isSelectAll = false;
        }
        setTitaltest();
    }


    /**
     * Back never calls the default handler. Outside Main mode it clears the search text and the
     * selection and returns to Main through setTitaltest. In Main it either shows the rating
     * prompt or finishes.
     */
    @Override
    public void onBackPressed() {
        if (toolBarMode != ToolBarMode.Main) {
            isMultiSelected = false;
            // Clearing the text also resets the adapter filter through the watcher.
            edtSearch.setText("");
            if (folderAdapter != null) {
                folderAdapter.clearSelectedItem();
            }
            setTitaltest();
        } else {
            RateMe();
        }

    }

    /**
     * IS_RATE is set once the user goes to the store or submits feedback. After that, back in Main
     * mode just finishes.
     */
    private void RateMe() {
        if (!PreferenceHelper.getBooleanValue(getApplicationContext(), PreferenceHelper.IS_RATE, false)) {
            showDialog();
        } else {
            finish();
        }
    }

    /**
     * Rating and feedback dialog. The rating is held in a one-element array so the anonymous
     * listeners can write it. A rating above 3 sends the user to the store, a rating of 3 or less
     * opens a feedback form, and "not now" closes the activity without marking it as rated.
     */
    private void showDialog() {
        final float[] ratings = {0};

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.popup_window_animation;
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        final TextView notnow = dialog.findViewById(R.id.notNow1);
        notnow.setVisibility(View.VISIBLE);
        final EditText feedback = dialog.findViewById(R.id.feedback);
        feedback.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
        feedback.setHintTextColor(resolveThemeColor(android.R.attr.textColorTertiary));
        final TextView title_txt = dialog.findViewById(R.id.title_txt);
        title_txt.setText("Like Gallery App ?");
        title_txt.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
        notnow.setTextColor(resolveThemeColor(android.R.attr.textColorTertiary));
        final LinearLayout feedback_layout = dialog.findViewById(R.id.feedback_layout);
        final LinearLayout feeback_layout_submit = dialog.findViewById(R.id.feeback_layout_submit);
        final LinearLayout rate_submit_layout = dialog.findViewById(R.id.rate_submit_layout);
        final ImageView emoji = dialog.findViewById(R.id.emoji);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.e(TAG, "onRatingChanged: rating" + rating);
                ratings[0] = rating;
                // Only whole values pick an emoji; a value between them matches none and keeps the
                // previous image.
                if (rating == 1)
                    emoji.setImageResource(R.drawable.emoji_1);
                else if (rating == 2)
                    emoji.setImageResource(R.drawable.emoji_2);
                else if (rating == 3)
                    emoji.setImageResource(R.drawable.emoji_3);
                else if (rating == 4)
                    emoji.setImageResource(R.drawable.emoji_4);
                else if (rating == 5)
                    emoji.setImageResource(R.drawable.emoji_5);

                // Ratings above 3 show the rate-and-submit layout and hide the feedback parts.
                if (!(rating <= 3)) {
                    feedback_layout.setVisibility(View.GONE);
                    rate_submit_layout.setVisibility(View.VISIBLE);
                    feeback_layout_submit.setVisibility(View.GONE);

                }
            }
        });
        TextView button = dialog.findViewById(R.id.button);
        TextView msg1 = dialog.findViewById(R.id.msg1);
        TextView submit = dialog.findViewById(R.id.submit);
        TextView text_quote = dialog.findViewById(R.id.text_quote);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths need a connected network; without one only a toast is shown and the
                // dialog stays open.
                if (isNetworkAvailable()) {
                    // A rating of 3 or less, including an untouched rating of 0, turns the dialog
                    // into the feedback form and locks the rating bar.
                    if (ratings[0] <= 3) {
                        msg1.setText(String.format(getResources().getString(R.string.feedback_txt), getResources().getString(R.string.app_name)));
                        title_txt.setText("Your opinion matters to us!");
                        msg1.setGravity(Gravity.CENTER);
                        title_txt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tools_theme));
                        submit.setVisibility(View.VISIBLE);
                        rate_submit_layout.setVisibility(View.GONE);
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setClickable(false);
                        ratingBar.setEnabled(false);
                        feedback_layout.setVisibility(View.VISIBLE);
                        text_quote.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
                        feeback_layout_submit.setVisibility(View.VISIBLE);
                    } else {

                        showRateUsPlayStore();
                        PreferenceHelper.setBooleanValue(getApplicationContext(), PreferenceHelper.IS_RATE, true);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please turn on Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Closes the dialog and the activity without setting IS_RATE, so the prompt appears again
        // on the next back press from Main.
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedbackEdit = feedback.getText().toString();
                // Empty feedback does nothing. Otherwise the feedback is sent and IS_RATE is set,
                // and after 200 ms the dialog closes and a thank-you Snackbar appears on lin_root.
                if (feedbackEdit.length() != 0) {
                    feedbacksubmit(ratings[0], feedbackEdit);
                    PreferenceHelper.setBooleanValue(getApplicationContext(), PreferenceHelper.IS_RATE, true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            Snackbar snackbar_success = Snackbar.make(lin_root, "Thank you for valuable Feedback", Snackbar.LENGTH_LONG);
                            View sbView = snackbar_success.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                            snackbar_success.show();
                        }
                    }, 200);
                }
            }
        });
        dialog.show();
    }


    /**
     * Uses the attribute's resourceId when the theme points to a resource and its data field
     * otherwise, and passes that value to ContextCompat.getColor. The attribute is resolved again
     * for each use.
     */
    private int resolveThemeColor(@AttrRes int colorAttr) {
        return ContextCompat.getColor(this, resolveThemeAttr(colorAttr).resourceId != 0 ?
                resolveThemeAttr(colorAttr).resourceId : resolveThemeAttr(colorAttr).data);
    }

    private TypedValue resolveThemeAttr(@AttrRes int attrRes) {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so an attribute that points to another attribute
        // resolves to its final value.
        theme.resolveAttribute(attrRes, typedValue, true);
        return typedValue;
    }

    /**
     * Tries the market: scheme first. When no app handles it, the exception path opens the same
     * listing as a web page.
     */
    private void showRateUsPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=com.peldalix.video.player.videoplayer");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(goToMarket);

        } catch (Exception e) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.peldalix.video.player.videoplayer");

            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * True as soon as any network reports the CONNECTED state. A missing ConnectivityManager or a
     * null list gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] list = connectivityManager.getAllNetworkInfo();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a JSON object with the package, star rating and trimmed text, encrypts it with a
     * random IV and the key from resources, and posts the ciphertext as a text/plain body to
     * feedback_url. Any crypto or setup exception is only printed, in which case nothing is sent.
     */
    private void feedbacksubmit(float ratescore, String feedbackEdit) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("id", "REVIEW_SERVICE_ID");
        RequestParams params = new RequestParams();
        JSONObject senddata = new JSONObject();
        try {
            senddata.put("package", "com.peldalix.video.player.videoplayer");
            senddata.put("star", ratescore);
            senddata.put("text", feedbackEdit.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TAG", "feedbacksubmit: " + senddata.toString());
        try {
            CryptLib _crypt = new CryptLib();
            String encrypted = _crypt.encryptPlainTextWithRandomIV(senddata.toString(), getResources().getString(R.string.encryption_key));
            ByteArrayEntity entity = new ByteArrayEntity(encrypted.getBytes());
            Log.e(TAG, "feedbacksubmit: rating" + encrypted);
            // The round-trip decryption only feeds the log line below; the request uses the
            // encrypted text.
            String decrypted = _crypt.decryptCipherTextWithRandomIV(encrypted, getResources().getString(R.string.encryption_key));
            Log.e(TAG, "feedbacksubmit: rating" + decrypted);
            client.post(this, getResources().getString(R.string.feedback_url), entity, "text/plain", new GetFeedbackUrl(this));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Response handler for the feedback post. It shows a progress dialog while the request runs,
     * decrypts and logs a successful response, and finishes the activity on failure.
     */
    class GetFeedbackUrl extends DataAsyncHttpResponseHandler {
        ProgressDialog pd;
        Activity activity;

        public GetFeedbackUrl(MainActivity2 mainActivity) {
            pd = new ProgressDialog(mainActivity);
            activity = mainActivity;
        }

        @Override
        public void onStart() {
            super.onStart();
            pd.setMessage("submiting");
            pd.show();
        }

        @Override
        public void onFinish() {
            // Skips the dismiss when the dialog is already gone or the activity is finishing.
            if (pd != null && pd.isShowing() && !activity.isFinishing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
            Log.e(TAG, "onSuccess: responsedata" + new String(responseData) + "code" + statusCode);
            try {
                CryptLib _crypt = new CryptLib();
                // The response body is treated as ciphertext under the same key, and the result is
                // only logged.
                String decrypted = _crypt.decryptCipherTextWithRandomIV(new String(responseData), getResources().getString(R.string.encryption_key));
                Log.e(TAG, "onSuccess:123 " + decrypted);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pd != null && pd.isShowing() && !activity.isFinishing()) {
                pd.dismiss();
            }

        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {

            try {
                Log.e(TAG, "onFailure: responsedata" + error.getMessage());
                // A failed submission closes the activity; any exception here, including one from
                // a null error, is swallowed.
                activity.finish();

            } catch (Exception e) {
            }
        }
    }
}
