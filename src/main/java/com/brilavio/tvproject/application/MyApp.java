package com.brilavio.tvproject.application;

import android.app.Application;

import app.common.base.context.AppContext;
import lib.cast.core.helper.CastHelper;
import lib.sdk.user.privacy.PrivacyDialog;

/**
 * The app's process: sets up the context holders before any screen starts, and what waits for
 * the privacy consent once it is stored.
 */
public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        if (PrivacyDialog.isAgreed()) {
            initSdk();
        }
    }

    /**
     * Sets up casting, which may look for devices on the network only after consent.
     */
    public static void initSdk() {
        CastHelper.prepare(AppContext.getInstance().getContext());
    }
}
