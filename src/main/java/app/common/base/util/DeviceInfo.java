package app.common.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

/**
 * Describes this phone for the backend: maker, model, Android version and the Android id.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The description as a JSON object text.
     */
    public String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject(true);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return info.toJSONString();
    }
}
