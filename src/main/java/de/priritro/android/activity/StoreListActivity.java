/*
 * Supplies ListTabActivity with store tabs chosen along two axes: query or not, and location or
 * not. Of the four resulting filter arrays, createTabAdapter picks one, with titles from the query
 * or the plain string array. Each StoreListTab builds a StoreAdapter for the query, industry or
 * company in the arguments, adds its filter and shows the stores in a grid.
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
import de.priritro.android.adapter.StoreAdapter;
import de.priritro.android.adapter.StoreFilter;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.location.FormattedAddress;

/**
 * Stores of a query, industry or company, or all stores nearby, in tabs that sort and filter them.
 * Without a location the tabs do not sort by distance.
 */
public final class StoreListActivity extends ListTabActivity {

    /**
     * All four arrays have the same four slots in the same order, so one title array fits an array
     * with or without location. The _NO_LOCATION variants are used when the history has no last
     * location.
     */
    private static final StoreFilter[] TABS = {StoreFilter.WITH_OFFERS, StoreFilter.POPULAR,
            StoreFilter.NEAR_BY, StoreFilter.NOW_OPEN};

    private static final StoreFilter[] TABS_NO_LOCATION = {StoreFilter.WITH_OFFERS_NO_LOCATION,
            StoreFilter.POPULAR_NO_LOCATION, StoreFilter.NEAR_BY_NO_LOCATION, StoreFilter.NOW_OPEN_NO_LOCATION};

    private static final StoreFilter[] QUERY_TABS = {StoreFilter.QUERY_WITH_OFFERS, StoreFilter.QUERY_BEST_HITS,
            StoreFilter.QUERY_NEAR_BY, StoreFilter.QUERY_NOW_OPEN};

    private static final StoreFilter[] QUERY_TABS_NO_LOCATION = {StoreFilter.QUERY_WITH_OFFERS_NO_LOCATION,
            StoreFilter.QUERY_BEST_HITS_NO_LOCATION, StoreFilter.QUERY_NEAR_BY_NO_LOCATION,
            StoreFilter.QUERY_NOW_OPEN_NO_LOCATION};

    @Override
    ListTabAdapter<?> createTabAdapter(Bundle args, boolean hasLocation) {
        final boolean query = args.containsKey("query");
        // For example, a query with no stored location gives QUERY_TABS_NO_LOCATION with the
        // tabs_stores_query titles.
        final StoreFilter[] filters = query ? (hasLocation ? QUERY_TABS : QUERY_TABS_NO_LOCATION)
                : (hasLocation ? TABS : TABS_NO_LOCATION);
        return new ListTabAdapter<>(getSupportFragmentManager(), args, StoreListTab.class,
                getResources().getStringArray(query ? R.array.tabs_stores_query : R.array.tabs_stores), filters);
    }

    @Override
    int getDefaultTab(Bundle args) {
        // The first slot, the with-offers filter in whichever array was chosen; ARG_CURRENT_TAB in
        // the arguments takes precedence in showTabs.
        return 0;
    }

    @Override
    CharSequence getListTitle(Bundle args) {
        final CharSequence title = getEntityTitle(args);
        // Falls back to the generic stores title when getEntityTitle finds no query or entity.
        return title != null ? title : getString(R.string.store_stores);
    }

    /**
     * One tab: the stores that its filter selects, loaded page by page while scrolling.
     */
    public static final class StoreListTab extends ListTab {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final Activity activity = getActivity();
            // Read from the same history as hasLocation in showTabs, which picked between the
            // location and no-location filters.
            final FormattedAddress location = Marktjagd.getContext().getLocationHistory().getLast();
            final StoreAdapter adapter;
            // Only query, industry and company select a specific adapter; any other arguments fall
            // through to all stores nearby.
            if (args.containsKey("query")) {
                adapter = AdapterFactory.createSearchStoreAdapter(activity, args.getString("query"), location);
            } else if (args.containsKey("industry")) {
                // Unlike the offer tab, the industry goes to the factory as an object, not by id.
                adapter = AdapterFactory.createIndustryStoreAdapter(activity, args.<Industry>getParcelable("industry"), location);
            } else if (args.containsKey("company")) {
                adapter = AdapterFactory.createCompanyStoreAdapter(activity, args.<Company>getParcelable("company"), location);
            } else {
                adapter = AdapterFactory.createStoreAdapter(activity, location);
            }
            // The tab's filter arrives as a constant name; valueOf maps it back to the
            // StoreFilter.
            adapter.addFilter(StoreFilter.valueOf(args.getString(ARG_FILTER)));
            adapter.enableAutoLoad(true);

            final GridView grid = new GridView(activity);
            // Reuses the offers grid's column count resource for the store grid.
            grid.setNumColumns(getResources().getInteger(R.integer.grid_offers_column_count));
            grid.setAdapter(adapter);
            adapter.start();
            return grid;
        }
    }
}
