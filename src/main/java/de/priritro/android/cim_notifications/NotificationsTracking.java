package de.priritro.android.cim_notifications;

import com.mirinix.cimTracker.CimTrackerManager;
import com.mirinix.notifications.PriritroNotificationTrackingInterface;

/**
 * Adapts the notifications library's tracking interface to the app tracker, passing each event's
 * six arguments unchanged and in the same order to the event client.
 */
public final class NotificationsTracking implements PriritroNotificationTrackingInterface {

    private final CimTrackerManager mCimTrackerManager;

    public NotificationsTracking(CimTrackerManager cimTrackerManager) {
        mCimTrackerManager = cimTrackerManager;
    }

    @Override
    public void trackEvent(String eventName, String eventLabel, String address1, String address2, String address3, boolean callReady) {
        mCimTrackerManager.getEventClient().trackEvent(eventName, eventLabel, address1, address2, address3, callReady);
    }
}
