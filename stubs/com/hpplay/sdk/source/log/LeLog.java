/*
 * Stand-in for the Lelink cast SDK's log: each line goes to logcat under the caller's tag.
 */
package com.hpplay.sdk.source.log;

import android.util.Log;

public class LeLog {
    private LeLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
