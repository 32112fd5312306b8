package com.mirinix.geocampaignframework;

import android.location.Location;

/**
 * displayInfoLog() also decides whether database open errors in GCFManager are rethrown or
 * swallowed.
 */
public interface GeoCampaignsSettingsProviderInterface {

    public Location getLocation();

    public String getBeaconDefinitionsDownloadUrl();

    public boolean displayInfoLog();

    /**
     * Should limit the time the Beacon Ranging is used.
     * @return true if the time cap is enabled
     */
    public boolean getBeaconTimeCapEnabled();

    /**
     * Sets the time cap status for the beacon scanning.
     *
     * @param timeCapBypass the new time cap status
     */
    public void setBeaconTimeCapEnabled(boolean timeCapBypass);
}
