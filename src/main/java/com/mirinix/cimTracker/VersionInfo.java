package com.mirinix.cimTracker;

/**
 * Provides version information about this library.
 */
public final class VersionInfo {

    /**
     * Private constructor to avoid instantiation.
     */
    private VersionInfo() {
    }

    /**
     * Returns this library's version.
     *
     * @return  version identifier as string.
     */
    public static String getLibraryVersion() {
        // Same value as BuildConfig.buildTime, so the two change together.
        return "20190319130001";
    }
}
