package com.mobile.auth.gatewayauth;

import android.util.Log;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the SDK's log,
 * written to logcat once enabled.
 */
public class PnsReporter {
    private boolean loggerEnabled;

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }

    void log(String message) {
        if (loggerEnabled) {
            Log.i("PhoneNumberAuth", message);
        }
    }
}
