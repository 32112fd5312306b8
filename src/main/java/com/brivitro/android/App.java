/*
 * Bootstraps the process when the application starts. It first builds the dependency-injection
 * graph, then wires global networking, cookies, image loading, geo campaigns, Firebase, tracking
 * and loyalty hooks in a fixed order. DaggerApplication calls applicationInjector from
 * super.onCreate, so both component fields are set before the rest of onCreate uses them. The
 * static instance is published under instanceLock near the end of onCreate, and getInstance blocks
 * callers until then. setCimBaseUrl can swap the backend component at runtime, so
 * getCimBackendComponent returns whichever one is current.
 */
package com.brivitro.android;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.DefaultLifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.mirinix.geocampaignframework.Geo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.brivitro.android.components.ApplicationComponent;
import com.brivitro.android.components.ApplicationComponent.CimBackendComponent;
import com.brivitro.android.components.DaggerApplicationComponent;
import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.misc.ApplicationEnvironment;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.modules.ApplicationModule;
import com.brivitro.android.rest.LoganSquareSetup;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class App extends DaggerApplication {
    /**
     * Channel id registered by createNotificationChannel; on Android O and later, notifications
     * posted to this id need that channel to exist.
     */
    public static final String NOTIFICATION_CHANNEL = "main";

    public static final double HQ_LATITUDE = 51.0560;
    public static final double HQ_LONGITUDE = 13.7267;

    /**
     * Request codes for permission requests, matched again in the result callback, so each value
     * must stay distinct.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA_FOR_SCAN = 0;
    public static final int PERMISSIONS_REQUEST_CAMERA_FOR_UPLOAD = 1;
    public static final int PERMISSIONS_REQUEST_LOCATION = 2;


    /**
     * Written once at the end of onCreate while holding instanceLock; getInstance reads it first
     * without the lock.
     */
    private static App instance;
    /**
     * Monitor used both to publish instance and to let getInstance wait for it.
     */
    private static final Object instanceLock = new Object();

    private ApplicationComponent applicationComponent;
    /**
     * Set first in applicationInjector and replaced by setCimBaseUrl, so references obtained
     * earlier may point to the previous backend.
     */
    private CimBackendComponent cimBackendComponent;

    /**
     * Returns at once when instance is set; otherwise waits on instanceLock until onCreate assigns
     * it and calls notifyAll. The loop re-checks after every wakeup or interrupt, so a caller
     * keeps waiting until publication; a call made on the thread running onCreate before that
     * point would never return.
     */
    @Deprecated
    public static App getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (instanceLock) {
            while(instance == null) {
                try {
                    instanceLock.wait();
                } catch (InterruptedException ignored) {
                }
            }

            return instance;
        }
    }

    /**
     * Goes through getInstance, so it blocks until onCreate has published the application
     * instance.
     */
    public static void injectService(Service service) {
        App.getInstance().serviceInjector().inject(service);
    }

    /**
     * Builds the application component, derives the backend subcomponent from it and returns that
     * subcomponent as the injector, so application-level injection uses the backend component's
     * bindings.
     */
    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        applicationComponent = DaggerApplicationComponent.builder()
                .appModule(new ApplicationModule.AppModule(this))
                .build();

        cimBackendComponent = applicationComponent.createCimBackendComponent();

        return cimBackendComponent;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        // super.onCreate triggers applicationInjector; every component access below relies on it
        // having run.
        super.onCreate();

        ApplicationEnvironment.setup();

        AndroidThreeTen.init(this);
        LoganSquareSetup.run();

        // The process-wide cookie handler is installed before default cookies are added for the
        // current host, so those cookies land in the same manager that requests use.
        CookieHandler.setDefault(applicationComponent.getCookieManager());
        applicationComponent.getAppSettings().setDefaultCookiesForCurrentHost();

        // Image loading reuses the app's OkHttpClient, so image requests share its configuration.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this,
                applicationComponent.getOkHttpClient()).build());

        // Geo.prepare throws IllegalStateException on a second call, so this must stay the only
        // call per process.
        Geo.prepare(this, applicationComponent.getGeoSettingsProvider(),
                cimBackendComponent.getCampaignEventHandler(),
                applicationComponent.getGeoTracking());

        initializeFirebase();

        saveAdvertisingId();

        // Return values are discarded; these calls make the components create these objects during
        // startup.
        applicationComponent.getAppsFlyer();

        cimBackendComponent.getJobManager();

        registerActivityLifecycleCallbacks(applicationComponent.getActivityLifecycleCallbacks());

        // Process-level lifecycle: onStart and onStop follow the whole app entering and leaving
        // the foreground rather than single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                cimBackendComponent.getLoyaltyBackend().onAppForeground();
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                applicationComponent.getMixpanel().impressions().removeCurrentSourceIfSelf();
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                // Pending impressions are persisted when the app goes to the background so they
                // are kept if the process is then killed.
                cimBackendComponent.getLoyaltyBackend().onAppBackground();
                applicationComponent.getTrackingManager().persistPendingImpressions();
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                applicationComponent.getTrackingManager().persistPendingImpressions();
            }
        });

        cimBackendComponent.getRemoteSettings().fetch();

        // Keeps a tracking super property equal to whether any favorite store exists; the
        // subscription is never disposed, so it lasts for the process lifetime.
        applicationComponent.getFavoritesManager().favoredStoresIds()
                .subscribeOn(Schedulers.io())
                .subscribe((Collection<String> ids)
                        -> applicationComponent.getMixpanel().setSuperProperty("user.hasfavoritestores", !ids.isEmpty()));

        if (applicationComponent.getRuntimeToggles().hasLoyaltyAchievements()) {
            // scan is seeded with (null, null) and turns each emission into (previous list, copy
            // of current list). scan emits the seed first and then (null, first list), so skip(2)
            // drops both and only pairs of two real lists arrive. Example: emissions [] then [a]
            // give (null,null), (null,[]), ([],[a]); only the last is handled and it reports
            // has_any=true. The copy keeps the remembered previous list from changing along with
            // the emitted collection.
            applicationComponent.getFavoritesManager().favoredStoresIds()
                    .subscribeOn(Schedulers.io())
                    .scan(
                            new Pair<Collection<String>, Collection<String>>(null, null),
                            (pair, ids) -> new Pair<>(pair.second, new ArrayList<>(ids)))
                    .skip(2)
                    .subscribe(idTransition -> {
                        boolean wasEmptyNowNot = idTransition.first.isEmpty() && !idTransition.second.isEmpty();
                        boolean wasNotEmptyNowEmpty = !idTransition.first.isEmpty() && idTransition.second.isEmpty();

                        // Only a switch between none and some sends the action; [a] to [a,b] sends
                        // nothing.
                        if (wasEmptyNowNot || wasNotEmptyNowEmpty) {
                            cimBackendComponent.getLoyaltyBackend().triggerAction(
                                    "STORE_FAVORITES_STATUS_CHANGED",
                                    "has_any",
                                    !idTransition.second.isEmpty()
                            ).subscribe();
                        }
                    });

            // Sends the current has_any value once and then sets the flag, so later starts skip
            // this; the transition stream above reports changes from then on.
            if (!applicationComponent.getSettings().getBoolean("LOYALTY_HAS_SEND_INITIAL_STORE_FAVORTIES_STATUS")) {
                cimBackendComponent.getLoyaltyBackend().triggerAction(
                        "STORE_FAVORITES_STATUS_CHANGED",
                        "has_any",
                        !applicationComponent.getFavoritesManager().getAllIds().isEmpty()
                ).subscribe();

                applicationComponent.getSettings().setBoolean("LOYALTY_HAS_SEND_INITIAL_STORE_FAVORTIES_STATUS", true);
            }
        }

        // The new version code is stored before the popup hook runs, so the check is true for only
        // one start per upgrade.
        if (isFirstStartAfterUpgrade()) {
            saveAppVersionCode(getAppVersionCode());
            applicationComponent.getPopupControl().onAppUpgrade();
        }

        createNotificationChannel();

        // Publication point for getInstance: assigning instance and calling notifyAll under the
        // same lock wakes every thread waiting there.
        synchronized (instanceLock) {
            instance = this;
            instanceLock.notifyAll();
        }


        // Runs after publication, so any getInstance call these lead to returns immediately.
        cimBackendComponent.getFcmManager().sendFCMToken();

        applicationComponent.getCimTrackerEventClient().submitEventsNow();
    }

    public CimBackendComponent getCimBackendComponent() {
        return cimBackendComponent;
    }

    @Deprecated
    public Settings getSettings() {
        return applicationComponent.getSettings();
    }

    @Deprecated
    public OkHttpClient getOkHttpClient() {
        // Builds a new client from the shared one's configuration; settings changed on a builder
        // made from the returned client do not alter the shared instance.
        return applicationComponent.getOkHttpClient().newBuilder().build();
    }

    @Deprecated
    public Retrofit getPortalApiRetrofit() {
        return applicationComponent.getPortalApiRetrofit();
    }

    @Deprecated
    public AppSettings getAppSettings() {
        return applicationComponent.getAppSettings();
    }

    @Deprecated
    public Interceptor getApiInterceptor() {
        return applicationComponent.getApiInterceptor();
    }

    /**
     * Stores the new URL before recreating the backend component, so a component that reads it at
     * creation sees the new value. The application is then re-injected from the new component,
     * remote settings are fetched again, the FCM token is resent and notifications are requested
     * from the new backend.
     */
    public void setCimBaseUrl(String baseUrl) {
        applicationComponent.getAppSettings().setBaseUrl(baseUrl);

        cimBackendComponent = applicationComponent.createCimBackendComponent();
        cimBackendComponent.inject(this);
        cimBackendComponent.getRemoteSettings().fetch();
        cimBackendComponent.getFcmManager().resendFCMToken();
        cimBackendComponent.getNotificationsManager().requestNotifications();
    }

    @SuppressLint("CheckResult")
    private void saveAdvertisingId() {
        // With the toggle off, the advertising id is neither read nor sent.
        if (!applicationComponent.getToggles().sendAdvertisingId()) {
            return;
        }

        App app = this;

        // getAdvertisingIdInfo blocks, so subscribeOn(Schedulers.io()) moves the whole chain off
        // the calling thread.
        Single.fromCallable(() -> AdvertisingIdClient.getAdvertisingIdInfo(this))
                .flatMap(adInfo -> {
                    String id = adInfo.getId();
                    String isLimitAdTrackingEnabled = String.valueOf(adInfo.isLimitAdTrackingEnabled());

                    // Fingerprint of what was last sent: id "x", limit flag false and base URL U
                    // give "xfalseU". Changing the backend URL changes the fingerprint, so the id
                    // is sent again to the new backend.
                    String hash = String.format(
                            "%s%s%s",
                            id,
                            isLimitAdTrackingEnabled,
                            applicationComponent.getAppSettings().getBaseUrl()
                    );

                    String oldHash = applicationComponent.getSettings().getString("REINTRODUCED_ADVERTISING_ID_HASH");

                    if (!hash.equals(oldHash)) {
                        return app.cimBackendComponent.getCimService().getSaveAsid(id, isLimitAdTrackingEnabled)
                                .andThen(Single.just(hash));
                    }

                    // When the fingerprint is unchanged, never() emits nothing, so neither the
                    // success nor the error callback runs and nothing is stored or tracked.
                    return Single.never();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(hash -> {
                    applicationComponent.getSettings().setString("REINTRODUCED_ADVERTISING_ID_HASH", hash);
                    applicationComponent.getCimTrackerEventClient()
                            .trackSystemEvent("APP_ADID_SENT", "", null, null, (String) null);
                }, exception -> {
                    // IO and Play services failures are tracked with their message; a
                    // NullPointerException gets its own event; any other error is dropped without
                    // tracking.
                    if (exception instanceof IOException
                            || exception instanceof GooglePlayServicesRepairableException
                            || exception instanceof GooglePlayServicesNotAvailableException) {
                        applicationComponent.getCimTrackerEventClient()
                                .trackSystemEvent("APP_ADID_ERROR", "", exception.getMessage(), null, (String) null);
                    } else if (exception instanceof NullPointerException) {
                        applicationComponent.getCimTrackerEventClient().trackSystemEvent("APP_ADID_NULL", "", null);
                    }
                });
    }

    private void initializeFirebase() {
        // Firebase options are read from string resources, and the app is initialized explicitly
        // with them.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.firebase_application_id))
                .setApiKey(getString(R.string.firebase_api_key))
                .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                .build();

        FirebaseApp.initializeApp(this, options);
    }

    /**
     * A stored version code lower than the installed one marks the first start after an upgrade.
     */
    private boolean isFirstStartAfterUpgrade() {
        int currentVersionCode = getAppVersionCode();
        int previousVersionCode = (int) applicationComponent.getSettings().getLong("de.marktjagd.android.Settings.VERSION_CODE");

        return previousVersionCode < currentVersionCode;
    }

    private int getAppVersionCode() {
        try {
            // Looks up the app's own package; a NameNotFoundException is wrapped in a
            // RuntimeException and propagates out of onCreate.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void saveAppVersionCode(int versionCode) {
        applicationComponent.getSettings().setLong("de.marktjagd.android.Settings.VERSION_CODE", versionCode);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O) on; on older devices this returns
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.notification_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
