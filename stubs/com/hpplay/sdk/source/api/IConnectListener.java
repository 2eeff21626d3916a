/*
 * Stand-in for the Lelink cast SDK's connection callback. onDisconnect's what is DISCONNECTED for
 * a closed connection, or CONNECT_FAILED with a reason in extra (e.g. FAILED_UNKNOWN_RECEIVER).
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    int CONNECTED = 1;
    int DISCONNECTED = 212000;
    int CONNECT_FAILED = 212010;
    int FAILED_UNKNOWN_RECEIVER = 212011;

    void onConnect(LelinkServiceInfo info, int type);

    void onDisconnect(LelinkServiceInfo info, int what, int extra);
}
