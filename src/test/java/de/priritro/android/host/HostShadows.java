/*
 * Replaces Robolectric's shadows of StatFs, Toast, Geocoder, the Play services availability check,
 * GeofencingClient and SearchManager with ones that answer as a device would. Each nested class is
 * its own shadow. The geocoder, Play services and geofencing shadows keep static state that tests
 * set through public static methods (setPlaces, setInstalled, cross) and that reset clears where a
 * reset exists. Geofencing keeps the pending intent from the latest addGeofences, so cross can
 * only deliver after the app has registered fences.
 */
package de.priritro.android.host;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.StatFs;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's part where Robolectric's own differs from a device, for the tests and the launcher
 * (robolectric.properties installs them).
 */
public final class HostShadows {

    private HostShadows() {
    }

    /**
     * Every path lies on a 16 GB disk with half of it free; Robolectric's reports no disk at all.
     */
    @Implements(StatFs.class)
    public static class DiskStatFs extends ShadowStatFs {

        @Override
        @Implementation
        protected void __constructor__(String path) {
            // The three counts are blocks: total, free and available, with the last two each half
            // of the first. They are registered for this exact path before the superclass
            // constructor runs, because that constructor looks up the stats registered for its
            // path.
            registerStats(path, 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
            super.__constructor__(path);
        }
    }

    /**
     * A toast made without text, as Android allows; Robolectric's throws.
     */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Null text becomes the empty string before delegating, so a caller passing a null
            // string gets an empty toast instead of an exception.
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    /**
     * The device's geocoder, answering from the places that the run gives it: an address found by
     * name, and the nearest place within 30 km for a location. Robolectric's answers nothing.
     */
    @Implements(android.location.Geocoder.class)
    public static class PlacesGeocoder {

        /**
         * Static, so every geocoder instance answers from the same list; copy-on-write lets
         * lookups iterate while setPlaces replaces the contents.
         */
        private static final List<Address> sPlaces = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        public static void setPlaces(List<Address> places) {
            sPlaces.clear();
            sPlaces.addAll(places);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address nearest = null;
            float[] distance = new float[1];
            // Starting at 30000 m means only places strictly nearer than 30 km can win, and on
            // equal distances the earlier place stays. From the Dresden default, Prager Straße is
            // at 0 m, Königsbrücker Straße about 1.8 km away, and the Leipzig place far beyond the
            // limit.
            float nearestDistance = 30000;
            for (Address place : sPlaces) {
                Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
                if (distance[0] < nearestDistance) {
                    nearestDistance = distance[0];
                    nearest = place;
                }
            }
            List<Address> found = new ArrayList<>();
            // At most one address comes back, and none comes back when no place is close enough or
            // maxResults is zero or less.
            if (nearest != null && maxResults > 0) {
                Address address = new Address(Locale.GERMANY);
                address.setCountryCode(nearest.getCountryCode());
                address.setLocality(nearest.getLocality());
                address.setPostalCode(nearest.getPostalCode());
                address.setThoroughfare(nearest.getThoroughfare());
                address.setSubThoroughfare(nearest.getSubThoroughfare());
                // The result keeps the place's street, postal code and city but carries the
                // queried coordinates, not the place's own. It is a new object, so callers cannot
                // change the stored places through it.
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                found.add(address);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            List<Address> found = new ArrayList<>();
            // The query is trimmed and lowercased with the German locale, then looked for as a
            // substring of street, postal code and city joined by spaces, and an empty query
            // matches nothing. For example "01099" finds only Königsbrücker Straße, while
            // "dresden" finds both Dresden places.
            String wanted = name.trim().toLowerCase(Locale.GERMANY);
            for (Address place : sPlaces) {
                String text = (place.getThoroughfare() + " " + place.getPostalCode() + " " + place.getLocality())
                        .toLowerCase(Locale.GERMANY);
                // The bounding box is inclusive on all four sides, and no more matches are added
                // once maxResults have been found. Unlike getFromLocation, this returns the stored
                // Address objects themselves.
                if (found.size() < maxResults && !wanted.isEmpty() && text.contains(wanted)
                        && place.getLatitude() >= lowerLeftLatitude && place.getLatitude() <= upperRightLatitude
                        && place.getLongitude() >= lowerLeftLongitude && place.getLongitude() <= upperRightLongitude) {
                    found.add(place);
                }
            }
            return found;
        }
    }

    /**
     * Play services on the device: missing, as Robolectric has none, unless the run installs them.
     */
    @Implements(com.google.android.gms.common.GooglePlayServicesUtil.class)
    public static class PlayServices {

        /**
         * Volatile, so a value set on the test thread is seen by whichever thread asks; false, the
         * default, means missing.
         */
        private static volatile boolean sInstalled;

        public static void setInstalled(boolean installed) {
            sInstalled = installed;
        }

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return sInstalled ? com.google.android.gms.common.ConnectionResult.SUCCESS
                    : com.google.android.gms.common.ConnectionResult.SERVICE_MISSING;
        }

        public static void reset() {
            sInstalled = false;
        }
    }

    /**
     * Play services' geofencing: it keeps the fences that the app registers and sends their
     * transitions to the app's pending intent.
     */
    @Implements(com.google.android.gms.location.GeofencingClient.class)
    public static class Geofencing {

        /**
         * Fences are keyed by request id and shared by all client instances, so adding a fence
         * whose id is already present replaces the old one.
         */
        private static final java.util.Map<String, com.google.android.gms.location.Geofence> sFences =
                new java.util.concurrent.ConcurrentHashMap<>();
        private static volatile android.app.PendingIntent sTransitions;

        @Implementation
        protected com.google.android.gms.tasks.Task<Void> addGeofences(
                com.google.android.gms.location.GeofencingRequest request, android.app.PendingIntent transitions) {
            for (com.google.android.gms.location.Geofence fence : request.getGeofences()) {
                sFences.put(fence.getRequestId(), fence);
            }
            // Only the pending intent of the latest call is kept, and cross sends every transition
            // to it.
            sTransitions = transitions;
            return com.google.android.gms.tasks.Tasks.forResult(null);
        }

        @Implementation
        protected com.google.android.gms.tasks.Task<Void> removeGeofences(android.app.PendingIntent transitions) {
            // Every fence is dropped, whichever pending intent is passed.
            sFences.clear();
            return com.google.android.gms.tasks.Tasks.forResult(null);
        }

        /** The ids of the registered fences. */
        public static java.util.Set<String> registered() {
            // This is the map's live key view, so it follows later adds and removals.
            return sFences.keySet();
        }

        /**
         * The device crosses the fence (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT): Play services
         * sends the transition to the app.
         */
        public static void cross(String id, int transition) throws android.app.PendingIntent.CanceledException {
            ArrayList<byte[]> fences = new ArrayList<>();
            // The fence travels as a one-element list of its serialized bytes, beside the
            // transition code, under the extra names given here, filled into the pending intent
            // that addGeofences stored.
            fences.add(com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToBytes(
                    (com.google.android.gms.common.internal.safeparcel.SafeParcelable) sFences.get(id)));
            sTransitions.send(org.robolectric.RuntimeEnvironment.getApplication(), 0, new android.content.Intent()
                    .putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", fences));
        }

        public static void reset() {
            sFences.clear();
            sTransitions = null;
        }
    }

    /**
     * The system's search manager, which reads an activity's searchable configuration from its
     * meta-data; Robolectric's knows none.
     */
    @Implements(android.app.SearchManager.class)
    public static class Searchables {

        @Implementation
        protected android.app.SearchableInfo getSearchableInfo(android.content.ComponentName activity)
                throws android.content.pm.PackageManager.NameNotFoundException {
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            // Calls the framework's hidden static SearchableInfo.getActivityMetaData by
            // reflection, passing the activity's info read with its meta-data and 0 as the user
            // id. For an activity that the package manager does not know, NameNotFoundException is
            // thrown.
            return org.robolectric.util.ReflectionHelpers.callStaticMethod(android.app.SearchableInfo.class,
                    "getActivityMetaData", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Context.class, context),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.pm.ActivityInfo.class,
                            context.getPackageManager().getActivityInfo(activity, android.content.pm.PackageManager.GET_META_DATA)),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
        }
    }
}
