package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): what the SDK reports
 * to the app, each time a TokenRet as JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
