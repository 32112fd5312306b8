/*
 * Gets one device position through the Google Play services fused location API, reverse-geocodes
 * it off the main thread and reports a FormattedAddress to the listener or an error code to the
 * error listener. Each locate() call builds a fresh GoogleApiWrapper, which checks the location
 * setting, Play services availability and permission, then connects a client and starts the
 * 5-second timeout from LocatorWrapper. Once connected, it uses the cached last location unless
 * updates are forced, and otherwise asks for a single update. The first location cancels the
 * timeout, disconnects the client and starts geocoding, while a timeout disconnects and reports
 * ERROR_TIMEOUT.
 */
package de.priritro.android.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.priritro.android.misc.Utils;

/**
 * Wrapper around the google play services location manager so we can request a location update combined
 * with a reverse geocode request.
 */
public final class GooglePlayServicesLocator implements Locator {

    private final Context mContext;
    private final boolean mForceLocationUpdates;

    /**
     * Construct new {@link GooglePlayServicesLocator}.
     * @param context The context used to access the google play services
     */
    public GooglePlayServicesLocator(Context context) {
        // The default of false lets a cached last location be returned without waiting for a new
        // fix.
        this(context, false);
    }

    /**
     * Construct new {@link GooglePlayServicesLocator}.
     * @param context The context used to access the google play services
     * @param forceLocationUpdates If set to true, always request location updates,
     *                             never use cached location
     */
    public GooglePlayServicesLocator(Context context, boolean forceLocationUpdates) {
        mContext = context.getApplicationContext();
        mForceLocationUpdates = forceLocationUpdates;
    }

    @Override
    public void locate(Listener listener, ErrorListener errorListener) {
        // Each call gets its own wrapper, client and pending timeout, so overlapping calls do not
        // share connection state.
        new GoogleApiWrapper(mContext, listener, errorListener, mForceLocationUpdates).locate();
    }

    private static class GoogleApiWrapper extends LocatorWrapper implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener, Runnable {

        @NonNull
        private final Listener mListener;
        @NonNull
        private final ErrorListener mErrorListener;
        private final boolean mForceLocationUpdates;
        @Nullable
        private GoogleApiClient mGoogleApiClient;

        public GoogleApiWrapper(Context context,
                                Listener listener,
                                ErrorListener errorListener,
                                boolean forceLocationUpdates) {
            super(context);
            mListener = listener;
            mErrorListener = errorListener;
            mForceLocationUpdates = forceLocationUpdates;
        }

        public void locate() {
            // Any failed check reports ERROR_UNAVAILABLE at once and starts no timeout; otherwise
            // the result arrives later through the connection callbacks.
            if (hasLocationProviders() && isAvailable()
                    && Utils.hasLocationPermission(getContext())) {
                connect();
                startTimeout();
            } else {
                mErrorListener.onError(Locator.ERROR_UNAVAILABLE);
            }
        }

        @Override
        public void onConnected(Bundle bundle) {
            // A non-null cached location goes straight to onLocationChanged; when getLastLocation
            // returns null, for example with no fix yet, the code falls through to a live request.
            if (!mForceLocationUpdates) {
                Location location = LocationServices.FusedLocationApi.
                        getLastLocation(mGoogleApiClient);
                if (location != null) {
                    onLocationChanged(location);
                    return;
                }
            }
            LocationRequest request = LocationRequest.create();
            // One update is enough; disconnect() also removes the request once the fix arrives.
            request.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    request,
                    this);
        }

        /**
         * Suspension is not reported, so the pending timeout still ends the request if no location
         * follows.
         */
        @Override
        public void onConnectionSuspended(int i) {
           // Ignore
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Cancelling first keeps a later ERROR_TIMEOUT from following this error.
            cancelTimeout();
            mErrorListener.onError(Locator.ERROR_UNAVAILABLE);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The timeout is cancelled before anything else so run() cannot report a timeout after
            // a success; disconnect() runs while the client is still connected, so it can remove
            // the update request.
            cancelTimeout();
            disconnect();
            requestAddressForLocation(location);
        }

        @Override
        public void onTimeout() {
            // LocatorWrapper.run() has already cancelled the timeout before calling this.
            disconnect();
            mErrorListener.onError(Locator.ERROR_TIMEOUT);
        }

        private boolean isAvailable() {
            // Any status other than SUCCESS, such as missing or outdated services, counts as
            // unavailable.
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
            // Check against ConnectionResult.SUCCESS
            return result == ConnectionResult.SUCCESS;
        }

        private void connect() {
            // Drops any previous client first so the wrapper never keeps two clients.
            disconnect();
            mGoogleApiClient =
                    new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API).
                            addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            mGoogleApiClient.connect();
        }

        private void disconnect() {
            if (mGoogleApiClient != null) {
                // removeLocationUpdates is only called on a connected client; an unconnected one
                // is just disconnected and dropped.
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.
                            removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
        }

        /**
         * Geocoding runs in doInBackground on a worker thread, and the result is delivered on the
         * main thread in onPostExecute; a null address, whatever the cause, becomes ERROR_FAILURE.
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
