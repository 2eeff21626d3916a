/*
 * Stand-in for the Lelink cast SDK's network helper: this machine's first IPv4 address that is
 * not a loopback one, else 127.0.0.1.
 */
package com.hpplay.sdk.source.common.utils;

import com.hpplay.sdk.source.log.LeLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HapplayUtils {
    private HapplayUtils() {
    }

    public static String getLoaclIp() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LeLog.error("HapplayUtils", e);
        }
        return "127.0.0.1";
    }
}
