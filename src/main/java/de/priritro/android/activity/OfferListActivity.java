/*
 * Supplies ListTabActivity with offer tabs. createTabAdapter picks one of two filter sets and tab
 * title arrays, depending on whether the arguments hold a query. Each tab is an OfferListTab
 * fragment that reads the same entity keys plus its own filter name. The tab builds an
 * OfferAdapter from the first key it finds, adds its filter and shows the results in a grid.
 */
package de.priritro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.AdapterFactory;
import de.priritro.android.adapter.ListTab;
import de.priritro.android.adapter.ListTabAdapter;
import de.priritro.android.adapter.OfferAdapter;
import de.priritro.android.adapter.OfferFilter;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.FavoritesManager;

/**
 * Offers of a query, industry, company or store, related to a product, of the favourite stores,
 * or all offers nearby, in tabs that sort and filter them.
 */
public final class OfferListActivity extends ListTabActivity {

    /**
     * Index 1 here is ALL_OFFERS, which getDefaultTab selects, so reordering this array changes
     * the default tab.
     */
    private static final OfferFilter[] TABS = {OfferFilter.PRODUCTS, OfferFilter.ALL_OFFERS,
            OfferFilter.NEWEST_OFFERS, OfferFilter.BROCHURES, OfferFilter.BROCHURES_NEW};

    /**
     * Used whenever the arguments carry a query; index 0, QUERY_BEST_HITS, is the default tab for
     * a query.
     */
    private static final OfferFilter[] QUERY_TABS = {OfferFilter.QUERY_BEST_HITS, OfferFilter.QUERY_PRODUCTS,
            OfferFilter.QUERY_PRODUCTS_PRICE_ASC, OfferFilter.QUERY_PRODUCTS_PRICE_DESC, OfferFilter.QUERY_BROCHURES};

    @Override
    ListTabAdapter<?> createTabAdapter(Bundle args, boolean hasLocation) {
        // The query key alone picks both titles and filters, so a query list gets the query tabs
        // even if an industry or store is also present.
        final boolean query = args.containsKey("query");
        return new ListTabAdapter<>(getSupportFragmentManager(), args, OfferListTab.class,
                getResources().getStringArray(query ? R.array.tabs_offers_query : R.array.tabs_offers),
                query ? QUERY_TABS : TABS);
    }

    /**
     * All offers, or the best hits of a query.
     */
    @Override
    int getDefaultTab(Bundle args) {
        // showTabs uses this only when the arguments hold no ARG_CURRENT_TAB.
        return args.containsKey("query") ? 0 : 1;
    }

    @Override
    CharSequence getListTitle(Bundle args) {
        // Entity titles win; product and favorites, which getEntityTitle does not check, then get
        // fixed titles.
        final CharSequence title = getEntityTitle(args);
        if (title != null) {
            return title;
        } else if (args.containsKey("product")) {
            return getString(R.string.related_offers);
        } else if (args.containsKey("favorites")) {
            return getString(R.string.my_favorite_stores);
        }
        return getString(R.string.offers);
    }

    /**
     * One tab: the offers that its filter selects, loaded page by page while scrolling.
     */
    public static final class OfferListTab extends ListTab {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final Activity activity = getActivity();
            // May be null when the history has no location; each factory receives it as it is.
            final FormattedAddress location = Marktjagd.getContext().getLocationHistory().getLast();
            final OfferAdapter adapter;
            // Keys are checked in priority order. For example, arguments with both company and
            // store build a company adapter.
            if (args.containsKey("query")) {
                adapter = AdapterFactory.createSearchOfferAdapter(activity, args.getString("query"), location);
            } else if (args.containsKey("industry")) {
                // The industry goes to the factory by id only, while company, store and product
                // are passed as objects.
                adapter = AdapterFactory.createIndustryOfferAdapter(activity,
                        args.<Industry>getParcelable("industry").getId(), location);
            } else if (args.containsKey("company")) {
                adapter = AdapterFactory.createCompanyOfferAdapter(activity, args.<Company>getParcelable("company"), location);
            } else if (args.containsKey("store")) {
                adapter = AdapterFactory.createStoreOfferAdapter(activity, args.<Store>getParcelable("store"), location);
            } else if (args.containsKey("product")) {
                adapter = AdapterFactory.createRelatedOfferAdapter(activity, args.<Product>getParcelable("product"), location);
            } else if (args.containsKey("favorites")) {
                // The favorites value must be the name of a FavoritesManager.Type constant, or
                // valueOf throws IllegalArgumentException.
                adapter = AdapterFactory.createFavoriteStoresOfferAdapter(activity, Marktjagd.getContext()
                        .getFavoritesManager().getAllIds(FavoritesManager.Type.valueOf(args.getString("favorites"))), location);
            } else {
                adapter = AdapterFactory.createOfferAdapter(activity, location);
            }
            // The tab's filter arrives as a constant name; valueOf maps it back to the
            // OfferFilter.
            adapter.addFilter(OfferFilter.valueOf(args.getString(ARG_FILTER)));
            adapter.enableAutoLoad(true);

            // The grid is built in code, so inflater and container go unused.
            final GridView grid = new GridView(activity);
            grid.setNumColumns(getResources().getInteger(R.integer.grid_offers_column_count));
            grid.setAdapter(adapter);
            // The first load begins only after the grid has been given the adapter.
            adapter.start();
            return grid;
        }
    }
}
