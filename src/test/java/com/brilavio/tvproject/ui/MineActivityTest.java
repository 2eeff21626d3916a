/*
 * Robolectric tests of MineActivity, which shows the account stored through UserManager: login
 * entries when no user is saved, the name and a logout button when one is. The tests save users
 * before opening the screen or between steps, then pause and resume the kept controller so the
 * screen shows the change. Logout asks in an AlertDialog first. The portrait picks an avatar
 * through an ACTION_PICK result, and the rows are checked with the BackendRule helpers opened and
 * tap.
 */
package com.brilavio.tvproject.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.brilavio.tvproject.R;
import com.privevia.assemble.base.H5WebviewActivity;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.login.ui.LoginBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdk.common.user.data.account.UserManager;

import static com.privevia.backend.BackendRule.opened;
import static com.privevia.backend.BackendRule.tap;
import static com.privevia.backend.BackendRule.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * The controller is kept so a test can pause, resume or recreate the same activity.
     */
    private ActivityController<MineActivity> controller;

    private MineActivity open() {
        controller = Robolectric.buildActivity(MineActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Saving any user makes the screen treat it as logged in, as the null and empty fields in the
     * fallback test show.
     */
    private static void logIn(String nickname, String phone) {
        UserDO user = new UserDO();
        user.nickname = nickname;
        user.phone = phone;
        UserManager.saveUser(user);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The dialog button is pressed right after the logout click; the idle then runs what the
     * answer posted before the state is checked.
     */
    private static void logOutAnswering(MineActivity mine, int button) {
        mine.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutLeadsToLoginAndLoggedInLogsOutAfterAsking() {
        MineActivity mine = open();
        assertEquals(View.GONE, visibility(mine, R.id.btn_logout));
        assertEquals(LoginBaseActivity.class.getName(), opened(mine, R.id.btn_login));
        assertEquals(LoginBaseActivity.class.getName(), opened(mine, R.id.iv_portrait));

        logIn("小明", "13800000001");
        // The user was saved after the screen opened, so the pause and resume are what make it
        // show the name.
        controller.pause().resume();
        assertEquals("小明", text(mine, R.id.tv_name));
        assertEquals(View.GONE, visibility(mine, R.id.btn_login));

        // The negative answer leaves the user logged in; the positive one logs out and brings back
        // the login button.
        logOutAnswering(mine, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(true, UserManager.isLoggedIn());
        logOutAnswering(mine, DialogInterface.BUTTON_POSITIVE);
        assertEquals(false, UserManager.isLoggedIn());
        assertEquals(View.VISIBLE, visibility(mine, R.id.btn_login));
        assertEquals(View.GONE, visibility(mine, R.id.tv_name));
    }

    @Test
    public void theNameFallsBackFromNicknameToPhoneToGuest() {
        // With a null nickname the phone number is shown; with both saved as empty strings the
        // guest text appears.
        logIn(null, "13800000001");
        MineActivity mine = open();
        assertEquals("13800000001", text(mine, R.id.tv_name));
        logIn("", "");
        controller.pause().resume();
        assertEquals("游客", text(mine, R.id.tv_name));
    }

    @Test
    public void aRecreatedScreenShowsTheTabOnce() {
        open();
        controller.recreate();
        // After recreate the wrapper must still hold one child, so the tab content is not added
        // twice when the screen is rebuilt.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fl_mine_wrapper)).getChildCount());
    }

    @Test
    public void aPickedAvatarIsStoredAndTheRowsOpenTheirPages() {
        logIn("小明", "13800000001");
        MineActivity mine = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Logged in, the portrait starts a picker rather than the login screen opened in the first
        // test.
        mine.findViewById(R.id.iv_portrait).performClick();
        Intent picker = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(mine).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/me.png")));
        assertEquals("/sdcard/me.png", UserManager.getAvatar());

        assertEquals(IntroduceActivity.class.getName(), opened(mine, R.id.rl_introduce));
        assertEquals(H5WebviewActivity.class.getName(), opened(mine, R.id.rl_about));
        // The version row answers with a message instead of opening a screen.
        assertEquals("已是最新版本", tap(mine, R.id.rl_version));
    }
}
