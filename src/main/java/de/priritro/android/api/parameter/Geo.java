package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

import java.util.Locale;

/**
 * Location of the user, optionally with a search radius.
 */
public final class Geo extends Client.Parameter {

    /**
     * Sentinel rendered as "*" in the third geo field instead of a number.
     */
    public static final int NO_RADIUS = -1;

    private final String mValue;

    public Geo(final double latitude, final double longitude) {
        mValue = getValue(latitude, longitude);
    }

    public Geo(final double latitude, final double longitude, final int radius) {
        mValue = getValue(latitude, longitude) + "," + (radius == NO_RADIUS ? "*" : String.valueOf(radius));
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal point so the comma only separates fields, e.g.
     * "52.520000,13.405000".
     */
    public static String getValue(final double latitude, final double longitude) {
        return String.format(Locale.ENGLISH, "%f,%f", latitude, longitude);
    }

    @Override
    public String getName() {
        return "geo";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
