/*
 * Turns text into a hex digest using any algorithm name MessageDigest accepts. HashType lists such
 * names as constants, so HashType.MD5.name() is a valid algorithm argument.
 */
package com.privevia.assemble.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    private HashUtil() {
    }

    /**
     * Algorithm names as MessageDigest knows them.
     */
    public enum HashType {
        MD5
    }

    /**
     * The digest of the text's UTF-8 bytes as lower-case hex.
     */
    public static String hash(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives exactly two digits, e.g. -1 gives "ff" and 10 gives "0a", so an
                // MD5 digest of 16 bytes gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception whose message is that name.
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
