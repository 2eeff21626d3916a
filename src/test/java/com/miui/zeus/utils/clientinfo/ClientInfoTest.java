/*
 * Checks the JSON that the client-info helper builds about the device, the running app and the
 * user. It also checks how system properties decide which id fields the user info carries. The
 * properties are read on each build, so a test can switch them between calls. It also checks that
 * the ad service connection hands its binder out exactly once.
 */
package com.miui.zeus.utils.clientinfo;

import android.app.Application;
import android.os.Binder;

import com.miui.zeus.utils.clientinfo.adid.AdServiceConnection;
import com.miui.zeus.utils.clientinfo.adid.GoogleAdIdStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAppAndUserInfoAreBuilt() throws Exception {
        // The trigger id set in this property comes back as triggerId in the user info.
        ShadowSystemProperties.override("zeus.trigger_id", "t-1");
        JSONObject device = ClientInfoHelper.buildDeviceInfo(app);
        assertEquals("android", device.getString("os"));
        // The width is positive and no larger than the height, so the default test screen is
        // portrait.
        assertTrue(device.getInt("screenWidth") > 0 && device.getInt("screenWidth") <= device.getInt("screenHeight"));
        JSONObject appInfo = ClientInfoHelper.buildCurrentApplicationInfo(app);
        assertEquals("com.brilavio.tvproject", appInfo.getString("packageName"));
        assertEquals("android", appInfo.getString("platform"));
        assertEquals(1, appInfo.getInt("version"));

        JSONObject user = ClientInfoHelper.buildCommonUserInfo(app);
        assertEquals("t-1", user.getString("triggerId"));
        assertTrue(user.has("androidId") && user.has("aaid"));
        // When zeus.inter_ad is not set, the user info carries androidId and aaid but no gaid.
        assertFalse(user.has("gaid"));
    }

    @Test
    public void regionDecidesTheIdFields() throws Exception {
        GoogleAdIdStore.setAdId("ad-7");
        // With zeus.inter_ad set, the ad id stored just above goes out as gaid, and androidId is
        // left out.
        ShadowSystemProperties.override("zeus.inter_ad", "true");
        JSONObject user = ClientInfoHelper.buildCommonUserInfo(app);
        assertEquals("ad-7", user.getString("gaid"));
        assertFalse(user.has("androidId"));

        // Adding zeus.eu_region drops both ids. Setting zeus.personalized_ad as well brings gaid
        // back.
        ShadowSystemProperties.override("zeus.eu_region", "true");
        user = ClientInfoHelper.buildCommonUserInfo(app);
        assertFalse(user.has("gaid") || user.has("androidId"));
        ShadowSystemProperties.override("zeus.personalized_ad", "true");
        assertEquals("ad-7", ClientInfoHelper.buildCommonUserInfo(app).getString("gaid"));
    }

    @Test
    public void binderIsHandedOverOnce() throws Exception {
        AdServiceConnection connection = new AdServiceConnection();
        Binder binder = new Binder();
        connection.onServiceConnected(null, binder);
        // takeBinder returns the binder passed to onServiceConnected, and a second call throws
        // IllegalStateException.
        assertSame(binder, connection.takeBinder());
        try {
            connection.takeBinder();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
