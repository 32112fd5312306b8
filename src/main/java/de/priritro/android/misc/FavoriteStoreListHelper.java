/*
 * Refreshes the new-offer count of each favorite store through one asynchronous offer query per
 * store. Each query is filtered by the store id and by a visibility window from the store's last
 * visit up to now. Each successful response records the total count and a check time in the
 * FavoritesManager. Failed requests go to a default error listener and leave that store's stored
 * values unchanged.
 */
package de.priritro.android.misc;

import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.api.parameter.StoreId;
import de.priritro.android.api.parameter.VisibleFrom;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.storage.FavoriteStore;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Fetches and updates the number of new offers for the favorite stores.
 */
public final class FavoriteStoreListHelper {

    private final FavoritesManager mFavoritesManager;

    private final DateFormat mDateFormat;

    public FavoriteStoreListHelper(FavoritesManager favoritesManager, DateFormat dateFormat){
        mFavoritesManager = favoritesManager;
        mDateFormat = dateFormat;
    }

    public void updateAllNewOfferCounts(){
        final Map<Long, FavoriteStore> stores = mFavoritesManager.getStores();
        // Taken once before the loop, so every request uses the same upper bound and every store
        // gets the same checked-at time.
        final Date dateNow = new Date();
        final Client.ErrorListener errorListener = new DefaultErrorListener(getClass());

        // A single Limit instance is shared by all requests.
        final Limit limit = new Limit(0, 0);
        for(FavoriteStore store : stores.values()){
            // The anonymous listener captures the loop variable, so each response updates the
            // store its request was made for.
            final Client.Listener<OfferResult> listener = new Client.Listener<OfferResult>() {
                @Override
                public void onResponse(OfferResult response){
                    // Only the total reported by the offers result is used, not the number of
                    // offers returned in the response.
                    final long totalNumberOfnewOffers = response.getOffers().getTotal();
                    mFavoritesManager.setNewOffersCount(store.getId(), totalNumberOfnewOffers);
                    mFavoritesManager.setCheckedAt(store.getId(), dateNow);
                }
            };

            // A separate Client is created for each store's request.
            final Client<OfferResult> offerClient = new Client<>(OfferResult.class,
                    new ModelPathMapper());
            offerClient.getAll(listener, errorListener,
                    new StoreId(store.getId()),
                    new VisibleFrom(store.getVisitedAt(), mDateFormat.format(dateNow)),
                    limit
            );
        }
    }
}
