/*
 * Flag sent as the "with_store" query parameter, telling the backend whether to include store data
 * with the results.
 */
package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

/**
 * Flag whether store data should be included with the results
 */
public final class WithStore extends Client.Parameter {

    private final boolean mValue;

    public WithStore(final boolean containsStore) {
        mValue = containsStore;
    }

    @Override
    public String getName() {
        return "with_store";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        // String.valueOf of a boolean yields "true" or "false".
        builder.appendQueryParameter(getName(), String.valueOf(mValue));
    }

}
