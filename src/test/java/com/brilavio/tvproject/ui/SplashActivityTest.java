/*
 * Robolectric tests of SplashActivity's start path: a privacy consent dialog on first run, an
 * optional permission request screen, then HomeActivity. Feature and ad switches are fetched from
 * BackendRule's backend. Consent lives in PrivacyDialog's static flag and the permission switch in
 * the feature_config preferences, and both are set before the activity is built. Robolectric
 * records started intents without launching them, so nextStarted reads the application's queue,
 * and PermissionRequestActivity is built from its intent by hand to feed it a result.
 */
package com.brilavio.tvproject.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.brilavio.tvproject.R;
import com.privevia.assemble.permission.PermissionRequestActivity;
import com.privevia.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lib.sdk.ad.config.AdSwitch;
import lib.sdk.user.privacy.PrivacyDialog;
import lib.tv.core.config.FeatureConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static String nextStarted() {
        // Idling first lets jumps posted to the main thread reach the queue before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // the system's permission prompt
        // Returns null when no explicit intent is queued, which the paused-ad test relies on.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void askPermissionsAtStart(boolean ask) {
        // commit writes synchronously, so the switch is stored before the splash is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("feature_config", Context.MODE_PRIVATE)
                .edit().putBoolean("permission_request", ask).commit();
    }

    @Test
    public void firstStartAsksConsentThenPermissionsThenGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("不同意", ((android.widget.Button) dialog.findViewById(R.id.btn_disagree)).getText().toString());

        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(PrivacyDialog.isAgreed());
        // Agreeing leads straight to the permission request screen.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        // A denied location permission still leads on to the home screen.
        Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get()
                .onRequestPermissionsResult(33, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeingCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PrivacyDialog.isAgreed());
    }

    @Test
    public void aLaterStartSkipsTheDialogAndPermissionsWhenSwitchedOffAndSwallowsTheKeys() {
        // With consent already stored and the permission switch off, no dialog appears and the
        // start goes straight home.
        PrivacyDialog.setAgreed(true);
        askPermissionsAtStart(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // onKeyDown returns true for back and home, so the splash consumes both keys while it is
        // up.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void anAdFinishingWhilePausedJumpsOnlyOnReturn() {
        PrivacyDialog.setAgreed(true);
        askPermissionsAtStart(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The splash is paused before the permission result arrives.
        controller.pause();
        Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get()
                .onRequestPermissionsResult(33, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_GRANTED});
        // While paused no jump is started; the resume then starts HomeActivity.
        assertNull(nextStarted());
        controller.resume();
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void theSwitchesComeFromTheBackendAfterTheirDefaults() {
        // Before any fetch both switches read true.
        assertTrue(FeatureConfig.isProjectorTabEnabled());
        assertTrue(AdSwitch.isEnabled());
        // The backend's answers are changed before the splash starts, and the await waits until
        // both switches read false. The media entry switch, not changed, stays true.
        server.backend.appConfig.put("projector_tab", false);
        server.backend.adControl.put("config_value", "0");
        Robolectric.buildActivity(SplashActivity.class).setup();
        server.await(() -> !FeatureConfig.isProjectorTabEnabled() && !AdSwitch.isEnabled());
        assertTrue(FeatureConfig.isMediaEntryEnabled());
    }
}
