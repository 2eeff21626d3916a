/*
 * Tests OneKeyLoginManager with a ready SIM whose mobile-data state and line number are set on
 * Robolectric's telephony shadow. With data on and a number present, the page is shown as a
 * dialog, and the terms must be ticked before its login button trades the carrier token for a user
 * through the backend. A failed request leaves the page open for a retry. Without data, or without
 * a number to read, the manager opens LoginBaseActivity in SMS mode instead.
 */
package com.privevia.user.login.ui.onekeylogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.privevia.backend.Backend;
import com.privevia.backend.BackendRule;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.login.ui.LoginBaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;

import sdk.common.user.data.account.UserManager;

import static com.privevia.backend.BackendRule.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginManagerTest {
    @Rule
    public BackendRule rule = new BackendRule();

    private Activity activity;
    private ShadowTelephonyManager telephony;
    private final UserDO[] loggedIn = new UserDO[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private void login() {
        // Idling the main looper lets the manager show its page, or start the fallback screen,
        // before the test looks.
        new OneKeyLoginManager().login(activity, "app-secret", user -> loggedIn[0] = user);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first view under root whose text matches, and throws IndexOutOfBoundsException
     * when none does.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private void assertSmsLoginOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sms_login", false));
    }

    @Test
    public void theCarrierTokenIsTradedForTheUserAndThePageClosesAfterARetry() {
        telephony.setDataEnabled(true);
        telephony.setLine1Number("13700000004");
        login();
        Dialog page = ShadowDialog.getLatestDialog();
        View root = page.getWindow().getDecorView();
        find(root, "同意《认证服务条款》").performClick();
        // With the backend stopped, the first tap must fail and show some toast while the page
        // stays up. A new backend is then started and the same button is tapped again.
        Backend.stop();
        find(root, "本机号码一键登录").performClick();
        // toast() turns a missing toast into the text null, so this waits for any toast at all.
        rule.await(() -> !"null".equals(toast()));
        assertTrue(page.isShowing());
        rule.backend = Backend.start();
        find(root, "本机号码一键登录").performClick();
        rule.await(() -> loggedIn[0] != null);
        assertEquals("13700000004", loggedIn[0].getPhone());
        assertEquals("13700000004", UserManager.getCurrentUser().getPhone());
        assertFalse(page.isShowing());
    }

    @Test
    public void withoutMobileDataOrATokenItFallsBackToSmsLogin() {
        telephony.setDataEnabled(false);
        login();
        assertSmsLoginOpened();

        telephony.setDataEnabled(true);
        login();
        assertEquals("无法获取本机号码", toast());
        assertSmsLoginOpened();
        assertFalse(UserManager.isLoggedIn());
    }
}
