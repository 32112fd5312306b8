/*
 * Receives the alarm set by MessageDeliveryHelper and shows a local notification with the stored
 * message, passing an intent for ResultViewActivity that carries every extra of the alarm intent.
 */
package de.priritro.android.cim_geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirinix.notifications.LocalNotificationHelper;

import de.priritro.android.Marktjagd;
import de.priritro.android.cim_notifications.SettingsProvider;
import de.priritro.android.webview.ResultViewActivity;

public class TimeAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String message = intent.getStringExtra("barcode.intent.extra.NOTIFICATION_MESSAGE");

        final Intent pendingIntent = new Intent(context, ResultViewActivity.class);

        // Copying every extra lets ResultViewActivity read the same search URL and tracking keys
        // that MessageDeliveryHelper wrote.
        pendingIntent.putExtras( intent.getExtras());

        final SettingsProvider settingsProvider = Marktjagd.getContext().getNotificationsSettingsProvider();

        LocalNotificationHelper.showLocalNotification(
                context, message,
                pendingIntent,
                null,
                settingsProvider
        );
    }
}
