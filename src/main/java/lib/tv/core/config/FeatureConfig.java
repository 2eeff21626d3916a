/*
 * Stored booleans win over the resource defaults. save writes a whole map of switches at once, and
 * each getter reads one switch through get, using its fixed key and default resource.
 */
package lib.tv.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavio.tvproject.R;

import java.util.Map;

import app.common.base.context.AppContext;

/**
 * Feature switches: the last values stored in the "feature_config" preferences, else the defaults
 * in res/values/settings.xml.
 */
public class FeatureConfig {
    private static final String PREFS = "feature_config";

    private FeatureConfig() {
    }

    /**
     * Keeps the given switches (named as the keys below) until the next save.
     */
    public static void save(Map<String, Boolean> switches) {
        // One editor and one apply write all the given switches together. Keys missing from the
        // map keep their earlier stored value.
        SharedPreferences.Editor editor = AppContext.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Boolean> entry : switches.entrySet()) {
            // A null value is stored as false rather than leaving the key unset.
            editor.putBoolean(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
        }
        editor.apply();
    }

    /**
     * The resource default is read on every call but used only when the key was never saved.
     */
    private static boolean get(String key, int defaultRes) {
        Context context = AppContext.getInstance().getContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(key, context.getResources().getBoolean(defaultRes));
    }

    /**
     * Each getter's key must match the key used in the map passed to save, or the saved value is
     * never read.
     */
    public static boolean isPermissionRequestEnabled() {
        return get("permission_request", R.bool.feature_permission_request);
    }

    public static boolean isProjectorTabEnabled() {
        return get("projector_tab", R.bool.feature_projector_tab);
    }

    public static boolean isCloseAdEnabled() {
        return get("close_ad", R.bool.feature_close_ad);
    }

    public static boolean isMediaEntryEnabled() {
        return get("media_entry", R.bool.feature_media_entry);
    }
}
