/*
 * Supplies the geo campaign framework with its settings: logging off, a beacon definitions URL
 * derived from the app's base URL, a beacon time-cap flag persisted in Settings, and the location
 * of the most recent address in the location history.
 */
package de.priritro.android.cim_geo;

import android.location.Location;
import android.support.annotation.Nullable;

import com.mirinix.geocampaignframework.GeoCampaignsSettingsProviderInterface;

import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.Constants;
import de.priritro.android.misc.Settings;

public final class GeoSettingsProvider implements GeoCampaignsSettingsProviderInterface {
    private final Settings                 mSettings;
    private final LocationHistory          mLocationHistory;

    public GeoSettingsProvider( final Settings settings, final LocationHistory locationHistory ) {
        mSettings        = settings;
        mLocationHistory = locationHistory;
    }

    @Override
    public boolean displayInfoLog() {
        return false;
    }

    @Override
    public String getBeaconDefinitionsDownloadUrl() {
        // The production web server has its own geo server; any other (test) server serves the
        // definitions itself.
        final String base = AppSettings.getInstance().getBaseUrl();
        final String url = base.equals(AppSettings.BASE_URL_PRODUCTION_DE) ? "https://geoserver.example/lbs/beacon_definitions"
                : base + Constants.URL_BEACON_DEFINITIONS;

        // The default cookies are registered for whichever host was chosen before the URL is
        // handed to the framework.
        AppSettings.getInstance().setDefaultCookiesForHost( url );

        return url;
    }

    @Override
    public void setBeaconTimeCapEnabled( boolean status ) {
        // Written under the same key that getBeaconTimeCapEnabled reads, so the flag persists
        // through Settings between calls.
        mSettings.setBoolean("BEACON_TIME_CAP_ENABLED", status);
    }

    @Override
    public boolean getBeaconTimeCapEnabled() {
        return mSettings.getBoolean("BEACON_TIME_CAP_ENABLED");
    }

    @Nullable
    @Override
    public Location getLocation() {
        // Gives null while the location history has no address yet.
        final FormattedAddress formattedAddress = mLocationHistory.getLast();
        return formattedAddress != null ? formattedAddress.getLocation() : null;
    }
}
