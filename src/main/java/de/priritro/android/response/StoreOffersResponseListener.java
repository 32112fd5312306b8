/*
 * Volley listener that hands the offers of an OfferResult to an adapter. The OfferList itself is
 * the item collection, and a null total is sent as 0.
 */
package de.priritro.android.response;

import de.priritro.android.adapter.Adapter;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.OfferList;
import de.priritro.android.entity.OfferResult;

public class StoreOffersResponseListener extends AdapterResponseListener<OfferResult, Offer> {

    public StoreOffersResponseListener(final Adapter<Offer> adapter) {
        super(adapter);
    }

    @Override
    public void onResponse(final OfferResult result) {
        OfferList offerList = result.getOffers();
        // The total is read once into a boxed Long so it can be null-checked before unboxing.
        Long total = offerList.getTotal();
        onItemsLoaded(total != null ? total : 0, offerList);
    }
}
