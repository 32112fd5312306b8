/*
 * Supplies the CIM tracker with its settings, drawn from app settings, the location history and a
 * given cookie manager. Each interface query is answered on demand, so later changes to settings
 * or history show up in the next answer.
 */
package de.priritro.android.tracking;

import android.location.Location;
import android.support.annotation.Nullable;

import com.mirinix.cimTracker.TrackerSettingsProviderInterface;

import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.AppSettings;

import java.net.CookieManager;

public class TrackerSettingsProvider implements TrackerSettingsProviderInterface {

    public static final String BASE_URL_TRACKING = "https://track.example";
    public static final String BRAND_PRIRITRO = "priritro";


    private final AppSettings mAppSettings;
    private final LocationHistory mLocationHistory;
    private final CookieManager mCookieManager;


    public TrackerSettingsProvider(AppSettings appSettings, LocationHistory locationHistory, CookieManager cookieManager) {
        mAppSettings = appSettings;
        mLocationHistory = locationHistory;
        mCookieManager = cookieManager;
    }


    @Override
    public String getTrackingBaseUrl() {
        // Example: with the production base URL, tracking goes to BASE_URL_TRACKING. Any other
        // base URL is used unchanged as the tracking base.
        return mAppSettings.getBaseUrl().equals(AppSettings.BASE_URL_PRODUCTION_DE) ? BASE_URL_TRACKING : mAppSettings.getBaseUrl();
    }

    @Override
    public boolean displayInfoLog() {
        return false;
    }

    @Override
    public String getRevision() {
        return mAppSettings.getAppVersionNumber();
    }

    @Nullable
    @Override
    public Location getLocation() {
        FormattedAddress fa = mLocationHistory.getLast();

        // Returns null when the history has no last address.
        return fa != null ? fa.getLocation() : null;
    }

    @Override
    public String awsCognitoId() {
        // No AWS identifiers are supplied, so this and awsAnalyticsAppId return null.
        return null;
    }

    @Override
    public String awsAnalyticsAppId() {
        return null;
    }

    @Override
    public String getBrand() {
        return BRAND_PRIRITRO;
    }

    @Override
    public String getUuid() {
        return mAppSettings.getUserUuid();
    }

    @Override
    public boolean isLocationEnabledForTracking() {
        // Only reports the user's setting, while getLocation returns a location whatever this
        // says.
        return mAppSettings.getLocationEnabled();
    }

    @Override
    public CookieManager getCookieManager() {
        return mCookieManager;
    }

}
