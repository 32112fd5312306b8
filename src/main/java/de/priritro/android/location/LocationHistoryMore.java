/*
 * Clears the location history after an app upgrade when its newest entry fails the geocoder's
 * country check.
 */
package de.priritro.android.location;

import android.support.annotation.NonNull;

/**
 * Additions to the {@link LocationHistory}.
 */
public final class LocationHistoryMore {

    public static void onAppUpgrade(@NonNull LocationHistory locationHistory,
                                    @NonNull Geocoder geocoder) {
        // Only the newest entry is tested, and an empty history is left untouched.
        FormattedAddress last = locationHistory.getLast();
        if (last != null) {
            double latitude = last.getLatitude();
            double longitude = last.getLongitude();
            if (!geocoder.isLocationInValidCountry(latitude, longitude)) {
                locationHistory.clear();
            }
        }
    }

    private LocationHistoryMore() {
    }
}
