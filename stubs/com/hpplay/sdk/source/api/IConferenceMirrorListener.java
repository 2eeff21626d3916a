/*
 * Stand-in for the Lelink cast SDK's multi-receiver mirror callback: which receivers joined or
 * failed, and errors naming the receiver's address.
 */
package com.hpplay.sdk.source.api;

import java.util.List;

public interface IConferenceMirrorListener extends ILelinkPlayerListener {
    void onConnectedDevs(List<String> ips);

    void onConnectFailedDevs(List<String> ips);

    void onError(int what, int extra, String ip);
}
