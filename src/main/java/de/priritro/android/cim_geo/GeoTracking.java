/*
 * Passes geo campaign tracking events unchanged to the event client of the shared tracker manager,
 * adding no data and dropping no argument.
 */
package de.priritro.android.cim_geo;

import com.mirinix.cimTracker.CimTrackerManager;
import com.mirinix.geocampaignframework.GeoCampaignsTrackingInterface;

public final class GeoTracking implements GeoCampaignsTrackingInterface {
    private final CimTrackerManager mCimTrackerManager;

    public GeoTracking( final CimTrackerManager cimTrackerManager ) {
        mCimTrackerManager = cimTrackerManager;
    }

    @Override
    public void trackEvent(
            String eventCode, String eventSubCode, String product, String argument1,
            String argument2, boolean directSubmit ) {
        // The event client is fetched on each call rather than cached.
        mCimTrackerManager.getEventClient().trackEvent( eventCode, eventSubCode, product, argument1, argument2, directSubmit );
    }
}
