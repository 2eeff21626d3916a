/*
 * Stand-in for the Lelink cast SDK's receiver description: a receiver's name and address as the
 * browse stand-in read them from the "lelink_receivers" setting.
 */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private final String name;
    private final String ip;
    private final int port;

    public LelinkServiceInfo(String name, String ip, int port) {
        this.name = name;
        this.ip = ip;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
