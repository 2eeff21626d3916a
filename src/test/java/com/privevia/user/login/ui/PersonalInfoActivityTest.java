/*
 * Covers the personal-info screen and the phone and password change screens it opens, each run
 * against the backend from BackendRule with the current user held by UserManager. The change
 * screens ask for an SMS code, wait for the success toast, and then type the code the backend
 * recorded for that phone. The code button's countdown is moved forward by idling the main looper
 * for a set duration, not by waiting in real time.
 */
package com.privevia.user.login.ui;

import android.app.Activity;
import android.os.Looper;

import com.privevia.backend.BackendRule;
import com.privevia.user.api.UserApi;
import com.privevia.user.api.domain.UserDO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sdk.common.user.R;
import sdk.common.user.data.account.UserManager;

import static com.privevia.backend.BackendRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal info and its phone and password changes. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /**
     * Advances the main looper's clock by the duration and runs whatever falls due, so a 61-second
     * countdown ends at once.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void requestCode(Activity activity) {
        tap(activity, R.id.tv_get_code);
        rule.await(() -> "验证码发送成功".equals(toast()));
    }

    @Test
    public void showsTheUserAndLeadsToThePhoneAndPasswordChanges() {
        // A user saved locally with only a phone shows the not-set nickname and that phone, so the
        // screen shows what UserManager holds.
        UserDO user = new UserDO();
        user.phone = "13800000005";
        UserManager.saveUser(user);
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("昵称：未设置", text(activity, R.id.tv_name));
        assertEquals("手机号：13800000005", text(activity, R.id.tv_phone));
        assertEquals(PersonalInfoModPhoneActivity.class.getName(), opened(activity, R.id.rl_mod_phone));
        assertEquals(PersonalInfoModPassActivity.class.getName(), opened(activity, R.id.rl_mod_password));
    }

    @Test
    public void changePasswordChecksItsFieldsCountsDownAndSavesTheReturnedUser() {
        // The password screen finishes at once with a toast when no user is saved, and again when
        // the saved user has no phone.
        assertTrue(Robolectric.buildActivity(PersonalInfoModPassActivity.class).setup().get().isFinishing());
        assertEquals("请先登录", toast());
        UserManager.saveUser(new UserDO());
        assertTrue(Robolectric.buildActivity(PersonalInfoModPassActivity.class).setup().get().isFinishing());
        assertEquals("请先修改手机号再修改密码！", toast());

        rule.signIn("13800000006", null);
        PersonalInfoModPassActivity activity = Robolectric.buildActivity(PersonalInfoModPassActivity.class).setup().get();
        assertEquals("13800000006", text(activity, R.id.edit_phone));
        type(activity, R.id.edit_phone, "1380000000");
        assertEquals("请填写手机号", tap(activity, R.id.tv_get_code));
        idle(Duration.ofSeconds(1));
        type(activity, R.id.edit_phone, "13800000006");
        requestCode(activity);
        assertFalse(activity.findViewById(R.id.tv_get_code).isClickable());
        assertTrue(text(activity, R.id.tv_get_code).startsWith("重新获取("));
        // Idling 61 seconds carries the clock past the end of the countdown. After that the button
        // shows its starting text and is clickable again.
        idle(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(activity, R.id.tv_get_code));
        assertTrue(activity.findViewById(R.id.tv_get_code).isClickable());

        // The submit checks run in order: empty phone, then missing code, then empty password.
        // Each is refused with its own toast.
        type(activity, R.id.edit_phone, "");
        assertEquals("手机号不得为空", tap(activity, R.id.btn_submit));
        type(activity, R.id.edit_phone, "13800000006");
        assertEquals("请输入验证码", tap(activity, R.id.btn_submit));
        type(activity, R.id.edit_code, rule.backend.smsCode("13800000006"));
        assertEquals("密码不得为空", tap(activity, R.id.btn_submit));
        type(activity, R.id.edit_title, "newpass");
        tap(activity, R.id.btn_submit);
        rule.await(activity::isFinishing);
        // The new password is proved by logging in with it. The locally saved user keeps no
        // password, and a freshly opened screen shows an empty password field.
        assertNotNull(rule.call(cb -> new UserApi().loginByPhonePassword("13800000006", "newpass", cb)).data);
        assertNull(UserManager.getCurrentUser().getPassword());
        assertEquals("", text(Robolectric.buildActivity(PersonalInfoModPassActivity.class).setup().get(), R.id.edit_title));
    }

    @Test
    public void changePhoneChecksTheNumberAndSavesTheNewPhone() {
        rule.signIn("13800000008", null);
        PersonalInfoModPhoneActivity activity = Robolectric.buildActivity(PersonalInfoModPhoneActivity.class).setup().get();
        type(activity, R.id.edit_phone, "1390000000");
        // A 10-digit number is refused on submit. Once a code is sent for the new number,
        // submitting saves that number as the current user's phone.
        assertEquals("手机号不合法", tap(activity, R.id.btn_submit));
        type(activity, R.id.edit_phone, "13900000009");
        requestCode(activity);
        type(activity, R.id.edit_code, rule.backend.smsCode("13900000009"));
        tap(activity, R.id.btn_submit);
        rule.await(activity::isFinishing);
        assertEquals("13900000009", UserManager.getCurrentUser().getPhone());
    }
}
