/*
 * Checks SpecialPermissionSettings against Robolectric's shadow system services. The
 * write-settings check is driven by setting the WRITE_SETTINGS app-op for this app's uid and
 * package. Each opener's effect is read back as the next intent the activity started, so an opener
 * must be called before next(), which consumes that intent.
 */
package com.privevia.assemble.permission.settings;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecialPermissionSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Formats the intent as "action data", so an intent without a data Uri reads as "... null". If
     * nothing was started, getNextStartedActivity gives null and this throws a
     * NullPointerException.
     */
    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void checksFollowTheSystemAndEachOpenerStartsItsScreen() {
        // The op is set to ignored first and then to allowed, so the check is seen to follow the
        // mode both ways and cannot pass on a default.
        writeSettings(AppOpsManager.MODE_IGNORED);
        assertFalse(SpecialPermissionSettings.canWriteSettings(app));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertTrue(SpecialPermissionSettings.canWriteSettings(app));

        // The overlay check and screen, and the app-details screen, run from the permission
        // centre's rows (PermissionOpenDialogActivityTest).
        SpecialPermissionSettings.openWriteSettings(activity);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:" + app.getPackageName(), next());
        SpecialPermissionSettings.openNotificationListenerSettings(activity);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS + " null", next());
    }
}
