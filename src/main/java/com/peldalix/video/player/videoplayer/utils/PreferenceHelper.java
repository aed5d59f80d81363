package com.peldalix.video.player.videoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's saved settings in its default SharedPreferences file.
 */
public class PreferenceHelper {
    /**
     * Album sort: type 0 is name and 1 video count; order 0 is ascending and 1 descending.
     */
    public static final String Pre_ASortType = "Pre_ASortType";
    public static final String Pre_ASortOrder = "Pre_ASortOrder";
    /**
     * Video sort: type 0 is name, 1 size and 2 date modified; order as for albums.
     */
    public static final String Pre_SortType = "Pre_SortType";
    public static final String Pre_SortOrder = "Pre_SortOrder";
    /**
     * Set once the user rated the app or sent feedback.
     */
    public static final String IS_RATE = "IS_RATE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
