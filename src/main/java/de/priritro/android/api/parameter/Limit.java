/*
 * Paging for search hits: checks offset and count when built and sends them as a single "limit"
 * query parameter in the form "offset,count".
 */
package de.priritro.android.api.parameter;

import android.net.Uri;

import java.util.Locale;

import de.priritro.android.api.Client;

/**
 * Limits the amount of hits returned by the search.
 */
public final class Limit extends Client.Parameter {

	/** Maximum page size possible. */
	public static final int MAX = 1000;

    private final String mValue;

    public Limit(final int offset, final int count) {
		if (offset < 0) {
			throw new IllegalArgumentException("Offset smaller than 0");
		}
        // Count may be 0 through 1000 inclusive, while offset has no upper bound.
        if (count < 0 || MAX < count) {
			throw new IllegalArgumentException("Count not within range 0..." + MAX);
		}
        // Locale.US keeps the digits ASCII; for example, offset 20 and count 50 give "20,50".
        mValue = String.format(Locale.US, "%d,%d", offset, count);
    }

    @Override
    public String getName() {
        return "limit";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
