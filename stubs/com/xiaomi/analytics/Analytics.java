/*
 * Stand-in for the analytics SDK's entry point: one per process, handing out a Tracker per config
 * name. Nothing is sent anywhere; the trackers keep what they are given (Tracker.getTracked).
 */
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    private static Analytics instance;
    boolean debugOn;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    public Tracker getTracker(String configName) {
        return new Tracker(this, configName);
    }
}
