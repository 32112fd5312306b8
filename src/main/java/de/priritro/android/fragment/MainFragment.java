/*
 * Builds a start screen with a scan button, a banner ad and three preview grids: offers near the
 * last known location, offers from favorite stores, and nearby stores. onCreate reads the favorite
 * store ids once and builds the three adapters. onCreateView binds the views, attaches each grid
 * to its adapter and creates the two offer observers, so those observers exist only after a view
 * has been made. onResume registers the three observers and onPause unregisters them, so grid
 * updates reach the views only while the fragment is resumed. Each observer hides its progress bar
 * and then shows either a "more" button or an empty hint.
 */
package de.priritro.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.OfferListActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.activity.StoreListActivity;
import de.priritro.android.adapter.AdapterFactory;
import de.priritro.android.adapter.OfferAdapter;
import de.priritro.android.adapter.OfferFilter;
import de.priritro.android.adapter.StoreAdapter;
import de.priritro.android.ads.AdListener;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.Utils;

import java.util.Set;

public final class MainFragment extends Fragment {

    public static MainFragment getInstance() {
        return new MainFragment();
    }

    private LayoutHelper mLayoutHelper;

    private OfferAdapter mOffersPreviewAdapter;

    /**
     * This observer is created in initOffersPreview, not in onCreate, so it stays null until
     * onCreateView has run. onResume depends on that order.
     */
    private DataSetObserver mOffersPreviewObserver;

    private OfferAdapter mNewOffersAdapter;

    private DataSetObserver mNewOffersObserver;

    /**
     * Set once in onCreate, so a store favorited later changes the new-offers section only when a
     * new fragment instance is created.
     */
    private boolean mHasFavoriteStores;

    private StoreAdapter mStoresPreviewAdapter;

    private DataSetObserver mStoresPreviewObserver;

    private CimTrackerManager mCimTrackerManager;

    @Bind(R.id.button_scan)
    Button mButtonScan;

    @Bind(R.id.ad_unit)
    PublisherAdView mPublisherAdView;

    @Bind(R.id.button_all_stores)
    Button mStoresButton;

    @Bind(R.id.progress_stores)
    ProgressBar mStoresProgress;

    @Bind(R.id.hint_no_stores)
    TextView mStoresHint;

    @Bind(R.id.preview_stores_grid)
    GridLayout mStoresGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The same id set decides whether the favorite-stores section is shown and also feeds the
        // adapter that loads its offers. An empty set sends initNewOffersPreview down the
        // placeholder path.
        Set<Long> favStoreIds = Marktjagd.getContext().getFavoritesManager().getAllIds(FavoritesManager.Type.STORE);
        mHasFavoriteStores = !favStoreIds.isEmpty();

        LocationHistory locationHistory = Marktjagd.getContext().getLocationHistory();
        // All three adapters are built for this one location, read when the fragment is created.
        FormattedAddress location = locationHistory.getLast();

        mLayoutHelper = new LayoutHelper();

        mOffersPreviewAdapter = AdapterFactory.createOfferAdapter(getActivity(), location);

        mNewOffersAdapter = AdapterFactory.createFavoriteStoresOfferAdapter(getActivity(), favStoreIds, location);
        mNewOffersAdapter.addFilter(OfferFilter.ALL_OFFERS);

        mStoresPreviewAdapter = AdapterFactory.createStoreAdapter(getActivity(), location);
        // Unlike the two offer observers, this one holds no view holder and reads the bound fields
        // directly, so it can be created before any view exists.
        mStoresPreviewObserver = new StoresPreviewObserver();

        mCimTrackerManager = Marktjagd.getContext().getCimTrackerManager();

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding has to come first, because every init call below uses the bound fields or builds
        // holders from this root.
        ButterKnife.bind(this, rootView);

        initScanButton();
        initOffersPreview(rootView);
        initNewOffersPreview(rootView);
        initStoresPreview();
        loadAdContent();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The ad view is destroyed before unbinding because unbind sets mPublisherAdView to null.
        mPublisherAdView.destroy();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPublisherAdView.resume();

        // Observers are attached here and detached in onPause. Since onPause runs before
        // onDestroyView, they never touch unbound views.
        mOffersPreviewAdapter.registerDataSetObserver(mOffersPreviewObserver);
        mNewOffersAdapter.registerDataSetObserver(mNewOffersObserver);
        mStoresPreviewAdapter.registerDataSetObserver(mStoresPreviewObserver);
        // Only the store adapter is asked to reload on each resume; the two offer adapters are not
        // reloaded here.
        mStoresPreviewAdapter.updateDataSet();
    }

    @Override
    public void onPause() {
        mStoresPreviewAdapter.unregisterDataSetObserver(mStoresPreviewObserver);
        mNewOffersAdapter.unregisterDataSetObserver(mNewOffersObserver);
        mOffersPreviewAdapter.unregisterDataSetObserver(mOffersPreviewObserver);

        mPublisherAdView.pause();

        super.onPause();
    }

    private void initScanButton() {
        mButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                // Without camera permission, a click only asks for the permission and does not
                // open ScanActivity.
                if (!Utils.hasCameraPermission(activity)) {
                    Utils.requestCameraPermissionForScan(activity);
                } else {
                    Intent intent = new Intent(activity, ScanActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initOffersPreview(View view) {
        View offersViews = view.findViewById(R.id.offers_popular);
        // The holder binds against this section's root, so its ids resolve inside the
        // popular-offers block only.
        OffersViewHolder holder = new OffersViewHolder(offersViews);

        mOffersPreviewObserver = new OffersPreviewObserver(holder);

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OfferListActivity.class);
                startActivity(intent);
            }
        });

        mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, mOffersPreviewAdapter);
    }

    private void initNewOffersPreview(View view) {
        ViewGroup offersViews = (ViewGroup) view.findViewById(R.id.offers_new);
        OffersViewHolder holder = new OffersViewHolder(offersViews);

        mNewOffersObserver = new NewOffersObserver(holder);

        //modify layout and strings
        holder.header.setText(getString(R.string.fav_stores_popular_offers));

        // With no favorite stores, everything in the section except the header is hidden. A
        // placeholder inflated into the frame then leads to the store list.
        if (!mHasFavoriteStores) {
            holder.btnMore.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.hint.setVisibility(View.GONE);
            holder.gridLayout.setVisibility(View.GONE);

            // Because attachToRoot is true, inflate returns holder.frame rather than the inflated
            // item, so the click listener lands on the whole frame.
            View placeHolder = getActivity().getLayoutInflater().inflate(R.layout.grid_item_offer_favorite_placeholder, holder.frame, true);
            placeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StoreListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfferListActivity.class);
                    // The extra is stored under the key "favorites" with the enum name "STORE" as
                    // a string, so the receiving activity has to read it under that key.
                    intent.putExtra("favorites", FavoritesManager.Type.STORE.name());
                    startActivity(intent);
                }
            });

            mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, mNewOffersAdapter);
        }
    }

    private void initStoresPreview() {
        mStoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StoreListActivity.class);
                startActivity(intent);
            }
        });

        // The store grid gets its own LayoutHelper instance instead of sharing mLayoutHelper with
        // the two offer grids.
        LayoutHelper layoutHelper = new LayoutHelper();
        layoutHelper.initGridLayout(getActivity(), mStoresGrid, mStoresPreviewAdapter);
    }

    private void loadAdContent() {
        // The tracker, a fixed placement label and the ad unit id are passed to AdListener. The
        // override keeps the parent's failure handling and then hides the banner, so a failed load
        // leaves no empty ad space.
        AdListener listener = new AdListener(mCimTrackerManager, "AD_BANNER_STARTSCREEN", mPublisherAdView.getAdUnitId()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mPublisherAdView.setVisibility(View.GONE);
            }
        };
        mPublisherAdView.setAdListener(listener);

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(request);
        // The request is tracked once per view creation, right after loadAd is issued.
        listener.trackAdRequest();
        // The banner is shown as soon as a request is made; onAdFailedToLoad may hide it again
        // later.
        mPublisherAdView.setVisibility(View.VISIBLE);
    }

    private class OffersPreviewObserver extends DataSetObserver {

        private final OffersViewHolder mHolder;

        public OffersPreviewObserver(OffersViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onChanged() {
            // If the adapter is empty, the header falls back to the plain offers title and the
            // hint appears. Otherwise the popular title and the "more" button appear. Neither
            // branch hides what the other showed.
            mHolder.progressBar.setVisibility(View.GONE);
            if (mOffersPreviewAdapter.isEmpty()) {
                mHolder.header.setText(R.string.offers);
                mHolder.hint.setVisibility(View.VISIBLE);
            } else {
                mHolder.header.setText(R.string.offers_popular);
                mHolder.btnMore.setVisibility(View.VISIBLE);
            }
        }
    }

    private class NewOffersObserver extends DataSetObserver {

        private final OffersViewHolder mHolder;

        public NewOffersObserver(OffersViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onChanged() {
            mHolder.progressBar.setVisibility(View.GONE);
            // Same pattern as the popular section, but the header is left as set in
            // initNewOffersPreview and the count is tested instead of isEmpty.
            if (mNewOffersAdapter.getCount() > 0) {
                mHolder.btnMore.setVisibility(View.VISIBLE);
            } else {
                mHolder.hint.setVisibility(View.VISIBLE);
            }
        }
    }

    private class StoresPreviewObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mStoresProgress.setVisibility(View.GONE);
            // Each branch sets both the hint and the button. The store adapter reloads on every
            // resume, so the section switches cleanly between its empty and filled states.
            if (mStoresPreviewAdapter.isEmpty()) {
                mStoresHint.setVisibility(View.VISIBLE);
                mStoresButton.setVisibility(View.GONE);
            } else {
                mStoresHint.setVisibility(View.GONE);
                mStoresButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Widgets of one offers section. Two instances exist, one per section, each bound to its own
     * subtree. The class is static, so it holds no reference to the fragment.
     */
    static class OffersViewHolder {

        @Bind(R.id.header_offers)
        TextView header;

        @Bind(R.id.button_all_offers)
        Button btnMore;

        @Bind(R.id.progress_offers)
        ProgressBar progressBar;

        @Bind(R.id.hint_no_offers)
        TextView hint;

        @Bind(R.id.frame_offers)
        FrameLayout frame;

        @Bind(R.id.preview_offers_grid)
        GridLayout gridLayout;

        /**
         * Binding happens in the constructor, so all six fields are set as soon as a holder
         * exists.
         */
        OffersViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
