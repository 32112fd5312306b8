package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.location.FormattedAddress;

/**
 * Request stores for a company. The company ID is used as filter for the {@link StoresRequest}.
 */
public class CompanyStoresRequest extends StoresRequest
{
    public CompanyStoresRequest(RequestQueue requestQueue, long companyId, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue, currentLocation);

        setParameter(new Parameter("company_id", companyId));
        // Replaces the sort set by StoresRequest, so distance ranks ahead of popularity even
        // without a location.
        setParameter(new Parameter("sort", "distance", "popularity"));
    }
}
