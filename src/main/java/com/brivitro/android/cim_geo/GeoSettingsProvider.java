/*
 * Feeds the geo-campaign framework interface it implements with its configuration. The definitions
 * URL is built from a stored base, and cookies are set for that URL's host before it is returned.
 * The user id and the action-cap flag come from Settings, the API base from AppSettings, and the
 * remaining values are fixed in code.
 */
package com.brivitro.android.cim_geo;

import android.net.Uri;

import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.misc.Settings;

public final class GeoSettingsProvider implements com.mirinix.geocampaignframework.GeoSettingsProvider {

    /**
     * Path appended to the stored base to form the definitions URL.
     */
    public static final String URL_BEACON_DEFINITIONS = "lbs/beacon_definitions";

    private final Settings settings;
    private final AppSettings appSettings;

    public GeoSettingsProvider(Settings settings, AppSettings appSettings) {
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public String getGeoDefinitionsDownloadUrl() {
        // appendEncodedPath adds the path as given without re-encoding, so a base ending in "api"
        // yields a URL ending in "api/lbs/beacon_definitions".
        String url = Uri.parse(settings.getString("GEOSERVER_DEFINITIONS_BASE"))
                .buildUpon()
                .appendEncodedPath(URL_BEACON_DEFINITIONS)
                .build().toString();

        // Default cookies are set for the host on every call, before the URL is handed back.
        appSettings.setDefaultCookiesForHost(url);

        return url;
    }

    @Override
    public String getApiBaseUrl() {
        return appSettings.getBaseUrl();
    }

    @Override
    public String getApplicationKey() {
        return "priritro";
    }

    @Override
    public String getUuid() {
        return settings.getUserUuid();
    }

    @Override
    public boolean isActionCapEnabled() {
        // The same key is written by setActionCapEnabled, so a value stored there is what this
        // returns.
        return settings.getBoolean("GCF_ACTION_CAP_ENABLED");
    }

    @Override
    public void setActionCapEnabled(boolean enabled) {
        settings.setBoolean("GCF_ACTION_CAP_ENABLED", enabled);
    }

    @Override
    public boolean displayInfoLog() {
        return false;
    }

    @Override
    public String getAppVersion() {
        return "9.9.0";
    }

    @Override
    public String getBuildType() {
        return "release";
    }
}
