/*
 * Stand-in for the analytics SDK's tracker of one config name. Each tracked action is kept as a
 * line "config app idType [params]" (with " debug" in debug mode), read by getTracked, and
 * written to logcat under the tag "Analytics".
 */
package com.xiaomi.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private final Analytics analytics;
    private final String configName;

    Tracker(Analytics analytics, String configName) {
        this.analytics = analytics;
        this.configName = configName;
    }

    public void track(String appId, Action action) {
        track(appId, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(String appId, Action action, LogEvent.IdType idType) {
        String line = configName + " " + appId + " " + idType + " " + action
                + (analytics.debugOn ? " debug" : "");
        tracked.add(line);
        Log.i("Analytics", line);
    }

    /**
     * Every action tracked in this process, oldest first.
     */
    public static List<String> getTracked() {
        return tracked;
    }
}
