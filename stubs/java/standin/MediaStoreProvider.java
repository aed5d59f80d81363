// Stand-in for the device's media store (MediaStore.Video.Media under authority "media"), which
// Robolectric lacks: an in-memory SQLite table of the video columns, filled by scanning a folder.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The videos table behind MediaStore.Video.Media.EXTERNAL_CONTENT_URI and its item URIs. As on a
 * device, a row's path (_data) gives its display name, bucket, size, date and title, and deleting
 * a row deletes its file.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "video";
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");

    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external video collection and its items match here. The device's media store
        // also serves the internal volume and the image and audio tables; those URIs get NO_MATCH
        // in this stub, so query, insert, update and delete throw for them.
        MATCHER.addURI("media", "external/video/media", VIDEOS);
        MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, for the life of this provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has only these eight columns. A projection naming another media store
                // column, such as DURATION or MIME_TYPE, fails in SQLite here, whereas the
                // device's media store fills those columns.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaStore.Video.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.Video.Media.DATA + " TEXT, "
                        + MediaStore.Video.Media.DISPLAY_NAME + " TEXT, "
                        + MediaStore.Video.Media.SIZE + " INTEGER, "
                        + MediaStore.Video.Media.BUCKET_ID + " INTEGER, "
                        + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.Video.Media.DATE_MODIFIED + " INTEGER, "
                        + MediaStore.Video.Media.TITLE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Walks the folder recursively, in name order, and inserts every video file (by extension)
     * whose path has no row yet.
     */
    public void scan(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else if (isVideo(child) && !isKnown(child.getAbsolutePath())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, child.getAbsolutePath());
                insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = where(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(TABLE, projection, where.selection, where.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == VIDEO_ID ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != VIDEOS) {
            throw new IllegalArgumentException("Unknown URI for insert: " + uri);
        }
        ContentValues row = new ContentValues(values);
        fillFromPath(row);
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        return id == -1 ? null : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        ContentValues row = new ContentValues(values);
        fillFromPath(row);
        return helper.getWritableDatabase().update(TABLE, row, where.selection, where.args);
    }

    /**
     * Deletes the matching rows and their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Video.Media.DATA}, where.selection, where.args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, where.selection, where.args);
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        return count;
    }

    private boolean isKnown(String path) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static boolean isVideo(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * When the values hold a path, sets the display name and bucket from it, and the size, date
     * modified and title unless the values give them.
     */
    private static void fillFromPath(ContentValues values) {
        String path = values.getAsString(MediaStore.Video.Media.DATA);
        if (path == null) {
            return;
        }
        File file = new File(path);
        String name = file.getName();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            values.put(MediaStore.Video.Media.BUCKET_ID, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, parent.getName());
        }
        if (!values.containsKey(MediaStore.Video.Media.SIZE)) {
            values.put(MediaStore.Video.Media.SIZE, file.length());
        }
        if (!values.containsKey(MediaStore.Video.Media.DATE_MODIFIED)) {
            values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        }
        if (!values.containsKey(MediaStore.Video.Media.TITLE)) {
            int dot = name.lastIndexOf('.');
            values.put(MediaStore.Video.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        }
    }

    /**
     * The selection for a URI: the caller's for the collection; for an item, its id as a parameter
     * and the caller's selection, if any, joined by AND.
     */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case VIDEOS:
                return new Where(selection, selectionArgs);
            case VIDEO_ID:
                String idSelection = MediaStore.Video.Media._ID + " = ?";
                List<String> args = new ArrayList<>();
                args.add(String.valueOf(ContentUris.parseId(uri)));
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                String combined = TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
                return new Where(combined, args.toArray(new String[0]));
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private static final class Where {
        final String selection;
        final String[] args;

        Where(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }
    }
}
