package com.mirinix.geocampaignframework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to get the last, optionally most recent known location by checking the
 * available {@link Location} providers and triggers an update if not location
 * is found matching the given criteria
 * 
 *
 */
class LocationFinder {

    /**
     * The same action string is used for the PendingIntent and the IntentFilter, so the receiver
     * matches only these single-update broadcasts.
     */
    protected static String SINGLE_LOCATION_UPDATE_ACTION = "de.priritro.android.SINGLE_LOCATION_UPDATE_ACTION";
    
    // maximum distance and time after which a location is considered reasonable
    public static int DEFAULT_RADIUS = 150;
    /**
     * Computed once at class load: 150 / 2 = 75 meters. Reassigning DEFAULT_RADIUS later does not
     * change it.
     */
    public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;
    /**
     * 15 * 60 * 1000 = 900,000 ms.
     */
    public static long MAX_TIME = 15 * 60 * 1000; // 15 minutes;
    
    // Criteria to trigger single location updates
    protected Criteria lowLatencyCriteria;
    
    protected LocationManager locationManager;
    protected PendingIntent singleUpdatePendingIntent;
    protected Context context;
    protected LocationListener locationListener;
    
    // BroadCastReceiver to receive location update intent and notify current location listener via the callback
    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        
        // One-shot handler: it unregisters itself first, so at most one fix is delivered per
        // registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                context.unregisterReceiver(singleUpdateReceiver);
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException here means the receiver was already unregistered, for
                // example by cancel().
                Log.d("Location", "unregister update handler failed");
            }
            
            String key = LocationManager.KEY_LOCATION_CHANGED;
            Location location = (Location)intent.getExtras().get(key);

            // The listener is read at delivery time, so it must be set before the request is made.
            if (locationListener != null && location != null) {
                locationListener.onLocationChanged(location);
            }
            // Stops the single-update request that fired this broadcast.
            locationManager.removeUpdates(singleUpdatePendingIntent);
        }
    };
    
    public LocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Activity.LOCATION_SERVICE);
        
        // setup criteria to set up low latency updates
        lowLatencyCriteria = new Criteria();
        // ACCURACY_LOW exists only from API 9, so older devices fall back to ACCURACY_COARSE.
        if (Build.VERSION.SDK_INT < 9) {
            lowLatencyCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        } else {
            lowLatencyCriteria.setAccuracy(Criteria.ACCURACY_LOW);
        }
        // create pending intent for the async location lookup
        Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
        // This lets removeUpdates in onReceive and cancel() clear any earlier request.
        singleUpdatePendingIntent = PendingIntent.getBroadcast(context, 
                0, 
                updateIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * calls {@link #getLastBestLocation(int, long, Location)} with {@link #MAX_DISTANCE} and {@link #MAX_TIME} as parameters
     * 
     * @return
     */
    public Location getLastBestLocation() {
        return getLastBestLocation(MAX_DISTANCE, MAX_TIME, null);
    }

    /**
     * iterates over the available {@link Location} providers and triggers an update if the available last
     * known location's accuracy and age do not match the filter parameters.
     *  
     * @param minDistance
     * @param minTime
     * @return
     */
    public Location getLastBestLocation(int minDistance, long minTime, Location compareLocation) {

        // bestAccuracy at Float.MAX_VALUE means no fresh fix has been chosen yet. bestTime at
        // Long.MIN_VALUE means no fix at all.
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;
        
        Time now = new Time();
        now.setToNow();
        // Fixes at or before this cutoff count as stale. With MAX_TIME, anything older than now
        // minus 900,000 ms is stale.
        long minTimeForLocation = now.toMillis(false) - minTime;
        
        List<String> matchingProviders = locationManager.getAllProviders();
        
        List<Location> locations = new ArrayList<Location>();
        // The compare location goes first. Both tests below are strict, so it wins ties against
        // provider fixes.
        if (compareLocation != null) {
            locations.add(compareLocation);
        }
        Iterator<String> providersIt = matchingProviders.iterator();
        while (providersIt.hasNext()) {
            String provider = providersIt.next();
            // getLastKnownLocation may return null; null entries are skipped in the loop below.
            Location location = locationManager.getLastKnownLocation(provider);
            locations.add(location);
        }
        
        for(Location location : locations) {
            if (location == null) {
                continue;
            }
            
            float accuracy = location.getAccuracy();
            long time = location.getTime();

            // Fresh fixes compete on accuracy radius, smaller wins. Stale fixes are used only
            // while no fresh fix is found, and then the newest wins. A fix timed exactly at the
            // cutoff matches neither branch.
            if (time > minTimeForLocation && accuracy < bestAccuracy) {
                bestResult = location;
                bestAccuracy = accuracy;
                bestTime = time;
            } else if (time < minTimeForLocation && bestAccuracy == Float.MAX_VALUE && time > bestTime){
                bestResult = location;
                bestTime = time;
            }
        }
        

        // The cached result is returned right away. A fresh fix arrives later through the
        // listener, and only when at least one provider exists. A refresh is requested when the
        // best fix is stale, when no fix exists (bestTime is still Long.MIN_VALUE), or when its
        // accuracy radius exceeds minDistance. minDistance is compared as an accuracy radius in
        // meters.
        if (matchingProviders.size() > 0) {
            if (bestTime < minTimeForLocation || bestAccuracy > minDistance) {
                if (GCFManager.getInstanceForApplication(context).getSettingsProvider().displayInfoLog()) {
                    GCFManager.getInstanceForApplication(context).trackEvent(
                            "ANDROID_DEBUG", 
                            "", 
                            "Bad location, requesting fresh location " + 
                            "(bestTime:" + (now.toMillis(false) - bestTime)/1000 + "s ago; bestAccuracy:" +
                            Math.round(bestAccuracy) + ")", 
                            "", 
                            "", 
                            false);
                }
                
                // setup intent filter to handle update and register receiver
                IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
                // Registered before the request so the resulting broadcast is not missed.
                context.registerReceiver(singleUpdateReceiver, locIntentFilter);
                
                // trigger single update
                try {
                    // If either exception is caught, the receiver stays registered until cancel()
                    // is called.
                    locationManager.requestSingleUpdate(lowLatencyCriteria, singleUpdatePendingIntent);
                } catch (IllegalArgumentException e) {
                    Log.d("Location", "no provider available");
                } catch (SecurityException e) {
                    Log.d("Location", "cannot start location update");
                }
            }
        }

        return bestResult;
    }
    
    /**
     * set a location listener which will be called uppon an asynchronus location 
     * update request. this method must be called before {@link #getLastBestLocation(int, long, Location)}
     * or {@link #getLastBestLocation()} is invoked
     * 
     * @param changedLocationListener
     */
    public void setChangedLocationListener(LocationListener changedLocationListener) {
        this.locationListener = changedLocationListener;
    }
    
    /**
     * remove pending updates from {@link #locationManager} and unregisters 
     * the {@link BroadcastReceiver} for location update intents
     */
    public void cancel(){
        // Tolerates being called when no receiver is registered.
        locationManager.removeUpdates(singleUpdatePendingIntent);
        
        try {
            context.unregisterReceiver(singleUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // nothing to unregister
        }
    }
    
    /**
     * Looks up the first {@link Address} around the given {@link Location}
     * @see Geocoder#getFromLocation(double, double, int)
     * 
     * @param location
     * @param sourceActivity
     * @return the first {@link Address} around the given {@link Location} or 
     *         {@code null} if the lookup failed with an exception or no {@link Address}
     *         was found for the location
     */
    public static Address getAddress(Location location, Activity sourceActivity) {
        // Geocoder lookups are synchronous network calls. Returns null on IOException or when no
        // address matches.
        Address result = null;
        
        List<Address> lAddresses;
        try {
            Geocoder geocoder = new Geocoder(sourceActivity);
            lAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return null;
        }
        
        if (lAddresses != null && lAddresses.size() != 0) {
            result = (Address) lAddresses.iterator().next();
        }
        
        return result;
    }
    
    /**
     * Returns NaN when the address cannot be resolved. Callers must test with Double.isNaN, since
     * comparisons with NaN are always false.
     */
    public static double getDistanceToAddress(String addressString, Activity sourceActivity, double lastLat, double lastLng) {
        Address address = findAddress(addressString, sourceActivity);
        
        double distance = Double.NaN;
        
        if (address != null) {
            distance = getDistanceToAddress(address, lastLat, lastLng);
        }
        
        return distance;
    }
    
    /**
     * Calculates the distance (in meters) between the given address and the given coordinates.
     * 
     * @param address
     * @param lat
     * @param lng
     * @return
     */
    public static float getDistanceToAddress(Address address, double lat, double lng) {
        double addressLat = address.getLatitude();
        double addressLng = address.getLongitude();
        
        float[] distance =  new float[1];
        
        // With a one-element array, distanceBetween writes only the distance in meters; bearings
        // need a longer array.
        Location.distanceBetween(lat, lng, addressLat, addressLng, distance);
        
        return distance[0];
    }
    
    /**
     * Finds the first {@link Address} for the given {@code locationName}
     * @see {@link Geocoder#getFromLocationName(String, int)}
     * 
     * @param locationName
     * @param sourceActivity
     * @return
     */
    public static Address findAddress(String locationName, Activity sourceActivity) {
        
        Address addressResult = null;
        
        List<Address> lAddresses;
        try {
            Geocoder geocoder = new Geocoder(sourceActivity);
            // Asks for at most one match; only the first result is used.
            lAddresses = geocoder.getFromLocationName(locationName, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        if (lAddresses != null && lAddresses.size() > 0) {
            addressResult = lAddresses.get(0);
        }
        
        return addressResult;
    }
}
