package com.privevia.user.payment;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final ThreadUtil instance = new ThreadUtil();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public static ThreadUtil getInstance() {
        return instance;
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
