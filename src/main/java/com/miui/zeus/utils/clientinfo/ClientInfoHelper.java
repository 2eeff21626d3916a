/*
 * Assembles JSON objects describing the device, an application package and the user, reading
 * values from Build fields, AndroidUtils, NetworkInfoUtils, AdPolicy and the advertising-id
 * manager. Each builder catches any exception from a lookup or put, logs it and still returns the
 * object, so callers can receive one holding only the fields added before the failure. The
 * application builders return null for a null context, and the common one also for an empty
 * package name. buildCurrentApplicationInfo delegates with the context's own package name. The
 * user builder chooses which identifiers to include from region and policy flags.
 */
package com.miui.zeus.utils.clientinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.utils.AdPolicy;
import com.miui.zeus.utils.TriggerIds;
import com.miui.zeus.utils.clientinfo.adid.AdIdManager;
import com.miui.zeus.utils.device.AndroidUtils;
import com.miui.zeus.utils.network.NetworkInfoUtils;
import common.diagnostics.base.logging.Logger;

import java.util.Locale;

import org.json.JSONObject;

/**
 * client info helper
 */
public final class ClientInfoHelper {
    private static final String TAG = "ClientInfoHelper";

    public ClientInfoHelper() {
    }

    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject device = new JSONObject();

        try {
            // The smaller screen dimension goes to width and the larger to height, so the pair
            // does not depend on orientation: a 1080x2400 screen reports 1080 and 2400 in portrait
            // or landscape.
            device.put("screenWidth", AndroidUtils.getMinScreenSize(context));
            device.put("screenHeight", AndroidUtils.getMaxScreenSize(context));
            // The cast truncates the density, so 2.75 becomes 2.
            device.put("screenDensity", (int) AndroidUtils.getDeviceDensity(context));
            device.put("model", Build.MODEL);
            device.put("device", Build.DEVICE);
            device.put("androidVersion", AndroidUtils.getOsVersion(context));
            device.put("miuiVersion", AndroidUtils.getIncrementalVersion());
            device.put("miuiVersionName", AndroidUtils.getSystemPropertyOrUnknown());
            device.put("bc", AdPolicy.getBusinessCode());
            // Lowercasing with Locale.US keeps the result the same under locales with special case
            // rules, such as Turkish dotted and dotless i.
            device.put("make", Build.MANUFACTURER.toLowerCase(Locale.US));
            device.put("isInter", AdPolicy.isInterAdEnabled());
            device.put("os", "android");
        } catch (Exception e) {
            Logger.error(TAG, "buildDeviceInfo exception", e);
        }

        return device;
    }

    public static JSONObject buildCommonApplicationInfo(Context context, String packageName) {
        // With a null context or an empty package name no object is built and null is returned.
        if (null != context && !TextUtils.isEmpty(packageName)) {
            JSONObject appInfo = new JSONObject();

            try {
                appInfo.put("platform", AndroidUtils.getPlatform());
                appInfo.put("packageName", packageName);
                appInfo.put("version", AndroidUtils.getVersionCode(context, packageName));
            } catch (Exception e) {
                Logger.error(TAG, "buildCommonApplicationInfo exception", e);
            }

            return appInfo;
        } else {
            return null;
        }
    }

    public static JSONObject buildCommonUserInfo(Context context) {
        JSONObject user = new JSONObject();

        try {
            user.put("locale", AndroidUtils.getLocale());
            user.put("language", AndroidUtils.getLanguage());
            user.put("country", AndroidUtils.getRegion());
            user.put("customization", AndroidUtils.getCarrierName());
            user.put("networkType", NetworkInfoUtils.getNetworkType(context));
            user.put("connectionType", NetworkInfoUtils.getConnectionType(context));
            user.put("ua", AndroidUtils.getUserAgent());
            user.put("serviceProvider", NetworkInfoUtils.getServiceProvider(context));
            user.put("triggerId", TriggerIds.getTriggerId());
            // The three branches exclude one another, so gaid never appears alongside the hashed
            // imei, mac, aaid, androidId and ip fields. In the EU with personalized ads off, no
            // identifier is added at all.
            if (AdPolicy.isEuRegion()) {
                Logger.info(TAG, "Is in EU region");
                // 欧盟区域中，仅在开启个性化广告时上报gaid
                if (AdPolicy.isPersonalizedAdEnabled(context)) {
                    Logger.info(TAG, "Open personalizedAdEnabled");
                    user.put("gaid", AdIdManager.getInstance().getAdId());
                }
            } else if (AdPolicy.isInterAdEnabled()) {
                user.put("gaid", AdIdManager.getInstance().getAdId());
            } else {
                user.put("imei", AndroidUtils.getHashedImei(context));
                user.put("mac", AndroidUtils.getHashedWlanMac(context));
                user.put("aaid", AdPolicy.getAaid(context));
                user.put("androidId", AndroidUtils.getAndroidId(context));
                user.put("ip", NetworkInfoUtils.getIp());
            }
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonUserInfo exception", e);
        }

        return user;
    }

    public static JSONObject buildCurrentApplicationInfo(Context context) {
        // Checking for null first avoids calling getPackageName on a null context.
        return null == context ? null : buildCommonApplicationInfo(context, context.getPackageName());
    }
}
