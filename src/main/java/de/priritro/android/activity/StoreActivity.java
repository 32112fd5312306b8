/*
 * Shows one store's detail screen: the activity gets a Store either as a Parcelable extra or by
 * fetching it by id, then hosts a StoreFragment built from that store and the optional campaign
 * string. The fragment inflates its layout, binds the banner ad and fills its sections in order:
 * header and images, action buttons, opening hours, features and description, then offer and store
 * preview grids fed by adapters. The company record is requested through mCompanyCall only after
 * the interstitial ad finishes, and sharing and the related stores button both take their Company
 * from that call. The favorite icon in the action bar follows FavoritesManager state and is
 * refreshed by invalidating the options menu.
 */
package de.priritro.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.adapter.AdapterFactory;
import de.priritro.android.adapter.OfferAdapter;
import de.priritro.android.adapter.OfferFilter;
import de.priritro.android.adapter.StoreAdapter;
import de.priritro.android.ads.AdListener;
import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.CompanyId;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.CompanyLink;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.OfferResult;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.InterestsManager;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.misc.OfferPollHelper;
import de.priritro.android.misc.Preconditions;
import de.priritro.android.misc.RestCall;
import de.priritro.android.misc.TagHandler;
import de.priritro.android.misc.Utils;
import de.priritro.android.rest.CompanyService;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.PageImpressionManager;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.tracking.TrackingService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Thin host activity: it only picks how the Store is obtained, swaps the content fragment and
 * inflates the menus; all store content and actions live in StoreFragment.
 */
public final class StoreActivity extends NavigationDrawerActivity {

    /**
     * Intent extra holding a Parcelable Store; read only when ARG_STORE_ID is absent.
     */
    public static final String ARG_STORE = "store";

    /**
     * Intent extra holding a long store id; when present it takes precedence over ARG_STORE and
     * the store is fetched.
     */
    public static final String ARG_STORE_ID = "store_id";

    /**
     * Optional campaign string passed through to the fragment arguments and then to click
     * tracking; may be absent, giving null.
     */
    public static final String ARG_CAMPAIGN = "campaign";

    /**
     * Pending fetch started for ARG_STORE_ID; kept so onDestroy can cancel it and stays null when
     * the store came as a Parcelable.
     */
    @Nullable
    private ClientCall mStoreCall;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments are created only on a fresh start; when state is being restored, no fragment
        // is built and no request is sent here.
        if (savedInstanceState == null) {
            final Fragment fragment;
            if (getIntent().hasExtra(ARG_STORE_ID)) {
                // An empty placeholder fragment fills the content area until the fetched Store
                // arrives and is replaced by the real StoreFragment in onResponse.
                fragment = new Fragment();
                replaceContentFragment(fragment);

                final Client.Listener<Store> listener = new Client.Listener<Store>() {
                    @Override
                    public void onResponse(final Store store) {
                        final Fragment fragment = createContentFragment(store);
                        replaceContentFragment(fragment);
                    }
                };
                final Client.ErrorListener errorListener = new DefaultErrorListener(getClass());
                final Client<Store> client = new Client<>(Store.class, new ModelPathMapper());
                // The returned call is stored so that leaving the screen before the response
                // arrives lets onDestroy cancel it.
                mStoreCall = client.get(getIntent().getLongExtra(ARG_STORE_ID, 0), listener, errorListener);
            } else {
                // When an Intent is not given as ARG_STORE_ID, then one will be given as ARG_STORE.
                final Store store = getIntent().getParcelableExtra(ARG_STORE);
                fragment = createContentFragment(store);
                replaceContentFragment(fragment);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Canceling before super.onDestroy and clearing the field keeps a late Store response from
        // replacing fragments on a destroyed activity.
        if (mStoreCall != null) {
            mStoreCall.cancel();
            mStoreCall = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        // Favorite and share items come from their own menu resources; the fragment handles their
        // clicks and sets the favorite icon in its own onCreateOptionsMenu.
        menuInflater.inflate(R.menu.favorite, menu);
        menuInflater.inflate(R.menu.share, menu);
        menuInflater.inflate(R.menu.global, menu);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitle());
            actionBar.setSubtitle(null);
        }

        // The super call also lets the fragment, which called setHasOptionsMenu(true), add its
        // adjustments to the same menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Update favorite state icon
        supportInvalidateOptionsMenu();
    }

    /**
     * The bundle holds the store and the intent's campaign. StoreFragment reads the store under
     * StoreFragment.ARG_STORE and the campaign under ARG_CAMPAIGN.
     */
    private Fragment createContentFragment(final Parcelable store) {
        final Fragment fragment = new StoreFragment();
        // Capacity 2 matches the two entries put below.
        final Bundle bundle = new Bundle(2);
        bundle.putParcelable(StoreFragment.ARG_STORE, store);
        // getStringExtra yields null when the intent has no campaign, and the fragment keeps that
        // null in mCampaign.
        bundle.putString(ARG_CAMPAIGN, getIntent().getStringExtra(ARG_CAMPAIGN));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fragment with the store details; it requires a Store under ARG_STORE in its arguments, since
     * onCreate and most init methods dereference mStore without a null check.
     */
    public static class StoreFragment extends Fragment {

        public static final String ARG_STORE = "store";

        /**
         * Last entry of the location history, read once in the constructor; null when there is
         * none, and later location changes are not seen by this instance.
         */
        @Nullable
        private final FormattedAddress mLocation;

        private final LayoutHelper mLayoutHelper;

        private final RequestQueue mRequestQueue;

        private final FavoritesManager mFavoritesManager;

        private final CimTrackerManager mCimTrackerManager;

        private final TrackingService mTrackingService;

        private final PageImpressionManager mPageImpressionManager;

        /**
         * Company request shared by the share action and the related stores button; enqueued in
         * the interstitial callback and canceled in onDestroy.
         */
        private final RestCall<Company> mCompanyCall;

        private final CompanyService mCompanyService;

        /**
         * Set in onCreate from the arguments; used by nearly every method that follows, so nothing
         * may run before onCreate.
         */
        private Store mStore;

        /**
         * Campaign from the arguments; null when the launching intent had none, passed only to
         * trackClick.
         */
        @Nullable
        private String mCampaign;

        /**
         * Placeholder image handed to every NetworkImageView built here, for the logo and for each
         * store image.
         */
        private Drawable mDefaultDrawable;

        /**
         * Single Toast instance from the application object; favorite results change its text and
         * show it again instead of creating new toasts.
         */
        private Toast mToast;

        private GoogleAnalyticsTracker mTracker;

        /**
         * Adapter of the related stores grid; created in initNearestStoresPreview during
         * onCreateView and refreshed in each onResume.
         */
        private StoreAdapter mStoreAdapter;

        /**
         * Filled by the generated ViewBinder in ButterKnife.bind and set to null by
         * ButterKnife.unbind, so it is only valid between onCreateView and onDestroyView.
         */
        @SuppressWarnings("unused")
        @Bind(R.id.ad_unit)
        PublisherAdView mPublisherAdView;

        /**
         * All collaborators are taken from the application object at construction, so the fragment
         * depends on the application being set up before any fragment is created.
         */
        public StoreFragment() {
            final Marktjagd application = Marktjagd.getContext();
            mLayoutHelper = new LayoutHelper();
            mTrackingService = TrackingService.getInstance();
            mLocation = application.getLocationHistory().getLast();
            mRequestQueue = application.getRequestQueue();
            mFavoritesManager = application.getFavoritesManager();
            mCimTrackerManager = application.getCimTrackerManager();
            mPageImpressionManager = application.getPageImpressionManager();
            mCompanyCall = new RestCall<>();
            mCompanyService = application.getRetrofit().create(CompanyService.class);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments must hold the Store; the trackClick call, the background task and the
            // interstitial callback below all read mStore.
            mStore = getArguments().getParcelable(ARG_STORE);
            mCampaign = getArguments().getString(ARG_CAMPAIGN);
            mTracker = TrackerFactory.createGoogleAnalyticsTracker(getActivity());
            mDefaultDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.default_image);
            mToast = Marktjagd.getContext().getToast();
            // Update interaction data
            mTrackingService.trackClick(getActivity(), mStore, getActivity().getTitle(), null, mCampaign);
            setHasOptionsMenu(true);
            // Update InterestsManager
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    InterestsManager.getInstance(getActivity()).addStoreId(mStore.getId());
                    return null;
                }
            }.execute();

            // display interstitial ad
            InterstitialAd.getInstance().show("AD_IS_STORE", new InterstitialAd.OnAdFinishedListener() {
                @Override
                public void onAdFinished() {
                    final long companyId = mStore.getCompanyLink().getId();
                    mCompanyCall.enqueue(mCompanyService.getCompanyById(companyId));
                }
            });
        }

        @Override
        public void onDestroy() {
            // Canceling the company request prevents queued share or related stores runnables from
            // acting on a destroyed fragment.
            mCompanyCall.cancel();

            super.onDestroy();
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_store, container, false);
            // Binding must come first: loadAdContent and the lifecycle methods use
            // mPublisherAdView, which stays null until this call.
            ButterKnife.bind(this, view);
            initStoreItem(view);
            initButtonCall(view);
            initButtonNavigation(view);
            initButtonWebsite(view);
            initButtonEmail(view);
            initHours(view, inflater);
            initReportMistake(view);
            initDescription(view);
            initNewOffersPreview(view);
            initPopularOffersPreviewForIndustry(view);
            // This call creates mStoreAdapter; onResume calls updateDataSet on it, which works
            // because onCreateView runs before onResume.
            initNearestStoresPreview(view);
            loadAdContent();

            // Result of the offer count request below decides what the popular offers frame shows.
            final Client.Listener<OfferResult> listener = new Client.Listener<OfferResult>() {
                @Override
                public void onResponse(final OfferResult offerResult) {
                    // The response can arrive after the fragment was removed; isAdded guards
                    // getActivity and the view work.
                    if (isAdded()) {
                        final View frame = view.findViewById(R.id.store_offers_popular);
                        final Long total = offerResult.getOffers().getTotal();
                        // Only an explicit total of 0 shows the poll; a null total or any positive
                        // total shows the popular offers preview instead.
                        if (total != null && total == 0) {
                            // Show the offers poll in case the company does not have any offers.
                            final OfferPollHelper pollHelper = new OfferPollHelper(getActivity(), mStore);
                            pollHelper.initOffersPoll(frame);
                        } else {
                            // Initialize the popular offers for this store.
                            initPopularOffersPreview(frame);
                        }
                    }
                }
            };
            final Client<OfferResult> client = new Client<>(OfferResult.class, new ModelPathMapper());

            // Queries offers for the store's company; the listener reads only
            // getOffers().getTotal() from the result.
            client.getAll(listener, new DefaultErrorListener(getClass()), new CompanyId(mStore.getCompanyLink().getId()), new Limit(0, 0));

            return view;
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            FavoritesManager fm = Marktjagd.getContext().getFavoritesManager();
            MenuItem favoriteMenuItem = menu.findItem(R.id.action_favorite);
            if (favoriteMenuItem != null) {
                // The item exists only when the activity inflated R.menu.favorite; the filled icon
                // marks a store already in favorites, the outline icon one that is not.
                favoriteMenuItem.setIcon(fm.contains(mStore) ?
                        R.drawable.ic_favorite_white_24dp :
                        R.drawable.ic_favorite_outline_white_24dp);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    // Toggling is delegated; it always returns true to mark the click consumed.
                    return handleFavoriteOptionsItem();

                case R.id.action_share:
                    // The share work is handed to mCompanyCall as a runnable that receives the
                    // Company, whose title goes into the share text.
                    mCompanyCall.runOnResponse(new RestCall.Runnable<Company>() {
                        @Override
                        public void run(final Company company) {
                            // Checked again inside each asynchronous step because the fragment may
                            // have been detached while waiting.
                            if (getActivity() != null) {
                                final String uri = getString(R.string.share_uri_store, mStore.getId());

                                // share_uri_store with the store id is fetched as text, and the
                                // response body is used as the link placed in the shared message.
                                mRequestQueue.add(new StringRequest(uri, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String url) {
                                        if (getActivity() != null) {
                                            final Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(
                                                    Intent.EXTRA_SUBJECT,
                                                    getString(R.string.msg_store_share_subject, mStore.getTitle(),
                                                            mStore.getAddress().getCity()));
                                            intent.putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    getString(R.string.msg_store_share_text, company.getTitle(),
                                                            mStore.getTitle(), mStore.getAddress().getStreet(),
                                                            mStore.getAddress().getStreetNumber(),
                                                            mStore.getAddress().getZipCode(), mStore.getAddress()
                                                                    .getCity(), url));
                                            // A chooser lets the user pick the app; subject
                                            // carries store title and city, text carries company,
                                            // title, full address and the fetched link.
                                            startActivity(Intent.createChooser(intent, getString(R.string.share_title_store)));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        // On failure only a log entry is written and no share
                                        // dialog opens.
                                        Timber.e(error, error.getMessage());
                                    }
                                }));
                            }
                        }
                    });
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The ad view is resumed after super and paused before super in onPause, pairing its
            // lifecycle with the fragment's.
            mPublisherAdView.resume();
            // Refreshes the related stores each time the screen returns, so the grid can change
            // after navigating back.
            mStoreAdapter.updateDataSet();
            // The page impression is updated on every resume, not once per creation.
            setPageImpressionContextData();
        }

        @Override
        public void onPause() {
            mPublisherAdView.pause();
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            // Destroy the ad before unbind, because unbind sets mPublisherAdView to null.
            mPublisherAdView.destroy();
            ButterKnife.unbind(this);
            super.onDestroyView();
        }

        /**
         * Builds tagged id strings for page impressions; with store id 42 and company id 7 it
         * sends "store_id:42" and "company_id:7", and sends null for either when mStore or its
         * company link is null.
         */
        private void setPageImpressionContextData() {
            String store_id = null;
            String company_id = null;

            if (mStore != null) {
                // Locale.US keeps the digits in ASCII whatever the device locale.
                store_id = String.format(Locale.US, "store_id:%d", mStore.getId());
                CompanyLink companyLink = mStore.getCompanyLink();
                if (companyLink != null) {
                    company_id = String.format(Locale.US, "company_id:%d", companyLink.getId());
                }
            }

            mPageImpressionManager.updatePageImpression(getActivity(),
                                                        null, 
                                                        company_id,
                                                        store_id);
        }

        /**
         * Event action passed to the event client when favorites are toggled.
         */
        public static final String CLICK = "CLICK";

        /**
         * Event category passed to the event client when favorites are toggled.
         */
        public static final String STORE_FAVORITE = "STORE_FAVORITE";

        private void loadAdContent() {
            // The listener is tied to the event tracker, the banner key and the view's ad unit id
            // so it can report loads and failures.
            AdListener listener = new AdListener(mCimTrackerManager,
                    "AD_BANNER_STORE", mPublisherAdView.getAdUnitId()) {
                @Override
                public void onAdFailedToLoad(final int err) {
                    super.onAdFailedToLoad(err);
                    // A failed load hides the banner so no empty ad space remains.
                    mPublisherAdView.setVisibility(View.GONE);
                }
            };

            mPublisherAdView.setAdListener(listener);

            PublisherAdRequest request = new PublisherAdRequest.Builder()
                    .build();

            // The view is made visible right after the request; a later failure callback hides it
            // again.
            mPublisherAdView.loadAd(request);
            // The request is tracked right after loadAd, before its outcome is known.
            listener.trackAdRequest();
            mPublisherAdView.setVisibility(View.VISIBLE);
        }

        /**
         * Toggles the favorite state based on the current FavoritesManager membership; both
         * tracking calls fire immediately, before the add or remove result is known.
         */
        private boolean handleFavoriteOptionsItem() {
            final long companyId = mStore.getCompanyLink().getId();
            // The branch is chosen now, so a second tap before the result arrives takes the same
            // branch again.
            if (mFavoritesManager.contains(mStore)) {
                class RemoveListener implements FavoritesManager.Listener {
                    @Override
                    public void onResult(final boolean success) {
                        if (success) {
                            // Rebuilding the menu makes the fragment pick the outline icon now
                            // that the store is no longer a favorite.
                            getActivity().invalidateOptionsMenu();
                            mToast.setText(R.string.store_unmarked_favorite);
                        } else {
                            // On failure the menu is not rebuilt, so the icon keeps the old state.
                            mToast.setText(R.string.fav_stores_network_failure);
                        }
                        mToast.show();
                    }
                }

                mFavoritesManager.remove(mStore, new RemoveListener());
                // Label joins store and company ids, e.g. store 42 and company 7 give "42, 7".
                mTracker.trackEvent(getString(R.string.ga_category_favored), getString(R.string.ga_action_favored_remove),
                        mStore.getId() + ", " + companyId);
                // "false" is the new favorite state; store and company ids use the same
                // "store_id:%d" and "company_id:%d" tags as the page impression.
                mCimTrackerManager.getEventClient().trackEvent(STORE_FAVORITE, CLICK,
                        "false", String.format(Locale.ENGLISH, "store_id:%d",mStore.getId()),
                        String.format(Locale.ENGLISH, "company_id:%d",companyId), false );

            } else {
                class AddListener implements FavoritesManager.Listener {
                    @Override
                    public void onResult(final boolean success) {
                        if (success) {
                            getActivity().invalidateOptionsMenu();
                            mToast.setText(R.string.store_marked_favorite);
                        } else {
                            mToast.setText(R.string.fav_stores_network_failure);
                        }
                        mToast.show();
                    }
                }

                // The location snapshot from construction is passed along with the store and may
                // be null.
                mFavoritesManager.add(mStore, new AddListener(), mLocation);
                mTracker.trackEvent(getString(R.string.ga_category_favored), getString(R.string.ga_action_favored_add), mStore.getId() + ", " + companyId);
                // "true" marks the store as now favored; Locale.ENGLISH keeps the ids in ASCII
                // digits.
                mCimTrackerManager.getEventClient().trackEvent(STORE_FAVORITE, CLICK,
                        "true", String.format(Locale.ENGLISH, "store_id:%d",mStore.getId()),
                        String.format(Locale.ENGLISH, "company_id:%d",companyId), false );

            }

            return true;
        }

        /**
         * Adds one image cell to the images strip; each view wraps its width and fills the strip
         * height, showing mDefaultDrawable as the placeholder.
         */
        private void addImage(final Image image,
                              final ImageLoader imageLoader,
                              final ViewGroup storeImagesView) {
            final NetworkImageView imageView = new NetworkImageView(getActivity());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            imageView.setLayoutParams(params);
            imageView.setImage(imageLoader, image, mDefaultDrawable);
            storeImagesView.addView(imageView);
        }

        /**
         * Boolean features are shown only when true, with the "yes" string as the value; false
         * adds nothing and returns false.
         */
        private boolean addFeature(final int resKey, final boolean value, final ViewGroup featuresView) {
            return value && addFeature(resKey, getString(R.string.yes), featuresView);
        }

        /**
         * Adds a key and value cell pair to the features grid and returns true, or adds nothing
         * and returns false for a null value; the return value tells initDescription whether any
         * row exists.
         */
        private boolean addFeature(final int resKey, @Nullable final String value, final ViewGroup featuresView) {
            if (value != null) {
                final TextView key = (TextView) getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.text_view_normal, featuresView, false);
                key.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                // Key cell reads like "Payment:", with the label taken from resKey.
                key.setText(String.format("%s:", getString(resKey)));
                featuresView.addView(key);

                final TextView val = (TextView) getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.text_view_normal, featuresView, false);
                // Inflating with featuresView as parent gives GridLayout params, so featuresView
                // must be a GridLayout for this cast to hold.
                final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) val.getLayoutParams();
                // Width 0 with FILL_HORIZONTAL lets the value cell stretch over the remaining
                // column width and wrap long text.
                layoutParams.width = 0;
                layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
                val.setLayoutParams(layoutParams);
                val.setText(value);
                featuresView.addView(val);

                return true;
            } else {
                return false;
            }
        }

        /**
         * Fills the header block; hides the images container when the store has no images and the
         * second address line when it is null or empty.
         */
        private void initStoreItem(final View view) {
            ((TextView) view.findViewById(R.id.header)).setText(mStore.toString());

            final ImageLoader imageLoader = Marktjagd.getContext().getImageLoader();

            final List<Image> images = mStore.getImages();
            if (images != null && !images.isEmpty()) {
                final ViewGroup storeImagesView = (ViewGroup) view.findViewById(R.id.store_images);
                for (final Image image : images) {
                    addImage(image, imageLoader, storeImagesView);
                }
            } else {
                view.findViewById(R.id.container_store_images).setVisibility(View.GONE);
            }

            // getFormattedAddress is used without a null check, so the store must provide one.
            final FormattedAddress formattedAddress = mStore.getFormattedAddress();

            ((NetworkImageView) view.findViewById(R.id.store_logo)).setImage(imageLoader, mStore.getLogo(), mDefaultDrawable);
            ((TextView) view.findViewById(R.id.store_title)).setText(mStore.getTitle());
            ((TextView) view.findViewById(R.id.store_address_line_1)).setText(formattedAddress.getAddressLine1());

            final TextView addressLineTwoView = (TextView) view.findViewById(R.id.store_address_line_2);
            final String addressLineTwo = formattedAddress.getAddressLine2();
            if (!TextUtils.isEmpty(addressLineTwo)) {
                addressLineTwoView.setText(addressLineTwo);
            } else {
                addressLineTwoView.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.store_distance)).setText(mStore.getDistance(getResources()));
            // Hide the favorites button because there is already the ActionBar item for it.
            view.findViewById(R.id.store_btn_favorite).setVisibility(View.GONE);
        }

        /**
         * Passes a HoursFormat bound to this view, whose render method fills the hours frame.
         */
        private void initHours(final View view, final LayoutInflater layoutInflater) {
            mStore.renderHoursFormat(new HoursFormat(view, layoutInflater));
        }

        /**
         * The report button opens a mail app addressed to the support address with a prefilled
         * subject and a body listing the store data, the last location, the OS release and the app
         * version.
         */
        private void initReportMistake(final View view) {
            final View btn = view.findViewById(R.id.store_report_mistake);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The click can arrive after detach; the null check guards getString and
                    // startActivity.
                    if (getActivity() != null) {
                        mTracker.trackEvent(getString(R.string.ga_category_store),
                                getString(R.string.ga_action_store_report_mistake),
                                String.valueOf(mStore.getId()));

                        final String appVersionName = Utils.appVersionName(getActivity());
                        final Store.Address address = mStore.getAddress();

                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // A mailto URI built with fromParts only offers apps that can send mail.
                        intent.setData(Uri.fromParts("mailto", getString(R.string.store_email_service), null));

                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.msg_store_report_mistake_subject, mStore.getTitle()));

                        final String latlng;
                        if (mLocation != null) {
                            // Geo.getValue turns the last location into the text placed in the
                            // mail; without a location a fixed string is used instead.
                            latlng = Geo.getValue(mLocation.getLatitude(), mLocation.getLongitude());
                        } else {
                            latlng = getString(R.string.no_location);
                        }
                        intent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.msg_store_report_mistake_text,
                                        mStore.getTitle(),
                                        mStore.getCompanyLink().getId(),
                                        address.getStreet(),
                                        address.getStreetNumber(),
                                        address.getZipCode(),
                                        address.getCity(),
                                        mStore.getId(),
                                        latlng,
                                        Build.VERSION.RELEASE,
                                        appVersionName));
                        startActivity(Intent.createChooser(intent, null));
                    }
                }
            });
        }

        /**
         * Adds the feature rows, shows the description, and hides whichever part has no content.
         */
        private void initDescription(final View view) {
            final ViewGroup storeFeatureView = (ViewGroup) view.findViewById(R.id.store_features);

            // Non-short-circuit OR so that every feature gets added.
            boolean showView =
                    addFeature(R.string.payment, mStore.getPayment(), storeFeatureView)
                            | addFeature(R.string.parking, mStore.getParking(), storeFeatureView)
                            | addFeature(R.string.barrier_free, mStore.getBarrierFree(), storeFeatureView)
                            | addFeature(R.string.bonus_card, mStore.getBonusCard(), storeFeatureView)
                            | addFeature(R.string.section, mStore.getSection(), storeFeatureView)
                            | addFeature(R.string.service, mStore.getService(), storeFeatureView)
                            | addFeature(R.string.toilet, mStore.getToilet(), storeFeatureView);

            if (!showView) {
                storeFeatureView.setVisibility(View.GONE);
            }

            final String description = mStore.getDescription();
            final TextView descriptionView = (TextView) view.findViewById(R.id.store_description);
            if (description != null) {
                // The description is HTML; the custom TagHandler is consulted for tags
                // Html.fromHtml does not handle itself.
                final Spanned spanned = Html.fromHtml(description, null, new TagHandler());
                descriptionView.setText(spanned);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // The outer container is hidden only when both the features grid and the description
            // are hidden.
            if (storeFeatureView.getVisibility() == View.GONE && descriptionView.getVisibility() == View.GONE) {
                view.findViewById(R.id.container_store_description).setVisibility(View.GONE);
            }
        }

        /**
         * Preview grid of the store's newest offers; the whole section is hidden once the adapter
         * reports no offers.
         */
        private void initNewOffersPreview(final View view) {
            // Initialize the new offers for this store.
            final View rootView = view.findViewById(R.id.store_offers_new);
            final OffersPreviewViewHolder holder = new OffersPreviewViewHolder(rootView);
            final OfferAdapter adapter = AdapterFactory.createStoreOfferAdapter(getActivity(), mStore, mLocation);

            holder.header.setText(R.string.offers_new);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), OfferListActivity.class);
                    intent.putExtra("store", mStore);
                    // tab_current 2 is passed to OfferListActivity along with the store.
                    intent.putExtra("tab_current", 2);
                    startActivity(intent);
                }
            });

            // The newest offers filter is added before the observer and grid are set up.
            adapter.addFilter(OfferFilter.NEWEST_OFFERS);
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The progress bar goes on the first data change, whether or not offers came
                    // back.
                    holder.progressBar.setVisibility(View.GONE);
                    if (adapter.isEmpty()) {
                        rootView.setVisibility(View.GONE);
                    }
                    else {
                        // The "more" button appears only when at least one offer exists.
                        holder.btnMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, adapter);
        }

        /**
         * Fills the frame given by the offer count response; unlike the other previews this
         * section stays visible when empty and shows a hint instead.
         */
        private void initPopularOffersPreview(final View rootView) {
            final OffersPreviewViewHolder holder = new OffersPreviewViewHolder(rootView);
            final OfferAdapter adapter = AdapterFactory.createStoreOfferAdapter(getActivity(), mStore, mLocation);

            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), OfferListActivity.class);
                    intent.putExtra("store", mStore);
                    startActivity(intent);
                }
            });

            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    holder.progressBar.setVisibility(View.GONE);
                    if (adapter.isEmpty()) {
                        // An empty result switches the header to plain "offers" and shows the no
                        // offers hint.
                        holder.header.setText(R.string.offers);
                        holder.hint.setVisibility(View.VISIBLE);
                    } else {
                        holder.header.setText(R.string.offers_popular);
                        holder.btnMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, adapter);
        }

        /**
         * Preview of popular offers for the store's industry, queried by the industry link id; the
         * section is hidden when no offers come back.
         */
        private void initPopularOffersPreviewForIndustry(final View view) {
            final View rootView = view.findViewById(R.id.store_offers_industry_popular);
            final OffersPreviewViewHolder holder = new OffersPreviewViewHolder(rootView);
            final OfferAdapter adapter = AdapterFactory.createIndustryOfferAdapter(
                    getActivity(),
                    mStore.getIndustryLink().getId(),
                    mLocation);

            // Hint is hidden up front because an empty result hides the whole section instead.
            holder.hint.setVisibility(View.GONE);
            holder.header.setText(R.string.offers_industry);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), OfferListActivity.class);
                    final long industryId = mStore.getIndustryLink().getId();
                    intent.putExtra("industry_id", industryId);
                    startActivity(intent);
                }
            });

            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    holder.progressBar.setVisibility(View.GONE);
                    if (adapter.isEmpty()) {
                        rootView.setVisibility(View.GONE);
                    }
                    else {
                        holder.btnMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, adapter);
        }

        /**
         * Preview of other stores related to this one; the section starts hidden and is shown on
         * the first change with at least one store.
         */
        private void initNearestStoresPreview(final View view) {
            final View rootView = view.findViewById(R.id.store_stores_near);
            final StoresPreviewViewHolder holder = new StoresPreviewViewHolder(rootView);
            mStoreAdapter = AdapterFactory.createRelatedStoreAdapter(getActivity(), mStore, mLocation);

            rootView.setVisibility(View.GONE);
            holder.header.setText(R.string.store_stores);
            // The "more" button is shown at once, unlike the offer previews, though the section
            // around it stays hidden until stores arrive.
            holder.btnMore.setVisibility(View.VISIBLE);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens the store list for the company, so the click depends on mCompanyCall,
                    // whose request starts only after the interstitial ad finishes.
                    mCompanyCall.runOnResponse(new RestCall.Runnable<Company>() {
                        @Override
                        public void run(final Company company) {
                            if (getActivity() != null) {
                                final Intent intent = new Intent(getActivity(), StoreListActivity.class);
                                intent.putExtra("company", company);
                                startActivity(intent);
                            }
                        }
                    });
                }
            });

            // No spinner is shown for this section since the whole section is hidden while
            // loading.
            holder.progressBar.setVisibility(View.GONE);
            mStoreAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The section is never hidden again here, so once shown it stays visible after
                    // later changes.
                    if (mStoreAdapter.getCount() > 0) {
                        // Only make the wrapping view visible if list really contains stores
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            });

            mLayoutHelper.initGridLayout(getActivity(), holder.gridLayout, mStoreAdapter);
        }

        /**
         * Shows the call button only when the store has a phone number; the dial intent is built
         * once here from that number.
         */
        private void initButtonCall(final View view) {
            final Button buttonCall = (Button) view.findViewById(R.id.store_button_call);
            final String phone = mStore.getPhone();
            if (phone != null) {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone)));

                buttonCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // This URI is only for tracking the inquiry; the intent started below was
                        // built earlier.
                        final Uri uri = Uri.parse(getString(R.string.uri_call, mStore.getPhone()));
                        de.priritro.android.misc.TrackingService.trackInquiry(getActivity(), mStore, getActivity().getTitle(), null, uri);
                        mTracker.trackEvent(getString(R.string.ga_category_store), getString(R.string.ga_action_store_call));
                        // When no app handles ACTION_DIAL, the number is shown in a dialog with a
                        // close button instead.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            // No activity handles the ACTION_DIAL intent, so show a dialog with the number.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.call_now)
                                    .setMessage(getString(R.string.phone_number, phone))
                                    .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            } else {
                buttonCall.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the route button only when some app handles a geo query for the store; this is
         * checked once when the view is created.
         */
        private void initButtonNavigation(final View view) {
            final Button buttonRoute = (Button) view.findViewById(R.id.store_button_route);

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // Query is title and formatted address, e.g. "Shop, Main St 1" becomes
                // "Shop%2C+Main+St+1" after URL encoding.
                final String q = String.format("%s, %s", mStore.getTitle(), mStore.getFormattedAddress().toString());
                // The 0,0 coordinates together with q ask the handling app to search for the
                // encoded text.
                intent.setData(Uri.parse(String.format(Locale.ENGLISH, "geo:0,0?q=%s", URLEncoder.encode(q, "UTF-8"))));
            } catch (UnsupportedEncodingException ignored) {
            }
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                buttonRoute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // This URI is used only for the tracking call; the started intent is the
                        // geo intent from above.
                        final Uri uri = Uri.parse(getString(R.string.uri_navigation, mStore.getTitle(),
                                mStore.getFormattedAddress().getAddressLinesConcat(",")));
                        de.priritro.android.misc.TrackingService.trackInquiry(getActivity(), mStore, getActivity().getTitle(), null, uri);
                        mTracker.trackEvent(getString(R.string.ga_category_store),
                                getString(R.string.ga_action_store_click_route_planner));
                        startActivity(intent);
                    }
                });
            } else {
                buttonRoute.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the website button only when the store has a homepage; the homepage string is
         * parsed as the URI to view.
         */
        private void initButtonWebsite(final View view) {
            final Button buttonWebsite = (Button) view.findViewById(R.id.store_button_website);
            final String homepage = mStore.getHomepage();
            if (homepage != null) {
                final Uri uri = Uri.parse(homepage);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                buttonWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Website clicks are tracked as leads, while call, route and email clicks
                        // go through trackInquiry.
                        de.priritro.android.misc.TrackingService.trackLead(getActivity(), mStore, getActivity().getTitle(), null, uri);
                        mTracker.trackEvent(getString(R.string.ga_category_store),
                                getString(R.string.ga_action_store_click_company_site));
                        startActivity(intent);
                    }
                });
            } else {
                buttonWebsite.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the email button only when the store has an address; a click first fetches the
         * share link and then opens a mail draft to the store.
         */
        private void initButtonEmail(final View view) {
            final Button button = (Button) view.findViewById(R.id.store_button_email);
            final String email = mStore.getEmail();
            if (email != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Uri uri = Uri.parse(getString(R.string.uri_email, mStore.getEmail()));
                        de.priritro.android.misc.TrackingService.trackInquiry(getActivity(), mStore, getActivity().getTitle(), null, uri);
                        mTracker.trackEvent(getString(R.string.ga_category_store),
                                getString(R.string.ga_action_store_click_email));

                        // The mail body includes the same share link as the share action, fetched
                        // from this URI.
                        final String shareUri = getString(R.string.share_uri_store, mStore.getId());

                        mRequestQueue.add(new StringRequest(shareUri, new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String url) {
                                // isAdded guards getString and startActivity because the response
                                // can arrive after the fragment is gone.
                                if (isAdded()) {
                                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    // The address is the one captured when the button was set up,
                                    // not read again from mStore.
                                    intent.setData(Uri.fromParts("mailto", email, null));
                                    intent.putExtra(Intent.EXTRA_SUBJECT,
                                            getString(R.string.msg_store_inquiry_subject,
                                                    mStore.getTitle(),
                                                    mStore.getAddress().getStreet(),
                                                    mStore.getAddress().getStreetNumber(),
                                                    mStore.getAddress().getZipCode(),
                                                    mStore.getAddress().getCity()));
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            getString(R.string.msg_store_inquiry_text,
                                                    mStore.getTitle(),
                                                    mStore.getAddress().getStreet(),
                                                    mStore.getAddress().getStreetNumber(),
                                                    mStore.getAddress().getZipCode(),
                                                    mStore.getAddress().getCity(),
                                                    url));
                                    startActivity(Intent.createChooser(intent, null));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // On failure only a log entry is written and no mail draft opens.
                                Timber.e(error, error.getMessage());
                            }
                        }));
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the views of one stores preview section, looked up by the stores layout ids.
         */
        private static class StoresPreviewViewHolder {

            public final TextView header;

            public final Button btnMore;

            public final ProgressBar progressBar;

            public final TextView hint;

            public final GridLayout gridLayout;

            public StoresPreviewViewHolder(final View view) {
                header = (TextView) view.findViewById(R.id.header_stores);
                btnMore = (Button) view.findViewById(R.id.button_all_stores);
                progressBar = (ProgressBar) view.findViewById(R.id.progress_stores);
                hint = (TextView) view.findViewById(R.id.hint_no_stores);
                gridLayout = (GridLayout) view.findViewById(R.id.preview_stores_grid);
            }
        }

        /**
         * Holds the views of one offers preview section; the new, popular and industry offer
         * sections all use these same ids within their own root views.
         */
        private static class OffersPreviewViewHolder {

            public final TextView header;

            public final Button btnMore;

            public final ProgressBar progressBar;

            public final TextView hint;

            public final GridLayout gridLayout;

            public OffersPreviewViewHolder(final View view) {
                header = (TextView) view.findViewById(R.id.header_offers);
                btnMore = (Button) view.findViewById(R.id.button_all_offers);
                progressBar = (ProgressBar) view.findViewById(R.id.progress_offers);
                hint = (TextView) view.findViewById(R.id.hint_no_offers);
                gridLayout = (GridLayout) view.findViewById(R.id.preview_offers_grid);
            }
        }

        /**
         * Renders opening hours into the store_hours frame: a table with one row per weekday, an
         * optional free text below it, or a "no hours" note when both are missing.
         */
        private static class HoursFormat implements Store.HoursFormat {

            private final Resources mResources;

            private final LayoutInflater mInflater;

            private final ViewGroup mFrame;

            private final TableLayout mTable;

            /**
             * Store weekdays in display order, Monday (1) through Sunday (7).
             */
            private final static int[] sWeekdays = new int[] { 1, 2, 3, 4, 5, 6, 7 };

            public HoursFormat(final View view, final LayoutInflater layoutInflater) {
                // Both arguments are checked with Preconditions.checkNotNull before use.
                Preconditions.checkNotNull(view);
                Preconditions.checkNotNull(layoutInflater);

                mResources = view.getResources();
                mInflater = layoutInflater;
                mFrame = (ViewGroup) view.findViewById(R.id.store_hours);
                mTable = (TableLayout) mFrame.findViewById(R.id.store_hours_table);
            }

            @Override
            public void render(final List<Store.Hour> hours, @Nullable final String text) {
                Preconditions.checkNotNull(hours);
                // Covers three cases: empty hours and null text show the no hours note; empty
                // hours with text show only the text; non-empty hours show all seven rows and then
                // the text if present.
                if (hours.isEmpty() && text == null) {
                    // In case the list of hours and the text are empty, hide the table view and
                    // show a text view that indicates that there are no opening hours available
                    // for that store.
                    mTable.setVisibility(View.GONE);
                    final TextView noHoursTextView = (TextView) mInflater.inflate(R.layout.text_view_grey, mFrame, false);
                    noHoursTextView.setText(R.string.no_hours_available);
                    mFrame.addView(noHoursTextView);
                } else {
                    // In case the list of hours is not empty, add a row for every weekday: The
                    // weekday in the first column and the opening times in the second.
                    if (!hours.isEmpty()) {
                        // The map holds an entry for every weekday 1 to 7, so map.get below never
                        // returns null.
                        final Map<Integer, List<String>> map = getHoursStrings(hours);
                        for (final int weekday : sWeekdays) {
                            final TableRow row = (TableRow) mInflater.inflate(R.layout.table_row_hours, mTable, false);
                            final TextView weekdayView = (TextView) row.findViewById(R.id.table_row_hours_weekday);
                            final ViewGroup timesView = (ViewGroup) row.findViewById(R.id.table_row_hours_times);

                            // Today's weekday label gets a different typeface and its times use
                            // the bold layout, marking the current day.
                            if (isCurrentDayOfWeek(weekday)) {
                                weekdayView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                            }

                            weekdayView.setText(getWeekdayString(weekday));

                            int textLayout;

                            if (isCurrentDayOfWeek(weekday)) {
                                textLayout = R.layout.text_view_hours_bold;
                            } else {
                                textLayout = R.layout.text_view_hours;
                            }

                            for (final String timeString : map.get(weekday)) {
                                final TextView timeView = (TextView) mInflater.inflate(textLayout, timesView, false);
                                timeView.setText(timeString);
                                timesView.addView(timeView);
                            }

                            mTable.addView(row);
                        }
                    }

                    if (text != null) {
                        final TextView textView = (TextView) mInflater.inflate(R.layout.text_view_normal, mFrame, false);
                        textView.setText(text);
                        mFrame.addView(textView);
                    }
                }
            }

            /**
             * Maps each weekday to its formatted time ranges, then fills gaps: a weekday missing
             * from the list or with no times gets a single "closed" entry, e.g. hours only for
             * weekday 1 give "closed" for 2 through 7.
             */
            private Map<Integer, List<String>> getHoursStrings(final List<Store.Hour> hours) {
                final Map<Integer, List<String>> map = new HashMap<>();

                for (final Store.Hour hour : hours) {
                    final List<String> times = new ArrayList<>(hour.getTimes().size());
                    for (final Store.Hour.Time time : hour.getTimes()) {
                        times.add(getTimeString(time));
                    }
                    // If the list has two entries for the same weekday, the later one replaces the
                    // earlier.
                    map.put(hour.getWeekday(), times);
                }

                for (final int weekday : sWeekdays) {
                    if (!map.containsKey(weekday)) {
                        map.put(weekday, new ArrayList<String>());
                    }
                    final List<String> times = map.get(weekday);
                    if (times.isEmpty()) {
                        times.add(mResources.getString(R.string.hour_closed));
                    }
                }

                return map;
            }

            /**
             * Maps a store weekday to a Calendar day: 1 (Monday) gives 2, Calendar.MONDAY; 7
             * (Sunday) gives 7 % 7 + 1 = 1, Calendar.SUNDAY; the calendar is then passed to the
             * format string.
             */
            private String getWeekdayString(final Integer weekday) {
                final Calendar calendar = new GregorianCalendar();
                calendar.set(Calendar.DAY_OF_WEEK, weekday % 7 + 1); // Store weekdays start with Monday (1), Calendar with Sunday
                return mResources.getString(R.string.hour_weekday_format, calendar);
            }

            /**
             * Uses the same mapping as getWeekdayString, e.g. on a Sunday Calendar returns 1,
             * which matches weekday 7.
             */
            private boolean isCurrentDayOfWeek(final int weekday) {
                final Calendar calendar = new GregorianCalendar();
                return calendar.get(Calendar.DAY_OF_WEEK) == weekday % 7 + 1; // Store weekdays start with Monday (1), Calendar with Sunday
            }

            /**
             * Formats one time range from its from and to values with the hour_time_format
             * resource.
             */
            private String getTimeString(final Store.Hour.Time time) {
                return mResources.getString(R.string.hour_time_format, time.getFrom(), time.getTo());
            }
        }
    }
}
