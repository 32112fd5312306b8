/*
 * Application subclass that builds the app's shared services once at process start and hands them
 * out through getters reached via the static getContext(). onCreate sets API credentials and a
 * shared cookie manager, then builds one OkHttp client with a disk cache. Three Retrofit
 * instances, a Volley queue and Picasso are derived from that client, followed by the tracking,
 * push, attribution and geofencing components, in an order where later steps read fields set by
 * earlier ones. Geofencing is opted in or out only after the location history's first-item
 * broadcast, and foreground and background transitions resume or pause the tracking session. Two
 * background tasks register the push token and report the advertising id, and a stored version
 * code triggers one-time upgrade handling.
 */
package de.priritro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.mirinix.cimTracker.CimTrackerInitializationException;
import com.mirinix.cimTracker.CimTrackerManager;
import com.mirinix.cimTracker.VersionInfo;
import com.mirinix.geocampaignframework.GCFManager;
import com.mirinix.notifications.GcmManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.sjl.foreground.Foreground;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import de.priritro.android.ads.InterstitialAd;
import de.priritro.android.api.Client;
import de.priritro.android.api.ClientUtils;
import de.priritro.android.cim_geo.CampaignEventHandler;
import de.priritro.android.cim_geo.GeoSettingsProvider;
import de.priritro.android.cim_geo.GeoTracking;
import de.priritro.android.cim_notifications.NotificationsTracking;
import de.priritro.android.cim_notifications.SettingsProvider;
import de.priritro.android.http.ApiInterceptor;
import de.priritro.android.http.CimCookieInterceptor;
import de.priritro.android.http.LogInterceptor;
import de.priritro.android.http.OkHttpStack;
import de.priritro.android.location.Geocoder;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.location.LocationHistoryMore;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.BitmapCache;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.Settings;
import de.priritro.android.misc.Utils;
import de.priritro.android.popup.PopupControl;
import de.priritro.android.rest.CimService;
import de.priritro.android.restclient.Request;
import de.priritro.android.tracking.AgofSingleton;
import de.priritro.android.tracking.PageImpressionManager;
import de.priritro.android.tracking.TrackerSettingsProvider;
import de.infonline.lib.IOLSession;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

import timber.log.Timber;

public final class Marktjagd extends Application {

    public final static String LOG_TAG = Marktjagd.class.getSimpleName();

    /**
     * Distinct request codes, so the result of a runtime permission request can be matched to the
     * purpose it was asked for.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA_FOR_SCAN = 0;
    public static final int PERMISSIONS_REQUEST_CAMERA_FOR_UPLOAD = 1;
    public static final int PERMISSIONS_REQUEST_LOCATION = 2;

    public static final double HQ_LATITUDE = 51.056;
    public static final double HQ_LONGITUDE = 13.7267;

    /**
     * Assigned as the first step of onCreate and never cleared, so getContext() returns null only
     * before the application object is created.
     */
    private static Marktjagd sContext;

    private Settings mSettings;

    /**
     * One cookie store, installed as the process-wide CookieHandler and also handed to the tracker
     * settings and both CIM cookie interceptors.
     */
    private CookieManager mCookieManager;
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private Retrofit mCimRetrofit;
    private Retrofit mCimNotificationsRetrofit;
    private RequestQueue mRequestQueue;
    private FavoritesManager mFavoritesManager;

    private LocationHistory mLocationHistory;

    private ImageLoader mImageLoader;
    private Toast mToast;

    private CimTrackerManager mCimTrackerManager;
    private PageImpressionManager mPageImpressionManager;

    private SettingsProvider mNotificationsSettingsProvider;

    private GCFManager mGcfManager;

    private Foreground.Listener mForegroundListener;

    private GcmManager mGcmManager;

    public static Marktjagd getContext() {
        return sContext;
    }

    @Override
    @SuppressLint("ShowToast")
    public void onCreate() {
        super.onCreate();
        // Must come first: the Picasso builder below calls getContext(), and isGCFAllowedToRun
        // reads sContext.
        sContext = this;

        // Force load ThreeTen.
        AndroidThreeTen.init(this);

        // Three separate request layers each receive the same base URI and key and secret from
        // string resources.
        Request.setBaseUri(getString(R.string.api_base_uri));
        Request.setAuthorization(getString(R.string.api_key), getString(R.string.api_secret));
        de.priritro.android.request.Request.setBaseUri(getString(R.string.api_base_uri));
        de.priritro.android.request.Request.setCredentials(getString(R.string.api_key), getString(R.string.api_secret));
        Client.setBaseUri(getString(R.string.api_base_uri));
        Client.setCredentials(getString(R.string.api_key), getString(R.string.api_secret));

        mSettings = Settings.getInstance(this);
        mLocationHistory = LocationHistory.getInstance(this);
        // Setup GeoFences once the first item broadcast is received. Registered before anything
        // reads the history, whose first read sends it for a history on disk; it arrives after
        // onCreate, when mGcfManager is set.
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself before acting, so setupGeoServices runs once per process even
                // if the action is broadcast again.
                bm.unregisterReceiver(this);
                setupGeoServices();
            }
        };
        bm.registerReceiver(br, new IntentFilter("de.priritro.android.ACTION_ON_FIRST_ITEM"));

        mCookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from every host, and setDefault makes this store the one that
        // java.net connections use.
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(mCookieManager);

        // Setup API clients.
        File cacheDir = Utils.createHttpCacheDir(this);
        // Base client holding the disk cache and LogInterceptor; every Retrofit clones it, while
        // the Volley stack and Picasso use it directly.
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setCache(new Cache(cacheDir, Utils.calculateHttpCacheSize(cacheDir)));
        mOkHttpClient.interceptors().add(new LogInterceptor());
        mRetrofit = createRetrofit(mOkHttpClient);
        mCimRetrofit = createCIMRetrofit(mOkHttpClient);

        // Has to follow createCIMRetrofit, because it reads the CIM base URL from that instance.
        AppSettings.getInstance().setDefaultCookiesForHost(mCimRetrofit.baseUrl().url().toString());

        mCimNotificationsRetrofit = createCIMNotificationsRetrofit(mOkHttpClient);

        // Volley's own cache is disabled; responses go through OkHttpStack and are therefore
        // cached only by the OkHttp disk cache.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack(mOkHttpClient)));
        mRequestQueue.start();

        mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));
        mFavoritesManager = FavoritesManager.getInstance(this);
        // Created with no text and not shown; getToast hands out this single instance, so callers
        // reuse one toast.
        mToast = Toast.makeText(this, null, Toast.LENGTH_SHORT);

        // Setup Picasso.
        Picasso picasso = new Picasso.Builder(getContext()).downloader(new OkHttpDownloader(mOkHttpClient)).build();
        Picasso.setSingletonInstance(picasso);

        // Setup cim-tracker.
        TrackerSettingsProvider settingsProvider = new TrackerSettingsProvider(AppSettings.getInstance(), mLocationHistory, mCookieManager);
        // A tracker that cannot start aborts application start, since later steps and the
        // lifecycle callbacks all need mCimTrackerManager.
        try {
            mCimTrackerManager = CimTrackerManager.getOrCreateInstance(this, settingsProvider);
        }
        catch (CimTrackerInitializationException ex) {
            Timber.w("Failed to initialize CimTracker - %s", ex.getMessage());
            throw new RuntimeException(ex);
        }

        mPageImpressionManager = new PageImpressionManager(mCimTrackerManager);

        // Must be built before initializeGcm, whose background task reads this field.
        mNotificationsSettingsProvider = new SettingsProvider(this, mSettings, getCimRetrofit().create(CimService.class));

        initializeGcm();
        initializeAdjust();

        // Sets mGcfManager, which the first-item receiver needs when setupGeoServices runs after
        // onCreate.
        initializeGeoServices();

        initializeAgof();
        trackAppStart();
        saveAdvertisingId();
        initializeForegroundListener();

        // Registered only after mPageImpressionManager exists, because the callbacks start
        // impressions as soon as an activity resumes.
        registerActivityLifecycleCallbacks(new ActivityLifecycles(mPageImpressionManager));

        InterstitialAd.getInstance().preloadNext();

        // Stores the new version code before the upgrade hooks run. Example: saved 41, current 42
        // runs the hooks once, and the next start finds 42 equal to 42 and skips them.
        if (isFirstStartAfterUpgrade()) {
            saveAppVersionCode(getAppVersionCode());
            PopupControl.getInstance(this).onAppUpgrade();
            LocationHistoryMore.onAppUpgrade(mLocationHistory, new Geocoder(this));
        }
    }

    private void initializeAdjust() {
        String appToken = getString(R.string.adjust_app_token);
        String environment = getString(R.string.adjust_environment);
        // Token, environment and default tracker come from string resources; only warnings and
        // worse are logged.
        AdjustConfig config = new AdjustConfig(getApplicationContext(), appToken, environment);
        config.setDefaultTracker(getString(R.string.adjust_default_tracker));
        config.setLogLevel(LogLevel.WARN);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Each attribution change is serialized to JSON with a plain Gson and recorded as
                // an ADJUST_SENT tracker event.
                String attributionJson = new Gson().toJson(attribution);
                mCimTrackerManager.getEventClient().trackEvent("ADJUST_SENT", "", attributionJson, false);
            }
        });
        Adjust.onCreate(config);
    }

    /**
     * Called from onCreate and again on every return to foreground; each call fetches the manager
     * and calls setup with a new settings provider, campaign handler and geo tracking.
     */
    private void initializeGeoServices() {
        // Initialize GeoFencing.
        mGcfManager = GCFManager.getInstanceForApplication(this);
        GeoSettingsProvider settingsProvider = new GeoSettingsProvider(mSettings, mLocationHistory);

        CampaignEventHandler campaignEventHandler = new CampaignEventHandler(this, mGcfManager, mCimTrackerManager);
        GeoTracking geoTracking = new GeoTracking(mCimTrackerManager);
        mGcfManager.setup(settingsProvider, campaignEventHandler, geoTracking);
    }

    /**
     * Opts GeoFencing in or out and checks for definition updates when due.
     */
    public void setupGeoServices() {
        // The else branch actively opts out, so a manager that was opted in earlier stops when a
        // precondition is no longer met.
        if (isGCFAllowedToRun()) {
            // Read before optIn, because afterwards hasOptedIn would be true and the first opt-in
            // could not be detected.
            boolean firstOptIn = !mGcfManager.hasOptedIn();
            mGcfManager.optIn();
            // The first opt-in always downloads definitions; later calls download only when the
            // 46-hour cap has passed.
            if (firstOptIn || checkGCFDefinitionsDownloadFrequencyCap()) {
                mGcfManager.checkForUpdates("app_start");
            }
            mGcfManager.setupUpdateScheduler();
        }
        else {
            // Make sure GCF does not run.
            mGcfManager.optOut();
        }
    }

    public Settings getSettings() {
        return mSettings;
    }

    /**
     * Returns a clone, so callers can add interceptors or change settings without altering the
     * shared base client.
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient.clone();
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public Retrofit getCimRetrofit() {
        return mCimRetrofit;
    }

    public Retrofit getCimNotificationsRetrofit() {
        return mCimNotificationsRetrofit;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public LocationHistory getLocationHistory() {
        return mLocationHistory;
    }

    public FavoritesManager getFavoritesManager() {
        return mFavoritesManager;
    }

    public Toast getToast() {
        return mToast;
    }

    public CimTrackerManager getCimTrackerManager() {
        return mCimTrackerManager;
    }

    public PageImpressionManager getPageImpressionManager() {
        return mPageImpressionManager;
    }

    public SettingsProvider getNotificationsSettingsProvider() {
        return mNotificationsSettingsProvider;
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }

    /**
     * Throttle GeoCampaign download to 46 hours.
     */
    private boolean checkGCFDefinitionsDownloadFrequencyCap() {
        long lastFetch = mSettings.getLong("BEACON_DEFINITIONS_TS");
        long now = new Date().getTime();
        final int GEO_CAMPAIGN_RELOAD_INTERVAL_HOURS = 46;
        // The interval is 46 × 3,600 × 1,000 = 165,600,000 ms, computed as long because of 1000L.
        // Example: a last fetch 47 hours ago gives true, and one 45 hours ago gives false.
        return lastFetch + (GEO_CAMPAIGN_RELOAD_INTERVAL_HOURS * 3600 * 1000L) < now;
    }


    private Retrofit createRetrofit(OkHttpClient client) {
        // The API key interceptor goes on a clone, so the base client and the CIM clients do not
        // send it.
        OkHttpClient retroClient = client.clone();
        retroClient.interceptors().add(new ApiInterceptor(getString(R.string.api_key), getString(R.string.api_secret)));

        // Persister with ApiMatcher makes every Date field go through DateTransform, and the
        // non-strict converter tolerates XML elements that the model classes do not declare.
        Serializer serializer = new Persister(new ApiMatcher());
        return new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_uri))
                .client(retroClient)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(serializer))
                .build();
    }

    private Retrofit createCIMRetrofit(OkHttpClient client) {
        OkHttpClient clientClone = client.clone();
        // Adds the cookie interceptor backed by the shared mCookieManager, so CIM calls see the
        // same cookies as the tracker settings.
        clientClone.interceptors().add(new CimCookieInterceptor(mCookieManager));

        return new Retrofit.Builder()
                .baseUrl(getString(R.string.api_cim_base_uri))
                .client(clientClone)
                .build();
    }

    private Retrofit createCIMNotificationsRetrofit(OkHttpClient client) {
        OkHttpClient clientClone = client.clone();
        clientClone.interceptors().add(new CimCookieInterceptor(mCookieManager));
        // Notification responses encode dates as text such as 2016-03-01 14:05:00, which this Gson
        // parses into Date fields.
        Gson notificationsGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        return new Retrofit.Builder()
                .baseUrl(getString(R.string.api_cim_notifications_base_uri))
                .client(clientClone)
                .addConverterFactory(GsonConverterFactory.create(notificationsGson))
                .build();
    }

    private void initializeAgof() {
        String agofAppId = getResources().getString(R.string.agof_inapp_survey_id);
        IOLSession.initIOLSession(this, agofAppId, false);
        AgofSingleton.INSTANCE.initialize(this);
    }

    private void trackAppStart() {
        // Example event label: tablet: 1,ver: followed by the device information, while the extra
        // field lists the geofencing, push and tracking library versions.
        String tabletInfo = Utils.isTablet(this) ? "tablet: 1" : "tablet: 0";
        String additionalInfo = "gcf_ver:" + GCFManager.getLibraryVersion() + ",apn_ver:" + GcmManager.getLibraryVersion() + ",tracking_ver:" + VersionInfo.getLibraryVersion();
        mCimTrackerManager.getEventClient().trackEvent("APP", "START", tabletInfo + ",ver:" + AppSettings.getInstance().deviceInformation(),
                null, additionalInfo, false);
    }

    private void initializeForegroundListener() {
        // Foreground expires a stale session before resuming the tracker session, then runs geo
        // setup again; background submits queued events before pausing and records the pause time.
        mForegroundListener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                AppSettings.getInstance().expireSessionIfNecessary();
                mCimTrackerManager.getSessionClient().resumeSession();
                initializeGeoServices();
            }

            @Override
            public void onBecameBackground() {
                mCimTrackerManager.getEventClient().submitEvents();
                mCimTrackerManager.getSessionClient().pauseSession();
                mSettings.setLong("pause_timestamp", new Date().getTime());
            }
        };
        // MyForeground must be registered as lifecycle callbacks to receive activity events before
        // it can notify the listener.
        MyForeground foreground = new MyForeground();
        registerActivityLifecycleCallbacks(foreground);
        foreground.addListener(mForegroundListener);
    }


    private boolean isGCFAllowedToRun() {
        // We need Notifications enabled to run the Beacons.
        String reason = null;
        boolean isGCFEnabled = true;

        if (!mSettings.getBoolean("GCM_ENABLED")) {
            reason = "Notifications disabled";
            isGCFEnabled = false;
        } else if (!mSettings.getBoolean("ENABLE_GEO_FENCES")) {
            reason = "GeoFence kill switch";
            isGCFEnabled = false;
        } else if (!AppSettings.getInstance().getLocationEnabled()) {
            reason = "location permission denied";
            isGCFEnabled = false;
        }
        else if (!GCFManager.getInstanceForApplication(sContext).checkPlayServices()) {
            reason = "PlayServices unavailable";
            isGCFEnabled = false;
        }

        Timber.i("GCF %s. Reason: %s", (isGCFEnabled ? "enabled" : "disabled"), reason);

        return isGCFEnabled;
    }

    private void initializeGcm() {
        final Marktjagd marktjagd = this;
        // The push manager is created and its token requested on an AsyncTask worker thread, and
        // mGcmManager is assigned on that thread; the token is requested only when Play Services
        // is available.
        AsyncTask<Void, Void, Void> workerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mGcmManager = new GcmManager(marktjagd, mNotificationsSettingsProvider, new NotificationsTracking(mCimTrackerManager));
                if (mGcmManager.checkPlayServices(marktjagd)) {
                    mGcmManager.initGCMToken();
                }
                else {
                    Timber.i("No valid Google Play Services APK found.");
                }

                return null;
            }
        };

        workerTask.execute();
    }

    private void saveAdvertisingId() {
        final Marktjagd marktjagd = this;
        AsyncTask<Void, Void, Void> workerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread because the advertising id lookup blocks. A lookup
                // exception is tracked with its message, and adInfo stays null, which also
                // triggers the ANDROID_AD_ID_NULL event below.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(marktjagd);
                }
                catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    mCimTrackerManager.getEventClient().trackEvent("ANDROID_AD_ID_EXCEPTION", "", e.getMessage(), null, null, true);
                }

                if (adInfo != null) {
                    String adId = adInfo.getId();
                    String disabled = String.valueOf(adInfo.isLimitAdTrackingEnabled());
                    // Concatenates id, limit-tracking flag and base URL. Example: id X, flag false
                    // and base URL U give X + false + U, so a change in any of the three triggers
                    // a new report.
                    final String adIdHash = String.format("%s%s%s", adId, disabled, AppSettings.getInstance().getBaseUrl());
                    String savedAdIdHash = mSettings.getString("ADVERTISING_ID_HASH");

                    if (!savedAdIdHash.equals(adIdHash)) {
                        Call<Void> call = mCimRetrofit.create(CimService.class).getSaveAsid(adId, disabled);
                        call.enqueue(new retrofit.Callback<Void>() {
                            @Override
                            public void onResponse(Response<Void> response, Retrofit retrofitInstance) {
                                if (response.isSuccess()) {
                                    // Stored only after a successful response, so a failed report
                                    // is retried on the next start.
                                    mSettings.setString("ADVERTISING_ID_HASH", adIdHash);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
                    }
                } else {
                    mCimTrackerManager.getEventClient().trackEvent("ANDROID_AD_ID_NULL", "", null, true);
                }

                return null;
            }
        };

        workerTask.execute();
    }

    private int getAppVersionCode() {
        try {
            // A missing own package is treated as impossible and rethrown as a RuntimeException.
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return currentVersionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // App is supposed to exist.
            throw new RuntimeException(e);
        }
    }

    private boolean isFirstStartAfterUpgrade() {
        int currentVersionCode = getAppVersionCode();
        // The stored value is a long narrowed to int for comparison with the package version code.
        int savedVersionCode = (int) mSettings.getLong("de.marktjagd.android.Settings.VERSION_CODE");

        return savedVersionCode < currentVersionCode;
    }

    private void saveAppVersionCode(int versionCode) {
        mSettings.setLong("de.marktjagd.android.Settings.VERSION_CODE", versionCode);
    }

    // Treats an activity's onResume as the start signal instead of onStart, so
    // Foreground.Listener.onBecameForeground fires when the first activity is resumed.
    private static class MyForeground extends Foreground {
        @Override
        public void onActivityResumed(Activity activity) {
            // Foreground defines the application as "in foreground" when the first onStart
            // method is called and not only when the first onResume method is called.
            super.onActivityStarted(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Do not want to call the super implementation.
        }
    }

    private static class ApiMatcher implements Matcher {
        @Override
        public Transform<?> match(Class type) throws Exception {
            if (type.equals(Date.class)) {
                return new DateTransform();
            }

            return null;
        }
    }

    /**
     * Reading and writing both use ClientUtils.getDateFormat(), so a Date written out can be
     * parsed back; a malformed string raises ParseException.
     */
    private static class DateTransform implements Transform<Date> {
        @Override
        public Date read(String s) throws ParseException {
            return ClientUtils.getDateFormat().parse(s);
        }

        @Override
        public String write(Date date) {
            return ClientUtils.getDateFormat().format(date);
        }
    }
}
