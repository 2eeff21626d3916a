/*
 * Public entry point that hands out the package-private CrashHandler singleton as a CrashMonitor.
 */
package com.miui.zeus.crash;

public class CrashMonitorProvider {
    public static CrashMonitor getInstance() {
        return CrashHandler.getInstance();
    }
}
