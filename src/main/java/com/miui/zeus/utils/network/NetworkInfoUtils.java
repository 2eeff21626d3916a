/*
 * Answers questions about the device's network from the platform's connectivity and telephony
 * services and from its network interfaces. getNetworkType and getConnectionType both go through
 * getActiveNetwork, which counts a network only when it is connected. A network that exists but is
 * not yet connected therefore reads as offline. Failures in getActiveNetwork and getIp are logged
 * and turned into null or "" rather than thrown. No state is kept between calls, so they can come
 * in any order.
 */
package com.miui.zeus.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import common.diagnostics.base.logging.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device's network is: kind, connection, operator and address.
 */
public final class NetworkInfoUtils {
    /**
     * For 2G to 5G each code equals the generation it names, e.g. NETWORK_4G is 4; NETWORK_NONE is
     * the only negative code.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;

    private NetworkInfoUtils() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A known but unconnected network, for example one still connecting, is treated like
            // no network, so callers see NETWORK_NONE or "NONE".
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            // A null ConnectivityManager fails on the call above and also lands here, so callers
            // get null instead of an exception.
            Logger.error("NetworkInfoUtils", "getActiveNetwork exception", e);
            return null;
        }
    }

    /**
     * NETWORK_NONE when offline, NETWORK_WIFI, the generation of a mobile network, else
     * NETWORK_UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Ethernet, Bluetooth and other non-mobile kinds are not classified further.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // The mobile subtype picks the generation; e.g. NETWORK_TYPE_HSPAP gives 3G and
        // NETWORK_TYPE_LTE gives 4G, while any subtype not listed falls to NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * The kind of the active connection as the system names it ("WIFI", "MOBILE"...), or "NONE".
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // getTypeName is the platform's own text, so callers must compare against the system's
        // spelling.
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * The SIM's operator code (MCC and MNC), empty without a SIM.
     */
    public static String getServiceProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The service may be missing, so a null manager and a null operator both end as "".
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * The first IPv4 address of an interface that is up, other than loopback; empty if none.
     */
    public static String getIp() {
        try {
            // Collections.list turns the enumeration into a list in platform order, so "first"
            // means first in that order, not a preferred interface.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first IPv4 address found ends the whole
                    // search.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure here, such as a SocketException from listing interfaces, is logged and the
            // method falls through to "".
            Logger.error("NetworkInfoUtils", "getIp exception", e);
        }
        return "";
    }
}
