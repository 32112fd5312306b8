/*
 * Posts a local notification through three overloads that narrow into one private method. The
 * shortest passes no image URLs, and the middle one uses the app name as title and the message as
 * ticker. The private one assembles the notification with CimNotificationBuilder and hands it to
 * the system NotificationManager under the builder's id.
 */
package com.mirinix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

public class LocalNotificationHelper {

    private static final String TAG = "LocalNotifHelper";

    public static void showLocalNotification(Context mContext, String message, Intent destinationIntent, Intent deleteIntent, PriritroNotificationsSettingsProviderInterface settingsProvider)
    {
        // Passes null for both image URLs, so the notification is built without a large icon or
        // big picture URL.
        LocalNotificationHelper.showLocalNotification(mContext, message, null, null, destinationIntent, deleteIntent, settingsProvider);
    }


    public static void showLocalNotification(Context context, String message, String largeIconUrl, String bigPictureUrl, Intent destinationIntent, Intent deleteIntent, PriritroNotificationsSettingsProviderInterface settingsProvider) {

        String title = settingsProvider.getAppName();
        // message is passed twice, as both ticker and body text.
        LocalNotificationHelper.showLocalNotification(context, title, message, message, largeIconUrl, bigPictureUrl, destinationIntent, deleteIntent, settingsProvider);
    }

    private static void showLocalNotification(Context context, String title, String ticker, String message, String largeIconUrl, String bigPictureUrl, Intent destinationIntent, Intent deleteIntent, PriritroNotificationsSettingsProviderInterface settingsProvider) {

        // Without a destination intent nothing is built or shown, and the call only logs.
        if (destinationIntent == null) {
            Log.i(TAG,"Missing destinationIntent");
            return;
        }

        CimNotificationBuilder builder = new CimNotificationBuilder(context)
                .setSettingsProvider(settingsProvider).setTitle(title).setTicker(ticker)
                .setBigPictureUrl(bigPictureUrl).setMessage(message)
                .setContentIntent(destinationIntent).setDeleteIntent(deleteIntent)
                .setLargeIconUrl(largeIconUrl);

        Notification notification = builder.build();
        // The builder may return null, in which case nothing is posted.
        if (notification != null) {
            showNotification(context, builder.getNotificationId(), notification);
        }
    }

    private static void showNotification(@NonNull  Context context, int notificationId, @NonNull  Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already in use replaces the notification shown under that id.
        notificationManager.notify(notificationId, notification);
    }
}
