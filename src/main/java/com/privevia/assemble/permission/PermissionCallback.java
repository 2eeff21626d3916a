/*
 * Receives the outcome of PermissionHelper.requestWithCallback, either granted or denied.
 */
package com.privevia.assemble.permission;

public interface PermissionCallback {
    /**
     * 授予权限
     */
    void onGranted();

    /**
     * 不授予权限
     */
    void onDenied();
}
