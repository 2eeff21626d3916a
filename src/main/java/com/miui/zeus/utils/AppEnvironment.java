package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.base.context.AppContext;

/**
 * The process-wide context and main-thread handler of the zeus code. Until init is called the
 * context is the app's own (AppContext).
 */
public final class AppEnvironment {
    private static volatile Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppEnvironment() {
    }

    public static void init(Context context) {
        AppEnvironment.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context != null ? context : AppContext.getInstance().getContext();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
