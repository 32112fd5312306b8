/*
 * Shows one product offer: the activity obtains the product, either parcelled in its intent or
 * fetched by id, and hosts a fragment that renders it. The fragment reads the product and an
 * optional campaign from its arguments and starts a company request in onCreate. It binds views in
 * onCreateView and fills price, images, features, description, clickout link and related offers
 * from the product, then refills the store or company card on every resume. The company request is
 * shared by the share action and the company card, each waiting on it through runOnResponse.
 * Bookmark and favorite state change through background tasks and listener callbacks that also
 * swap icons and show toasts.
 */
package de.priritro.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDrawable;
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
import de.priritro.android.ads.AdListener;
import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.WithStore;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.CompanyLink;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.InterestsManager;
import de.priritro.android.misc.LayoutHelper;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.misc.RestCall;
import de.priritro.android.misc.ShoppingListHelper;
import de.priritro.android.misc.TagHandler;
import de.priritro.android.rest.CompanyService;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.PageImpressionManager;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.tracking.TrackingService;
import de.priritro.android.widget.BadgeView;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Chooses between an intent carrying the full product and one carrying only its id, and replaces
 * its content area with a ProductFragment once the product is at hand.
 */
public final class ProductActivity extends NavigationDrawerActivity {

    /**
     * Intent key holding the product as a Parcelable, used when no id extra is present.
     */
    public static final String ARG_PRODUCT = "product";

    /**
     * Intent key holding the product id as a long; its presence takes precedence over ARG_PRODUCT.
     */
    public static final String ARG_PRODUCT_ID = "product_id";

    /**
     * Intent key for an optional campaign string that is forwarded into the fragment's arguments.
     */
    public static final String ARG_CAMPAIGN = "campaign";

    /**
     * Pending product request, set only on the id path and cleared after cancelling in onDestroy.
     */
    @Nullable
    private ClientCall mProductCall;

    /**
     * On a fresh start this either builds the fragment immediately or issues a request whose
     * response builds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When recreated from saved state, the fragment manager restores the existing fragment, so
        // neither a new fragment nor a new request is made.
        if (savedInstanceState != null) {
            return;
        }

        // The last known address may be null; it only decides whether the request carries location
        // parameters.
        FormattedAddress address = Marktjagd.getContext().getLocationHistory().getLast();

        // ----- product ----- //

        if (getIntent().hasExtra(ARG_PRODUCT_ID)) {
            // Builds and installs the fragment only when the response arrives; errors go to the
            // default error listener.
            Client.Listener<Product> listener = new Client.Listener<Product>() {
                @Override
                public void onResponse(Product product) {
                    Fragment f = createContentFragment(product);
                    replaceContentFragment(f);
                }
            };
            Client<Product> productClient = new Client<>(Product.class, new ModelPathMapper());
            // With a known address the request adds the coordinates and asks for the store via
            // WithStore(true). Without one, the product comes back without those parameters.
            if (address != null) {
                // A missing id extra cannot reach here because hasExtra was checked, so the
                // default 0 is not used in practice.
                mProductCall = productClient.get(getIntent().getLongExtra(ARG_PRODUCT_ID, 0), listener,
                        new DefaultErrorListener(getClass()),
                        new Geo(address.getLatitude(), address.getLongitude()), new WithStore(true));
            } else {
                mProductCall = productClient.get(getIntent().getLongExtra(ARG_PRODUCT_ID, 0), listener,
                        new DefaultErrorListener(getClass()));
            }
        } else {
            // The parcelled product is passed on as is; a missing extra gives a null product,
            // which the fragment dereferences in onCreate.
            Fragment f = createContentFragment(getIntent().getParcelableExtra(ARG_PRODUCT));
            replaceContentFragment(f);
        }
    }

    /**
     * Cancelling stops the response listener from replacing fragments after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mProductCall != null) {
            mProductCall.cancel();
            mProductCall = null;
        }

        super.onDestroy();
    }

    /**
     * Wraps the product and the campaign in an arguments bundle. ProductFragment.onCreate reads
     * them back under the same keys.
     */
    private Fragment createContentFragment(Parcelable product) {
        ProductFragment f = new ProductFragment();

        // Capacity 2 matches the two entries put below.
        Bundle arguments = new Bundle(2);
        arguments.putParcelable(ProductActivity.ProductFragment.ARG_PRODUCT, product);
        // The campaign may be absent, in which case null is stored and the fragment's mCampaign
        // stays null.
        arguments.putString(ARG_CAMPAIGN, getIntent().getStringExtra(ARG_CAMPAIGN));

        f.setArguments(arguments);
        return f;

    }

    /**
     * Renders one product. The arguments must hold a non-null product under ARG_PRODUCT, and the
     * product's company link must be non-null, because onCreate reads its id without checks.
     */
    public static class ProductFragment extends Fragment {
        public static final String ARG_PRODUCT = "product";

        /**
         * These shared helpers are fetched from the application object when the fragment instance
         * is constructed, before any lifecycle callback.
         */
        private final ImageLoader mImageLoader = Marktjagd.getContext().getImageLoader();

        private final FavoritesManager mFavoritesManager = Marktjagd.getContext().getFavoritesManager();

        private final RequestQueue mRequestQueue = Marktjagd.getContext().getRequestQueue();

        private final TrackingService mTrackingService = TrackingService.getInstance();

        private final CimTrackerManager mCimTrackerManager = Marktjagd.getContext().getCimTrackerManager();

        private Marktjagd mApplication;

        /**
         * Set once in onCreate from the arguments and read by nearly every method without null
         * checks.
         */
        private Product mProduct;

        @Nullable
        private String mCampaign;

        /**
         * Started in onCreate and cancelled in onDestroy. Both the share action and the company
         * card queue work on it with runOnResponse instead of issuing their own request.
         */
        private RestCall<Company> mCompanyCall;

        /**
         * A single toast is reused for all favorite results, so a new message replaces the visible
         * one instead of queuing behind it.
         */
        private Toast mToast;

        /**
         * Captured from the activity in onCreate and restored as the action bar title whenever the
         * options menu is built.
         */
        private CharSequence mTitle;

        private GoogleAnalyticsTracker mTracker;

        private ShoppingListHelper mShoppingListHelper;

        /**
         * Mirrors whether the product is on the shopping list. The background lookup sets it, and
         * each completed toggle flips it.
         */
        private boolean mIsBookmarked = false;

        /**
         * Stays false until the lookup in setShoppingListDrawable has finished. Until then the
         * shopping-list action does nothing, because mIsBookmarked would not yet be known.
         */
        private boolean mHasSetShoppingListDrawable = false;

        /**
         * May be null. It is only passed to the favorites manager when adding a store.
         */
        @Nullable
        private final FormattedAddress mAddress = Marktjagd.getContext().getLocationHistory().getLast();

        // ----- views ----- //
        @Bind(R.id.product_clickout)
        ViewGroup mOfferClickoutViewGroup;

        /**
         * Fields below are filled by ButterKnife in onCreateView and set to null again in
         * onDestroyView.
         */
        @Bind(R.id.offer_description)
        TextView mOfferDescriptionTextView;

        @Bind(R.id.container_offer_description)
        ViewGroup mOfferDescriptionViewGroup;

        @Bind(R.id.offer_features)
        ViewGroup mOfferFeaturesViewGroup;

        @SuppressWarnings("NullableProblems")
        @Bind(R.id.container_offer_images)
        ViewGroup mOfferImageContainerViewGroup;

        @Bind(R.id.offer_images)
        ViewGroup mOfferImageViewGroup;

        @Bind(R.id.offer_price_discount)
        BadgeView mOfferPriceDiscountBadgeView;

        @Bind(R.id.offer_old_price)
        TextView mOfferOldPriceTextView;

        @Bind(R.id.offer_price)
        TextView mOfferPriceTextView;

        @Bind(R.id.offer_price_vat_included)
        TextView mOfferPriceVatTextView;

        @Bind(R.id.offer_title)
        TextView mOfferTitleTextView;

        @Bind(R.id.offer_validity)
        TextView mOfferValidityTextView;

        /**
         * Registered on mRelatedOfferAdapter in initView and unregistered in onDestroyView; both
         * are replaced on every new view.
         */
        private DataSetObserver mRelatedOfferDataSetObserver;
        private OfferAdapter mRelatedOfferAdapter;

        // ----- views (store) ----- //

        @SuppressWarnings("NullableProblems")
        @Bind(R.id.container_store)
        ViewGroup mStoreViewGroup;

        @Bind(R.id.header_store)
        TextView mStoreHeaderTextView;

        @Bind(R.id.store_logo)
        NetworkImageView mStoreLogoImageView;

        @Bind(R.id.store_title)
        TextView mStoreTitleTextView;

        @Bind(R.id.store_address_line_1)
        TextView mStoreAddress1TextView;

        @Bind(R.id.store_address_line_2)
        TextView mStoreAddress2TextView;

        @Bind(R.id.store_distance)
        TextView mStoreDistanceTextView;

        @Bind(R.id.store_btn_favorite)
        ImageButton mStoreFavoriteImageButton;

        @Bind(R.id.store_progress_favorite)
        ProgressBar mStoreFavoriteProgressBar;

        // ----- views (related offers) ----- //

        @Bind(R.id.preview_offers)
        ViewGroup mRelatedOffersViewGroup;

        @Bind(R.id.header_offers)
        TextView mRelatedOffersHeaderTextView;

        @SuppressWarnings("NullableProblems")
        @Bind(R.id.button_all_offers)
        Button mRelatedOffersAllButton;

        @Bind(R.id.progress_offers)
        ProgressBar mRelatedOffersProgressBar;

        @Bind(R.id.preview_offers_grid)
        GridLayout mRelatedOffersGridLayout;

        // ----- publisher ad view ----- //

        @Bind(R.id.ad_unit)
        PublisherAdView mPublisherAdView;

        // ----- drawables ----- //

        @SuppressWarnings("NullableProblems")
        @BindDrawable(R.drawable.default_image)
        Drawable mDefaultDrawable;

        /**
         * Drawables are bound together with the views and swapped into the favorite button by the
         * favorite listeners.
         */
        @SuppressWarnings("NullableProblems")
        @BindDrawable(R.drawable.ic_favorite_priritro_red_24dp)
        Drawable mFavoriteFullDrawable;

        @SuppressWarnings("NullableProblems")
        @BindDrawable(R.drawable.ic_favorite_outline_mj_grey_24dp)
        Drawable mFavoriteOutlineDrawable;

        // ----- constructor ----- //

        public ProductFragment() {
        }

        /**
         * Reads the arguments before anything that needs the product, because the company request
         * uses the product's company link id. The toast is created here once, with no text; later
         * code sets the text just before showing it.
         */
        @SuppressLint("ShowToast")
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            Activity activity = getActivity();
            mApplication = Marktjagd.getContext();
            mShoppingListHelper = new ShoppingListHelper(activity);

            mTracker = TrackerFactory.createGoogleAnalyticsTracker(activity);

            mTitle = activity.getTitle();

            //noinspection ConstantConditions
            mProduct = getArguments().getParcelable(ARG_PRODUCT);
            // The campaign is optional and is only forwarded to click tracking.
            mCampaign = getArguments().getString(ARG_CAMPAIGN);

            mToast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);

            CompanyService cs = mApplication.getRetrofit().create(CompanyService.class);
            //noinspection ConstantConditions
            mCompanyCall = new RestCall<>();
            // The company is loaded by id as soon as the fragment is created, so it is often ready
            // before the view needs it.
            mCompanyCall.enqueue(cs.getCompanyById(mProduct.getCompanyLink().getId()));

            mTrackingService.trackClick(activity, mProduct, activity.getTitle(), null, mCampaign);

            // Without this call onCreateOptionsMenu would never run for this fragment, and the
            // shopping-list icon would never be resolved.
            setHasOptionsMenu(true);

            //Add productId to interests
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                // Runs off the main thread and reads mProduct, which onCreate has already set.
                @Override
                protected Void doInBackground(Void... params) {
                    InterestsManager.getInstance(getActivity()).addProductId(mProduct.getId());
                    return null;
                }
            };
            asyncTask.execute();

            // Requests the offer interstitial every time a product fragment is created, with no
            // listener.
            InterstitialAd.getInstance().show("AD_IS_OFFER", null);
        }

        /**
         * Cancelling keeps pending runOnResponse blocks from touching a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            mCompanyCall.cancel();
            super.onDestroy();
        }

        /**
         * Views must be bound before initView and loadAdContent, since both read the bound fields.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_product, container, false);
            ButterKnife.bind(this, rootView);

            // ----- views ----- //
            initView();
            loadAdContent();

            return rootView;
        }

        /**
         * The observer and the ad view are released before unbinding, because unbind sets
         * mPublisherAdView to null.
         */
        @Override
        public void onDestroyView() {
            mRelatedOfferAdapter.unregisterDataSetObserver(mRelatedOfferDataSetObserver);
            mPublisherAdView.destroy();
            ButterKnife.unbind(this);

            super.onDestroyView();
        }

        /**
         * Inflates three menus in order, so their items appear in that order. The shopping-list
         * item must exist before setShoppingListDrawable looks it up by id.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();

            inflater.inflate(R.menu.shopping_list_product, menu);
            inflater.inflate(R.menu.share, menu);
            inflater.inflate(R.menu.global, menu);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(mTitle);
            }

            // set correct drawable icon to shoppinglist action item
            setShoppingListDrawable(menu);

            // The shopping-list icon is set later, when the background lookup finishes, not before
            // this method returns.
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Returns true for the two handled actions and leaves every other item to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            boolean result = true;

            switch (item.getItemId()) {

                case R.id.action_shopping_list: {
                    // bookmarks the product

                    if (mHasSetShoppingListDrawable) {

                        // The list is changed on a background thread according to the current
                        // flag, and the flag is flipped only afterwards on the main thread.
                        // Example: with mIsBookmarked true the product is deleted, then the flag
                        // becomes false, the outline icon is shown and the unmarked toast appears.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                if (mIsBookmarked)
                                    mShoppingListHelper.delete(mProduct);
                                else
                                    mShoppingListHelper.insert(mProduct);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                int resToast;
                                if (mIsBookmarked) {
                                    mIsBookmarked = false;
                                    // The event label joins company id and product id, e.g.
                                    // company 12 and product 345 give "12:345".
                                    mTracker.trackEvent(getString(R.string.ga_category_shopping_list),
                                            getString(R.string.ga_action_shopping_list_product_remove), mProduct.getCompanyLink().getId() + ":" + mProduct.getId());
                                    item.setIcon(R.drawable.ic_bookmark_outline_white_24dp);
                                    resToast = R.string.shopping_list_toast_unmarked;
                                } else {
                                    mIsBookmarked = true;
                                    mTracker.trackEvent(getString(R.string.ga_category_shopping_list),
                                            getString(R.string.ga_action_shopping_list_product_add), mProduct.getCompanyLink().getId() + ":" + mProduct.getId());
                                    item.setIcon(R.drawable.ic_bookmark_white_24dp);
                                    resToast = R.string.shopping_list_toast_marked;
                                }

                                Toast.makeText(getActivity(), resToast, Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }

                    break;
                }

                // Sharing needs the company title, so it waits for the company request before
                // fetching the share link.
                case R.id.action_share: {
                    // share offer

                    mCompanyCall.runOnResponse(new RestCall.Runnable<Company>() {

                        @Override
                        public void run(final Company company) {
                            // The company can arrive after the fragment is detached, when
                            // getActivity is null and getString would fail.
                            if (getActivity() == null) {
                                return;
                            }

                            // fetches the product share link, if success...

                            mRequestQueue.add(new StringRequest(getString(R.string.share_uri_product, mProduct.getId()), new Response.Listener<String>() {

                                        // The response body is used directly as the link in the
                                        // share text.
                                        @Override
                                        public void onResponse(String response) {
                                            if (getActivity() == null) {
                                                return;
                                            }

                                            // ...build intent
                                            Intent i = new Intent(Intent.ACTION_SEND);
                                            // Plain text lets any text-sharing app receive the
                                            // subject and body built below.
                                            i.setType("text/plain");
                                            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_product_share_subject, company.getTitle()));
                                            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_product_share_text, company.getTitle(), mProduct.getTitle(), response));

                                            // ...and launch chooser
                                            startActivity(Intent.createChooser(i, getString(R.string.share_title_offer)));
                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A failed share-link request is only logged; the user
                                            // sees nothing.
                                            Timber.e(error, error.getMessage());
                                        }
                                    }
                            )
                            );
                        }
                    });

                    break;
                }

                default: {
                    result = super.onOptionsItemSelected(item);
                    break;
                }
            }

            return result;
        }

        /**
         * The store card is rebuilt on every resume, so a favorite changed on another screen shows
         * its current state when returning.
         */
        @Override
        public void onResume() {
            super.onResume();

            initStoreGridItem();

            mPublisherAdView.resume();

            setPageImpressionContextData();
        }

        /**
         * Builds context strings for the page impression. Example: store 7 with company 3 and
         * product 345 give "store_id:7,company_id:3" and "offer_id:345". Without a store the store
         * string stays null.
         */
        private void setPageImpressionContextData() {
            PageImpressionManager pageImpressionManager = mApplication.getPageImpressionManager();

            String storeContextInfo = null;
            Store store = mProduct.getStore();

            if (store != null) {
                storeContextInfo = String.format(Locale.US, "store_id:%d", store.getId());

                CompanyLink companyLink = store.getCompanyLink();
                if (companyLink != null) {
                    storeContextInfo = String.format("%s,company_id:%s", storeContextInfo, companyLink.getId());
                }
            }
            String offerContextInfo = String.format(Locale.US, "offer_id:%d", mProduct.getId());

            pageImpressionManager.updatePageImpression(getActivity(), null, storeContextInfo, offerContextInfo);
        }

        /**
         * Pausing the ad view before the superclass call mirrors the resume order in onResume.
         */
        @Override
        public void onPause() {
            mPublisherAdView.pause();
            super.onPause();
        }

        /**
         * The ad view is made visible right after the request is sent, and this listener hides it
         * only when loading fails.
         */
        private void loadAdContent() {
            AdListener listener = new AdListener(mCimTrackerManager, "AD_BANNER_OFFER", mPublisherAdView.getAdUnitId()) {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // hide the ad view when loading failed
                    mPublisherAdView.setVisibility(View.GONE);
                }
            };

            // The listener is attached before loadAd so a failure from this request reaches
            // onAdFailedToLoad.
            mPublisherAdView.setAdListener(listener);

            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(request);

            // Records the request with the tracker right after it is issued, independent of its
            // outcome.
            listener.trackAdRequest();
            // show the ad view in any case, if loading fails it will be hidden in onAdFailedToLoad
            mPublisherAdView.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the static offer views from mProduct, then sets up the related-offers grid.
         * Several sections hide themselves when their data is missing.
         */
        private void initView() {
            Resources res = getResources();

            mOfferTitleTextView.setText(mProduct.toString());

            // ----- photos ----- //

            List<Image> images = mProduct.getImages();
            // A null image list hides the whole image container; an empty list adds no images but
            // leaves the container visible.
            if (images != null) {
                for (Image image : images) {
                    addImage(image, mImageLoader, mOfferImageViewGroup);
                }
            } else {
                mOfferImageContainerViewGroup.setVisibility(View.GONE);
            }

            // ----- price ----- //

            if ((mProduct.getManufacturerPrice() != null) && ((mProduct.getPrice() == null) || !mProduct.getManufacturerPrice().equals(mProduct.getPrice()))) {
                // Reached when a manufacturer price exists and the price is missing or differs.
                // E.g. 19.99 against 14.99 shows 19.99 struck through, while two equal prices hide
                // the old price.
                mOfferOldPriceTextView.setText(getString(R.string.price_format, mProduct.getManufacturerPrice()));
                mOfferOldPriceTextView.setPaintFlags(mOfferOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOfferOldPriceTextView.setVisibility(View.GONE);
            }

            mOfferPriceTextView.setText(mProduct.getPriceFormatted(res), TextView.BufferType.SPANNABLE);
            // The VAT note belongs to a concrete price, so it is hidden when there is none.
            if (mProduct.getPrice() == null) {
                mOfferPriceVatTextView.setVisibility(View.GONE);
            }

            // The badge is only made visible here; without a percentage it keeps the visibility
            // from the layout.
            if (mProduct.getSpecialPricePercent() != null) {
                mOfferPriceDiscountBadgeView.setText(getString(R.string.badge_special_price_percent, mProduct.getSpecialPricePercent()));
                mOfferPriceDiscountBadgeView.setVisibility(View.VISIBLE);
            }

            mOfferValidityTextView.setText(mProduct.getValidityFormatted(res));

            // ----- product clickout  ----- //

            initProductClickout();

            // ----- features  ----- //

            boolean addedFeature = false;
            // Each addFeature call comes before the OR, so every feature is added. With the
            // operands swapped, evaluation would stop after the first added feature.
            addedFeature = addFeature(R.string.brand, mProduct.getBrandsConcat(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.manufacturer_number, mProduct.getManufacturerNumber(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.ean, mProduct.getEan(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.size, mProduct.getSize(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.color, mProduct.getColor(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.amount, mProduct.getAmount(), mOfferFeaturesViewGroup) || addedFeature;
            addedFeature = addFeature(R.string.shipping, mProduct.getShipping(), mOfferFeaturesViewGroup) || addedFeature;

            // The features block is hidden only when all seven values were empty or null.
            if (!addedFeature) {
                mOfferFeaturesViewGroup.setVisibility(View.GONE);
            }

            // ----- description  ----- //

            String description = mProduct.getDescription();
            // The description is parsed as HTML, with TagHandler handling tags that Html.fromHtml
            // does not handle itself.
            if (description != null) {
                mOfferDescriptionTextView.setText(Html.fromHtml(description, null, new TagHandler()));
            } else {
                mOfferDescriptionTextView.setVisibility(View.GONE);
            }

            // The outer description container is hidden only when both its features and its text
            // are hidden.
            if ((mOfferFeaturesViewGroup.getVisibility() == View.GONE) && (mOfferDescriptionTextView.getVisibility() == View.GONE)) {
                mOfferDescriptionViewGroup.setVisibility(View.GONE);
            }

            // ----- related offers  ----- //

            LocationHistory lh = Marktjagd.getContext().getLocationHistory();
            // May be null; the adapter receives it as the location for related offers.
            FormattedAddress location = lh.getLast();

            mRelatedOfferAdapter = AdapterFactory.createRelatedOfferAdapter(getActivity(), mProduct, location);
            // The related-offers block starts hidden and is shown by the observer once the adapter
            // has data.
            mRelatedOffersViewGroup.setVisibility(View.GONE);

            mRelatedOffersHeaderTextView.setText(R.string.related_offers);

            mRelatedOffersAllButton.setVisibility(View.VISIBLE);
            mRelatedOffersAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), OfferListActivity.class);
                    // Forwards this fragment's arguments, i.e. the product and campaign, to the
                    // offer list.
                    i.putExtras(getArguments());
                    startActivity(i);
                }
            });

            mRelatedOffersProgressBar.setVisibility(View.GONE);

            // Shows the block on the first non-empty change and never hides it again.
            mRelatedOfferDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (!mRelatedOfferAdapter.isEmpty()) {
                        mRelatedOffersViewGroup.setVisibility(View.VISIBLE);
                    }
                }
            };
            mRelatedOfferAdapter.registerDataSetObserver(mRelatedOfferDataSetObserver);

            // LayoutHelper fills the grid from the adapter. The observer is already registered at
            // this point, so no change notification is missed.
            new LayoutHelper().initGridLayout(getActivity(), mRelatedOffersGridLayout, mRelatedOfferAdapter);
        }

        /**
         * Each image gets its own view that wraps its width and fills the parent's height, with
         * mDefaultDrawable as placeholder.
         */
        private void addImage(Image image, ImageLoader imageLoader, ViewGroup parent) {
            NetworkImageView imageView = new NetworkImageView(getActivity());

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setImage(imageLoader, image, mDefaultDrawable);

            parent.addView(imageView);
        }

        /**
         * Adds feature to parent view.
         *
         * @return {@code true} if feature was added; {@code false} if value was empty / null.
         */
        private boolean addFeature(int keyResource, @Nullable String value, ViewGroup parent) {
            // TextUtils.isEmpty treats null and "" alike, so neither adds a row.
            if (!TextUtils.isEmpty(value)) {
                Activity activity = getActivity();

                TextView tv;

                // Inflating with the parent but without attaching gives the view layout params of
                // the parent's type.
                tv = (TextView) activity.getLayoutInflater()
                        .inflate(R.layout.text_view_bold, parent, false);
                // The label is the string resource followed by a colon, e.g. "Brand:".
                tv.setText(String.format("%s:", getString(keyResource)));
                parent.addView(tv);

                tv = (TextView) activity.getLayoutInflater()
                        .inflate(R.layout.text_view_normal, parent, false);
                // The cast requires the parent to be a support GridLayout. Width 0 with
                // FILL_HORIZONTAL makes the value cell take the remaining column width.
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
                tv.setLayoutParams(layoutParams);
                tv.setText(value);
                parent.addView(tv);

                return true;
            }

            return false;
        }

        /**
         * Without a URL the clickout area is hidden. With one, a click tracks the lead, records an
         * analytics event and opens the URI.
         */
        private void initProductClickout() {
            String url = mProduct.getUrl();
            if (url != null) {
                final Uri uri = Uri.parse(url);

                mOfferClickoutViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        de.priritro.android.misc.TrackingService.trackLead(getActivity(), mProduct, getActivity().getTitle(), null, uri);

                        // ga
                        mTracker.trackEvent(getString(R.string.ga_category_product), getString(R.string.ga_action_product_click_company_site));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            } else {
                mOfferClickoutViewGroup.setVisibility(View.GONE);
            }
        }

        /**
         * Returns early while the fragment has no view. Otherwise it fills the card from the
         * product's store, or from the company when there is none.
         */
        private void initStoreGridItem() {
            View rootView = getView();
            if (rootView == null) {
                return;
            }

            final Store store = mProduct.getStore();

            if (store != null) {
                FormattedAddress fa = store.getFormattedAddress();

                mStoreLogoImageView.setImage(mImageLoader, store.getLogo(), ContextCompat.getDrawable(getActivity(), R.drawable.default_image));
                mStoreTitleTextView.setText(store.getTitle());
                // The store's formatted address is read without a null check, so a store must
                // carry one.
                mStoreAddress1TextView.setText(fa.getAddressLine1());
                String addressLine2 = fa.getAddressLine2();
                if (!TextUtils.isEmpty(addressLine2)) {
                    mStoreAddress2TextView.setText(addressLine2);
                } else {
                    mStoreAddress2TextView.setVisibility(View.GONE);
                }
                mStoreDistanceTextView.setText(store.getDistance(getResources()));

                mStoreViewGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), StoreActivity.class);
                        i.putExtra("store", store);
                        startActivity(i);
                    }
                });

                // Picks the icon from the favorites manager's current state each time the card is
                // rebuilt.
                if (mFavoritesManager.contains(store)) {
                    mStoreFavoriteImageButton.setImageDrawable(mFavoriteFullDrawable);
                } else {
                    mStoreFavoriteImageButton.setImageDrawable(mFavoriteOutlineDrawable);
                }

                mStoreFavoriteImageButton.setOnClickListener(new FavoriteOnClickListener(store));
            }
            // without a store, the company is shown instead
            else {
                // In the company case the header is relabelled and the favorite button hidden,
                // since favorites apply only to stores.
                mStoreHeaderTextView.setText(R.string.company);
                mStoreFavoriteImageButton.setVisibility(View.GONE);
                mCompanyCall.runOnResponse(new RestCall.Runnable<Company>() {
                    @Override
                    public void run(final Company company) {
                        // Runs once the company is loaded and links the card to the main screen
                        // for that company.
                        mStoreLogoImageView.setImage(mImageLoader, company.getLogo(), mDefaultDrawable);
                        mStoreTitleTextView.setText(company.getTitle());
                        mStoreViewGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), MainActivity.class).putExtra("company", company));
                            }
                        });
                    }
                });
            }
        }

        /**
         * Looks up the bookmark on a background thread and sets the flag, icon and ready flag
         * together on the main thread. The shopping-list action stays inactive until onPostExecute
         * runs.
         */
        private void setShoppingListDrawable(final Menu menu) {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // the comparison is made inside to avoid blocking the UI
                    return mShoppingListHelper.has(mProduct);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mIsBookmarked = result;
                    // Uses the menu passed to onCreateOptionsMenu, so the item must still belong
                    // to that menu when the lookup ends.
                    menu.findItem(R.id.action_shopping_list)
                            .setIcon(result ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_outline_white_24dp);
                    mHasSetShoppingListDrawable = true;
                }
            };

            asyncTask.execute();
        }

        /***************************************
         * class members
         ***************************************/

        private class FavoriteOnClickListener implements View.OnClickListener {

            /**
             * The store captured when the card was built, used for both the favorites call and the
             * tracking label.
             */
            private final Store mStore;

            private FavoriteOnClickListener(Store store) {
                mStore = store;
            }

            /**
             * Decides between add and remove from the manager's current state at click time, then
             * shows the progress bar until the matching listener hides it.
             */
            @Override
            public void onClick(View v) {
                if (mFavoritesManager.contains(mStore)) {
                    mFavoritesManager.remove(mStore, new FavoriteRemoveListener());
                } else {
                    mFavoritesManager.add(mStore, new FavoriteAddListener(), mAddress);
                }

                mStoreFavoriteProgressBar.setVisibility(View.VISIBLE);
            }

            /**
             * On success shows the full heart, tracks "storeId, companyId" (e.g. "7, 3") and
             * confirms. On failure it only shows the network-failure toast.
             */
            private class FavoriteAddListener implements FavoritesManager.Listener {
                @Override
                public void onResult(boolean result) {
                    mStoreFavoriteProgressBar.setVisibility(View.GONE);
                    if (result) { // successful
                        mStoreFavoriteImageButton.setImageDrawable(mFavoriteFullDrawable);

                        mTracker.trackEvent(getString(R.string.ga_category_favored), getString(R.string.ga_action_favored_add),
                                mStore.getId() + ", " + mStore.getCompanyLink().getId());

                        mToast.setText(R.string.store_marked_favorite); // toast is set before show is called to remove queuing time
                    } else {
                        mToast.setText(R.string.fav_stores_network_failure);
                    }
                    mToast.show();
                }
            }

            /**
             * Mirrors the add listener: on success shows the outline heart and tracks the removal;
             * on failure it only shows the network-failure toast.
             */
            private class FavoriteRemoveListener implements FavoritesManager.Listener {
                @Override
                public void onResult(boolean result) {
                    mStoreFavoriteProgressBar.setVisibility(View.GONE);
                    if (result) { // successful
                        mStoreFavoriteImageButton.setImageDrawable(mFavoriteOutlineDrawable);

                        mTracker.trackEvent(getString(R.string.ga_category_favored), getString(R.string.ga_action_favored_remove),
                                mStore.getId() + ", " + mStore.getCompanyLink().getId());

                        mToast.setText(R.string.store_unmarked_favorite); // toast is set before show is called to remove queuing time
                    } else {
                        mToast.setText(R.string.fav_stores_network_failure);
                    }
                    mToast.show();
                }
            }
        }
    }
}
