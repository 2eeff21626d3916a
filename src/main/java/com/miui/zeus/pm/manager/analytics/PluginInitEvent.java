/*
 * Reports a plugin install or init outcome. An empty message counts as success; otherwise the
 * failure status depends on whether setExistent marked the plugin as existent. No parameters are
 * added beyond the shared ones.
 */
package com.miui.zeus.pm.manager.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.analytics.Action;

/**
 * Stat for plugin install / init.
 */
public class PluginInitEvent extends AnalyticsEvent {

    public PluginInitEvent(final Context context) {
        super(context, "PLUGIN_INIT");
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
    }

    protected AnalyticsEvent updateStatus(final boolean finished) {
        if (finished) {
            status = "success";
        } else if (!finished && existent) {
            status = "fail_existent";
        } else {
            status = "fail_nonexistent";
        }

        return this;
    }
}
