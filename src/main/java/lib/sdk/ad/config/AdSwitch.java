package lib.sdk.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavio.tvproject.R;

import app.common.base.context.AppContext;

/**
 * Whether ads are shown at all: the last config value set ("1" or "true" is on), else the default
 * in res/values/settings.xml.
 */
public class AdSwitch {
    private static final String PREFS = "ad_switch";
    private static final String KEY = "config_value";

    private AdSwitch() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setConfig(String configValue) {
        prefs().edit().putString(KEY, configValue).apply();
    }

    public static boolean isEnabled() {
        String value = prefs().getString(KEY, null);
        if (value == null) {
            return AppContext.getInstance().getContext().getResources().getBoolean(R.bool.ad_enabled);
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
