package de.priritro.android.tracking;

import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's user interface events to Google Analytics.
 */
public final class GoogleAnalyticsTracker {

    private final Tracker mTracker;

    public GoogleAnalyticsTracker(Tracker tracker) {
        mTracker = tracker;
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null, false);
    }

    public void trackEvent(String category, String action, @Nullable String label) {
        trackEvent(category, action, label, null, false);
    }

    public void trackEvent(String category, String action, @Nullable String label, long value) {
        trackEvent(category, action, label, value, false);
    }

    /**
     * A null label or value is left out of the hit. A non-interaction event does not count as
     * user activity, e.g. a hint that was only shown.
     */
    public void trackEvent(String category, String action, @Nullable String label, @Nullable Long value,
                           boolean nonInteraction) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setNonInteraction(nonInteraction);
        if (label != null) {
            builder.setLabel(label);
        }
        if (value != null) {
            builder.setValue(value);
        }
        mTracker.send(builder.build());
    }
}
