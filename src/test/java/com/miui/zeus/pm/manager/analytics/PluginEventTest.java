/*
 * Checks how each plugin analytics event turns its fields into the action string that the tracker
 * records, and which status it works out. The tracked helper clears the tracker's shared list,
 * calls track, and then waits on the shared executor before it reads the first recorded action.
 * The status helper takes the second comma-separated field of that action. System properties
 * switch restricted mode, and in that mode nothing is sent until tracking is allowed.
 */
package com.miui.zeus.pm.manager.analytics;

import android.app.Application;

import com.miui.zeus.utils.ThreadPools;
import com.xiaomi.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginEventTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The tracker's list is static, so it is cleared before each test to keep an earlier test's
     * actions from being read as this one's.
     */
    @Before
    public void nothingTracked() {
        Tracker.getTracked().clear();
    }

    /** Tracks the event and returns the action the analytics stand-in got, or null. */
    private static String tracked(AnalyticsEvent event) throws Exception {
        Tracker.getTracked().clear();
        event.track();
        // Waiting on an empty task gives work that track queued ahead of it on the executor its
        // turn before the list is read.
        ThreadPools.EXECUTOR.submit(() -> { }).get();
        // Only the first action is returned, and null means track recorded nothing.
        return Tracker.getTracked().isEmpty() ? null : Tracker.getTracked().get(0);
    }

    private static String status(AnalyticsEvent event) throws Exception {
        // Fields follow a bracket and are split on ", ", so index 1 is the status:
        // "...[=PLUGIN_UPDATE, =success, ..." gives "=success". A null action would throw here, so
        // this helper is only used where an action is expected.
        return tracked(event).split(", ")[1];
    }

    @Test
    public void finishedUpdateIsTrackedAsSuccess() throws Exception {
        PluginUpdateEvent event = new PluginUpdateEvent(app).setUrl("http://localhost/p.apk").setSize(42);
        // markStart comes before tracking, and the expected text then holds success, a null
        // message, the url and the size 42.
        event.markStart();
        String action = tracked(event);
        assertTrue(action, action.startsWith("systemadsolution_sdkdiagnosislog com.miui.systemAdSolution TYPE_DEFAULT [=PLUGIN_UPDATE, =success,"));
        assertTrue(action, action.contains("msg=null, url=http://localhost/p.apk, =42,"));
    }

    @Test
    public void eachEventWorksOutItsStatus() throws Exception {
        assertEquals("=success", status(new PluginInitEvent(app)));
        // An init event with a message fails, and setExistent(true) chooses fail_existent over
        // fail_nonexistent.
        assertEquals("=fail_existent", status(new PluginInitEvent(app).setExistent(true).setMessage("bad")));
        assertEquals("=fail_nonexistent", status(new PluginInitEvent(app).setMessage("bad")));
        assertEquals("=download_timeout", status(new PluginUpdateEvent(app).setMessage("Timeout")));
        assertEquals("=existed", status(new PluginUpdateEvent(app).setMessage("pluginAlreadyExist")));
        assertEquals("=download_fail", status(new PluginUpdateEvent(app).setMessage("404")));
        // A disabled update event and a request event with no message both record nothing.
        assertNull(tracked(new PluginUpdateEvent(app).setEnabled(false)));
        assertNull(tracked(new PluginRequestEvent(app)));
        assertEquals("=request_timeout", status(new PluginRequestEvent(app).setMessage("Timeout")));
        assertEquals("=request_fail", status(new PluginRequestEvent(app).setMessage("404")));
    }

    @Test
    public void restrictedTrackingNeedsConsent() throws Exception {
        // Restricted mode alone blocks the send. Once zeus.tracking_allowed is also set, the
        // action goes out with TYPE_GUID in place of TYPE_DEFAULT.
        ShadowSystemProperties.override("zeus.restricted", "true");
        assertNull(tracked(new PluginInitEvent(app)));
        ShadowSystemProperties.override("zeus.tracking_allowed", "true");
        assertTrue(tracked(new PluginInitEvent(app)).contains(" TYPE_GUID "));
    }
}
