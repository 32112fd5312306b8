/*
 * An abstract base activity that supplies a toolbar, a navigation drawer and a content container,
 * plus the fragment that fills the drawer. onCreate inflates the shared layout, installs the
 * toolbar as the action bar and connects an ActionBarDrawerToggle to the DrawerLayout; subclasses
 * then place their screen with replaceContentFragment. The options menu opens legal, sources and
 * scan screens, and the scan entry may first request camera permission, whose answer arrives in
 * onRequestPermissionsResult. The drawer fragment shows the last known location, hides
 * location-dependent sections when there is none, and starts an activity for each drawer entry. It
 * also loads industries and companies near that location into a filter list, keeping the adapter
 * in a static field so later drawers reuse it unless the launch intent flags a new location.
 */
package de.priritro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.api.parameter.Facet;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.api.parameter.Limit;
import de.priritro.android.cim_notifications.NotificationsManager;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.CompanyResult;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.ModelPathMapper;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.Settings;
import de.priritro.android.misc.Utils;
import de.priritro.android.scan.Intents;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;
import de.priritro.android.widget.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses inherit the drawer, toolbar and menu handling, and supply only their content through
 * replaceContentFragment.
 */
public abstract class NavigationDrawerActivity extends ActionBarActivity {

    /**
     * Boolean extra read by the drawer fragment's hasNewLocation. When it is true in this
     * activity's launch intent, the cached filter adapter is ignored and the data is requested
     * again.
     */
    public static final String INTENT_EXTRA_NEW_LOCATION = "de.marktjagd.android.intent.extra.new_location";

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    private View mNavigationDrawerContainer;

    private Toolbar mToolbar;

    /**
     * Also read directly by the drawer fragment's onClick, so it must be set before any drawer
     * entry can be clicked.
     */
    private GoogleAnalyticsTracker mTracker;

    /**
     * Taken from the application object and reused through setText and show, so repeated messages
     * replace one another instead of stacking.
     */
    private Toast mToast;

    private CimTrackerManager mCimTrackerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, navigation_drawer, drawer_layout and content ids;
        // the lookups below assume none of them is missing.
        setContentView(R.layout.activity_navigation_drawer);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        Marktjagd app = Marktjagd.getContext();
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(this);
        mToast = app.getToast();
        mCimTrackerManager = app.getCimTrackerManager();

        // This call must come before getSupportActionBar, or that call returns no toolbar-backed
        // bar.
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Shows the home indicator that the toggle animates; taps on it reach
            // onOptionsItemSelected and are consumed by the toggle.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mNavigationDrawerContainer = findViewById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The two strings are the accessibility descriptions announced when the drawer opens and
        // when it closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // super runs first so the toggle updates its indicator state before the open event
                // is logged.
                super.onDrawerOpened(drawerView);
                // One menu-open event is logged each time the drawer finishes opening, whether by
                // swipe or by the home button.
                mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_open));
            }
        };

        // setDrawerListener holds a single listener, so this toggle replaces any earlier one.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Sync the toggle once the layout has been set up.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState reads whether the drawer is currently open, which after recreation is
                // only known once the layout has run.
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The anonymous toggle references this activity, so it is detached from the layout before
        // the activity is destroyed.
        mDrawerLayout.setDrawerListener(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Closing on stop means the drawer is shown closed when the user returns; closeDrawer
        // tolerates a missing layout.
        closeDrawer();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its indicator resources after changes such as rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles only the home button, opening or closing the drawer; that click ends
        // here and is not logged as an overflow event.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Every other item, including those that fall to the default branch, is logged under the
        // overflow category with its title, which must be non-null.
        mTracker.trackEvent(getString(R.string.ga_category_overflow), item.getTitle().toString());

        switch (item.getItemId()) {
            case R.id.action_terms:
                // The intent variable declared in this case is in scope for the later cases of the
                // switch and is reused there.
                Intent intent = new Intent(this, TermsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_privacy:
                intent = new Intent(this, PrivacyActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_imprint:
                intent = new Intent(this, ImprintActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_open_source_licenses:
                intent = new Intent(this, OpenSourceLicensesActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_sources:
                // The sources entry shows a URL from resources inside the result-display activity.
                intent = Intents.ResultDisplayIntent.getInstanceForUrl(this,
                        getString(R.string.priritro_sources_url));
                startActivity(intent);
                return true;
            case R.id.action_scan:
                // Without permission the scanner is not started here; it starts only if
                // onRequestPermissionsResult later sees a grant.
                if (!Utils.hasCameraPermission(this)) {
                    Utils.requestCameraPermissionForScan(this);
                } else {
                    startActivity(new Intent(this, ScanActivity.class));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 0 is acted on; results for any other code are ignored.
        switch (requestCode) {
            case 0:
                // An empty grantResults array, as on a cancelled request, counts as a denial, as
                // does a denial of the first permission; only the first entry is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is recorded with the event client before the scanner is launched.
                    mCimTrackerManager.getEventClient()
                                      .trackEvent("ANDROID_CAMERA_PERMISSION",
                                                  "CLICK",
                                                  "yes", null, null, false);
                    startActivity(new Intent(this, ScanActivity.class));
                } else {
                    // tell the user that the camera permission is required
                    mToast.setText(R.string.camera_permissions_toast);
                    mToast.show();
                }
                break;
            default:
                // nothing to do
                break;
        }
    }

    protected final void replaceContentFragment(@NonNull Fragment fragment) {
        // replace removes whatever fragment sits in the content container. commit runs
        // asynchronously and throws IllegalStateException if called after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Does nothing when there is no action bar; a null subtitle clears the existing one.
     */
    protected final void setActionBarTitle(CharSequence title, CharSequence subtitle) {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * The null check allows calls before onCreate has found the layout; the drawer view to close
     * is the navigation_drawer container.
     */
    protected final void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mNavigationDrawerContainer);
        }
    }

    protected final Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Static, so it holds no implicit reference to an activity instance. It must still be hosted
     * by a NavigationDrawerActivity, because onClick casts getActivity() to that type.
     */
    public static class NavigationDrawerFragment extends Fragment implements View.OnClickListener, FilterLayout.Listener {

        private FavoritesManager mFavoritesManager;

        private GoogleAnalyticsTracker mTracker;

        private Settings mSettings;

        private LocationHistory mLocationHistory;

        /**
         * Static, so it is shared by every drawer instance and outlives fragments and activities
         * for the life of the process. It is null until the first successful load, written by
         * CompanyResultListener and read in onCreateView.
         */
        private static FilterAdapter sFilterAdapter;

        @Bind(R.id.location_address_line_1) TextView mLocationLine1;

        @Bind(R.id.location_address_line_2) TextView mLocationLine2;

        @Bind(R.id.industries_ruler_1) View mIndustriesRuler1;

        @Bind(R.id.industries_ruler_2) View mIndustriesRuler2;

        @Bind(R.id.industries_title) TextView mIndustriesTitle;

        /**
         * Shows industries and their companies, and reports a pick back through onIndustryFiltered
         * or onCompanyFiltered.
         */
        @Bind(R.id.industries_list) FilterLayout mIndustriesList;

        @Bind(R.id.item_notifications_badge) BadgeView mNotificationsBadge;

        @Bind(R.id.item_favorite_stores_badge) BadgeView mFavoriteStoresBadge;

        @Bind(R.id.item_homescreen) View mItemStart;

        @Bind(R.id.item_notifications) View mItemNotifications;

        @Bind(R.id.item_search) View mItemSearch;

        @Bind(R.id.item_history) View mItemHistory;

        @Bind(R.id.item_coupons) View mItemCoupons;

        @Bind(R.id.ruler_favorite_stores) View mRulerFavoriteStores;

        @Bind(R.id.item_favorite_stores) View mItemFavoriteStores;

        @Bind(R.id.ruler_shopping_list) View mRulerShoppingList;

        @Bind(R.id.item_shopping_list) View mItemShoppingList;

        @Bind(R.id.item_location) View mItemLocation;

        @Bind(R.id.item_settings) View mItemSettings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Marktjagd app = Marktjagd.getContext();

            mLocationHistory = app.getLocationHistory();
            mFavoritesManager = app.getFavoritesManager();
            mSettings = app.getSettings();
            mTracker = TrackerFactory.createGoogleAnalyticsTracker(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
            // Binding must happen before any @Bind field below is used; until then they are all
            // null.
            ButterKnife.bind(this, view);

            // Set listeners.
            mIndustriesList.setGoogleAnalyticsTracker(mTracker);
            // One onClick handles every drawer entry by comparing the clicked view with the bound
            // fields.
            mIndustriesList.setListener(this);
            mItemStart.setOnClickListener(this);
            mItemNotifications.setOnClickListener(this);
            mItemSearch.setOnClickListener(this);
            mItemHistory.setOnClickListener(this);
            mItemCoupons.setOnClickListener(this);
            mItemFavoriteStores.setOnClickListener(this);
            mItemShoppingList.setOnClickListener(this);
            mItemLocation.setOnClickListener(this);
            mItemSettings.setOnClickListener(this);

            // Only the address text is filled here; section visibility is set in onStart.
            setCurrentLocation();
            // If the activity was started with the new-location extra set to true, null is passed
            // so a fresh request runs even when a cached adapter exists. Otherwise the cache is
            // passed, and while the cache is still null, updateDrawerItems also falls through to a
            // request.
            if (hasNewLocation(getActivity())) {
                updateDrawerItems(null);
            } else {
                updateDrawerItems(sFilterAdapter);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // The static adapter outlives this view, so the list's listener and adapter are
            // cleared before the fields are unbound.
            mIndustriesList.setListener(null);
            mIndustriesList.setAdapter(null);
            // After unbind the view fields are null, which is why CompanyResultListener checks
            // mIndustriesList before using it.
            ButterKnife.unbind(this);
            super.onDestroyView();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Recomputed each time the fragment starts, so a location chosen in another screen
            // reveals the sections when the user returns.
            setSectionsVisibility(mLocationHistory.getLast());
        }

        @Override
        public void onResume() {
            super.onResume();

            // The badge appears only when the unread count is above zero. Both badges are
            // refreshed on every resume, not when their counts change.
            int unread = NotificationsManager.getInstance().getUnreadCount();
            if (unread > 0) {
                mNotificationsBadge.setVisibility(View.VISIBLE);
            } else {
                mNotificationsBadge.setVisibility(View.GONE);
            }

            // The favorite-stores badge is hidden only when no favorite has new offers.
            if (mFavoritesManager.getAllIdsWithNewOffers().isEmpty()) {
                mFavoriteStoresBadge.setVisibility(View.GONE);
            } else {
                mFavoriteStoresBadge.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // The cast throws ClassCastException under any other host. Tracking uses the
            // activity's tracker, not this fragment's mTracker.
            final NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();

            // Views are compared by identity; a click from a view not listed here does nothing.
            if (v == mItemStart) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_home));
                intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
            } else if (v == mItemNotifications) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_notifications));
                intent = new Intent(activity, NotificationsActivity.class);
                startActivity(intent);
            } else if (v == mItemSearch) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_search));
                intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            } else if (v == mItemHistory) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_history));
                intent = new Intent(activity, HistoryActivity.class);
                startActivity(intent);
            } else if (v == mItemCoupons) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_coupons));
                // The coupon address is read from settings under COUPONS_URL, and the extra below
                // sets the page title of the display screen.
                final String url = mSettings.getString("COUPONS_URL");
                intent = Intents.ResultDisplayIntent.getInstanceForUrl(activity, url);
                intent.putExtra("barcode.intent.extra.PAGE_TITLE", getString(R.string.action_coupons));
                startActivity(intent);
            } else if (v == mItemFavoriteStores) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_favorite_stores));
                intent = new Intent(activity, FavoriteStoreListActivity.class);
                startActivity(intent);
            } else if (v == mItemShoppingList) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_shopping_list));
                intent = new Intent(activity, ShoppingListActivity.class);
                startActivity(intent);
            } else if (v == mItemLocation) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_localization));
                intent = new Intent(activity, LocationActivity.class);
                startActivity(intent);
            } else if (v == mItemSettings) {
                activity.mTracker.trackEvent(getString(R.string.ga_category_menu), getString(R.string.ga_action_menu_settings));
                intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onIndustryFiltered(@NonNull Industry industry) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The Industry is passed under the key "industry", which the receiving activity must
            // use to read it back.
            intent.putExtra("industry", industry);
            startActivity(intent);
        }

        @Override
        public void onCompanyFiltered(@NonNull Company company) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The company filter uses the key "company" in the same way.
            intent.putExtra("company", company);
            startActivity(intent);
        }

        private void setSectionsVisibility(FormattedAddress formattedAddress) {
            // With no address, the favorite stores, shopping list and industries sections and
            // their rulers are set to GONE, so they take no space in the drawer.
            if (formattedAddress != null) {
                mRulerFavoriteStores.setVisibility(View.VISIBLE);
                mItemFavoriteStores.setVisibility(View.VISIBLE);
                mRulerShoppingList.setVisibility(View.VISIBLE);
                mItemShoppingList.setVisibility(View.VISIBLE);
                mIndustriesRuler1.setVisibility(View.VISIBLE);
                mIndustriesRuler2.setVisibility(View.VISIBLE);
                mIndustriesTitle.setVisibility(View.VISIBLE);
                mIndustriesList.setVisibility(View.VISIBLE);
            } else {
                mRulerFavoriteStores.setVisibility(View.GONE);
                mItemFavoriteStores.setVisibility(View.GONE);
                mRulerShoppingList.setVisibility(View.GONE);
                mItemShoppingList.setVisibility(View.GONE);
                mIndustriesRuler1.setVisibility(View.GONE);
                mIndustriesRuler2.setVisibility(View.GONE);
                mIndustriesTitle.setVisibility(View.GONE);
                mIndustriesList.setVisibility(View.GONE);
            }
        }

        private boolean hasNewLocation(Activity activity) {
            Intent intent = activity.getIntent();
            // getIntent returns the intent that started the host activity; when the extra is
            // absent the result is false.
            return intent.getBooleanExtra(INTENT_EXTRA_NEW_LOCATION, false);
        }

        private void setCurrentLocation() {
            FormattedAddress address = mLocationHistory.getLast();
            if (address != null) {
                mLocationLine1.setText(address.getAddressLine1());
                String addressLine2 = address.getAddressLine2();
                if (!TextUtils.isEmpty(addressLine2)) {
                    mLocationLine2.setText(addressLine2);
                    mLocationLine2.setVisibility(View.VISIBLE);
                } else {
                    mLocationLine2.setVisibility(View.GONE);
                }
            } else {
                mLocationLine1.setText(R.string.header_location_manually);
                mLocationLine2.setVisibility(View.GONE);
            }
        }

        private void updateDrawerItems(FilterAdapter filterAdapter) {
            // A non-null adapter is shown directly with no request. With null and no known
            // location, nothing happens and the list keeps whatever adapter it already has.
            if (filterAdapter != null) {
                mIndustriesList.setAdapter(filterAdapter);
            } else {
                final FormattedAddress address = mLocationHistory.getLast();
                if (address != null) {
                    final Client<CompanyResult> client =
                            new Client<>(CompanyResult.class, new ModelPathMapper());

                    // The query uses the last location's coordinates, a limit and an industry
                    // facet. Results go to CompanyResultListener and failures to
                    // DefaultErrorListener.
                    client.getAll(new CompanyResultListener(), new DefaultErrorListener(getClass()),
                            new Geo(address.getLatitude(), address.getLongitude()), new Limit(0, 1000),
                            new Facet("industry,0,50,1"));
                }
            }
        }

        /**
         * An inner class, so it refers to this fragment; its response may arrive after the
         * fragment's view has been destroyed.
         */
        private class CompanyResultListener implements Client.Listener<CompanyResult> {
            @Override
            public void onResponse(CompanyResult companyResult) {
                List<Industry> industries = companyResult.getIndustries();
                // Industries are sorted in place by their natural ordering before being handed to
                // the adapter.
                Collections.sort(industries);

                // Maps each industry id to the companies shown under it.
                Map<Long, List<Company>> companies = new HashMap<>();

                List<Company> list = companyResult.getCompanies();
                Collections.sort(list);
                // There are two passes over the sorted companies: this one adds those with offers,
                // the next one those without. Within each industry, companies with offers
                // therefore come first, and each group keeps its sorted order. For example, sorted
                // A (no offers), B (offers), C (offers) in one industry become B, C, A.
                for (Company company : list) {
                    // Every company must have an industry link; its id is boxed to a Long key for
                    // the map.
                    long industryId = company.getIndustryLink().getId();

                    if (!companies.containsKey(industryId)) {
                        companies.put(industryId, new ArrayList<Company>());
                    }

                    if (company.getHasOffers()) {
                        companies.get(industryId).add(company);
                    }
                }

                // Second pass: appends companies without offers after those added in the first
                // pass.
                for (Company company : list) {
                    long industryId = company.getIndustryLink().getId();

                    if (!companies.containsKey(industryId)) {
                        companies.put(industryId, new ArrayList<Company>());
                    }

                    if (!company.getHasOffers()) {
                        companies.get(industryId).add(company);
                    }
                }

                // The result is cached statically before the view check, so it is kept for later
                // drawers even when this one's view is already gone.
                sFilterAdapter = FilterAdapter.getInstance(industries, companies);
                // mIndustriesList is null once onDestroyView has run unbind.
                if (mIndustriesList != null) {
                    mIndustriesList.setAdapter(sFilterAdapter);
                }
            }
        }
    }
}
