/*
 * Invisible, untouchable 1×1-pixel activity that hosts a runtime permission prompt for callers
 * whose Context may not be an Activity. startIfNeeded launches it with the permissions in the
 * EXTRA_PERMISSION extra. onCreate requests them, and onRequestPermissionsResult passes the
 * outcome to the static PermissionHelper.callback, clears it and finishes.
 */
package com.privevia.assemble.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import lib.sdk.base.util.Logger;

public class PermissionRequestActivity extends Activity {

    private String[] requestedPermissions;

    private void readPermissionsFromIntent(Intent intent) {
        if (intent != null) {
            requestedPermissions = intent.getStringArrayExtra("EXTRA_PERMISSION");
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // 设置Activity的大小为1个像素
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A 1×1 window at the top-left corner keeps the activity practically invisible behind the
        // system prompt.
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | //窗口不可以获取触摸事件,不允许用户与应用交互
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH //监听外部触摸事件
        );
    }


    /**
     * Only results carrying this code reach the callback; a result with any other code still
     * finishes the activity.
     */
    private static final int REQUEST_CODE_PERMISSION = 33;

    public PermissionRequestActivity() {
    }

    public static void startIfNeeded(Context context,String... permission){
        // A null or empty array starts nothing.
        if (permission != null && permission.length > 0) {
            // Checked again here because the method is public; when called from
            // requestWithCallback, this check has already failed once.
            if (PermissionHelper.areAllGranted(context, permission)) {
                return;
            }
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            intent.putExtra("EXTRA_PERMISSION", permission);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean allGranted(int[] grantResults) {
        // An empty result array, as delivered when the request is cancelled, counts as denied.
        if (grantResults.length < 1) {
            return false;
        }
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        readPermissionsFromIntent(getIntent());
        // A screen made again while the prompt shows gets that prompt's answer: it asks only once.
        if (savedInstanceState == null) {
            PermissionHelper.requestPermissions(this, REQUEST_CODE_PERMISSION, requestedPermissions);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("onDestroy" );
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("onRequestPermissionsResult--- requestCode:" + requestCode);
        if (REQUEST_CODE_PERMISSION == requestCode) {
            // The static slot is the one set by requestWithCallback. Clearing it after use keeps a
            // later result from reaching an earlier caller.
            if (PermissionHelper.callback != null) {
                if (allGranted(grantResults)) {
                    PermissionHelper.callback.onGranted();
                } else {
                    PermissionHelper.callback.onDenied();
                }
                PermissionHelper.callback = null;
            }
        }
        // Finishes for every result, so the transparent screen never outlives one answer.
        finish();
    }

    @Override
    protected void onResume() {
        Logger.debug("onResume");
        super.onResume();
    }
}
