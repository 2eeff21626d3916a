/*
 * Drives the permission list screen, where each row names a permission type and has a button whose
 * text switches to its opened wording. Rows come from the list given to start. Runtime permissions
 * go through the invisible request screen, overlay and background types open system settings, and
 * a type the system can't check asks the user in a dialog. Rows are checked again on resume, and
 * an opened state stored through one entity is seen by others of the same type.
 */
package com.privevia.assemble.permission;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.R;
import com.privevia.assemble.permission.PermissionOpenDialogActivity.PermissionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionOpenDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can pause and resume the screen, which makes it check its rows again.
     */
    private ActivityController<PermissionOpenDialogActivity> screen;

    /** Hands the rows over the way a caller does and shows the screen. */
    private void open(PermissionType... types) {
        // The screen is built from the intent that start recorded, so the rows must survive being
        // put into an intent.
        List<PermissionEntity> rows = new ArrayList<>();
        for (PermissionType type : types) {
            rows.add(new PermissionEntity(type));
        }
        PermissionOpenDialogActivity.start(app, "请开启以下权限", rows);
        Intent started = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(PermissionOpenDialogActivity.class, started).setup();
    }

    private TextView row(int position, int id) {
        // Idles so that rows refreshed by a resume or a click are bound before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Answers the prompt of the invisible request screen, then comes back to the list. */
    private void answerPrompt(boolean allow) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        // When allowing, each asked permission is also granted, so later system checks agree with
        // the answer passed back.
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(asked[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The answer goes to the request screen directly. Pausing and resuming the list afterwards
        // lets it refresh its rows.
        request.onRequestPermissionsResult(33, asked, results);
        screen.pause().resume();
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void rowsOpenTheirPermissions() {
        // Overlay drawing starts off, so the third row begins closed.
        ShadowSettings.setCanDrawOverlays(false);
        open(PermissionType.CONTACT, PermissionType.AUTO_START, PermissionType.TOAST);
        assertEquals("请开启以下权限", ((TextView) screen.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("联系人权限", row(0, R.id.tv_title).getText().toString());
        assertEquals("自启动权限", row(1, R.id.tv_desc).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals("开启", row(i, R.id.btn_open).getText().toString());
        }

        // The contact row goes through the runtime prompt, and allowing it turns the row opened.
        row(0, R.id.btn_open).performClick();
        answerPrompt(true);
        assertEquals("已开启", row(0, R.id.btn_open).getText().toString());

        // The system can't tell: the user is asked.
        row(1, R.id.btn_open).performClick();
        // Confirming the dialog stores the row as opened.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已开启", row(1, R.id.btn_open).getText().toString());

        row(2, R.id.btn_open).performClick();
        // The overlay row sends the user to the overlay settings page. It shows opened only once
        // the system reports the grant on resume.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        screen.pause().resume();
        assertEquals("已开启", row(2, R.id.btn_open).getText().toString());

        // The never-show box writes false to permission_show in the permission preferences.
        screen.get().findViewById(R.id.cb_never_show).performClick();
        assertFalse(app.getSharedPreferences("sp_name_permission_show", Context.MODE_PRIVATE).getBoolean("permission_show", true));
        screen.get().findViewById(R.id.view_close).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void storedStatesAndSystemChecks() {
        // A stored "opened" gives way to what the system says where it can tell, and is kept where
        // it can't.
        new PermissionEntity(PermissionType.LOCATION).setPermissionOpened(true);
        new PermissionEntity(PermissionType.LOCK_SCREEN_SHOW).setPermissionOpened(true);
        // Row 0 shows closed because location is not granted, while row 1 shows opened from its
        // stored state.
        open(PermissionType.LOCATION, PermissionType.LOCK_SCREEN_SHOW, PermissionType.BACKGROUND_SHOW);
        assertEquals("开启", row(0, R.id.btn_open).getText().toString());
        assertEquals("已开启", row(1, R.id.btn_open).getText().toString());

        row(0, R.id.btn_open).performClick();
        // Denying the prompt leaves the location row closed.
        answerPrompt(false);
        assertEquals("开启", row(0, R.id.btn_open).getText().toString());

        row(2, R.id.btn_open).performClick();
        // The background row opens the app's details settings and also shows a dialog. Its
        // negative button leaves the row closed and stores nothing as opened.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("开启", row(2, R.id.btn_open).getText().toString());
        assertFalse(new PermissionEntity(PermissionType.BACKGROUND_SHOW).isPermissionOpened());
    }
}
