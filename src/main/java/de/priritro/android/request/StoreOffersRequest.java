/*
 * Requests the offers of a single store. It skips the superclass location constructor, so the geo
 * value carries a "*" radius from the start.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;

/**
 * Requests offers available in the given store. Inherits from {@link OffersRequest}.
 */
public class StoreOffersRequest extends OffersRequest
{
    public StoreOffersRequest(RequestQueue requestQueue, Store store, @Nullable FormattedAddress currentLocation)
    {
        super(requestQueue);
        
        setParameter(new Parameter("store_id", store.getId()));

        if (currentLocation != null)
        {
            // Both parameters are only sent when a location is known; otherwise the request
            // filters by store id alone.
            setParameter(new GeoParameter(currentLocation, GeoParameter.NO_RADIUS));
            setParameter(new Parameter("with_store", true));
        }
    }
}
