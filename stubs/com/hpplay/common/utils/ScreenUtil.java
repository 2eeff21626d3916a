/*
 * Stand-in for the Lelink cast SDK's screen helper: the display size in pixels, 0 without a
 * context.
 */
package com.hpplay.common.utils;

import android.content.Context;

public class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }
}
