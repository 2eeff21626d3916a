package com.miui.zeus.utils;

import com.privevia.assemble.security.HashUtil;

/**
 * Hashes device identifiers before they leave the device.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * The SHA-1 of the text as lower-case hex.
     */
    public static String hash(String text) {
        return HashUtil.hash(text, "SHA-1");
    }
}
