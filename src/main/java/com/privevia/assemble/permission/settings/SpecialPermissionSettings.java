/*
 * Static helpers that check the overlay and write-settings permissions for this app and open the
 * matching system settings screens. canDrawOverlays chooses its check by API level: reflection
 * into AppOpsManager from KitKat up to but not including M, Settings.canDrawOverlays from M on,
 * and true below KitKat. Each open method builds one settings Intent and starts it on the given
 * context.
 */
package com.privevia.assemble.permission.settings;

import app.common.base.util.AppInfo;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 打开系统设置
 */
public class SpecialPermissionSettings {

	/**
	 * 是否有悬浮框权限
	 */
	public static boolean canDrawOverlays(Context context) {
		// The default of true covers API levels below KitKat and any reflection failure, because
		// the catch blocks leave it unchanged.
		boolean result = true;
		Context appContext = context.getApplicationContext();
		int version = android.os.Build.VERSION.SDK_INT;
		if (version < android.os.Build.VERSION_CODES.M && version >= android.os.Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) appContext
					.getSystemService(Context.APP_OPS_SERVICE);
			try {
				// checkOpNoThrow is looked up by reflection with an (int op, int uid, String
				// package) signature. A missing method or a failed invocation is caught, and the
				// default true is returned.
				Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
				int OP_SYSTEM_ALERT_WINDOW = 24;
				method.setAccessible(true);
				// Outside an incoming binder call, Binder.getCallingUid returns this process's own
				// uid.
				int callingUid = Binder.getCallingUid();
				Integer mode = (Integer) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, callingUid,
						appContext.getPackageName());
				// Only MODE_ALLOWED counts as granted; any other mode gives false.
				result = mode == AppOpsManager.MODE_ALLOWED;
			} catch (NoSuchMethodException | InvocationTargetException | ClassCastException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (version >= android.os.Build.VERSION_CODES.M) {
			result = Settings.canDrawOverlays(appContext);
		}
		return result;
	}

	/**
	 * 是否有系统设置权限
	 */
    public static boolean canWriteSettings(Context context) {
		// Below M the method returns true without any check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i("canWriteSetting", "canWriteSetting,sdk>=23");
			if (!android.provider.Settings.System.canWrite(context)) {

				Log.i("canWriteSetting", "canWriteSetting,Applications do not have permission to write settings");
				return false;
			}
		}
		return true;
	}

	public static void openSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	public static void openAppDetails(Context context) {
		Uri packageURI = Uri.parse("package:" + AppInfo.getPackageName(context));
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		context.startActivity(intent);
	}

	/**
	 * Builds the same application-details intent as openAppDetails.
	 */
	public static void openAppInfo(Context context) {
		Uri packageURI = Uri.parse("package:" + AppInfo.getPackageName(context));
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		context.startActivity(intent);
	}

	/**
	 * 打开通知读取权限
	 */
	public static void openNotificationListenerSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * 打开"显示悬浮窗"的设置页面
	 */
	public static void openOverlaySettings(Context context) {
		// The package: URI points the overlay screen at this app's own entry.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		context.startActivity(intent);
	}

	/**
	 * 打开"修改系统设置"的设置页面
	 */
	public static void openWriteSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		// Among the open methods, only this one adds NEW_TASK, which allows the screen to be
		// started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
