package com.brilavio.tvproject;

/**
 * The build's debug flag as a debug or release build has it; tests switch it.
 */
public final class BuildConfig {
    public static boolean DEBUG = false;
}
