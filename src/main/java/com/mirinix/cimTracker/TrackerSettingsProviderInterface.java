package com.mirinix.cimTracker;

import android.location.Location;
import android.support.annotation.Nullable;

import java.net.CookieManager;

/**
 * Settings the tracker reads from the app each time it needs them.
 */
public interface TrackerSettingsProviderInterface {

    /**
     * Base URL that the events are submitted to.
     */
    String getTrackingBaseUrl();

    boolean displayInfoLog();

    /**
     * Version of the app, sent with each event.
     */
    String getRevision();

    @Nullable
    Location getLocation();

    /**
     * AWS Cognito identity pool id; null disables Amazon Mobile Analytics.
     */
    String awsCognitoId();

    /**
     * Amazon Mobile Analytics app id; null disables Amazon Mobile Analytics.
     */
    String awsAnalyticsAppId();

    String getBrand();

    String getUuid();

    /**
     * Whether the location may be sent with the events.
     */
    boolean isLocationEnabledForTracking();

    /**
     * Cookies sent with the submitted events.
     */
    CookieManager getCookieManager();
}
