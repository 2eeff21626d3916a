package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file. The file is opened on each call, so a store can be created before the
 * app's context is known. Writes are committed at once: a crash may end the process right after.
 */
public class PrefStore {
    private final String name;

    public PrefStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return GlobalHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
