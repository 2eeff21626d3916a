package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the zeus code, run one task after the other off the main thread.
 */
public final class ThreadPools {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadPools() {
    }
}
