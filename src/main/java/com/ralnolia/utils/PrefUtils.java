/*
 * Keeps string settings in one private preferences file, reopened by name on each call.
 */
package com.ralnolia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's shared preferences; a missing value reads as "".
 */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ralnolia", Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setStringPref(String key, String value, Context context) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }
}
