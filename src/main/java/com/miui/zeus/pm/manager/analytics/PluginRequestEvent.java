/*
 * Reports only failed plugin update requests. An empty message turns reporting off, and a
 * non-empty one yields a timeout or a generic failure status. The latency sent is the time from
 * markStart to track, and download latency and size are sent as zero.
 */
package com.miui.zeus.pm.manager.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.utils.device.AndroidUtils;
import com.xiaomi.analytics.Action;

/**
 * Stat for plugin request.
 */
public class PluginRequestEvent extends AnalyticsEvent {
    private String url;

    public PluginRequestEvent(final Context context) {
        super(context, "PLUGIN_UPDATE");
    }

    @Override
    protected void evaluateStatus() {
        if (TextUtils.isEmpty(message)) {
            enabled = false;
        } else {
            updateRequestStatus(false);
        }
    }

    @Override
    protected void fillEvent(Action event) {
        event.addParam("url", url);
        event.addParam("", 0);
        event.addParam("", AndroidUtils.getAvailableDataSize());
        event.addParam("lat", getDuration());
        event.addParam("dlat", 0);
    }

    public long getStartTime() {
        return startTime;
    }

    protected AnalyticsEvent updateRequestStatus(final boolean finished) {
        // Passing true leaves status untouched.
        if (!finished) {
            // evaluateStatus reaches this only with a non-empty message, so contains never runs on
            // null from there. The match on "Timeout" is case-sensitive.
            if (message.contains("Timeout")) {
                status = "request_timeout";
            } else {
                status = "request_fail";
            }
        }
        return this;
    }
}
