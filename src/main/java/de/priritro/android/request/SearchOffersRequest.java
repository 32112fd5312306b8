/*
 * Full-text offer search, sorted by relevance only, on top of the geo parameters OffersRequest
 * adds when a location is given.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.location.FormattedAddress;

/**
 * Search offers request. Inherits from {@link OffersRequest}.
 */
public class SearchOffersRequest extends OffersRequest
{
    public SearchOffersRequest(RequestQueue requestQueue, String search, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        setParameter(new Parameter("search", search));
        // OffersRequest sets no sort, so this is the only one sent.
        setParameter(new Parameter("sort", "relevance"));
    }
}
