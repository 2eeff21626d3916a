package lib.sdk.base.util;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "TvProject";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
