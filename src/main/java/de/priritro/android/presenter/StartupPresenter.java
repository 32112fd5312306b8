/*
 * Decides where the app goes at startup. It reads the launch Intent's URI once and runs it through
 * AppUriMatcher twice. The first pass, with FallbackLocatorRouterListener, picks how to find the
 * user; a store link first fetches the store so its position can serve as a fallback location.
 * Once a location is found or skipped, the second pass, with ActivityRouterListener, fetches any
 * entity the URI names over Retrofit and tells the View which activity to start and to finish
 * itself. Locating tries the Play Services locator, then the legacy locator, then stored history,
 * the fallback locator, or the plain main screen. Every path ends in a View call guarded by
 * hasViewAttached, because replies can arrive after the view has been detached; locateUser
 * requires attachView first.
 */
package de.priritro.android.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.mirinix.cimTracker.CimTrackerManager;

import de.priritro.android.Marktjagd;
import de.priritro.android.api.parameter.Geo;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.City;
import de.priritro.android.entity.CityResult;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FallbackLocator;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.Geocoder;
import de.priritro.android.location.GooglePlayServicesLocator;
import de.priritro.android.location.LegacyLocator;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.location.Locator;
import de.priritro.android.location.StoreLocator;
import de.priritro.android.misc.AppUriMatcher;
import de.priritro.android.misc.RemoteSettings;
import de.priritro.android.misc.Settings;
import de.priritro.android.rest.CityService;
import de.priritro.android.rest.CompanyService;
import de.priritro.android.rest.IndustryService;
import de.priritro.android.rest.OfferService;
import de.priritro.android.rest.StoreService;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Presenter for the startup screen. All routing state lives in mUri and mCampaign, which both URI
 * passes and every async callback read.
 */
public final class StartupPresenter extends Presenter<StartupPresenter.View> {

    private final Settings mSettings;
    private final LocationHistory mLocationHistory;
    private final Geocoder mGeocoder;
    private final CityService mCityService;
    private final OfferService mOfferService;
    private final StoreService mStoreService;
    private final CompanyService mCompanyService;
    private final IndustryService mIndustryService;
    private final CimTrackerManager mCimTrackerManager;

    /**
     * The launch URI, read from the Intent on the first locateUser call and reused by both parse
     * passes. It is only reassigned while null, so an Intent without data is read again on the
     * next call.
     */
    @Nullable private Uri mUri;
    /**
     * Campaign derived from the launch URI. It is passed unchanged to every View start call, and
     * once set it is never recomputed.
     */
    @Nullable private String mCampaign;

    public StartupPresenter(
            Settings settings,
            LocationHistory locationHistory,
            CimTrackerManager cimTrackerManager,
            Geocoder geocoder,
            CityService cityService,
            OfferService offerService,
            StoreService storeService,
            CompanyService companyService,
            IndustryService industryService) {
        mSettings = settings;
        mLocationHistory = locationHistory;
        mGeocoder = geocoder;
        mCityService = cityService;
        mOfferService = offerService;
        mStoreService = storeService;
        mCompanyService = companyService;
        mIndustryService = industryService;
        mCimTrackerManager = cimTrackerManager;
    }

    /**
     * Builds a presenter from the application's shared settings, location history and tracker. A
     * new Geocoder and new Retrofit service proxies are created on each call.
     */
    public static StartupPresenter getInstance() {
        Marktjagd app = Marktjagd.getContext();
        Settings settings = app.getSettings();
        LocationHistory locationHistory = app.getLocationHistory();
        CimTrackerManager cimTrackerManager = app.getCimTrackerManager();
        Geocoder geocoder = new Geocoder(app);
        Retrofit retrofit = app.getRetrofit();
        CityService cityService = retrofit.create(CityService.class);
        OfferService offerService = retrofit.create(OfferService.class);
        StoreService storeService = retrofit.create(StoreService.class);
        CompanyService companyService = retrofit.create(CompanyService.class);
        IndustryService industryService = retrofit.create(IndustryService.class);
        return new StartupPresenter(
                settings,
                locationHistory,
                cimTrackerManager,
                geocoder,
                cityService,
                offerService,
                storeService,
                companyService,
                industryService);
    }

    private static boolean isValidDeprecatedUri(@Nullable Uri uri) {
        boolean valid = false;

        if (uri != null && uri.getScheme().equals("cim2") && uri.getHost() != null) {
            List<String> pathSegments = uri.getPathSegments();

            switch (uri.getHost()) {
                case "brochure":
                case "product":
                case "store":
                case "stores":
                    if (pathSegments.size() == 1) {
                        try {
                            // Parsed only to validate the ID, and the value is discarded. Because
                            // it must fit an int, callers can re-parse the segment with
                            // Long.valueOf without it failing. An ID above the int range is
                            // rejected here even though callers would accept it as a long.
                            Integer.parseInt(pathSegments.get(0));
                            valid = true;
                        } catch (NumberFormatException e) {
                            // ID not an integer
                        }
                    }
                    break;
                case "favorites":
                    valid = (pathSegments.size() == 0);
                    break;
            }
        }

        return valid;
    }

    @WorkerThread
    private boolean isAddressWithinBounds(FormattedAddress address) {
        return mGeocoder.isLocationInValidCountry(
                address.getLatitude(), address.getLongitude());
    }

    /**
     * Entry point of the first pass. The view must already be attached, because the URI comes from
     * the view's Intent.
     */
    public void locateUser() {
        if (!hasViewAttached()) {
            throw new IllegalStateException("Call attachView() first");
        }

        // The null check makes sure the Intent URI and the campaign are taken once per presenter,
        // even if locateUser runs again.
        if (mUri == null) {
            // Only want to deal with the Intent URI once
            mUri = getView().getIntent().getData();
            if (mCampaign == null)
                mCampaign = AppUriMatcher.getCampaignFor(mUri);
        }

        // The first pass only chooses a locating strategy; no activity is opened here.
        AppUriMatcher.parse(mUri, new FallbackLocatorRouterListener());
    }

    /**
     * If auto-locate is on, it tries the Play Services locator, and its errors chain on to the
     * legacy locator and then to useLastLocationOrFallback. If it is off, location detection is
     * skipped and the stored or fallback location is used. Both branches report the setting
     * through the view's tracking calls.
     */
    private void doLocate(View view, @Nullable FallbackLocator fallbackLocator) {
        if (hasAutoLocate()) {
            view.trackGaAutoLocalizationEnabled();

            Locator l = new GooglePlayServicesLocator(view.getApplicationContext());
            l.locate(new LocatorListener(), new GPSLocatorErrorListener(fallbackLocator));
        } else {
            view.trackGaAutoLocalizationDisabled();
            useLastLocationOrFallback(fallbackLocator);
        }
    }

    private boolean hasAutoLocate() {
        return mSettings.getBoolean("de.marktjagd.android.Settings.AUTO_LOCATE_ON_STARTUP");
    }

    /**
     * The order is fixed: any stored location wins, then the fallback locator, then the main
     * screen. Only the first branch runs the second pass. The fallback locator reports through its
     * own listeners, and the last branch skips routing entirely.
     */
    private void useLastLocationOrFallback(@Nullable FallbackLocator fallbackLocator) {
        if (!mLocationHistory.getAll().isEmpty()) {
            startActivityForIntentUrl();
        } else if (fallbackLocator != null) {
            fallbackLocator.locate();
        } else {
            startMainActivity();
        }
    }

    /**
     * Saves the new address before routing, because the second pass reads the history for
     * location-based store, product and city requests.
     */
    private void startActivityWithNewLocation(FormattedAddress address) {
        mLocationHistory.add(address);
        startActivityForIntentUrl();
    }

    /**
     * Starts the second pass. Remote settings are reloaded and first-launch tracking runs before
     * the URI is parsed again, this time to open activities.
     */
    private void startActivityForIntentUrl() {
        RemoteSettings.getInstance().reload();
        handleVeryFirstLaunch();
        AppUriMatcher.parse(mUri, new ActivityRouterListener());
    }

    /**
     * Opens the main screen with withLocation set to true and finishes the startup activity. It
     * does nothing if the view has been detached.
     */
    private void startMainActivity() {
        if (hasViewAttached()) {
            getView().startMainActivity(true, mCampaign);
            getView().finishActivity();
        }
    }

    /**
     * The flag is set before the event is sent, so the new-user event is attempted at most once,
     * even if tracking fails.
     */
    private void handleVeryFirstLaunch() {
        if (!mSettings.getBoolean("APP_STARTED")) {
            mSettings.setBoolean("APP_STARTED", true);
            trackInstallReferral();
        }
    }

    private void trackInstallReferral() {
        mCimTrackerManager.getEventClient().trackEvent(
                "NEW_USER", "CREATED", null, false);
    }

    /**
     * Fetches a city by ID and stores its coordinates and title as a new history entry, leaving
     * the other address parts null. Success, an HTTP error and a network failure all end on the
     * main screen; only a successful reply adds an entry.
     */
    void asyncFetchAndStoreNewCity(long cityId) {
        Call<City> call = mCityService.getCityById(cityId);
        call.enqueue(new Callback<City>() {
            @Override
            public void onResponse(Response<City> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    City city = response.body();
                    FormattedAddress fa = new FormattedAddress(
                            city.getLatitude(),
                            city.getLongitude(),
                            null, null,
                            city.getTitle(),
                            null, null);
                    mLocationHistory.add(fa);
                }
                startMainActivity();
            }

            @Override
            public void onFailure(Throwable t) {
                startMainActivity();
            }
        });
    }

    /**
     * Checks whether the user's last location lies in the city a home link asks for. Example: the
     * last location resolves to city 5 and the link names city 7, so city 7 is fetched and stored.
     * If it resolves to 7, or no city is found, the main screen opens with the existing location.
     */
    private class CityIdOverrideCallback implements Callback<CityResult> {

        final long mCityId;

        CityIdOverrideCallback(long cityId) {
            mCityId = cityId;
        }

        @Override
        public void onResponse(Response<CityResult> response, Retrofit retrofit) {
            boolean isDifferentCity = false;
            if (response.isSuccess()) {
                CityResult cityResult = response.body();
                List<City> cities = cityResult.getCities();
                // An empty result yields null, which counts as the same city, so no fetch happens.
                City city = cities.isEmpty() ? null : cities.get(0);
                if (city != null && city.getId() != mCityId) {
                    isDifferentCity = true;
                }
                if (isDifferentCity) {
                    asyncFetchAndStoreNewCity(mCityId);
                    return;
                }
            }
            startMainActivity();
        }

        @Override
        public void onFailure(Throwable t) {
            startMainActivity();
        }
    }

    /**
     * Result handler shared by both locators. A located address outside the accepted countries is
     * discarded. It then falls back with a null locator, so only stored history or the main screen
     * remain, and any store fallback is skipped.
     */
    private class LocatorListener implements Locator.Listener {
        @Override
        public void onSuccess(FormattedAddress address) {
            if (hasViewAttached()) {
                if (isAddressWithinBounds(address)) {
                    startActivityWithNewLocation(address);
                } else {
                    useLastLocationOrFallback(null);
                }
            }
        }
    }

    /**
     * Any fallback-locator error goes straight to the main screen; the error code is ignored.
     */
    private class FallbackLocatorErrorListener implements FallbackLocator.ErrorListener {
        @Override
        public void onError(int error) {
            startMainActivity();
        }
    }

    /**
     * Used when the store's own position becomes the location. The address is stored even if the
     * view has gone. The store activity is then opened directly, without the second pass, so
     * remote settings and first-launch handling are not run on this path.
     */
    private class StoreFallbackLocatorListener implements FallbackLocator.Listener {

        Store mStore;

        StoreFallbackLocatorListener(Store store) {
            mStore = store;
        }

        @Override
        public void onSuccess(FormattedAddress address) {
            mLocationHistory.add(address);
            if (hasViewAttached()) {
                getView().startStoreActivity(mStore, mCampaign);
                getView().finishActivity();
            }
        }
    }

    /**
     * Last step of the locator chain. It hands over to stored history or the fallback only while a
     * view is attached.
     */
    private class LegacyLocatorErrorListener implements Locator.ErrorListener {

        @Nullable final FallbackLocator mFallbackLocator;

        LegacyLocatorErrorListener(@Nullable FallbackLocator fallbackLocator) {
            mFallbackLocator = fallbackLocator;
        }

        @Override
        public void onError(int error) {
            if (hasViewAttached())
                useLastLocationOrFallback(mFallbackLocator);
        }
    }

    /**
     * First locator error handler. It retries with the legacy locator and carries the same
     * fallback locator forward.
     */
    private class GPSLocatorErrorListener implements Locator.ErrorListener {

        @Nullable final FallbackLocator mFallbackLocator;

        GPSLocatorErrorListener(@Nullable FallbackLocator fallbackLocator) {
            mFallbackLocator = fallbackLocator;
        }

        @Override
        public void onError(int error) {
            // Retry with the legacy locator before falling back
            if (hasViewAttached()) {
                Locator l = new LegacyLocator(getView().getApplicationContext());
                l.locate(new LocatorListener(), new LegacyLocatorErrorListener(mFallbackLocator));
            }
        }
    }

    /**
     * Reply to the store fetch for a store link. On success it builds a StoreLocator that can use
     * the store's position. On an HTTP error or a network failure it locates without any fallback.
     */
    private class StoreFallbackLocatorCallback implements Callback<Store> {
        @Override
        public void onResponse(Response<Store> response, Retrofit retrofit) {
            if (hasViewAttached()) {
                if (response.isSuccess()) {
                    Store store = response.body();
                    FallbackLocator l = new StoreLocator(
                            store,
                            mCityService,
                            new StoreFallbackLocatorListener(store),
                            new FallbackLocatorErrorListener());
                    doLocate(getView(), l);
                } else {
                    doLocate(getView(), null);
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (hasViewAttached()) {
                doLocate(getView(), null);
            }
        }

    }

    /**
     * Shared error path for the second-pass fetches. Both handlers are final, so any unsuccessful
     * status or failure always opens the main screen, and subclasses only handle a successful
     * body.
     */
    private abstract class ActivityCallback<T> implements Callback<T> {

        @Override
        public final void onResponse(Response<T> response, Retrofit retrofit) {
            if (response.isSuccess()) {
                onSuccess(response.body());
            } else {
                startMainActivity();
            }
        }

        @Override
        public final void onFailure(Throwable t) {
            startMainActivity();
        }

        public abstract void onSuccess(T x);
    }

    private class CompanyCallback extends ActivityCallback<Company> {
        @Override
        public void onSuccess(Company company) {
            if (hasViewAttached()) {
                getView().startMainActivityForCompany(company, mCampaign);
                getView().finishActivity();
            }
        }
    }

    /**
     * Opens a brochure, optionally at a page. Deprecated brochure links pass a null page.
     */
    private class BrochureCallback extends ActivityCallback<Brochure> {
        @Nullable final Integer mPage;
        BrochureCallback(@Nullable Integer page) {
            super();
            mPage = page;
        }
        @Override
        public void onSuccess(Brochure brochure) {
            if (hasViewAttached()) {
                getView().startBrochureActivity(brochure, mPage, mCampaign);
                getView().finishActivity();
            }
        }
    }

    /**
     * First-pass router. Only store links, new-style or deprecated "store"/"stores", fetch a store
     * as a fallback location; every other route locates without one.
     */
    private class FallbackLocatorRouterListener implements AppUriMatcher.Listener {

        @Override
        public void onInvalidUri(@Nullable Uri uri) {
            if (StartupPresenter.isValidDeprecatedUri(uri)) {
                switch (uri.getHost()) {
                    case "store":
                    case "stores":
                        // Safe to parse because isValidDeprecatedUri confirmed exactly one integer
                        // path segment.
                        Long storeId = Long.valueOf(uri.getPathSegments().get(0));
                        requestStoreFallbackLocator(storeId);
                        break;
                    default:
                        locateWithoutFallbackLocator();
                }
            } else {
                locateWithoutFallbackLocator();
            }
        }

        @Override
        public void onHome(@Nullable Long cityId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onSearch(String searchTerm) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onOffersForSearch(String searchTerm) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onStoresForSearch(String searchTerm) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onIndustry(long industryId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onOffersForIndustry(long industryId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onStoresForIndustry(long industryId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onCompany(long companyId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onOffersForCompany(long companyId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onStoresForCompany(long companyId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onStores() {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onStore(long storeId) {
            requestStoreFallbackLocator(storeId);
        }

        @Override
        public void onOffersForStore(long storeId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onOffers() {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onBrochure(long brochureId, @Nullable Integer page) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onProduct(long productId) {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onFavoriteOffers() {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onFavoriteStores() {
            locateWithoutFallbackLocator();
        }

        @Override
        public void onOffersForFavoriteStores() {
            locateWithoutFallbackLocator();
        }

        /**
         * Skips locating if the view has gone; otherwise the flow would continue without anything
         * to show.
         */
        void locateWithoutFallbackLocator() {
            if (hasViewAttached())
                doLocate(getView(), null);
        }

        /**
         * The store fetch here carries no location, since the user's position is not known yet.
         */
        void requestStoreFallbackLocator(long storeId) {
            Call<Store> call = mStoreService.getStoreById(storeId);
            call.enqueue(new StoreFallbackLocatorCallback());
        }

    }

    /**
     * Second-pass router. It turns each route into a fetch or a direct View call, passing the
     * campaign along.
     */
    private class ActivityRouterListener implements AppUriMatcher.Listener {
        @Override
        public void onInvalidUri(@Nullable Uri uri) {
            // Deprecated links are mapped to their new equivalents; favorites becomes the
            // favorite-store list.
            if (StartupPresenter.isValidDeprecatedUri(uri)) {
                Long id;
                switch (uri.getHost()) {
                    case "store":
                    case "stores":
                        id = Long.valueOf(uri.getPathSegments().get(0));
                        requestStore(id);
                        break;
                    case "product":
                        id = Long.valueOf(uri.getPathSegments().get(0));
                        requestProduct(id);
                        break;
                    case "brochure":
                        id = Long.valueOf(uri.getPathSegments().get(0));
                        requestBrochure(id, null);
                        break;
                    case "favorites":
                        startFavoriteStoreListActivity();
                        break;
                    default:
                        startMainActivity();
                }
            } else if (hasViewAttached()) {
                getView().startMainActivity(false, mCampaign);
                getView().finishActivity();
            }
        }

        /**
         * A home link with a city ID either checks the last location against that city or, with no
         * history, fetches and stores the city. Without an ID it opens the main screen directly.
         */
        @Override
        public void onHome(@Nullable Long cityId) {
            if (cityId != null) {
                FormattedAddress address = mLocationHistory.getLast();
                if (address != null) {
                    // Geo.getValue formats the coordinates into the location parameter the city
                    // lookup expects.
                    String location = Geo.getValue(address.getLatitude(), address.getLongitude());
                    Call<CityResult> call = mCityService.getCityByLocation(location);
                    call.enqueue(new CityIdOverrideCallback(cityId));
                } else {
                    asyncFetchAndStoreNewCity(cityId);
                }
            } else {
                startMainActivity();
            }
        }

        @Override
        public void onSearch(String searchTerm) {
            if (hasViewAttached()) {
                getView().startMainActivityForQuery(searchTerm, mCampaign);
                getView().finishActivity();
            }
        }

        @Override
        public void onOffersForSearch(String searchTerm) {
            if (hasViewAttached()) {
                getView().startOfferListActivityForQuery(searchTerm, mCampaign);
                getView().finishActivity();
            }
        }

        @Override
        public void onStoresForSearch(String searchTerm) {
            if (hasViewAttached()) {
                getView().startStoreListActivityForQuery(searchTerm, mCampaign);
                getView().finishActivity();
            }
        }

        /**
         * The industry, company and store routes below fetch the entity by ID, then open the
         * matching screen in that callback's onSuccess.
         */
        @Override
        public void onIndustry(long industryId) {
            Call<Industry> call = mIndustryService.getIndustryById(industryId);
            call.enqueue(new IndustryCallback());
        }

        @Override
        public void onOffersForIndustry(long industryId) {
            Call<Industry> call = mIndustryService.getIndustryById(industryId);
            call.enqueue(new OffersForIndustryCallback());
        }

        @Override
        public void onStoresForIndustry(long industryId) {
            Call<Industry> call = mIndustryService.getIndustryById(industryId);
            call.enqueue(new StoresForIndustryCallback());
        }

        @Override
        public void onCompany(long companyId) {
            Call<Company> call = mCompanyService.getCompanyById(companyId);
            call.enqueue(new CompanyCallback());
        }

        @Override
        public void onOffersForCompany(long companyId) {
            Call<Company> call = mCompanyService.getCompanyById(companyId);
            call.enqueue(new OffersForCompanyCallback());
        }

        @Override
        public void onStoresForCompany(long companyId) {
            Call<Company> call = mCompanyService.getCompanyById(companyId);
            call.enqueue(new StoresForCompanyCallback());
        }

        @Override
        public void onStores() {
            if (hasViewAttached()) {
                getView().startStoreListActivity(mCampaign);
                getView().finishActivity();
            }
        }

        @Override
        public void onStore(long storeId) {
            requestStore(storeId);
        }

        @Override
        public void onOffersForStore(long storeId) {
            Call<Store> call = mStoreService.getStoreById(storeId);
            call.enqueue(new OffersForStoreCallback());
        }

        @Override
        public void onOffers() {
            if (hasViewAttached()) {
                getView().startOfferListActivity(mCampaign);
                getView().finishActivity();
            }
        }

        @Override
        public void onBrochure(long brochureId, @Nullable Integer page) {
            requestBrochure(brochureId, page);
        }

        @Override
        public void onProduct(long productId) {
            requestProduct(productId);
        }

        @Override
        public void onFavoriteOffers() {
            if (hasViewAttached()) {
                getView().startShoppingListActivity(mCampaign);
                getView().finishActivity();
            }
        }

        @Override
        public void onFavoriteStores() {
            startFavoriteStoreListActivity();
        }

        @Override
        public void onOffersForFavoriteStores() {
            if (hasViewAttached()) {
                getView().startOfferListActivityForFavoriteStores(mCampaign);
                getView().finishActivity();
            }
        }

        /**
         * Shared by the favorites route and the deprecated favorites link.
         */
        void startFavoriteStoreListActivity() {
            if (hasViewAttached()) {
                getView().startFavoriteStoreListActivity(mCampaign);
                getView().finishActivity();
            }
        }

        /**
         * With a stored location, the product is requested together with store data for that
         * position; otherwise it is requested by ID alone.
         */
        void requestProduct(long productId) {
            FormattedAddress address = mLocationHistory.getLast();
            Call<Product> call;
            if (address != null) {
                call = mOfferService.getProductWithStoreById(
                        productId,
                        Geo.getValue(address.getLatitude(), address.getLongitude()));
            } else {
                call = mOfferService.getProductById(productId);
            }
            call.enqueue(new ProductCallback());
        }

        void requestBrochure(long brochureId, @Nullable Integer page) {
            Call<Brochure> call = mOfferService.getBrochureById(brochureId);
            call.enqueue(new BrochureCallback(page));
        }

        /**
         * Like requestProduct: with a stored location the store is requested together with that
         * location, otherwise by ID alone.
         */
        void requestStore(long storeId) {
            FormattedAddress address = mLocationHistory.getLast();
            Call<Store> call;
            if (address != null) {
                call = mStoreService.getStoreWithLocationById(
                        storeId,
                        Geo.getValue(address.getLatitude(), address.getLongitude()));
            } else {
                call = mStoreService.getStoreById(storeId);
            }
            call.enqueue(new StoreCallback());
        }

    }

    /**
     * Like the other ActivityCallback subclasses, it opens a screen for the fetched entity and
     * then finishes the startup activity, if a view is still attached.
     */
    private class IndustryCallback extends ActivityCallback<Industry> {
        @Override
        public void onSuccess(Industry industry) {
            if (hasViewAttached()) {
                getView().startMainActivityForIndustry(industry, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class StoresForCompanyCallback extends ActivityCallback<Company> {
        @Override
        public void onSuccess(Company company) {
            if (hasViewAttached()) {
                getView().startStoreListActivityForCompany(company, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class StoresForIndustryCallback extends ActivityCallback<Industry> {
        @Override
        public void onSuccess(Industry industry) {
            if (hasViewAttached()) {
                getView().startStoreListActivityForIndustry(industry, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class OffersForCompanyCallback extends ActivityCallback<Company> {
        @Override
        public void onSuccess(Company company) {
            if (hasViewAttached()) {
                getView().startOfferListActivityForCompany(company, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class OffersForIndustryCallback extends ActivityCallback<Industry> {
        @Override
        public void onSuccess(Industry industry) {
            if (hasViewAttached()) {
                getView().startOfferListActivityForIndustry(industry, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class OffersForStoreCallback extends ActivityCallback<Store> {
        @Override
        public void onSuccess(Store store) {
            if (hasViewAttached()) {
                getView().startOfferListActivityForStore(store, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class StoreCallback extends ActivityCallback<Store> {
        @Override
        public void onSuccess(Store store) {
            if (hasViewAttached()) {
                getView().startStoreActivity(store, mCampaign);
                getView().finishActivity();
            }
        }
    }

    private class ProductCallback extends ActivityCallback<Product> {
        @Override
        public void onSuccess(Product product) {
            if (hasViewAttached()) {
                getView().startProductActivity(product, mCampaign);
                getView().finishActivity();
            }
        }
    }

    /**
     * Implemented by the startup activity. The presenter calls finishActivity right after each
     * start call, so startup never stays on the back stack.
     */
    public interface View {

        void startMainActivity(boolean withLocation, @Nullable String campaign);

        void startFavoriteStoreListActivity(@Nullable String campaign);

        void startOfferListActivityForFavoriteStores(@Nullable String campaign);

        void startShoppingListActivity(@Nullable String campaign);

        void startBrochureActivity(Brochure brochure, @Nullable Integer page, @Nullable String campaign);

        void startProductActivity(Product product, @Nullable String campaign);

        void startStoreActivity(Store store, @Nullable String campaign);

        void startOfferListActivityForStore(Store store, @Nullable String campaign);

        void startOfferListActivity(@Nullable String campaign);

        void startOfferListActivityForIndustry(Industry industry, @Nullable String campaign);

        void startOfferListActivityForCompany(Company company, @Nullable String campaign);

        void startOfferListActivityForQuery(String query, @Nullable String campaign);

        void startStoreListActivity(@Nullable String campaign);

        void startStoreListActivityForIndustry(Industry industry, @Nullable String campaign);

        void startStoreListActivityForCompany(Company company, @Nullable String campaign);

        void startStoreListActivityForQuery(String query, @Nullable String campaign);

        void startMainActivityForIndustry(Industry industry, @Nullable String campaign);

        void startMainActivityForCompany(Company company, @Nullable String campaign);

        void startMainActivityForQuery(String searchTerm, @Nullable String campaign);

        void finishActivity();

        void showError();

        Context getApplicationContext();

        Intent getIntent();

        void trackGaAutoLocalizationEnabled();

        void trackGaAutoLocalizationDisabled();
    }
}
