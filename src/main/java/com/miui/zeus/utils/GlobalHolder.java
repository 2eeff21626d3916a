package com.miui.zeus.utils;

import android.content.Context;

import com.miui.zeus.utils.device.AndroidUtils;

import java.util.UUID;

/**
 * What the tracking code shares: the context, the debug flag and one trace id per process that
 * ties the events of a run together.
 */
public final class GlobalHolder {
    private static final String TRACE_ID = UUID.randomUUID().toString();

    private GlobalHolder() {
    }

    public static Context getContext() {
        return AppEnvironment.getContext();
    }

    /**
     * True in a debug build of the app.
     */
    public static boolean isDebugOn() {
        return AndroidUtils.isDebug();
    }

    public static String getTraceId() {
        return TRACE_ID;
    }
}
