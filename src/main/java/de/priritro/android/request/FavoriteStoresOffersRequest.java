/*
 * Builds an offers request limited to a set of stores, with each id sent as a repeated store_id
 * query value.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.location.FormattedAddress;

import java.util.Set;

public class FavoriteStoresOffersRequest extends OffersRequest {
    public FavoriteStoresOffersRequest(RequestQueue requestQueue, Set<Long> storeIds, @Nullable FormattedAddress currentLocation) {
        super(requestQueue, currentLocation);
        setParameter(new Parameter("store_id", storeIds.toArray(new Long[storeIds.size()])));
        // Replaces the radius-less geo value set by the superclass with one ending in "*"; the
        // with_store parameter stays.
        if (currentLocation != null)
            setParameter(new GeoParameter(currentLocation, GeoParameter.NO_RADIUS));
    }
}
