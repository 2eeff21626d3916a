package com.miui.zeus.utils.device;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Reads the platform's system properties; an app may read them but not set them.
 */
public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    /**
     * The property's value, or null when it is not set.
     */
    public static String get(String key) {
        String value = SystemProperties.get(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The property's value, or defValue when it is not set.
     */
    public static String getString(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }
}
