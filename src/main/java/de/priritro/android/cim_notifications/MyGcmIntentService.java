/*
 * Handles incoming push messages on top of GcmIntentService. On creation it sets up the tracker
 * and settings helpers. A message with a teaser shows a notification and refreshes the
 * notifications feed, while a message without one may only run a callback URL. It also builds the
 * intent opened when a notification is tapped, carrying the extras Helper.trackNotificationClick
 * later reads.
 */
package de.priritro.android.cim_notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mirinix.notifications.GcmIntentService;

import de.priritro.android.Marktjagd;
import de.priritro.android.activity.StartupActivity;
import de.priritro.android.misc.AppUriMatcher;
import de.priritro.android.misc.CallbackHelper;
import de.priritro.android.rest.CimService;
import de.priritro.android.webview.ResultViewActivity;

public final class MyGcmIntentService extends GcmIntentService {
    @Override
    public void onCreate() {
        // The inherited fields mTracker and mSettingsProvider are filled after the base class has
        // been created.
        super.onCreate();

        Marktjagd application = Marktjagd.getContext();
        mTracker = new NotificationsTracking(application.getCimTrackerManager());
        mSettingsProvider = new SettingsProvider(this, application.getSettings(), application.getCimRetrofit().create(CimService.class));
    }

    @Override
    protected void onMessageReceived(Bundle extras) {
        // A message counts as silent when it has no teaser. For example, a payload holding only a
        // callback url runs that callback and shows nothing.
        boolean isSilentPush = extras.getString("teaser") == null;
        if (!isSilentPush) {
            sendNotification(extras);
            NotificationsManager.getInstance().requestNotifications();
        } else {
            String url = extras.getString("url");
            // Silent pushes whose url is missing or is not a callback are dropped.
            if (url != null && CallbackHelper.isCallback(url)) {
                CallbackHelper callbackHelper = new CallbackHelper(this);
                callbackHelper.processRequest(url);
            }
        }
    }

    @Override
    protected Intent getDestinationIntent(Bundle data) {
        String searchUrl = data.getString("url");
        Uri uri = searchUrl != null ? Uri.parse(searchUrl) : null;
        Intent intent;
        // URIs with an app scheme open StartupActivity as a VIEW intent. Anything else, including
        // a missing url, opens ResultViewActivity with the raw url string as its search URL.
        if (AppUriMatcher.hasValidScheme(uri)) {
            // app links start the StartupActivity directly
            intent = new Intent(getApplicationContext(), StartupActivity.class);
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, ResultViewActivity.class);
            intent.setAction("de.priritro.android.PRODUCTSUMMARY");
            intent.putExtra("de.priritro.android.SearchUrl", searchUrl);
        }
        // These keys match the ones Helper reads, so a tap is reported as NOTIF_APN_CLICK with the
        // payload's additional1, additional2 and term.
        intent.putExtra("de.priritro.android.TrackingType", "NOTIF_APN_CLICK");

        intent.putExtra("de.priritro.android.TrackingAdd1", data.getString("additional1"));

        intent.putExtra("de.priritro.android.TrackingAdd2", data.getString("additional2"));
        intent.putExtra("de.priritro.android.TrackingTerm", data.getString("term"));

        intent.putExtra("de.priritro.android.FromNotification", true);
        return intent;
    }
}
