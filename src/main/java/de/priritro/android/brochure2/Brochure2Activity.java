/*
 * Shows one brochure as swipeable pages in a ViewPager, beneath a sliding-up panel that lists the
 * brochure's offers in a grid. onCreate inflates the layout, reads the intent extras and registers
 * many callbacks on the brochure RestCall. The brochure request is enqueued only after the
 * interstitial ad finishes, and the brochure response in turn enqueues the company request. Menu
 * changes go through MenuHandler, which queues them until onCreateOptionsMenu supplies the menu.
 * UiControl, PanelSlideListener and ScrollControl share mSliderHidden, mCurrentPage and the panel
 * state to hide or show the action bar, status bar and panel on taps, page changes and timers.
 */
package de.priritro.android.brochure2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.MainActivity;
import de.priritro.android.activity.SimpleActivity;
import de.priritro.android.activity.StoreActivity;
import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.CompanyLink;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.RestCall;
import de.priritro.android.misc.ShoppingListHelper;
import de.priritro.android.rest.CompanyService;
import de.priritro.android.rest.OfferService;
import de.priritro.android.restclient.ErrorListener;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.PageImpressionManager;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.tracking.TrackingService;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * A {@link SimpleActivity} wrapping a {@link ViewPager} for displaying a Brochure of {@link
 * Brochure.PageList.Page Pages}.
 */
public final class Brochure2Activity extends SimpleActivity {

    /**
     * Intent extra keys read by injectExtras. ARG_BROCHURE contributes only its id, and
     * ARG_BROCHURE_ID is checked afterwards, so it wins when both are present.
     */
    public static final String ARG_BROCHURE = "brochure";
    public static final String ARG_BROCHURE_ID = "brochure_id";
    public static final String ARG_START_PAGE = "start_page";
    public static final String ARG_CAMPAIGN = "campaign";

    // Views
    @Bind(R.id.brochure2_pager)
    ViewPager mPager;
    @Bind(R.id.brochure2_sliding_layout)
    SlidingUpPanelLayout mSlidingLayout;
    @Bind(R.id.brochure2_slider_toolbar)
    TextView mSliderToolbar;
    @Bind(R.id.brochure2_slider_drag_surface)
    View mSliderDragSurface;
    @Bind(R.id.brochure2_slider_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.brochure2_slider_progress_bar)
    ProgressBar mProgressBar;

    // Fields
    private long mBrochureId = 0;
    /**
     * Zero-based index of the page on screen. It is seeded from ARG_START_PAGE, overridden by
     * restored state and updated on each page selection.
     */
    private int mCurrentPage = 0;
    /**
     * Whether the current page is on the shopping list; it chooses between the filled and the
     * outline bookmark icon.
     */
    private boolean mIsBookmarkedPage = false;
    /**
     * Starts enabled; clickClickoutsAction flips it and pushes it to the pager adapter.
     */
    private boolean mIsClickoutsEnabled = true;
    /**
     * Stays null until the brochure response builds it, and clickClickoutsAction ignores taps
     * until then.
     */
    @Nullable
    private Brochure2PagerAdapter mPagerAdapter;
    /**
     * True while UiControl has the panel HIDDEN. It decides what toggleUi does and which menu set
     * populateMenu shows, and it survives recreation through the saved instance state.
     */
    private boolean mSliderHidden = false;
    private final MenuHandler mMenuHandler = new MenuHandler();
    private final RequestQueue mRequestQueue = Marktjagd.getContext().getRequestQueue();
    private GoogleAnalyticsTracker mTracker;
    private ShoppingListHelper mShoppingListHelper;
    private Toaster mToaster;
    /**
     * Hides the progress bar once the offers adapter reports a change.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new AdapterDataObserver();
    private final ScrollControl mScrollControl = new ScrollControl();
    private final PageImpressionManager mPageImpressionManager = Marktjagd.getContext().getPageImpressionManager();
    /**
     * Optional campaign from ARG_CAMPAIGN, passed on to click tracking; null when the extra is
     * absent.
     */
    @Nullable
    private String mCampaign;

    // UI Control
    private RestCall<Brochure> mBrochureRequest;
    /**
     * Enqueued only after the brochure response, using the brochure's company link id.
     * openStoreOrCompany and shareBrochure wait on it.
     */
    private RestCall<Company> mCompanyRequest;
    private UiControl mUiControl;

    /**
     * Brochure cached from the response so that later onResume calls can refresh the
     * page-impression data; null until the response arrives.
     */
    private Brochure mBrochure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited layout's content frame gets zero margins, and this activity's layout is
        // inflated into it.
        final FrameLayout container = (FrameLayout) findViewById(R.id.content);
        resetMarginsFor(container);
        getLayoutInflater().inflate(R.layout.activity_brochure2, container);

        // Binding must come before the init steps below, which all touch mPager, mSlidingLayout or
        // other bound views.
        ButterKnife.bind(this);

        // injectExtras must set mBrochureId before initRecyclerView hands it to the offers adapter
        // and before the request is built. initFields creates the RestCalls and UiControl that
        // every later step relies on.
        injectExtras();
        initFields();
        trackClick();
        initActionBar();
        initOnPageChangeListener();
        initSliderLayout();
        initPager();
        initRecyclerView();
        hideUIAfterDelay();
        initPageImpressionContextData();
        // The request is sent only from the ad-finished callback, so all the runOnResponse
        // callbacks registered above are in place before the brochure call is enqueued.
        InterstitialAd.getInstance().show("AD_IS_BROCHURE", new InterstitialAd.OnAdFinishedListener() {
            @Override
            public void onAdFinished() {
                enqueueBrochureCall();
            }
        });
    }

    /**
     * On the first resume mBrochure is still null, and the impression data comes from the callback
     * in initPageImpressionContextData instead. Later resumes refresh it from the cached brochure.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBrochure != null) {
            setPageImpressionContextData(mBrochure);
        }
    }

    private void initPageImpressionContextData() {
        // Caches the brochure for onResume as well as reporting it right away.
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(final Brochure brochure) {
                mBrochure = brochure;
                setPageImpressionContextData(brochure);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The brochure and company calls are cancelled here.
        mBrochureRequest.cancel();
        mCompanyRequest.cancel();
        super.onDestroy();
    }

    /**
     * Replaces the container's layout params with MATCH_PARENT in both directions and zero
     * margins.
     */
    private void resetMarginsFor(final FrameLayout container) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
    }

    /**
     * Builds the store context string. For example, store 12 with company link 7 gives
     * "store_id:12,company_id:7", and a store without a link gives "store_id:12". Without a store
     * the value stays null, and the brochure id is passed separately, as in "brochure_id:345".
     */
    private void setPageImpressionContextData(final Brochure brochure) {
        final Store store = brochure.getStore();
        String storeId = null;
        if (store != null) {
            storeId = String.format(Locale.US, "store_id:%d", store.getId());

            final CompanyLink companyLink = store.getCompanyLink();
            if (companyLink != null) {
                storeId = String.format("%s,company_id:%s", storeId, companyLink.getId());
            }
        }

        mPageImpressionManager.updatePageImpression(this, null, storeId,
                String.format(Locale.US, "brochure_id:%d", brochure.getId()));

    }

    /**
     * populateMenu must run before init so that the items exist when init replays the
     * MenuRunnables queued before the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        populateMenu(menu);
        mMenuHandler.init(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The four handled actions return true. Any other id, such as the home button, goes to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {
            case R.id.action_store:
                openStoreOrCompany();
                break;
            case R.id.action_clickouts:
                clickClickoutsAction();
                break;
            case R.id.action_share:
                shareBrochure();
                break;
            case R.id.action_shopping_list:
                clickShoppingListAction();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                return result;
        }

        result = true;
        return result;
    }

    /**
     * Re-reading the extras means a new intent replaces mBrochureId, mCurrentPage and mCampaign.
     * Nothing here enqueues the brochure call again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Routing through setIntent makes the new intent's extras take effect.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Runs after onCreate, so the saved page and slider flag override the ARG_START_PAGE value
     * read there. The keys must match those written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPage = savedInstanceState.getInt("current_page");
        mSliderHidden = savedInstanceState.getBoolean("slider_hidden");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", mCurrentPage);
        outState.putBoolean("slider_hidden", mSliderHidden);
    }

    @Override
    public void onBackPressed() {
        // Close expanded panel instead of finishing the activity
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            // Display ViewPager and animate SlidingLayout collapsing to show ViewPager's contents
            mPager.setVisibility(View.VISIBLE);
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } else {

            // In all other cases finish activity
            super.onBackPressed();
        }
    }

    /**
     * Missing extras are treated as an empty bundle, which leaves the fields at their current
     * values.
     */
    private void injectExtras() {
        final Bundle extras;
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
        } else {
            extras = new Bundle();
        }

        // A present key whose brochure is null throws. Only the id is kept; the parcel itself is
        // not reused.
        if (extras.containsKey(ARG_BROCHURE)) {
            final Brochure brochure = extras.getParcelable(ARG_BROCHURE);
            if (brochure == null) {
                throw new RuntimeException("Brochure is null");
            }
            mBrochureId = brochure.getId();
        }

        // Checked after ARG_BROCHURE, so an explicit id takes precedence when both are supplied.
        if (extras.containsKey(ARG_BROCHURE_ID)) {
            mBrochureId = extras.getLong(ARG_BROCHURE_ID);
        }

        if (extras.containsKey(ARG_START_PAGE)) {
            mCurrentPage = extras.getInt(ARG_START_PAGE);
        }

        // getString returns null when the key is absent, which also clears a campaign left by an
        // earlier intent.
        mCampaign = extras.getString(ARG_CAMPAIGN);
    }

    /**
     * Creates both RestCalls before any other init step registers callbacks on them. The first
     * callback chains the requests: the brochure response enqueues a company lookup by the
     * brochure's company link id.
     */
    private void initFields() {
        final Marktjagd app = Marktjagd.getContext();

        mBrochureRequest = new RestCall<>();
        mCompanyRequest = new RestCall<>();
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(Brochure brochure) {
                CompanyService service = app.getRetrofit().create(CompanyService.class);
                mCompanyRequest.enqueue(service.getCompanyById(brochure.getCompanyLink().getId()));
            }
        });

        // UiControl's constructor binds its colors against this activity and builds the drawables
        // from them.
        mUiControl = new UiControl();
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(this);
        mShoppingListHelper = new ShoppingListHelper(this);
        mToaster = new Toaster(this);
    }

    /**
     * With a last known location, the request variant that also takes a geo value built from its
     * latitude and longitude is used; otherwise the plain id lookup is used. mBrochureId is sent
     * as is, including its initial 0 when no id extra was given.
     */
    private void enqueueBrochureCall() {
        final Marktjagd app = Marktjagd.getContext();
        OfferService service = app.getRetrofit().create(OfferService.class);

        final FormattedAddress address = app.getLocationHistory().getLast();

        if (address != null) {
            String geo = Geo.getValue(address.getLatitude(), address.getLongitude());
            mBrochureRequest.enqueue(service.getBrochureByIdWithStore(mBrochureId, geo));
        } else {
            mBrochureRequest.enqueue(service.getBrochureById(mBrochureId));
        }
    }

    /**
     * Records the brochure click with the activity title and the optional campaign once the
     * brochure arrives.
     */
    private void trackClick() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(final Brochure brochure) {
                TrackingService trackingService = TrackingService.getInstance();
                trackingService.trackClick(Brochure2Activity.this, brochure, getTitle(), null, mCampaign);
            }
        });
    }

    /**
     * The title stays hidden until the brochure arrives. Title and validity subtitle are then set,
     * but title display is re-enabled only while the slider is visible, because hideActionBar
     * keeps the title off.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setElevation(0);

            mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
                @Override
                public void run(Brochure brochure) {
                    if (!mUiControl.isSliderHidden()) {
                        actionBar.setDisplayShowTitleEnabled(true);
                    }
                    actionBar.setTitle(brochure.getTitle());
                    actionBar.setSubtitle(brochure.getValidityFormatted(getResources()));
                }
            });
        }
    }

    /**
     * pageCount is read once from the response and captured by the listener. For example, with 10
     * pages, selecting position 9 counts as the last page and schedules the UI to reappear after
     * 1000 ms.
     */
    private void initOnPageChangeListener() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(final Brochure brochure) {
                final int pageCount = brochure.getPages().getList().size();

                // The initial toast and icons reflect the start page before any swipe happens.
                toastCurrentPageNumber(pageCount);
                updateShoppingListDrawable(brochure);
                updateClickoutsDrawable(brochure);
                mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        mCurrentPage = position;
                        toastCurrentPageNumber(pageCount);
                        updateShoppingListDrawable(brochure);
                        updateClickoutsDrawable(brochure);
                        // Every selection hides the UI when the panel is collapsed. On the last
                        // page it is shown again one second later.
                        mUiControl.hideUi();

                        final boolean isLastPage = (pageCount == position + 1);
                        if (isLastPage) {
                            mUiControl.showUiAfterDelay(1000);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Starting a drag re-shows the current page number.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            toastCurrentPageNumber(pageCount);
                        }
                    }
                });
            }
        });
    }

    /**
     * Page numbers are shown one-based: mCurrentPage 0 with 12 pages formats the string with 1 and
     * 12.
     */
    private void toastCurrentPageNumber(final int pageCount) {
        final String message = getString(R.string.brochure_page_format, mCurrentPage + 1, pageCount);
        mToaster.makeToast(message);
    }

    /**
     * The shopping-list lookup runs off the UI thread and reads mCurrentPage when the background
     * step runs. The result sets mIsBookmarkedPage, and the icon update goes through MenuHandler,
     * so it waits for the menu if necessary.
     */
    private void updateShoppingListDrawable(final Brochure brochure) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return mShoppingListHelper.has(brochure, mCurrentPage);
            }

            @Override
            protected void onPostExecute(Boolean isBookmarked) {
                mIsBookmarkedPage = isBookmarked;
                mMenuHandler.post(new MenuHandler.MenuRunnable() {
                    @Override
                    public void run(@NonNull Menu menu) {
                        updateShoppingListMenuItem(menu);
                    }
                });
            }
        }.execute();
    }

    /**
     * Acts only while the slider is hidden. The clickouts item is then shown exactly when the
     * current page has links; while the UI is shown, showActionBar keeps the item hidden.
     */
    private void updateClickoutsDrawable(final Brochure brochure) {
        if (mUiControl.isSliderHidden()) {
            mMenuHandler.post(new MenuHandler.MenuRunnable() {
                @Override
                public void run(@NonNull Menu menu) {
                    final Brochure.PageList.Page page = brochure.getPages().getList().get(mCurrentPage);
                    final MenuItem clickoutsItem = menu.findItem(R.id.action_clickouts);
                    clickoutsItem.setVisible(!page.getLinks().isEmpty());
                }
            });
        }
    }

    /**
     * Starts unlocked, with the drag surface as the drag view. PanelSlideListener then switches
     * between locked and unlocked on expand and collapse.
     */
    private void initSliderLayout() {
        mScrollControl.unlockSlider();
        mSlidingLayout.setPanelSlideListener(new PanelSlideListener());
    }

    private void initPager() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(Brochure brochure) {
                // The adapter is built from the response and given the current clickout setting.
                // The pager then jumps to mCurrentPage without animation.
                mPagerAdapter = new Brochure2PagerAdapter(getSupportFragmentManager(), brochure);
                mPagerAdapter.setClickoutVisibility(mIsClickoutsEnabled);
                mPager.setAdapter(mPagerAdapter);
                mPager.setCurrentItem(mCurrentPage, false);
            }
        });

        // Hide and show ActionBar and StatusBar on single tap
        class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Confirmed single taps only, so taps that are part of a double tap do not toggle the
             * UI.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mUiControl.toggleUi();
                return true;
            }
        }

        // Every touch on the pager goes through the detector, and the detector's result is
        // returned as the listener's result.
        final GestureDetector gestureDetector = new GestureDetector(this, new OnGestureListener());
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * The column count comes from an integer resource. The offers adapter loads by mBrochureId,
     * which injectExtras has already set, and the observer hides the progress bar when data
     * arrives.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid_offers_column_count)));

        final SliderOffersAdapter adapter = new SliderOffersAdapter(this, mBrochureId);
        adapter.registerAdapterDataObserver(mAdapterDataObserver);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The 3000 ms timer starts only once the brochure arrives. It hides the UI only if the user
     * has not interacted before it fires.
     */
    private void hideUIAfterDelay() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(Brochure brochure) {
                mUiControl.hideUiAfterDelay(3000);
            }
        });
    }

    /**
     * The inflation order fixes the order of the four menu groups. Icons reflect the current
     * flags, and then the bar styling and item visibility are set for the current slider state.
     * Those visibility changes are posted to MenuHandler, which does not have the menu yet at this
     * point, so they run when init replays the queue.
     */
    private void populateMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.brochure_clickouts, menu);
        inflater.inflate(R.menu.brochure, menu);
        inflater.inflate(R.menu.shopping_list_brochure, menu);
        inflater.inflate(R.menu.share, menu);

        updateClickoutMenuItem(menu);
        updateShoppingListMenuItem(menu);

        if (mUiControl.isSliderHidden()) {
            mUiControl.hideActionBar();
        } else {
            mUiControl.showActionBar();
        }
    }

    /**
     * Does nothing until the pager adapter exists. Otherwise it flips the flag, toasts the new
     * state, updates the icon through MenuHandler and applies the new visibility to the adapter.
     */
    private void clickClickoutsAction() {
        if (mPagerAdapter != null) {
            if (!mIsClickoutsEnabled) {
                mIsClickoutsEnabled = true;
                mToaster.makeToast(R.string.brochure_toast_clickouts_on);
            } else {
                mIsClickoutsEnabled = false;
                mToaster.makeToast(R.string.brochure_toast_clickouts_off);
            }

            mMenuHandler.post(new MenuHandler.MenuRunnable() {
                @Override
                public void run(@NonNull Menu menu) {
                    updateClickoutMenuItem(menu);
                }
            });
            mPagerAdapter.setClickoutVisibility(mIsClickoutsEnabled);
        }
    }

    /**
     * If the brochure has a store, the store screen opens with it. Otherwise the method waits for
     * the company response and opens the main screen with that company.
     */
    private void openStoreOrCompany() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(Brochure brochure) {
                final Store store = brochure.getStore();
                if (store != null) {
                    Intent intent = new Intent(Brochure2Activity.this, StoreActivity.class);
                    intent.putExtra("store", store);
                    startActivity(intent);
                } else {
                    mCompanyRequest.runOnResponse(new RestCall.Runnable<Company>() {
                        @Override
                        public void run(Company company) {
                            Intent intent = new Intent(Brochure2Activity.this, MainActivity.class);
                            intent.putExtra("company", company);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    private void clickShoppingListAction() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(final Brochure brochure) {
                // The page is captured before the background task, so a swipe while the task runs
                // cannot change which page gets toggled.
                final int page = mCurrentPage;
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Toggles the stored entry from its stored state and returns the previous
                        // state, so onPostExecute can flip the flag and choose the right message.
                        final boolean wasBookmarked = mShoppingListHelper.has(brochure, page);
                        if (wasBookmarked) {
                            mShoppingListHelper.delete(brochure, page);
                        } else {
                            mShoppingListHelper.insert(brochure, page);
                        }
                        return wasBookmarked;
                    }

                    @Override
                    protected void onPostExecute(final Boolean isBookmarked) {
                        // The value passed on is the state before the toggle, not after.
                        helpClickShoppingListAction(brochure, isBookmarked);
                    }
                }.execute();
            }
        });
    }

    /**
     * isBookmark is the state before toggling. True means the page was just removed, so the flag
     * becomes false and the removal is reported. False means the page was added.
     */
    private void helpClickShoppingListAction(final Brochure brochure, boolean isBookmark) {
        if (isBookmark) {
            mIsBookmarkedPage = false;
            afterRemoveFromShoppingList(brochure);
        } else {
            mIsBookmarkedPage = true;
            afterAddToShoppingList(brochure);
        }
    }

    private void afterAddToShoppingList(final Brochure brochure) {
        // The event label joins the company link id and the brochure id, for example "7:345".
        mTracker.trackEvent(
                getString(R.string.ga_category_shopping_list),
                getString(R.string.ga_action_shopping_list_brochure_add),
                brochure.getCompanyLink().getId() + ":" + brochure.getId());

        mMenuHandler.post(new MenuHandler.MenuRunnable() {
            @Override
            public void run(@NonNull Menu menu) {
                updateShoppingListMenuItem(menu);
            }
        });
        mToaster.makeToast(R.string.shopping_list_toast_marked);
    }

    /**
     * Mirrors afterAddToShoppingList, using the remove action and the unmarked toast.
     */
    private void afterRemoveFromShoppingList(final Brochure brochure) {
        mTracker.trackEvent(
                getString(R.string.ga_category_shopping_list),
                getString(R.string.ga_action_shopping_list_brochure_remove),
                brochure.getCompanyLink().getId() + ":" + brochure.getId());

        mMenuHandler.post(new MenuHandler.MenuRunnable() {
            @Override
            public void run(@NonNull Menu menu) {
                updateShoppingListMenuItem(menu);
            }
        });
        mToaster.makeToast(R.string.shopping_list_toast_unmarked);
    }

    /**
     * Needs both the brochure and the company response. A Volley string request fetches a share
     * text for the brochure id and the one-based page (page index 2 sends 3). On failure only
     * ErrorListener runs and no share popup opens.
     */
    private void shareBrochure() {
        mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
            @Override
            public void run(final Brochure brochure) {

                mCompanyRequest.runOnResponse(new RestCall.Runnable<Company>() {
                    @Override
                    public void run(final Company company) {

                        mRequestQueue.add(new StringRequest(
                                getString(R.string.share_uri_brochure, brochure.getId(), mCurrentPage + 1),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        openSharePopup(brochure, company, response);
                                    }
                                },
                                new ErrorListener(Brochure2Activity.class)
                        ));
                    }
                });
            }
        });
    }

    /**
     * Sends plain text: the subject uses the company title, and the body formats the company
     * title, brochure title and fetched response. It is shown through a chooser.
     */
    private void openSharePopup(final Brochure brochure, final Company company, String response) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_brochure_share_subject, company.getTitle()));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_brochure_share_text,
                company.getTitle(), brochure.getTitle(), response));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title_offer)));
    }

    /**
     * Filled bookmark icon when the current page is on the shopping list, outline otherwise.
     */
    private void updateShoppingListMenuItem(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.action_shopping_list);
        int iconResId = mIsBookmarkedPage ?
                R.drawable.ic_bookmark_white_24dp :
                R.drawable.ic_bookmark_outline_white_24dp;
        menuItem.setIcon(iconResId);
    }

    /**
     * Filled info icon while clickouts are enabled, outline when they are off.
     */
    private void updateClickoutMenuItem(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_clickouts);
        item.setIcon(mIsClickoutsEnabled ?
                        R.drawable.ic_info_white_24dp : R.drawable.ic_info_outline_white_24dp
        );
    }

    /**
     * Holds only the application context, so the Activity is not leaked through the Toast.
     */
    private static class Toaster {

        private final Context mApplicationContext;
        /**
         * A single Toast is created lazily and reused.
         */
        private Toast mToast = null;

        public Toaster(final Context context) {
            mApplicationContext = context.getApplicationContext();
        }

        public void makeToast(@StringRes int stringResId) {
            makeToast(mApplicationContext.getString(stringResId));
        }

        /**
         * Later messages replace the text of the existing toast and show it again, so rapid page
         * changes do not queue up separate toasts.
         */
        public void makeToast(final String message) {
            if (mToast == null) {
                mToast = Toast.makeText(mApplicationContext, message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(message);
            }
            mToast.show();
        }
    }

    /**
     * From within GUI thread post menu operation as {@link MenuRunnable} to
     * ensure that mMenu is not null.
     */
    private static final class MenuHandler {

        /**
         * Null until init. Once set it is never replaced, because a second init throws.
         */
        @Nullable
        private Menu mMenu;

        @NonNull
        private final Queue<Runnable> mRunnableQueue = new LinkedList<>();

        /**
         * A null menu is ignored and leaves the queue pending. Otherwise the menu is stored before
         * the queue is drained, because the wrapped runnables read mMenu when they run.
         */
        @UiThread
        public void init(final Menu menu) {
            if (mMenu != null) {
                throw new IllegalStateException("Menu already handled");
            }
            if (menu != null) {
                mMenu = menu;
                while (mRunnableQueue.peek() != null) {
                    final Runnable runnable = mRunnableQueue.poll();
                    runnable.run();
                }
            }
        }

        /**
         * With a menu, the runnable runs immediately. Otherwise it is wrapped to read mMenu at
         * replay time. Both methods are meant for the UI thread and use no locking.
         */
        @UiThread
        public void post(@NonNull final MenuRunnable runnable) {
            if (mMenu != null) {
                runnable.run(mMenu);
            } else {
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run(mMenu);
                    }
                });
            }
        }

        /**
         * Call {@link MenuHandler#post(MenuRunnable)} with an implementation
         */
        public static interface MenuRunnable {
            void run(@NonNull final Menu menu);
        }
    }

    /**
     * Hides or shows the panel, action bar, status bar color and menu items together.
     * mUiInteraction is only ever set to true, and once true it cancels the pending automatic
     * hide.
     */
    final class UiControl {

        /**
         * Filled by the matching ViewBinder when the constructor calls ButterKnife.bind.
         */
        @BindColor(R.color.black)
        int mBlackColor;
        @BindColor(R.color.priritro_ci_red)
        int mRedColor;
        @BindColor(R.color.priritro_ci_red_dark)
        int mDarkRedColor;

        private final Drawable mBlackDrawable;
        private final Drawable mRedDrawable;
        private boolean mUiInteraction = false;

        /**
         * The colors must be bound before the drawables are built from them; unbound ints would
         * still be 0.
         */
        public UiControl() {
            ButterKnife.bind(this, Brochure2Activity.this);
            mBlackDrawable = new ColorDrawable(mBlackColor);
            mRedDrawable = new ColorDrawable(mRedColor);
        }

        /**
         * Counts as an interaction, then acts only from COLLAPSED. An expanded or anchored panel
         * is left as it is, so a tap while browsing offers changes nothing.
         */
        public void hideUi() {
            if (!mUiInteraction) {
                mUiInteraction = true;
            }
            if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mSliderHidden = true;
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                hideActionBar();
            }
        }

        /**
         * Acts only when the panel is HIDDEN, restoring it to COLLAPSED along with the red action
         * bar.
         */
        public void showUi() {
            if (!mUiInteraction) {
                mUiInteraction = true;
            }
            if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                mSliderHidden = false;
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                showActionBar();
            }
        }

        /**
         * Black action bar, and black status bar on Lollipop and later, with the title off. Only
         * the shopping-list item stays visible. Once the brochure is known, clickouts reappear if
         * the slider is still hidden and the current page has links.
         */
        public void hideActionBar() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(mBlackDrawable);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getWindow();
                window.setStatusBarColor(mBlackColor);
            }

            mMenuHandler.post(new MenuHandler.MenuRunnable() {
                @Override
                public void run(@NonNull Menu menu) {
                    menu.findItem(R.id.action_clickouts).setVisible(false);
                    menu.findItem(R.id.action_store).setVisible(false);
                    menu.findItem(R.id.action_shopping_list).setVisible(true);
                    menu.findItem(R.id.action_share).setVisible(false);
                }
            });

            mBrochureRequest.runOnResponse(new RestCall.Runnable<Brochure>() {
                @Override
                public void run(Brochure brochure) {
                    if (isSliderHidden() && hasPageClickouts(brochure)) {
                        mMenuHandler.post(new MenuHandler.MenuRunnable() {
                            @Override
                            public void run(@NonNull Menu menu) {
                                menu.findItem(R.id.action_clickouts).setVisible(true);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Indexes the page list with mCurrentPage and reports whether that page has any links.
         */
        private boolean hasPageClickouts(Brochure brochure) {
            return !brochure.getPages().getList().get(mCurrentPage).getLinks().isEmpty();
        }

        /**
         * Red action bar, dark red status bar on Lollipop and later, title on. Store, shopping
         * list and share are visible, and clickouts are hidden.
         */
        public void showActionBar() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(mRedDrawable);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getWindow();
                window.setStatusBarColor(mDarkRedColor);
            }

            mMenuHandler.post(new MenuHandler.MenuRunnable() {
                @Override
                public void run(@NonNull Menu menu) {
                    menu.findItem(R.id.action_clickouts).setVisible(false);
                    menu.findItem(R.id.action_store).setVisible(true);
                    menu.findItem(R.id.action_shopping_list).setVisible(true);
                    menu.findItem(R.id.action_share).setVisible(true);
                }
            });
        }

        /**
         * Hide the activity's interactive elements after delay, unless the user interacted before.
         *
         * @param delay delay in milliseconds after which UI is automatically hidden
         */
        public void hideUiAfterDelay(final int delay) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mUiInteraction) {
                        hideUi();
                    }
                }
            }, delay);

        }

        /**
         * Show the activity's interactive elements after delay.
         *
         * @param delay delay in milliseconds after which UI is automatically shown
         */
        public void showUiAfterDelay(final int delay) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUi();
                }
            }, delay);

        }

        /**
         * Uses mSliderHidden rather than the panel state, so the two must stay in step through
         * hideUi and showUi.
         */
        public void toggleUi() {
            if (mSliderHidden) {
                showUi();
            } else {
                hideUi();
            }
        }

        public void notifyUiInteraction() {
            if (!mUiInteraction) {
                mUiInteraction = true;
            }
        }

        public boolean isSliderHidden() {
            return mSliderHidden;
        }
    }

    /**
     * mSlideHandled lets the first upward slide notify interaction and hide the action bar only
     * once per gesture. Each end state (expanded, anchored, collapsed or hidden) resets it.
     */
    private final class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

        private boolean mSlideHandled = false;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // A positive offset counts as sliding up, so a panel resting at 0 does not trigger the
            // one-time handling.
            boolean isSlidingUp = (0 < slideOffset);
            if (isSlidingUp && !mSlideHandled) {

                mSlideHandled = true;

                mUiControl.notifyUiInteraction();

                // Hide ActionBar
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }

            // If necessary, make pager visible
            if (mPager.getVisibility() != View.VISIBLE) {
                mPager.setVisibility(View.VISIBLE);
            }

            // Clears the back-arrow icon set on expand as soon as the panel moves again.
            if (mSliderToolbar.getCompoundDrawables()[0] != null) {
                mSliderToolbar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        /**
         * Offers fill the screen: the drag view is locked to the toolbar, the pager is removed
         * from layout and a back arrow marks the toolbar.
         */
        @Override
        public void onPanelExpanded(View panel) {
            mSlideHandled = false;
            mScrollControl.lockSlider();
            mPager.setVisibility(View.GONE);

            mSliderToolbar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_back_white_24dp, 0, 0, 0);
        }

        @Override
        public void onPanelAnchored(View panel) {
            mSlideHandled = false;
        }

        /**
         * Restores the drag surface and shows the action bar that the upward slide hid.
         */
        @Override
        public void onPanelCollapsed(View panel) {
            mSlideHandled = false;
            mScrollControl.unlockSlider();

            // Reinitialize ActionBar
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }

        @Override
        public void onPanelHidden(View panel) {
            mSlideHandled = false;
        }
    }

    /**
     * Switches the {@link com.sothree.slidinguppanel.SlidingUpPanelLayout}'s drag view between the
     * slider toolbar (locked) and the drag surface (unlocked).
     */
    private final class ScrollControl {

        /**
         * Only the toolbar can drag the panel, and the drag surface is removed from layout.
         */
        public void lockSlider() {
            mSlidingLayout.setDragView(mSliderToolbar);
            mSliderDragSurface.setVisibility(View.GONE);
        }

        /**
         * The drag surface becomes the drag view again and is made visible.
         */
        public void unlockSlider() {
            mSlidingLayout.setDragView(mSliderDragSurface);
            mSliderDragSurface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any full data change hides the progress bar. Nothing here shows it again.
     */
    private final class AdapterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
