/*
 * Reports a plugin download. Callers set url, size, latency and optionally enabled through chained
 * setters, then track derives status from message. lat carries the latency the caller supplied,
 * while dlat is the duration from markStart to track; free space on /data in KB is sent alongside.
 */
package com.miui.zeus.pm.manager.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.utils.device.AndroidUtils;
import com.xiaomi.analytics.Action;

/**
 * Stat for plugin update.
 */
public class PluginUpdateEvent extends AnalyticsEvent {
    private String url;
    private long lat;
    private long size;

    public PluginUpdateEvent(final Context context) {
        super(context, "PLUGIN_UPDATE");
    }

    @Override
    protected void evaluateStatus() {
        if (TextUtils.isEmpty(message)) {
            updateStatus(true);
        } else {
            updateStatus(false);
        }
    }

    @Override
    protected void fillEvent(Action event) {
        event.addParam("url", url);
        event.addParam("", size);
        event.addParam("", AndroidUtils.getAvailableDataSize());
        event.addParam("lat", lat);
        event.addParam("dlat", getDuration());
    }

    public PluginUpdateEvent setUrl(final String url) {
        this.url = url;
        return this;
    }

    /**
     * evaluateStatus never changes enabled in this class, so the value set here alone decides
     * whether track sends the action.
     */
    public PluginUpdateEvent setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PluginUpdateEvent setSize(final long size) {
        this.size = size;
        return this;
    }

    /**
     * Checks run in order, so a message containing both "Timeout" and "pluginAlreadyExist" becomes
     * download_timeout. Matching is case-sensitive. message must be non-null whenever finished is
     * false, and evaluateStatus ensures this.
     */
    protected AnalyticsEvent updateStatus(final boolean finished) {
        if (finished) {
            status = "success";
        } else if (message.contains("Timeout")) {
            status = "download_timeout";
        } else if (message.contains("pluginAlreadyExist")) {
            status = "existed";
        } else {
            status = "download_fail";
        }

        return this;
    }

    public PluginUpdateEvent setLatency(long latency) {
        this.lat = latency;
        return this;
    }
}
