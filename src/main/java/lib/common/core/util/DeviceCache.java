package lib.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilavio.tvproject.le.DeviceDialog;

import java.security.SecureRandom;

/**
 * Keeps this phone's device id, the pin code the device dialog shows, in preferences.
 */
public class DeviceCache {
    private static final String PREFS = "device_cache";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceCache() {
    }

    /**
     * The stored id, or null when none was saved yet.
     */
    public static String load(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, null);
    }

    /**
     * Stores the dialog's id; a dialog without one first gets a new six-digit id.
     */
    public static void save(Context context, DeviceDialog dialog) {
        String id = dialog.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            dialog.setDeviceId(id);
        }
        prefs(context).edit().putString(KEY_DEVICE_ID, id).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
