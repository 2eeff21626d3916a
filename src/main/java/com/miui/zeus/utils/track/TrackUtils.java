/*
 * Sends analytics actions asynchronously under the ad policy. A single Analytics instance is
 * created in the static initializer when the class first loads, so GlobalHolder must already hold
 * a context by then. track drops the action when policy forbids tracking or when the config name
 * or action is missing. Otherwise it queues the action on a shared executor, and the worker picks
 * the id type from the same policy when it runs.
 */
package com.miui.zeus.utils.track;

import android.text.TextUtils;

import com.miui.zeus.utils.AdPolicy;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.ThreadPools;
import com.miui.zeus.utils.task.SafeRunnable;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import common.diagnostics.base.logging.Logger;

public final class TrackUtils {
    private static Analytics sAnalytics;

    static {
        sAnalytics = Analytics.getInstance(GlobalHolder.getContext());
        sAnalytics.setDebugOn(GlobalHolder.isDebugOn());
    }

    public static void track(final String configName, final Action event) {
        if (!isTrackAllowed()) {
            Logger.debug("TrackUtils", "Track is not allowed.");
            return;
        }

        if (event != null && !TextUtils.isEmpty(configName)) {
            // The send runs on the shared executor, so track returns before the action reaches the
            // tracker.
            ThreadPools.EXECUTOR.execute(new SafeRunnable("TrackUtils", "doTrack") {
                @Override
                protected void execute() throws Exception {
                    sAnalytics.getTracker(configName).track("com.miui.systemAdSolution", event, getIdType());
                }
            });
        } else {
            Logger.debug("TrackUtils", "Empty config key or null action");
        }
    }

    private static LogEvent.IdType getIdType() {
        // Restricted mode switches to GUID-based ids.
        if (!AdPolicy.isRestricted()) {
            return LogEvent.IdType.TYPE_DEFAULT;
        } else {
            return LogEvent.IdType.TYPE_GUID;
        }
    }

    private static boolean isTrackAllowed() {
        // Tracking is always allowed when unrestricted. In restricted mode it is allowed only when
        // AdPolicy.isTrackingAllowed agrees for the global context.
        return !AdPolicy.isRestricted() || AdPolicy.isTrackingAllowed(GlobalHolder.getContext());
    }

}
