/*
 * Base for plugin diagnostic events. A caller creates a subclass instance, calls markStart, fills
 * fields through the chained setters, and calls track when the operation ends. track stamps the
 * end time and lets the subclass derive status from the collected fields; the subclass may also
 * switch reporting off at that point. It then builds an analytics action with the shared
 * parameters, lets the subclass append its own, and passes the action to TrackUtils only if
 * enabled is still true. All state lives in unsynchronized protected fields that subclasses read
 * and write directly.
 */
package com.miui.zeus.pm.manager.analytics;

import android.content.Context;

import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.network.NetworkInfoUtils;
import com.miui.zeus.utils.track.TrackUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;

public abstract class AnalyticsEvent {
    protected final Context context;
    protected final String pluginName;

    /**
     * Filled by the setters or by a subclass's evaluateStatus and read when the action is built;
     * any left unset are passed as null.
     */
    protected String status;
    protected String detail;
    protected String message;
    protected String errorCode;
    protected String pluginVersion;

    /**
     * Epoch milliseconds. startTime stays 0 until markStart runs, and endTime is set only by
     * track.
     */
    protected long startTime;
    protected long endTime;
    /**
     * Read by subclasses when choosing a status; the base class itself never reads it.
     */
    protected boolean existent;

    /**
     * A subclass clears this to skip reporting; it is checked only at the end of track, after the
     * action has already been built.
     */
    protected boolean enabled = true;

    protected AnalyticsEvent(final Context context, final String pluginName) {
        this.context = context;
        this.pluginName = pluginName;
    }

    /**
     * Called by track before the action is built, so it must set status from message, existent and
     * related fields; it may also clear enabled.
     */
    protected abstract void evaluateStatus();

    /**
     * Build track event.
     *
     * @return Track event.
     */
    private Action buildEvent() {
        // Values are read at build time, so setters called after track do not change the action
        // that was sent.
        final Action event = Actions.newCustomAction();
        event.addParam("", pluginName);
        event.addParam("", status);
        event.addParam("", detail);
        event.addParam("traceId", GlobalHolder.getTraceId());
        event.addParam("", NetworkInfoUtils.getNetworkType(context));
        event.addParam("", errorCode);
        event.addParam("pver", pluginVersion);
        event.addParam("", context.getPackageName());
        event.addParam("msg", message);
        return event;
    }

    /**
     * Track an event when finish.
     *
     * @param event Track event.
     */
    private void report(Action event) {
        // Every event type goes to this one config name; TrackUtils can still drop the action when
        // policy forbids tracking.
        TrackUtils.track("systemadsolution_sdkdiagnosislog", event);
    }

    /**
     * Add event specific fields.
     * @param event Default track event.
     */
    protected abstract void fillEvent(Action event);

    public final void track() {
        // The end time is stamped first so that getDuration is final by the time fillEvent reads
        // it.
        endTime = System.currentTimeMillis();

        evaluateStatus();

        final Action event = buildEvent();
        fillEvent(event);

        if (enabled) {
            report(event);
        }
    }

    /**
     * Example: markStart at 1000 and track at 1250 give 250. Before track runs, endTime is 0 and
     * the result is negative. Without markStart, the result equals the end timestamp.
     */
    public final long getDuration() {
        return endTime - startTime;
    }

    public final AnalyticsEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public final AnalyticsEvent setExistent(boolean existent) {
        this.existent = existent;
        return this;
    }

    public final AnalyticsEvent setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public final AnalyticsEvent setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
        return this;
    }

    public final AnalyticsEvent setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public final void markStart() {
        startTime = System.currentTimeMillis();
    }
}
