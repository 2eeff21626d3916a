/*
 * Base for the app's activities. On create it registers with EventHub and builds a
 * PermissionHelper, on destroy it unregisters, and every permission result goes to that helper.
 * Subclasses inherit the `activity` self-reference and two empty EventMessage handlers to
 * override.
 */
package com.privevia.assemble.base;

import lib.assemble.core.event.EventHub;
import lib.assemble.core.event.EventMessage;
import com.privevia.assemble.permission.PermissionHelper;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    protected BaseActivity activity;
    public PermissionHelper permissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHub.register(this);
        activity = this;
        // Created once per activity in onCreate, and onRequestPermissionsResult forwards to it, so
        // it must exist before any permission request is made.
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {

    }

    /**
     * Sticky variant: under greenrobot EventBus rules it also receives the last sticky
     * EventMessage already posted at registration time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(EventMessage msg) {

    }
}
