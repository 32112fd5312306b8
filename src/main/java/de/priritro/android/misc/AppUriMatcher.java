package de.priritro.android.misc;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class AppUriMatcher {

    /**
     * <pre>
     * cim2://[authority]
     * </pre>
     */
    public static final String SCHEME = "cim2";


    /**
     * One callback per route; parse calls exactly one of them for each URI.
     */
    public interface Listener {

        /**
         * cityId is null when the parameter is missing or not a valid long; the home route never
         * fails.
         */
        void onHome(@Nullable Long cityId);

        void onSearch(String term);

        void onOffersForSearch(String term);

        void onStoresForSearch(String term);

        void onIndustry(long id);

        void onOffersForIndustry(long id);

        void onStoresForIndustry(long id);

        void onCompany(long id);

        void onOffersForCompany(long id);

        void onStoresForCompany(long id);

        void onStore(long id);

        void onStores();

        void onOffersForStore(long id);

        void onOffers();

        /**
         * page is null when the link has no page parameter.
         */
        void onBrochure(long id, @Nullable Integer page);

        void onProduct(long id);

        void onFavoriteOffers();

        void onFavoriteStores();

        void onOffersForFavoriteStores();

        /**
         * Receives null when parse was given null.
         */
        void onInvalidUri(@Nullable Uri uri);

    }


    private AppUriMatcher() {
    }


    public static boolean hasValidScheme(@Nullable Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme());
    }

    /**
     * Reads the campaign parameter whatever the scheme is; null when it is missing.
     */
    @Nullable
    public static String getCampaignFor(@Nullable Uri uri) {
        return uri != null ? uri.getQueryParameter("campaign") : null;
    }

    public static void parse(@Nullable Uri uri, Listener listener) {
        if (!hasValidScheme(uri)) {
            listener.onInvalidUri(uri);
            return;
        }

        String raw = uri.getHost() + uri.getPath();

        switch (raw) {

            case "home": {
                String cityId = uri.getQueryParameter("city_id");

                // A malformed city_id is dropped to null instead of making the link invalid.
                listener.onHome(Utils.isLong(cityId) ? Long.parseLong(cityId) : null);
                break;
            }

            case "search": {
                String searchTerm = uri.getQueryParameter("search_term");

                // Only a missing parameter is invalid; "search_term=" gives an empty term that is
                // still passed on.
                if (searchTerm != null) {
                    listener.onSearch(searchTerm);
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "search/offers": {
                String searchTerm = uri.getQueryParameter("search_term");

                if (searchTerm != null) {
                    listener.onOffersForSearch(searchTerm);
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "search/stores": {
                String searchTerm = uri.getQueryParameter("search_term");

                if (searchTerm != null) {
                    listener.onStoresForSearch(searchTerm);
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "industries": {
                String industryId = uri.getQueryParameter("industry_id");

                if (Utils.isLong(industryId)) {
                    listener.onIndustry(Long.parseLong(industryId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "industries/offers": {
                String industryId = uri.getQueryParameter("industry_id");

                if (Utils.isLong(industryId)) {
                    listener.onOffersForIndustry(Long.parseLong(industryId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "industries/stores": {
                String industryId = uri.getQueryParameter("industry_id");

                if (Utils.isLong(industryId)) {
                    listener.onStoresForIndustry(Long.parseLong(industryId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "companies": {
                String companyId = uri.getQueryParameter("company_id");

                if (Utils.isLong(companyId)) {
                    listener.onCompany(Long.parseLong(companyId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "companies/offers": {
                String companyId = uri.getQueryParameter("company_id");

                if (Utils.isLong(companyId)) {
                    listener.onOffersForCompany(Long.parseLong(companyId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "companies/stores": {
                String companyId = uri.getQueryParameter("company_id");

                if (Utils.isLong(companyId)) {
                    listener.onStoresForCompany(Long.parseLong(companyId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "stores": {
                String storeId = uri.getQueryParameter("store_id");

                // No store_id opens the store list, while a store_id that is not a long makes the
                // link invalid.
                if (storeId != null) {
                    if (Utils.isLong(storeId)) {
                        listener.onStore(Long.parseLong(storeId));
                    } else {
                        listener.onInvalidUri(uri);
                    }
                } else {
                    listener.onStores();
                }

                break;
            }

            case "stores/offers": {
                String storeId = uri.getQueryParameter("store_id");

                if (Utils.isLong(storeId)) {
                    listener.onOffersForStore(Long.parseLong(storeId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            // Any query parameters are ignored.
            case "offers": {
                listener.onOffers();
                break;
            }

            case "brochures": {
                String brochureId = uri.getQueryParameter("brochure_id");

                if (Utils.isLong(brochureId)) {
                    String page = uri.getQueryParameter("page");

                    // page is optional, but when present it must be an integer:
                    // brochure_id=7&page=x is invalid even though the id is good.
                    if (page != null) {
                        if (Utils.isInteger(page)) {
                            listener.onBrochure(Long.parseLong(brochureId), Integer.parseInt(page));
                        } else {
                            listener.onInvalidUri(uri);
                        }
                    } else {
                        listener.onBrochure(Long.parseLong(brochureId), null);
                    }
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "products": {
                String productId = uri.getQueryParameter("product_id");

                if (Utils.isLong(productId)) {
                    listener.onProduct(Long.parseLong(productId));
                } else {
                    listener.onInvalidUri(uri);
                }
                break;
            }

            case "favorites/offers": {
                listener.onFavoriteOffers();
                break;
            }

            case "favorites/stores": {
                listener.onFavoriteStores();
                break;
            }

            // A three-segment key; it must match exactly, like every other case.
            case "favorites/stores/offers": {
                listener.onOffersForFavoriteStores();
                break;
            }

            default: {
                listener.onInvalidUri(uri);
                break;
            }

        }
    }

}
