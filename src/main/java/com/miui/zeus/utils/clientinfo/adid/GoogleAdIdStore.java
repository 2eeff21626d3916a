/*
 * Persists the advertising id in a PrefStore whose name is also the key. getAdId returns an empty
 * string until setAdId stores a value.
 */
package com.miui.zeus.utils.clientinfo.adid;

import com.miui.zeus.utils.PrefStore;

/**
 * store google advertising id
 */
public class GoogleAdIdStore {
    private static final String GOOGLE_ADVERTISING_ID = "google_advertising_id";
    private static PrefStore store = new PrefStore(GOOGLE_ADVERTISING_ID);

    public static String getAdId() {
        return store.getString(GOOGLE_ADVERTISING_ID, "");
    }

    public static void setAdId(String adId) {
        store.putString(GOOGLE_ADVERTISING_ID, adId);
    }

}
