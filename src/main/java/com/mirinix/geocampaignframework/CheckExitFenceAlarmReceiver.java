package com.mirinix.geocampaignframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * Fired by the exit-fence timer: when the user has left the exit fence around the location of
 * the last download, the definitions are downloaded for the new location.
 */
public class CheckExitFenceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCFManager gcfManager = GCFManager.getInstanceForApplication(context);
        Location location = gcfManager.getSettingsProvider().getLocation();
        if (location == null) {
            return;
        }
        float distance = TargetManager.distFrom(
                intent.getDoubleExtra(TargetManager.PARAM_EXIT_FENCE_TIMER_LAT, 0),
                intent.getDoubleExtra(TargetManager.PARAM_EXIT_FENCE_TIMER_LON, 0),
                location.getLatitude(), location.getLongitude());
        if (distance > intent.getLongExtra(TargetManager.PARAM_EXIT_FENCE_TIMER_RADIUS, 0)) {
            gcfManager.checkForUpdates(GCFManager.REFRESH_SOURCE_EXIT_FENCE_TIMER);
        }
    }
}
