package com.miui.zeus.utils;

import com.miui.zeus.utils.device.SystemPropertyUtils;

/**
 * The id of what triggers the app's requests, sent with the user info; a system property.
 */
public final class TriggerIds {
    private TriggerIds() {
    }

    public static String getTriggerId() {
        return SystemPropertyUtils.getString("zeus.trigger_id", "");
    }
}
