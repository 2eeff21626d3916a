package com.privevia.assemble.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private final Activity activity;

    /**
     * The helper of one activity, which forwards its permission results here.
     */
    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A result of a request made on the helper's activity itself goes to the pending callback,
     * once, as PermissionRequestActivity does for its own requests.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback pending = callback;
        if (pending == null || permissions.length == 0) {
            return;
        }
        callback = null;
        if (areAllGranted(activity, permissions)) {
            pending.onGranted();
        } else {
            pending.onDenied();
        }
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty list counts as all granted.
     */
    public static boolean areAllGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (!areAllGranted(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Single slot: a new requestWithCallback replaces any pending callback, and
     * PermissionRequestActivity clears it after reporting.
     */
    public static PermissionCallback callback;

    public static void requestWithCallback(Context context, PermissionCallback callback, String... permissions) {
        PermissionHelper.callback = callback;
        // When everything is already granted, onGranted runs immediately on the caller's thread,
        // the slot is emptied and no activity starts.
        if (areAllGranted(context, permissions)) {
            PermissionHelper.callback = null;
            callback.onGranted();
        } else {
            PermissionRequestActivity.startIfNeeded(context, permissions);
        }
    }
}
