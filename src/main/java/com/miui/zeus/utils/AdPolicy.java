package com.miui.zeus.utils;

import android.content.Context;

import com.miui.zeus.utils.device.SystemPropertyUtils;

/**
 * The region and privacy rules for ids and tracking. Each value is a system property (README's
 * Settings list); unset flags are false and unset codes empty.
 */
public final class AdPolicy {
    private AdPolicy() {
    }

    private static boolean flag(String key) {
        return Boolean.parseBoolean(SystemPropertyUtils.getString(key, "false"));
    }

    /**
     * The device is in the EU: the advertising id goes out only with personalized ads on.
     */
    public static boolean isEuRegion() {
        return flag("zeus.eu_region");
    }

    /**
     * An international build: the advertising id goes out instead of device ids.
     */
    public static boolean isInterAdEnabled() {
        return flag("zeus.inter_ad");
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        return flag("zeus.personalized_ad");
    }

    /**
     * Restricted mode: tracking needs the user's consent (isTrackingAllowed).
     */
    public static boolean isRestricted() {
        return flag("zeus.restricted");
    }

    public static boolean isTrackingAllowed(Context context) {
        return flag("zeus.tracking_allowed");
    }

    public static String getBusinessCode() {
        return SystemPropertyUtils.getString("zeus.business_code", "");
    }

    public static String getAaid(Context context) {
        return SystemPropertyUtils.getString("zeus.aaid", "");
    }
}
