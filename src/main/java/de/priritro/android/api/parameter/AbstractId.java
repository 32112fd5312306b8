/*
 * Base for ID parameters: turns the given Long IDs into strings, sorts them once, and adds each
 * one as a repeated query parameter named by the subclass's getName().
 */
package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

import java.util.Arrays;

/**
 * Base for ID parameters; the IDs are sorted and appended as repeated query parameters.
 */
abstract class AbstractId extends Client.Parameter {

    private final String[] mValues;

    public AbstractId(final Long... values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("ID argument may not be empty");
        }
        mValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            mValues[i] = String.valueOf(values[i]);
        }
        // The sort compares strings, not numbers, so IDs 9 and 10 become "10", "9".
        Arrays.sort(mValues);
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        for (final String value : mValues) {
            builder.appendQueryParameter(getName(), value);
        }
    }

}
