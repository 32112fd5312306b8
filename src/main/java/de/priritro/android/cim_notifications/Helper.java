/*
 * Reads the tracking extras that MyGcmIntentService puts on a notification's destination intent
 * and reports a single event through the tracker's event client, but only when the intent is
 * flagged as coming from a notification. The class holds only static code and cannot be
 * instantiated.
 */
package de.priritro.android.cim_notifications;

import android.content.Intent;
import android.text.TextUtils;

import com.mirinix.cimTracker.CimTrackerManager;

/*
Intent Extras der cim_tracker intents:

"de.priritro.android.FromNotification"
"de.priritro.android.TrackingAdd1"
"de.priritro.android.TrackingAdd2"
"de.priritro.android.TrackingTerm"
"de.priritro.android.TrackingType"

 */
public final class Helper {
    public static void trackNotificationClick(Intent intent, CimTrackerManager cimTrackerManager) {
        if (intent.getBooleanExtra("de.priritro.android.FromNotification", false)) {

            String trackingType = intent.getStringExtra("de.priritro.android.TrackingType");
            String trackingAdd1 = intent.getStringExtra("de.priritro.android.TrackingAdd1");
            String trackingAdd2 = intent.getStringExtra("de.priritro.android.TrackingAdd2");
            String trackingTerm = intent.getStringExtra("de.priritro.android.TrackingTerm");

            // A flagged intent without a tracking type is ignored. The term goes into the fourth
            // argument, before the second additional value, and the label is always empty.
            if (!TextUtils.isEmpty(trackingType)) {
                cimTrackerManager.getEventClient().trackEvent(trackingType, "", trackingAdd1, trackingTerm, trackingAdd2, false);
            }
        }
    }

    private Helper() {}
}
