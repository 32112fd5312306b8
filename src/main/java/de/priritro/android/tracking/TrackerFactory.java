/*
 * Builds GoogleAnalyticsTracker wrappers around one lazily created, process-wide Analytics
 * Tracker, so all wrappers share it.
 */
package de.priritro.android.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.priritro.android.R;

public final class TrackerFactory {

    /**
     * volatile lets the unlocked first check see a tracker that another thread has already
     * assigned.
     */
    private static volatile Tracker sTracker;


    public static GoogleAnalyticsTracker createGoogleAnalyticsTracker(Context context) {
        return new GoogleAnalyticsTracker(provideGATracker(context));
    }

    // Modified singleton
    private static Tracker provideGATracker(Context context) {
        Tracker t = sTracker;
        if (t == null) {
            synchronized (TrackerFactory.class) {
                t = sTracker;
                // The second check inside the lock keeps two threads from both creating trackers.
                // The first caller's application context is the one used.
                if (t == null) {
                    Context global = context.getApplicationContext();
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(global);
                    analytics.getLogger().setLogLevel(2);
                    sTracker = t = analytics.newTracker(global.getString(R.string.ga_trackingId));
                    t.setAnonymizeIp(true);
                    // 5 * 60 = 300 seconds.
                    t.setSessionTimeout(5 * 60);
                }
            }
        }
        return t;
    }

}
