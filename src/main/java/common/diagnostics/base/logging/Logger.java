package common.diagnostics.base.logging;

import android.util.Log;

/**
 * The log of the zeus code: each message goes to logcat under the caller's tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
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

    public static void error(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }
}
