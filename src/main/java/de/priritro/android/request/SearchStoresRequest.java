/*
 * Full-text store search that replaces the StoresRequest sort with relevance first, then distance.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.location.FormattedAddress;

/**
 * Search stores request. Inherits from {@link StoresRequest}.
 */
public class SearchStoresRequest extends StoresRequest
{
    public SearchStoresRequest(RequestQueue requestQueue, String search, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        setParameter(new Parameter("search", search));
        // Both values go out as repeated sort query parameters in this order; setParameter drops
        // the popularity sort set by the superclass.
        setParameter(new Parameter("sort", "relevance", "distance"));
    }
}
