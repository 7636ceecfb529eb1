package com.dormefen.android.apps.util;

/**
 * Utility interface to track installation of a client.
 */
public interface InstallationTracker {
    /**
     * Called to record an install; what is reported, and where, is up to each implementation.
     */
    void trackInstall();
}
