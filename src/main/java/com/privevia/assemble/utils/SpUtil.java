/*
 * Reads and writes booleans in named SharedPreferences files, fetched through the app-wide context
 * on each call. MODE_PRIVATE keeps each file to this app.
 */
package com.privevia.assemble.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.base.context.AppContext;

/**
 * Values in named SharedPreferences files of the app.
 */
public class SpUtil {
    private SpUtil() {
    }

    private static SharedPreferences prefs(String name) {
        return AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String name, String key, boolean defaultValue) {
        return prefs(name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        // apply returns at once and writes to disk in the background; a getBoolean right after
        // still sees the new value.
        prefs(name).edit().putBoolean(key, value).apply();
    }
}
