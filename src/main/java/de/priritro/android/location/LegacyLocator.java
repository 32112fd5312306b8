/*
 * Gets one device position through the platform LocationManager, reverse-geocodes it in the
 * background and reports a FormattedAddress or an error code. Each locate() call builds a
 * LegacyWrapper, which checks only the location setting and the permission, starts the 5-second
 * timeout and then looks for a position. Unless updates are forced, it takes the first cached
 * location from the passive, network and GPS providers, in that order. Otherwise it registers the
 * same listener with all three, so the first fix from any provider wins and a single removeUpdates
 * call stops them all.
 */
package de.priritro.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.priritro.android.misc.Utils;

/**
 * Wrapper around the deprecated location manager so we can request a location update combined
 * with a reverse geocode request.
 */
public final class LegacyLocator implements Locator {

    private final Context mContext;
    private final boolean mForceLocationUpdates;

    /**
     * Construct new {@link LegacyLocator}.
     * @param context The context used to access the LocationManager
     */
    public LegacyLocator(Context context) {
        // The default of false allows a cached location to be used.
        this(context, false);
    }

    /**
     * Construct new {@link LegacyLocator}.
     * @param context The context used to access the LocationManager
     * @param forceLocationUpdates If set to true, always request location updates,
     *                             never use cached location
     */
    public LegacyLocator(Context context, boolean forceLocationUpdates) {
        mContext = context.getApplicationContext();
        mForceLocationUpdates = forceLocationUpdates;
    }

    @Override
    public void locate(Listener listener, ErrorListener errorListener) {
        // A new wrapper per call keeps each request's listener registration and timeout separate.
        new LegacyWrapper(mContext, listener, errorListener, mForceLocationUpdates).locate();
    }

    /**
     * The status and provider callbacks are required by the platform listener interface and are
     * ignored.
     */
    private static class LegacyWrapper extends LocatorWrapper implements LocationListener {
        @NonNull
        private final Listener mListener;
        @NonNull
        private final ErrorListener mErrorListener;
        private final boolean mForceLocationUpdates;
        /**
         * The same listener instance is registered for every provider, so removeUpdates(this)
         * unregisters all of them at once.
         */
        @NonNull
        private final LocationManager mLocationManager;

        public LegacyWrapper(Context context,
                             Listener listener,
                             ErrorListener errorListener,
                             boolean forceLocationUpdates) {
            super(context);
            mListener = listener;
            mErrorListener = errorListener;
            mForceLocationUpdates = forceLocationUpdates;
            mLocationManager = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
        }

        public void locate() {
            if (hasLocationProviders() && Utils.hasLocationPermission(getContext())) {
                // The timeout must start before doLocate, because a cached fix reaches
                // onLocationChanged synchronously and cancels it; started afterwards, it would
                // stay pending and report ERROR_TIMEOUT after the success.
                startTimeout();
                doLocate();
            } else {
                mErrorListener.onError(Locator.ERROR_UNAVAILABLE);
            }
        }

        @Override
        public void onTimeout() {
            // This unregisters all three providers; run() has already cancelled the timeout.
            mLocationManager.removeUpdates(this);
            mErrorListener.onError(Locator.ERROR_TIMEOUT);
        }

        @Override
        public void onLocationChanged(Location location) {
            cancelTimeout();
            // Removing updates right after the first fix stops the other providers from starting
            // another geocode.
            mLocationManager.removeUpdates(this);
            requestAddressForLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Ignore
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Ignore
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Ignore
        }

        private void doLocate() {
            if (!mForceLocationUpdates) {
                // The first non-null location wins, and its age is not checked; for example, a
                // stale passive fix is used even when GPS has a newer one.
                Location location = getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location == null) {
                    location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null) {
                        location = getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
                if (location != null) {
                    onLocationChanged(location);
                    return;
                }
            }
            // Providers that throw are skipped; if all three fail to register, only the timeout
            // will end the request.
            requestLocationUpdates(LocationManager.PASSIVE_PROVIDER);
            requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
            requestLocationUpdates(LocationManager.GPS_PROVIDER);
        }

        @Nullable
        private Location getLastKnownLocation(String provider) {
            Location location = null;
            try {
                // A SecurityException or IllegalArgumentException leaves location null, so the
                // caller moves on to the next provider.
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e1) {
                // Device does not support this provider
            } catch (IllegalArgumentException e2) {
                // Device does not support this provider
            }
            return location;
        }

        private void requestLocationUpdates(String provider) {
            try {
                // A minimum time of 0 and a minimum distance of 0 ask for updates as often as the
                // provider delivers them.
                mLocationManager.requestLocationUpdates(provider,
                        0L,
                        0.0F,
                        this);
            } catch (SecurityException e1) {
                // Device does not support this provider
            } catch (IllegalArgumentException e2) {
                // Device does not support this provider
            }
        }
        /**
         * Geocoding runs off the main thread, and onPostExecute maps a null address to
         * ERROR_FAILURE.
         */
        private void requestAddressForLocation(final Location location) {
            new AsyncTask<Void, Void, FormattedAddress>() {
                @Override
                @Nullable
                protected FormattedAddress doInBackground(Void... params) {
                    Geocoder geocoder = new Geocoder(getContext());
                    return geocoder.getFromLocation(location.getLatitude(), location.getLongitude());
                }

                @Override
                protected void onPostExecute(@Nullable FormattedAddress result) {
                    if (result != null) {
                        mListener.onSuccess(result);
                    } else {
                        mErrorListener.onError(Locator.ERROR_FAILURE);
                    }
                }
            }.execute();
        }
    }
}
