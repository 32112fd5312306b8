/*
 * A parameter with name "null" whose appendTo adds nothing, so it leaves the URI unchanged.
 */
package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

/**
 * Counts items and returns number only
 */
public final class NullParameter extends Client.Parameter {

    @Override
    public String getName() {
        return "null";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {}

}
