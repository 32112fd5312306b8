/*
 * Stand-in for Google Analytics for Android (not served): the SDK's log settings.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
