/*
 * Checks how a runtime permission request is carried out. The helper reports at once when the
 * permission is already held. Otherwise it starts an invisible request screen that asks, reports
 * one answer to the callback and finishes. A screen rebuilt while the prompt is up does not ask
 * again but still reports the pending answer. The explaining dialog asks when OK is clicked and
 * reports to its own listener, or reports granted without staying up when the permission is
 * already held.
 */
package com.privevia.assemble.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both recorder and dialogListener append here, so the order of reports across requests can be
     * checked.
     */
    private final List<String> reports = new ArrayList<>();

    private PermissionCallback recorder() {
        return new PermissionCallback() {
            @Override
            public void onGranted() {
                reports.add("granted");
            }

            @Override
            public void onDenied() {
                reports.add("denied");
            }
        };
    }

    /** Runs the invisible request screen the helper started and answers its prompt. */
    private PermissionRequestActivity answer(int result) {
        // Runs the started intent through a full lifecycle, checks that the camera was asked for,
        // and then feeds the result back.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        assertEquals(CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(33, new String[]{CAMERA}, new int[]{result});
        return screen;
    }

    @Test
    public void grantedAlreadyReportsAtOnceWithoutAScreen() {
        // With the permission already held, the callback fires during the call and no screen is
        // started.
        shadowOf(app).grantPermissions(CAMERA);
        PermissionHelper.requestWithCallback(app, recorder(), CAMERA);
        assertEquals(List.of("granted"), reports);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theRequestScreenAsksAndReportsOnce() {
        PermissionHelper.requestWithCallback(app, recorder(), CAMERA);
        PermissionRequestActivity screen = answer(PackageManager.PERMISSION_DENIED);
        assertTrue(screen.isFinishing());
        // A second answer sent to the finished screen adds nothing, so each request reports only
        // once.
        screen.onRequestPermissionsResult(33, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied"), reports);

        PermissionHelper.requestWithCallback(app, recorder(), CAMERA);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("denied", "granted"), reports);

        // Turned while the prompt shows: the new screen waits for that prompt's answer.
        PermissionHelper.requestWithCallback(app, recorder(), CAMERA);
        ActivityController<PermissionRequestActivity> turned =
                Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate();
        // The rebuilt screen asks for nothing, yet it takes the answer to the first prompt and
        // reports granted.
        assertNull(shadowOf(turned.get()).getLastRequestedPermission());
        turned.get().onRequestPermissionsResult(33, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied", "granted", "granted"), reports);
    }

    @Test
    public void anInterruptedRequestCountsAsDenied() {
        PermissionRequestActivity screen = new PermissionRequestActivity();
        // An empty results array, which the platform gives when a request is interrupted, counts
        // as not granted.
        assertFalse(screen.allGranted(new int[0]));
    }

    @Test
    public void theDialogExplainsThenAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(activity).setMessage("需要相机").setPermissions(CAMERA)
                .setListener(dialogListener());
        // Clicking OK dismisses the dialog and starts the request screen, and the denial then
        // reaches the listener as onCancel.
        dialog.show();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(com.privevia.assemble.R.id.btn_ok)).performClick();
        assertFalse(dialog.isShowing());
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("cancel"), reports);

        shadowOf(app).grantPermissions(CAMERA);
        // With the camera already held, show reports granted straight away and the dialog does not
        // stay up.
        new PermissionDialog(activity).setPermissions(CAMERA).setListener(dialogListener()).show();
        assertEquals(List.of("cancel", "granted"), reports);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Logs cancel and granted into the same list that recorder uses.
     */
    private PermissionDialog.PermissionListener dialogListener() {
        return new PermissionDialog.PermissionListener() {
            @Override
            public void onCancel() {
                reports.add("cancel");
            }

            @Override
            public void onGranted() {
                reports.add("granted");
            }
        };
    }
}
