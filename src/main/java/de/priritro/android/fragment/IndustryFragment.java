/*
 * Shows one industry as two previews, offers and stores, each drawn into a GridLayout from an
 * adapter. onCreate reads the Industry from the fragment arguments and the last entry of the
 * location history, then builds both adapters and one DataSetObserver per adapter. onCreateView
 * binds the views and hands each grid and its adapter to LayoutHelper. The observers stay
 * registered only from onResume to onPause, and they swap the progress bar for an empty hint or an
 * "all" button. Each "all" button opens a list activity with the same Industry as an extra.
 */
package de.priritro.android.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.OfferListActivity;
import de.priritro.android.activity.StoreListActivity;
import de.priritro.android.adapter.AdapterFactory;
import de.priritro.android.adapter.OfferAdapter;
import de.priritro.android.adapter.StoreAdapter;
import de.priritro.android.entity.Industry;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.Preconditions;

public final class IndustryFragment extends Fragment {

    /**
     * One key serves both the fragment arguments bundle and the Intent extra sent to the offer and
     * store list activities.
     */
    public static final String ARG_INDUSTRY = "industry";

    /**
     * These fields are filled by the view binder in onCreateView and are null again after
     * onDestroyView.
     */
    @Bind(R.id.header_offers)
    TextView mOffersHeader;
    @Bind(R.id.button_all_offers)
    Button mOffersButton;

    @Bind(R.id.progress_offers)
    ProgressBar mOffersProgress;
    @Bind(R.id.hint_no_offers)
    TextView mOffersHint;
    @Bind(R.id.preview_offers_grid)
    GridLayout mOffersGrid;

    @Bind(R.id.button_all_stores)
    Button mStoresButton;

    @Bind(R.id.progress_stores)
    ProgressBar mStoresProgress;
    @Bind(R.id.hint_no_stores)
    TextView mStoresHint;
    @Bind(R.id.preview_stores_grid)
    GridLayout mStoresGrid;

    /**
     * The industry, the adapters and the observers are created once in onCreate, so they outlive
     * any single view hierarchy that the fragment inflates.
     */
    private Industry mIndustry;
    private OfferAdapter mOffersPreviewAdapter;
    private StoreAdapter mStoresPreviewAdapter;
    private DataSetObserver mOffersPreviewObserver;
    private DataSetObserver mStoresPreviewObserver;

    /**
     * Creating the fragment through this method puts the industry into the arguments that onCreate
     * reads. A fragment built with the bare constructor has no arguments, and getArguments() then
     * returns null in onCreate. The Bundle is sized for its single entry.
     */
    public static IndustryFragment getInstance(final Industry industry) {
        final Bundle args = new Bundle(1);
        args.putParcelable(ARG_INDUSTRY, Preconditions.checkNotNull(industry));
        final IndustryFragment fragment = new IndustryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndustry = getArguments().getParcelable(ARG_INDUSTRY);
        final LocationHistory history = Marktjagd.getContext().getLocationHistory();
        // The location is read once, when the fragment is created, and both adapters receive that
        // same value.
        final FormattedAddress location = history.getLast();
        // The offers adapter receives only the industry id, while the stores adapter receives the
        // whole Industry.
        mOffersPreviewAdapter = AdapterFactory.createIndustryOfferAdapter(getActivity(), mIndustry.getId(), location);
        mStoresPreviewAdapter = AdapterFactory.createIndustryStoreAdapter(getActivity(), mIndustry, location);
        mOffersPreviewObserver = new OffersPreviewDataSetObserver();
        mStoresPreviewObserver = new StoresPreviewDataSetObserver();
        // This makes the framework call onCreateOptionsMenu, which is the only place the action
        // bar title is set.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(final LayoutInflater inflater,
                                       final ViewGroup container,
                                       final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_industry, container, false);
        // Binding has to come before the two init calls, because they use the grids and buttons
        // that binding assigns.
        ButterKnife.bind(this, view);
        initOffersPreview();
        initStoresPreview();
        return view;
    }

    @Override public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The cast assumes the host is an AppCompatActivity and throws ClassCastException
        // otherwise. The title is skipped when the activity has no support action bar.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mIndustry.getTitle());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onResume() {
        super.onResume();
        // Both observers are registered before updateDataSet, so change notifications raised by
        // that refresh reach the stores observer.
        mOffersPreviewAdapter.registerDataSetObserver(mOffersPreviewObserver);
        mStoresPreviewAdapter.registerDataSetObserver(mStoresPreviewObserver);
        mStoresPreviewAdapter.updateDataSet();
    }

    @Override public void onPause() {
        // Unregistering here comes before onDestroyView nulls the bound fields, so the observers
        // never run against views that have been cleared.
        mOffersPreviewAdapter.unregisterDataSetObserver(mOffersPreviewObserver);
        mStoresPreviewAdapter.unregisterDataSetObserver(mStoresPreviewObserver);
        super.onPause();
    }

    private void initOffersPreview() {
        // Only the offers grid takes its row count from an integer resource; the stores grid keeps
        // the count defined in its layout.
        mOffersGrid.setRowCount(getResources().getInteger(R.integer.grid_offers_row_count));
        mOffersButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), OfferListActivity.class);
                intent.putExtra(ARG_INDUSTRY, mIndustry);
                startActivity(intent);
            }
        });
        new LayoutHelper().initGridLayout(getActivity(), mOffersGrid, mOffersPreviewAdapter);
    }

    private void initStoresPreview() {
        mStoresButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), StoreListActivity.class);
                intent.putExtra(ARG_INDUSTRY, mIndustry);
                startActivity(intent);
            }
        });
        new LayoutHelper().initGridLayout(getActivity(), mStoresGrid, mStoresPreviewAdapter);
    }

    /**
     * On each change the offers progress bar is hidden. An empty adapter shows the plain offers
     * header and the hint. Otherwise the header shows the popular offers title and the all-offers
     * button appears. Neither branch hides what the other branch showed.
     */
    private class OffersPreviewDataSetObserver extends DataSetObserver {

        @Override public void onChanged() {
            mOffersProgress.setVisibility(View.GONE);
            if (mOffersPreviewAdapter.isEmpty()) {
                mOffersHeader.setText(R.string.offers);
                mOffersHint.setVisibility(View.VISIBLE);
            } else {
                mOffersHeader.setText(R.string.offers_popular);
                mOffersButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike the offers observer, each branch sets both the hint and the button. Repeated changes
     * therefore switch cleanly between the empty state and the filled state.
     */
    private class StoresPreviewDataSetObserver extends DataSetObserver {

        @Override public void onChanged() {
            mStoresProgress.setVisibility(View.GONE);
            if (mStoresPreviewAdapter.isEmpty()) {
                mStoresHint.setVisibility(View.VISIBLE);
                mStoresButton.setVisibility(View.GONE);
            } else {
                mStoresHint.setVisibility(View.GONE);
                mStoresButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
