package com.brilavio.tvproject.application;

import android.app.Application;

import app.common.base.context.AppContext;

/**
 * The app's process: sets up the context holders before any screen starts.
 */
public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
    }
}
