package sdk.common.base.util;

import android.os.SystemClock;

public class ClickFilter {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickFilter() {
    }

    /**
     * True when this click comes less than half a second after the last one that passed.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
