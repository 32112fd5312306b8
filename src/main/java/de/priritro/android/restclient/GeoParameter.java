/*
 * Query parameter named "geo" that sends a location's latitude and longitude, with an optional
 * radius.
 */
package de.priritro.android.restclient;

import android.support.annotation.NonNull;

import de.priritro.android.location.FormattedAddress;

import java.util.Locale;

public final class GeoParameter extends Request.Parameter {

    public static final int NO_RADIUS = -1;

    public GeoParameter(@NonNull FormattedAddress geoPoint) {
        // Locale.ENGLISH forces a dot as the decimal separator; %f gives six decimals, so 52.52
        // and 13.405 become "52.520000,13.405000".
        super("geo", new String[]{String.format(Locale.ENGLISH, "%f,%f", geoPoint.getLatitude(), geoPoint.getLongitude())});
    }

    /**
     * A radius of NO_RADIUS is sent as the wildcard "*".
     */
    public GeoParameter(@NonNull FormattedAddress geoPoint, int radius) {
        // With radius 5000 the value is "52.520000,13.405000,5000".
        super("geo", new String[]{String.format(Locale.ENGLISH, "%f,%f,%s", geoPoint.getLatitude(), geoPoint.getLongitude(),
                (radius == NO_RADIUS) ? "*" : String.valueOf(radius))});
    }
}
