/*
 * Stand-in for the Lelink cast SDK's play request: the receiver, and either mirroring options or a
 * local media Uri with its type and start position.
 */
package com.hpplay.sdk.source.api;

import android.net.Uri;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class LelinkPlayerInfo {
    private final Map<Integer, Object> options = new HashMap<>();
    private LelinkServiceInfo serviceInfo;
    private int bitRateLevel;
    private int resolutionLevel;
    private boolean mirrorAudioEnable;
    private Uri localUri;
    private int type;
    private int startPosition;

    public void setOption(int option, Object value) {
        options.put(option, value);
    }

    public void setLelinkServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return serviceInfo;
    }

    public void setBitRateLevel(int bitRateLevel) {
        this.bitRateLevel = bitRateLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setMirrorAudioEnable(boolean mirrorAudioEnable) {
        this.mirrorAudioEnable = mirrorAudioEnable;
    }

    public boolean isMirrorAudioEnable() {
        return mirrorAudioEnable;
    }

    public void setLoaclUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
