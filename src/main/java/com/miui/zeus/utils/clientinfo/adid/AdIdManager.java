package com.miui.zeus.utils.clientinfo.adid;

/**
 * The advertising id the client info sends: the one last stored in GoogleAdIdStore.
 */
public final class AdIdManager {
    private static final AdIdManager instance = new AdIdManager();

    private AdIdManager() {
    }

    public static AdIdManager getInstance() {
        return instance;
    }

    public String getAdId() {
        return GoogleAdIdStore.getAdId();
    }
}
