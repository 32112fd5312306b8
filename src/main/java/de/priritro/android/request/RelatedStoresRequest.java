package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;

/**
 * Requests the other stores of the company of the given store, excluding the given store.
 * Inherits from {@link CompanyStoresRequest}.
 */
public class RelatedStoresRequest extends CompanyStoresRequest
{
    public RelatedStoresRequest(RequestQueue requestQueue, Store store, @Nullable FormattedAddress currentLocation)
    {
        // The company comes from the store's company link, so company_id and the distance-first
        // sort are set by CompanyStoresRequest.
        super(requestQueue, store.getCompanyLink().getId(), currentLocation);

        // Leaves the given store itself out of the result.
        setParameter(new Parameter("id_exclude", store.getId()));
    }
}
