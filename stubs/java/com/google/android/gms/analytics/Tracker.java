/*
 * Stand-in for Google Analytics for Android (not served). Analytics is an outside service and is
 * not rebuilt: each hit is logged with the tracking id.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setSessionTimeout(long sessionTimeout) {
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", mTrackingId + " " + params);
    }
}
