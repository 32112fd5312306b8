package com.mirinix.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

/**
 * Subclasses must set mSettingsProvider before intents arrive, because it is used without null
 * checks. mTracker is optional.
 */
public abstract class GcmIntentService extends IntentService {
    private static final String TAG = "GCMService";

    public static final String GCM_RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    protected PriritroNotificationsSettingsProviderInterface mSettingsProvider;
    protected PriritroNotificationTrackingInterface mTracker;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Get tracking params.
            String additional1 = extras.getString("additional1");
            String additional2 = extras.getString("additional2");
            String term = extras.getString("term");

            // Opt-out is checked before the action, and skipped messages are still tracked as
            // SKIP.
            if (mSettingsProvider.getNotificationsEnabled()) {
                // Only the GCM receive action with a non-empty payload is handled. Anything else
                // is tracked as ERROR with the error appended. Example: additional2 "x" becomes
                // "x,error:badly formatted notification".
                if (GCM_RECEIVE_ACTION.equals(intent.getAction()) && !extras.isEmpty()) {
                    // Track received notification.
                    trackEvent("NOTIF_APN", "RECEIVED", additional1, term, additional2);

                    log("Received: " + extras.toString());

                    onMessageReceived(extras);
                } else {
                    String error = "error:badly formatted notification";
                    if (TextUtils.isEmpty(additional2)) {
                        additional2 = error;
                    } else {
                        additional2 += ("," + error);
                    }

                    log("Received wrongly formatted GCM. Skipping.");
                    trackEvent("NOTIF_APN", "ERROR", additional1, term, additional2);
                }
            } else {
                log("Ignoring received GCM notification : opted-out");
                trackEvent("NOTIF_APN", "SKIP", additional1, term, additional2);
            }
        } else {
            // A payload-less intent has no tracking params, so a fixed label is sent.
            trackEvent("NOTIF_APN", "ERROR", "Incoming GCM had no payload!", null, null);
        }
    }

    /**
     * Override to handle incoming GCM message payloads.
     *
     * @param extras The Bundle extras from the GCM intent.
     */
    protected abstract void onMessageReceived(Bundle extras);

    /**
     * Creates a notification based on values provided in the {@code extras}.
     *
     * @param extras
     */
    protected void sendNotification(Bundle extras) {
        String gcmIdFromPayload = extras.getString("gcm_token");
        // A message carrying a different non-empty token than the stored registration id is
        // dropped. A missing token passes through.
        if (gcmIdFromPayload != null && gcmIdFromPayload.length() > 0
                && !gcmIdFromPayload.equals(mSettingsProvider.getGCMRegistrationId())) {
            trackEvent("ANDROID_OLD_GCM_TOKEN", "", gcmIdFromPayload, null, null);
            return;
        }

        String title = extras.getString("teaser");
        Intent contentIntent = getDestinationIntent(extras);
        String largeIconUrl = extras.getString("large_icon_url");
        String bigPictureUrl = extras.getString("big_picture_url");

        // The teaser becomes the title; no delete intent is attached.
        LocalNotificationHelper.showLocalNotification(this, title, largeIconUrl, bigPictureUrl, contentIntent, null, mSettingsProvider);
    }

    /**
     * Implementations should provide a destination intent based on values in the {@code extras}.
     *
     * @param extras The Bundle extras to extract values from to determine the correct intent.
     * @return
     */
    protected abstract Intent getDestinationIntent(Bundle extras);

    /**
     * Logs a message if debug info is enabled.
     *
     * @param message
     */
    protected void log(@NonNull String message) {
        if (mSettingsProvider.displayInfoLog()) {
            Log.d(TAG, message);
        }
    }

    /**
     * Track events if a tracker is present.
     *
     * @param category
     * @param action
     * @param label
     * @param barcode
     * @param source
     */
    protected void trackEvent(String category, String action, String label, String barcode, String source) {
        // Tracking is silently skipped when no tracker is set.
        if (mTracker != null) {
            mTracker.trackEvent(category, action, label, barcode, source, true);
        }
    }
}
