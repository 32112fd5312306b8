/*
 * Fetches a settings document from a remote service through Retrofit and applies it. AGOF tracking
 * is switched on or off, a coupons URL and two JSON lists are saved to local settings, and the
 * geofence flag is updated. Geo services are set up again only when that flag changes. getInstance
 * builds one shared instance under a lock, and reload sends the request asynchronously, handing a
 * successful body to parseRemoteSettings.
 */
package de.priritro.android.misc;

import android.text.TextUtils;

import com.squareup.okhttp.ResponseBody;

import de.priritro.android.Marktjagd;
import de.priritro.android.rest.CimService;
import de.priritro.android.tracking.AgofSingleton;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * Contains all logic related to accessing remote settings
 */
public class RemoteSettings {

    private final Marktjagd mApplication;

    private final Settings mSettings;

    private final AppSettings mAppSettings;

    private static RemoteSettings sInstance;

    private static final Object sInstanceLock = new Object();

    private RemoteSettings() {
        mApplication = Marktjagd.getContext();
        mSettings = mApplication.getSettings();
        mAppSettings = AppSettings.getInstance();
    }

    /**
     * Retrieve a singleton instance of this class
     *
     * @return singleton instance
     */

    public static RemoteSettings getInstance() {
        // Every call takes the lock, so the instance is created only once even when callers race.
        synchronized (sInstanceLock) {
            if (null == sInstance)
                sInstance = new RemoteSettings();
            return sInstance;
        }
    }

    /**
     * Reload the settings asynchronously from cim and store them locally
     */
    public void reload() {
        final Retrofit retrofit = mApplication.getCimRetrofit();
        final Call<ResponseBody> call = retrofit.create(CimService.class)
                .getSettings();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Response<ResponseBody> response, final Retrofit retrofit) {
                if (response.isSuccess()) {
                    final ResponseBody responseBody = response.body();
                    if (null != responseBody) {
                        final String body;
                        try {
                            // Reading the body can throw IOException, which is passed to onFailure
                            // so it is logged like a network failure. A successful response with a
                            // null body is ignored.
                            body = responseBody.string();
                        } catch (IOException e) {
                            onFailure(e);
                            return;
                        }
                        parseRemoteSettings(body);
                    }
                } else {
                    Timber.d("Received error %d from server while fetching settings", response.code());
                }
            }

            @Override
            public void onFailure(final Throwable t) {
                Timber.d(t, "failure to load settings from server");
            }
        });
    }

    private void parseRemoteSettings(final String settings) {
        try {
            // Any exception here, including malformed JSON, is caught below and logged. Steps
            // after the failing one are not applied, while earlier steps stay applied. Missing
            // keys are skipped by the opt methods instead of throwing.
            final JSONObject _settings = new JSONObject(settings);
            setupAgof(_settings);
            setupCouponsUrl(_settings);
            final JSONArray wl = _settings.optJSONArray("WHITELIST_AMEND");
            if (null != wl) {
                mSettings.setString("WHITELIST_AMEND", wl.toString());
            }
            final JSONArray bl = _settings.optJSONArray("BLACKLIST_AMEND");
            if (null != bl) {
                mSettings.setString("BLACKLIST_AMEND", bl.toString());
            }
            setupEnableGeoServices(_settings);
        } catch (Exception e) {
            Timber.d(e, "Error while parsing menu items from settings");
        }
    }

    private void setupCouponsUrl(final JSONObject settings) {
        // A missing or empty value leaves the stored URL unchanged.
        final String couponsUrl = settings.optString("COUPONS_URL");
        if (!TextUtils.isEmpty(couponsUrl)) {
            mSettings.setString("COUPONS_URL", couponsUrl);
        }
    }
    private void setupEnableGeoServices(final JSONObject settings) {
        final boolean previousValue = mSettings.getBoolean("ENABLE_GEO_FENCES");
        // The stored value serves as the default, so a missing key counts as no change.
        // setupGeoServices runs only when the server flips the flag.
        final boolean enableGeoFences = settings.optBoolean("ENABLE_GEO_FENCES", previousValue);
        if (enableGeoFences != previousValue) {
            mSettings.setBoolean("ENABLE_GEO_FENCES", enableGeoFences);
            mApplication.setupGeoServices();
        }
    }

    private void setupAgof(final JSONObject settings) {
        // Tracking is enabled unless the server sends AGOF as false, and it is set again on every
        // successful parse.
        final boolean enabled = settings.optBoolean("AGOF", true);
        if (enabled) {
            AgofSingleton.INSTANCE.enableTracking(mApplication);
        } else {
            AgofSingleton.INSTANCE.disableTracking(mApplication);
        }
    }

}
