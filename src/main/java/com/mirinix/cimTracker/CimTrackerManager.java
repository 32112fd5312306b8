package com.mirinix.cimTracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

import java.util.Date;
import java.util.HashMap;

/**
 * The <code>CimTrackerManager</code> class is the main entry point for the stats tracking API. Instances are kept
 * per analytics app ID. The correct usage is to call the static {@link CimTrackerManager#getOrCreateInstance(Context,
 * TrackerSettingsProviderInterface)} method that will return an
 * instantiated <code>CimTrackerManager</code>. Calling it again with settings that have the same analytics app ID
 * returns the same instance.
 */
public class CimTrackerManager {
    /**
     * Keyed by analytics app ID and guarded by synchronizing on the map itself. HashMap accepts a
     * null key, so all settings without an app ID share one instance.
     */
    private static final HashMap<String, CimTrackerManager> instanceMap = new HashMap<String, CimTrackerManager>();

    private final CimTrackerEventClient mEventClient;
    private final CimTrackerSessionClient mSessionClient;

    /**
     * Set when a session opens and cleared when it closes, so it is null outside a session.
     */
    private Long mSessionStartTime;

    /**
     * Read only by the session-open listener. It holds "unavailable" when the Google Play services
     * package is not installed.
     */
    private String mGooglePlayServicesVersion;

    /**
     * Returns the session client.
     *
     * @return A instance of {@link CimTrackerSessionClient} class.
     */
    public CimTrackerSessionClient getSessionClient() {
        return mSessionClient;
    }

    /**
     * Returns the event client used to post events.
     *
     * @return A instance of {@link CimTrackerEventClient} class.
     */
    public CimTrackerEventClient getEventClient() {
        return mEventClient;
    }

    /**
     * Instantiates the manager with an Amazon Mobile Analytics object.
     * Use getOrCreateInstance() to obtain the tracker instance.
     */
    CimTrackerManager(final Context appContext, TrackerSettingsProviderInterface settingsProvider) throws CimTrackerInitializationException {
        // Stays null when the Cognito ID or app ID is missing or initialization fails. The session
        // client checks for null, so session handling still works without AWS.
        MobileAnalyticsManager analytics = null;
        if (settingsProvider.awsCognitoId() != null && settingsProvider.awsAnalyticsAppId() != null) {
            if (settingsProvider.displayInfoLog()) {
                Log.d("AWS", "Setting up AWS Analytic: " + settingsProvider.awsCognitoId() + "App ID: " + settingsProvider.awsAnalyticsAppId());
            }
            CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(
                            appContext,
                            settingsProvider.awsCognitoId(),
                            Regions.US_EAST_1);

            try {
                AnalyticsConfig config = new AnalyticsConfig();
                config.withAllowsWANDelivery(true);
                // Credentials and analytics both use US_EAST_1. WAN delivery lets events upload
                // over mobile data, not only Wi-Fi.
                analytics = MobileAnalyticsManager.getOrCreateInstance(
                        appContext,
                        settingsProvider.awsAnalyticsAppId(), // Amazon Mobile Analytics App ID
                        Regions.US_EAST_1,
                        credentialsProvider,
                        config
                        );
                // Every event recorded by this analytics client carries the tracker UUID as the
                // "cim_uuid" attribute.
                analytics.getEventClient().addGlobalAttribute("cim_uuid", settingsProvider.getUuid());

            } catch (InitializationException e) {
                // The failure is only logged, and only when info logging is on; construction
                // continues with analytics null.
                if (settingsProvider.displayInfoLog()) {
                    Log.e(getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
                }
            }
        }


        // Built before the event client, because the event client receives it.
        mSessionClient = new CimTrackerSessionClient(
                analytics,
                new SharedPreferencesStore(
                        PreferenceManager.getDefaultSharedPreferences(appContext)
                )
        );

        mEventClient = new CimTrackerEventClient(appContext, settingsProvider, analytics, mSessionClient);

        // Registered only after mEventClient is assigned, because both callbacks use it.
        mSessionClient.addSessionListener(new CimTrackerSessionClient.SessionListener() {
            @Override
            public void onSessionOpen() {
                mSessionStartTime = new Date().getTime();
                mEventClient.trackEvent("APP", "FOREGROUND", null, null, "gps_ver:"+mGooglePlayServicesVersion, true);
            }

            @Override
            public void onSessionClose() {
                // Requires onSessionOpen to have set the start time first. Example: 90 500 ms
                // elapsed gives 90.5 seconds.
                Float secondsInSession = (new Date().getTime() - mSessionStartTime) / 1000.0f;
                mEventClient.trackEvent("APP", "BACKGROUND", null, null, "session_length:"+secondsInSession.toString(), true);
                mSessionStartTime = null;
            }
        });

        // Only the open listener reads this value, and no session can open inside the constructor,
        // so filling it last is enough.
        setGooglePlayServicesVersion(appContext);
    }

    private void setGooglePlayServicesVersion(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            mGooglePlayServicesVersion = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            mGooglePlayServicesVersion = "unavailable";
        }

    }

    /**
     * @param context   accepts both activity context or application context. Application context is recommended.
     * @param settingsProvider the tracker settings
     * @return an instance of CimTrackerManager used to post events.
     * @throws CimTrackerInitializationException
     */
    public static CimTrackerManager getOrCreateInstance(Context context, TrackerSettingsProviderInterface settingsProvider) throws CimTrackerInitializationException {
        synchronized (instanceMap) {
            String appId = settingsProvider.awsAnalyticsAppId();
            // The first settings seen for an app ID win; later calls with the same app ID get that
            // instance and their other settings are not used.
            if (!instanceMap.containsKey(appId)) {
                instanceMap.put(appId, new CimTrackerManager(context, settingsProvider));
            }

            return instanceMap.get(appId);
        }
    }

    /**
     * Backs the session client's ID and timestamp with the default SharedPreferences.
     */
    private class SharedPreferencesStore implements PersistentStore {
        private SharedPreferences mSharedPreferences;

        public SharedPreferencesStore(@NonNull SharedPreferences sharedPreferences) {
            mSharedPreferences = sharedPreferences;
        }

        @Override
        public String getString(@NonNull String key) {
            return mSharedPreferences.getString(key, null);
        }

        @Override
        public Long getLong(@NonNull String key) {
            // -1 is the "absent" marker, so a stored value of -1 also reads back as null.
            Long value = mSharedPreferences.getLong(key, -1);
            if (value == -1) {
                value = null;
            }
            return value;
        }

        @Override
        public void set(@NonNull String key, String value) {
            // commit() writes synchronously on the calling thread before returning.
            mSharedPreferences.edit().putString(key, value).commit();
        }

        @Override
        public void set(@NonNull String key, Long value) {
            // value must not be null, because it is unboxed for putLong.
            mSharedPreferences.edit().putLong(key, value).commit();
        }
    }
}
