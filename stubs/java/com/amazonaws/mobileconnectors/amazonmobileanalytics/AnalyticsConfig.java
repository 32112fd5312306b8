/*
 * Stand-in for AWS Mobile Analytics (not served). The app passes no AWS ids, so the service is
 * never started.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public final class AnalyticsConfig {

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        return this;
    }
}
