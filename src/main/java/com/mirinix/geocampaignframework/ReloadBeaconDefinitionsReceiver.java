/*
 * Broadcast receiver that, for any delivered broadcast, optionally logs a debug event and then
 * asks the manager to check for definition updates with the source "scheduler". The check runs
 * only if the last recorded definitions download is more than a day old.
 */
package com.mirinix.geocampaignframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ReloadBeaconDefinitionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCFManager gcfManager = GCFManager.getInstanceForApplication(context);
        
        if (gcfManager.getSettingsProvider().displayInfoLog()) {
            gcfManager.trackEvent("ANDROID_DEBUG", "", "app_start in ReloadBeaconDefinitionsReceiver.onReceive", "", "", false);
        }
        
        if (checkGCFDefinitionsDownloadFrequencyCap(context)) {
            GCFManager.getInstanceForApplication(context).checkForUpdates("scheduler");
        }
    }
    
    private boolean checkGCFDefinitionsDownloadFrequencyCap(Context context) {
        GCFManager gcfManager = GCFManager.getInstanceForApplication(context);
        
        long lastDownloadTimestamp = gcfManager.getBeaconDefinitionsDownloadTimestamp();
        long now = new Date().getTime();
        
        // 24*60*60*1000 = 86,400,000 ms. For a download at time T, this returns true only once now
        // is past T + 86,400,000, so exactly 24 hours later still returns false.
        return ((lastDownloadTimestamp + (24 * 60 * 60 * 1000)) < now);
    }

}
