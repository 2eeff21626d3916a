/*
 * Stand-in for the analytics SDK's entry point under its short name: a gets the instance, e sets
 * debug mode, b gets the tracker of a config name.
 */
package com.xiaomi.analytics;

import android.content.Context;

public class d_2 extends Analytics {
    private static d_2 instance;

    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public void e(boolean debugOn) {
        setDebugOn(debugOn);
    }

    public Tracker b(String configName) {
        return getTracker(configName);
    }
}
