/*
 * Builds paging offer and store adapters, each bound to its own request object. Each public method
 * creates a request from its criteria and the optional address. A helper then attaches an XML
 * parser for the result type, creates the adapter and registers a listener that feeds responses
 * back into that adapter. Every request uses one lazily fetched request queue. Nothing is queued
 * while the adapter is built, so the caller must call start or read items before anything loads.
 */
package de.priritro.android.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;

import de.priritro.android.Marktjagd;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.entity.StoreResult;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.request.CompanyOffersRequest;
import de.priritro.android.request.CompanyStoresRequest;
import de.priritro.android.request.FavoriteStoresOffersRequest;
import de.priritro.android.request.IndustryOffersRequest;
import de.priritro.android.request.IndustryStoresRequest;
import de.priritro.android.request.OffersRequest;
import de.priritro.android.request.RelatedOffersRequest;
import de.priritro.android.request.RelatedStoresRequest;
import de.priritro.android.request.Request;
import de.priritro.android.request.SearchOffersRequest;
import de.priritro.android.request.SearchStoresRequest;
import de.priritro.android.request.SimpleXmlResponseParser;
import de.priritro.android.request.StoreOffersRequest;
import de.priritro.android.request.StoresRequest;
import de.priritro.android.response.OffersResponseListener;
import de.priritro.android.response.StoreOffersResponseListener;
import de.priritro.android.response.StoresResponseListener;

import java.util.Set;

public final class AdapterFactory {

    /**
     * This is cached on first use by getRequestQueue and reused for every request built here.
     * Nothing in this class ever resets it.
     */
    private static RequestQueue sRequestQueue;

    public static OfferAdapter createOfferAdapter(Activity activity,
            @Nullable FormattedAddress address) {
        // Most factory methods differ only in which request they construct. The address may be
        // null and is passed through to the request unchanged.
        return getDefaultOfferAdapter(activity,
                new OffersRequest(getRequestQueue(), address));
    }

    public static OfferAdapter createSearchOfferAdapter(Activity activity, String query,
            @Nullable FormattedAddress address) {
        return getDefaultOfferAdapter(activity,
                new SearchOffersRequest(getRequestQueue(), query, address));
    }

    public static OfferAdapter createIndustryOfferAdapter(Activity activity, long industryId,
            @Nullable FormattedAddress address) {
        return getDefaultOfferAdapter(activity,
                new IndustryOffersRequest(getRequestQueue(), industryId, address));
    }

    public static OfferAdapter createCompanyOfferAdapter(Activity activity, Company company,
            @Nullable FormattedAddress address) {
        return getDefaultOfferAdapter(activity,
                new CompanyOffersRequest(getRequestQueue(), company, address));
    }

    /**
     * This is wired like getDefaultOfferAdapter, except that responses go to a
     * StoreOffersResponseListener instead of an OffersResponseListener.
     */
    public static OfferAdapter createStoreOfferAdapter(Activity activity, Store store,
            @Nullable FormattedAddress address) {
        final StoreOffersRequest request = new StoreOffersRequest(getRequestQueue(),
                store, address);
        request.setResponseParser(new SimpleXmlResponseParser<>(OfferResult.class));

        final OfferAdapter adapter = new OfferAdapter(activity, request);
        // The listener can only be built once the adapter exists, since it delivers results to it.
        // From here on the adapter and the request hold references to each other.
        request.setListener(new StoreOffersResponseListener(adapter));

        return adapter;
    }

    public static OfferAdapter createRelatedOfferAdapter(Activity activity, Product product,
            @Nullable FormattedAddress address) {
        return getDefaultOfferAdapter(activity,
                new RelatedOffersRequest(getRequestQueue(), product, address));
    }

    public static OfferAdapter createFavoriteStoresOfferAdapter(Activity activity,
            Set<Long> storeIds, @Nullable FormattedAddress address) {
        return getDefaultOfferAdapter(activity,
                new FavoriteStoresOffersRequest(getRequestQueue(), storeIds, address));
    }

    public static StoreAdapter createStoreAdapter(Activity activity,
            @Nullable FormattedAddress address) {
        return getDefaultStoreAdapter(activity,
                new StoresRequest(getRequestQueue(), address));
    }

    public static StoreAdapter createSearchStoreAdapter(Activity activity, String query,
            @Nullable FormattedAddress address) {
        return getDefaultStoreAdapter(activity,
                new SearchStoresRequest(getRequestQueue(), query, address));
    }

    public static StoreAdapter createIndustryStoreAdapter(Activity activity, Industry industry,
            @Nullable FormattedAddress address) {
        return getDefaultStoreAdapter(activity,
                new IndustryStoresRequest(getRequestQueue(), industry, address));
    }

    public static StoreAdapter createCompanyStoreAdapter(Activity activity, Company company,
            @Nullable FormattedAddress address) {
        // Unlike the other store requests, this one receives only the company id rather than the
        // entity. A null company therefore fails here with a NullPointerException.
        return getDefaultStoreAdapter(activity,
                new CompanyStoresRequest(getRequestQueue(), company.getId(), address));
    }

    public static StoreAdapter createRelatedStoreAdapter(Activity activity, Store store,
            @Nullable FormattedAddress address) {
        return getDefaultStoreAdapter(activity,
                new RelatedStoresRequest(getRequestQueue(), store, address));
    }

    /**
     * Both the parser and the listener are set before the adapter is returned. So when the caller
     * starts loading, the response can be decoded as an OfferResult and passed into this adapter.
     */
    private static OfferAdapter getDefaultOfferAdapter(Activity activity,
                Request<OfferResult> request) {
        request.setResponseParser(new SimpleXmlResponseParser<>(OfferResult.class));

        final OfferAdapter adapter = new OfferAdapter(activity, request);
        request.setListener(new OffersResponseListener(adapter));

        return adapter;
    }

    /**
     * This is the store counterpart of getDefaultOfferAdapter: it decodes responses as StoreResult
     * and routes them through a StoresResponseListener.
     */
    private static StoreAdapter getDefaultStoreAdapter(Activity activity,
            Request<StoreResult> request) {
        request.setResponseParser(new SimpleXmlResponseParser<>(StoreResult.class));

        final StoreAdapter adapter = new StoreAdapter(activity, request);
        request.setListener(new StoresResponseListener(adapter));

        return adapter;
    }

    /**
     * Only the first call asks the Marktjagd context for its queue. Later calls return the cached
     * instance without checking it again.
     */
    private static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Marktjagd.getContext().getRequestQueue();
        }

        return sRequestQueue;
    }
}
