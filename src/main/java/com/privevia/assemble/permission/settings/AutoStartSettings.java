/*
 * Opens the device's auto-start management screen by trying a per-manufacturer list of system
 * components in order. In four of the five open methods it then launches a guide dialog above the
 * opened screen. openAutoStartSettings resets the shared static startIndex and dispatches on
 * Build.MANUFACTURER. Each open*AutoStart method advances startIndex before launching and recurses
 * on failure to try the next component. When every component in a list has failed, the full-step
 * DefaultGuideActivity is shown instead.
 */
package com.privevia.assemble.permission.settings;

import lib.sdk.base.util.Logger;
import lib.sdk.base.util.ToastUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privevia.assemble.permission.guide.DefaultGuideActivity;
import com.privevia.assemble.permission.guide.HuaweiGuideActivity;
import com.privevia.assemble.permission.guide.VivoGuideActivity;

public class AutoStartSettings {
    /**
     * Static, so it is shared by every call and by all five open methods. openAutoStartSettings
     * resets it to 0 before dispatching; without that, a second call would start past the
     * components already tried.
     */
    private static int startIndex = 0;

    /**
     * Order matters: earlier entries are tried first, and later ones only after an earlier launch
     * throws.
     */
    private static ComponentName[] huaweiComponents = {
            new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
    };

    private static ComponentName[] xiaomiComponents = {
            new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")
    };

    //oppo
    private static ComponentName[] colorOsComponents = {
            new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.coloros.safecenter",
                    "com.coloros.privacypermissionsentry.PermissionTopActivity"),
            new ComponentName("com.oppo.safe",
                    "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity")
    };

    //vivo点击【权限】tab->【自启动】
    private static ComponentName[] vivoComponents = {
            new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"),
            //iqoo
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")
    };

    private static ComponentName[] samsungComponents = {
            new ComponentName("com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"),
            new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung.android.sm_cn.autorun.ui.AutoRunActivity"),
            new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity")
    };

    /**
     * 打开自启动设置页面
     */
    public static void openAutoStartSettings(Context context) {
    	// A manufacturer that matches none of the five branches falls through, so nothing is
    	// opened and no guide is shown.
    	final String brand = Build.MANUFACTURER;
    	Logger.log("brand:" + brand);
        startIndex = 0;
        String brandLower = brand.toLowerCase();
        if ("huawei".equalsIgnoreCase(brandLower)) {
            openHuaweiAutoStart(context);
        } else if ("xiaomi".equalsIgnoreCase(brandLower)) {
            openXiaomiAutoStart(context);
        } else if ("vivo".equalsIgnoreCase(brandLower)) {
            openVivoAutoStart(context);
        } else if ("oppo".equalsIgnoreCase(brandLower)) {
            openColorOsAutoStart(context);
        }else if ("samsung".equalsIgnoreCase(brandLower)) {
            openSamsungAutoStart(context);
        }
    }

    /**
     * Base case: once startIndex passes the last entry, no component could be launched and the
     * full-step default guide is shown instead. Trace with two entries: index 0 throws, index 1
     * throws, then 2 ≥ 2 opens the full guide.
     */
    private static void openHuaweiAutoStart(Context context) {
    	Logger.log("start index ："+startIndex);
        if (startIndex >= huaweiComponents.length) {
        	Logger.log("start over index out of array："+startIndex);
            DefaultGuideActivity.startGuide(context, true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(huaweiComponents[startIndex]);
            // Incremented before startActivity so the recursive retry in the catch moves to the
            // next entry instead of repeating the same one.
            startIndex++;
            context.startActivity(intent);
            // Started after the settings screen, so the guide dialog appears above it.
            HuaweiGuideActivity.startHuaweiGuide(context);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            openHuaweiAutoStart(context);//跳下一页
            // The toast is shown after the recursive attempt returns, so one toast appears per
            // failed component.
            ToastUtils.show("找到【自启动】权限并打开");
        }
    }

    private static void openColorOsAutoStart(Context context) {
    	Logger.log("start index ："+startIndex);
        if (startIndex >= colorOsComponents.length) {
        	Logger.log("start over index out of array："+startIndex);
            DefaultGuideActivity.startGuide(context, true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(colorOsComponents[startIndex]);
            startIndex++;
            context.startActivity(intent);
		    // A successful launch here shows the short step list (full set to false).
		    DefaultGuideActivity.startGuide(context, false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            openColorOsAutoStart(context);//跳下一页
            ToastUtils.show("找到【自启动】权限并打开");
        }
    }

    /**
     * Same retry scheme over samsungComponents, showing the short text guide on success.
     */
    private static void openSamsungAutoStart(Context context) {
    	Logger.log("start index ："+startIndex);
        if (startIndex >= samsungComponents.length) {
        	Logger.log("start over index out of array："+startIndex);
            DefaultGuideActivity.startGuide(context, true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(samsungComponents[startIndex]);
            startIndex++;
            context.startActivity(intent);
		    DefaultGuideActivity.startGuide(context, false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            openSamsungAutoStart(context);//跳下一页
            ToastUtils.show("找到【自启动】权限并打开");
        }
    }
    
    /**
     * Same retry scheme, but the guide depends on which component opened. The tab screen matched
     * by class name gets the animated VivoGuideActivity; every other component gets the short text
     * guide.
     */
    private static void openVivoAutoStart(Context context) {
    	Logger.log("start index ："+startIndex);
        if (startIndex >= vivoComponents.length) {
        	Logger.log("start over index out of array："+startIndex);
            DefaultGuideActivity.startGuide(context, true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName name = vivoComponents[startIndex];
            intent.setComponent(name);
            startIndex++;
            context.startActivity(intent);
            
            if(name.getClassName().equals("com.vivo.permissionmanager.activity.PurviewTabActivity")) {
                VivoGuideActivity.startVivoGuide(context);
            }else {
                DefaultGuideActivity.startGuide(context, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            openVivoAutoStart(context);//跳下一页
            ToastUtils.show("找到【自启动】权限并打开");
        }
    }

    /**
     * No guide follows a successful launch here; the full-step guide appears only when the single
     * entry fails.
     */
    private static void openXiaomiAutoStart(Context context) {
    	Logger.log("start index ："+startIndex);
        if (startIndex >= xiaomiComponents.length) {
        	Logger.log("start over index out of array："+startIndex);
            DefaultGuideActivity.startGuide(context, true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(xiaomiComponents[startIndex]);
            startIndex++;
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            openXiaomiAutoStart(context);//跳下一页
            ToastUtils.show("找到【自启动】权限并打开");
        }
    }
}
