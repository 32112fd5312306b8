package de.priritro.android.response;

import de.priritro.android.adapter.Adapter;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.OfferList;
import de.priritro.android.entity.OfferResult;

public class OffersResponseListener extends AdapterResponseListener<OfferResult, Offer> {

    public OffersResponseListener(final Adapter<Offer> adapter) {
        super(adapter);
    }

    @Override
    public void onResponse(final OfferResult result) {
        OfferList offerList = result.getOffers();
        // The OfferList itself is passed as the item collection. A missing total defaults
        // to 0 before unboxing.
        onItemsLoaded(offerList.getTotal() != null ? offerList.getTotal() : 0, offerList);
    }
}
