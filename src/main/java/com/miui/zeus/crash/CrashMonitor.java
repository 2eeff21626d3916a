package com.miui.zeus.crash;

/**
 * Public handle on crash reporting; addKeyword returns the monitor so calls can be chained.
 */
public interface CrashMonitor {
    /**
     * Starts reporting the app's uncaught exceptions.
     */
    public void init();

    public CrashMonitor addKeyword(String keyword);

    public void clearCrashCount();

    public int getCrashCount();
}
