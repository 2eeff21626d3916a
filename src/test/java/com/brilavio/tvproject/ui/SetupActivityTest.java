/*
 * Robolectric tests of SetupActivity in both account states. Logged out, the personal row answers
 * with a message, logout is hidden, and the feedback and page rows still open their screens.
 * Logged in, the personal row opens the profile, and logout asks first, then clears the user and
 * closes the screen.
 */
package com.brilavio.tvproject.ui;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.brilavio.tvproject.R;
import com.privevia.assemble.base.H5WebviewActivity;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.feedback.FeedbackActivity;
import com.privevia.user.login.ui.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdk.common.user.data.account.UserManager;

import static com.privevia.backend.BackendRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void loggedOutItOffersFeedbackAndPagesButNoProfileOrLogout() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // With no saved user the logout button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_logout).getVisibility());
        assertEquals("未登录", tap(activity, R.id.rl_personal));
        assertEquals(FeedbackActivity.class.getName(), opened(activity, R.id.rl_kefu));
        assertEquals(H5WebviewActivity.class.getName(), opened(activity, R.id.rl_privacy));
        assertEquals(H5WebviewActivity.class.getName(), opened(activity, R.id.rl_agreement));
    }

    @Test
    public void loggedInItOpensTheProfileAndLogsOutAfterAsking() {
        UserDO user = new UserDO();
        // A user with just an id counts as logged in here.
        user.id = 7;
        UserManager.saveUser(user);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(PersonalInfoActivity.class.getName(), opened(activity, R.id.rl_personal));

        activity.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The user is still logged in while the dialog is up, so logout waits for the answer.
        assertTrue(UserManager.isLoggedIn());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.isLoggedIn());
        // Confirming also finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
