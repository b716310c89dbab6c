/*
 * Static wrappers over one private preferences file named music_dance, looked up through the
 * application instance on every call, so they work only after MyApplication.onCreate has run.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.melterio.music.dance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melterio.music.dance.MyApplication;

/**
 * The app's SharedPreferences.
 */
public class SpUtils {
    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("music_dance", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
