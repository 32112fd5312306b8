package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

/**
 * Restricts results to the given visibility date range.
 */
public final class VisibleFrom extends Client.Parameter {

    private final String mValue;

    @Override
    public String getName() {
        return "visible_from";
    }

    /**
     * @param from Start date (e.g. "2010-02-15" for 15th Feb 2010)
     * @param to   End date (e.g. "2015-02-20" for 20th Feb 2015)
     */
    public VisibleFrom(final String from, final String to) {
        // Both dates are joined as "from,to" in a single value, without any checking or
        // reformatting.
        mValue = String.format("%s,%s", from, to);
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        builder.appendQueryParameter(getName(), mValue);
    }

}
