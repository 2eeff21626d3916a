/*
 * Tests LoginBaseActivity in its SMS and password modes against the backend from BackendRule.
 * open() goes through the launchSmsLogin or launchPwLogin entry point and builds the activity from
 * the intent that call left on the application, so the screen reports to the callback the test
 * passed in. Because answers arrive asynchronously, the tests wait for a toast or for the activity
 * to finish before asserting.
 */
package com.privevia.user.login.ui;

import android.app.Application;

import com.privevia.backend.BackendRule;
import com.privevia.user.api.domain.UserDO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

import static com.privevia.backend.BackendRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginBaseActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /**
     * A one-element array, so the lambdas handed to the launchers can store the user the screen
     * reports.
     */
    private final UserDO[] loggedIn = new UserDO[1];

    private LoginBaseActivity open(boolean sms) {
        Application app = RuntimeEnvironment.getApplication();
        if (sms) {
            LoginBaseActivity.launchSmsLogin(app, user -> loggedIn[0] = user);
        } else {
            LoginBaseActivity.launchPwLogin(app, user -> loggedIn[0] = user);
        }
        // Builds from the started intent rather than a bare one, so whatever the launcher put in
        // it reaches the activity.
        return Robolectric.buildActivity(LoginBaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void smsLoginSendsACodeAndSavesTheUser() {
        LoginBaseActivity activity = open(true);
        type(activity, R.id.edit_phone, "13800000001");
        tap(activity, R.id.tv_get_code);
        rule.await(() -> "验证码已发送".equals(toast()));
        // While the resend countdown runs, the code button is disabled and its text begins with
        // the countdown prefix.
        assertFalse(activity.findViewById(R.id.tv_get_code).isEnabled());
        assertTrue(text(activity, R.id.tv_get_code).startsWith("重新获取("));

        type(activity, R.id.edit_code, "wrong");
        tap(activity, R.id.btn_login);
        rule.await(() -> "验证码错误".equals(toast()));
        assertFalse(UserManager.isLoggedIn());

        type(activity, R.id.edit_code, rule.backend.smsCode("13800000001"));
        tap(activity, R.id.btn_login);
        rule.await(activity::isFinishing);
        assertEquals("13800000001", loggedIn[0].getPhone());
        assertEquals(loggedIn[0].id, UserManager.getCurrentUser().id);
    }

    @Test
    public void passwordLoginShowsTheServerErrorThenSignsIn() {
        // The account is first created with a known password and then signed out, so the screen
        // starts logged out.
        rule.signIn("13800000002", "secret");
        UserManager.logout();
        LoginBaseActivity activity = open(false);
        type(activity, R.id.edit_phone, "13800000002");
        type(activity, R.id.edit_password, "guess");
        tap(activity, R.id.btn_login);
        rule.await(() -> "手机号或密码错误".equals(toast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.edit_password, "secret");
        tap(activity, R.id.btn_login);
        rule.await(activity::isFinishing);
        assertEquals("13800000002", UserManager.getCurrentUser().getPhone());
        assertEquals("登录成功", toast());
    }

    @Test
    public void emptyFieldsAndShortPhonesAreRefused() {
        LoginBaseActivity activity = open(false);
        assertEquals("请输入手机号", tap(activity, R.id.btn_login));
        type(activity, R.id.edit_phone, "13800000003");
        assertEquals("请输入密码", tap(activity, R.id.btn_login));

        // tv_switch moves the same screen into SMS mode. There a 10-digit phone is refused before
        // any request, so /user/sendSMS is never recorded and the button stays enabled.
        tap(activity, R.id.tv_switch);
        assertEquals("请输入验证码", tap(activity, R.id.btn_login));
        type(activity, R.id.edit_phone, "1380000000");
        assertEquals("请输入11位手机号", tap(activity, R.id.tv_get_code));
        assertTrue(activity.findViewById(R.id.tv_get_code).isEnabled());
        assertNull(rule.backend.received("/user/sendSMS"));
    }
}
