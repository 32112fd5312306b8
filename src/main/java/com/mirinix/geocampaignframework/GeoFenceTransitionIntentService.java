/*
 * Handles geofence transition intents from Google Play services. The request id of each triggering
 * geofence goes to the TargetManager, as an enter event for entries and as an exit for every other
 * transition type. When handleExitRegion returns true, a definitions download starts with the
 * fence id as the refresh source.
 */
package com.mirinix.geocampaignframework;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeoFenceTransitionIntentService extends IntentService {

    private GCFManager mGcfManager;

    public GeoFenceTransitionIntentService() {
        super("GeoFenceTransitionIntentService");
        mGcfManager = GCFManager.getInstanceForApplication(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Errored or empty events are dropped without any update.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                mGcfManager.getTargetManager().handleEnterRegion(geofence.getRequestId());
            } else if (mGcfManager.getTargetManager().handleExitRegion(geofence.getRequestId())) {
                // The user left the area of the downloaded definitions.
                mGcfManager.checkForUpdates(geofence.getRequestId());
            }
        }
    }
}
