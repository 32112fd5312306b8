/*
 * Faceted search values, sorted once when built and each added as its own "facet" query parameter;
 * a null array adds nothing.
 */
package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

import java.util.Arrays;

/**
 * Faceted search
 */
public final class Facet extends Client.Parameter {

    private final String[] mValues;

    public Facet(final String... values) {
        // The array is kept as given, not copied, so the sort below reorders the caller's array
        // too.
        mValues = values;
        if (mValues != null) {
            Arrays.sort(mValues);
        }
    }

    @Override
    public String getName() {
        return "facet";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        if (mValues != null) {
            for (final String value : mValues) {
                builder.appendQueryParameter(getName(), value);
            }
        }
    }

}
