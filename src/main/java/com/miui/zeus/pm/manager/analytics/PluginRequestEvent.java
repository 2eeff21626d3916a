package com.miui.zeus.pm.manager.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.utils.device.AndroidUtils;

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
    protected void fillEvent(com.xiaomi.analytics.a_2 event) {
        event.h("url", url);
        event.f("", 0);
        event.g("", AndroidUtils.getAvailableDataSize());
        event.g("lat", getDuration());
        event.f("dlat", 0);
    }

    public long getStartTime() {
        return startTime;
    }

    protected AnalyticsEvent updateRequestStatus(final boolean finished) {
        if (!finished) {
            if (message.contains("Timeout")) {
                status = "request_timeout";
            } else {
                status = "request_fail";
            }
        }
        return this;
    }
}
