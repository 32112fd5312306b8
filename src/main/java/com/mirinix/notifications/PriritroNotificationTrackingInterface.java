/*
 * Contract for recording a tracked event from its category, action, label, barcode and source,
 * plus a session-check flag.
 */
package com.mirinix.notifications;

/**
 * An internal tracking interface
 */
public interface PriritroNotificationTrackingInterface {

    void trackEvent(String category, String action, String label, String barcode, String source, boolean checkSession);
}
