/*
 * Runs on the IntentService worker thread and re-registers the app's geofences with the Play
 * services geofencing client. Each run first removes the geofences tied to its PendingIntent. It
 * then stops, leaving none registered, if the user has not opted in or fine location permission is
 * missing. Otherwise it registers every geofence from the target manager with an enter trigger, so
 * a device already inside one gets an enter transition straight away.
 */
package com.mirinix.geocampaignframework;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Registers the geofences of the stored definitions with Play services, replacing the ones
 * registered before. After an opt-out it only removes them. Transitions are delivered to
 * {@link GeoFenceTransitionIntentService}.
 */
public class GeoFenceService extends IntentService {

    private static final String TAG = "GeoFenceService";

    public GeoFenceService() {
        super("GeoFenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GCFManager gcfManager = GCFManager.getInstanceForApplication(this);
        GeofencingClient client = LocationServices.getGeofencingClient(this);
        // The same target, request code 0 and flags give the same PendingIntent on every run, so
        // the removal below clears what the previous run added.
        PendingIntent transitionIntent = PendingIntent.getService(this, 0,
                new Intent(this, GeoFenceTransitionIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        client.removeGeofences(transitionIntent);
        if (!gcfManager.hasOptedIn()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<Geofence> geofences = gcfManager.getTargetManager().getAllGeoFences();
        // Skips the request when there is nothing to register.
        if (!geofences.isEmpty()) {
            Log.v(TAG, "registering " + geofences.size() + " geofences");
            client.addGeofences(new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build(), transitionIntent);
        }
    }
}
