/*
 * Formats a location as the "geo" query value, optionally followed by a radius.
 */
package de.priritro.android.request;

import de.priritro.android.location.FormattedAddress;

import java.util.Locale;

/**
 * {@link Request.Parameter} which is used to generate the geo parameter format.
 */
public class GeoParameter extends Request.Parameter
{
    public static final int NO_RADIUS = -1;

    public GeoParameter(FormattedAddress address)
    {
        super("geo", String.format(Locale.ENGLISH, "%f,%f", address.getLatitude(), address.getLongitude()));
    }

    public GeoParameter(FormattedAddress address, int radius)
    {
        // Locale.ENGLISH keeps a dot as decimal separator; e.g. 52.52, 13.405 and radius 500 give
        // "52.520000,13.405000,500", and with NO_RADIUS "52.520000,13.405000,*".
        super("geo", String.format(Locale.ENGLISH, "%f,%f,%s", address.getLatitude(), address.getLongitude(),
                                   radius == NO_RADIUS ? "*" : String.valueOf(radius)));
    }
}
