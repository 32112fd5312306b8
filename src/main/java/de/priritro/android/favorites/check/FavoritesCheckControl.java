package de.priritro.android.favorites.check;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import timber.log.Timber;

/**
 * Helper class to control {@link FavoritesCheckService}. This class manages the {@link AlarmManager} that sends
 * {@link FavoritesCheckService#ACTION_CHECK_STORES} intents to the service.
 */
public final class FavoritesCheckControl {

    private final AlarmManager mAlarmManager;
    private final PendingIntent mPendingIntent;
    private final NotificationManager mNotificationManager;

    /**
     * Constructor.
     *
     * @param context a context. Must not be {@code null}.
     */
    public FavoritesCheckControl(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is built once and reused, so cancelAlarm cancels the same one that
        // enablePeriodicalChecks scheduled.
        mPendingIntent = buildPendingIntentForNotificationService(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static PendingIntent buildPendingIntentForNotificationService(Context context) {
        Intent serviceIntent = new Intent(context, FavoritesCheckService.class);
        serviceIntent.setAction(FavoritesCheckService.ACTION_CHECK_STORES);
        // With request code 0 and no flags, an equal intent (same component and action) yields a
        // matching PendingIntent. So another instance of this class can still cancel an alarm set
        // here.
        return PendingIntent.getService(context, 0, serviceIntent, 0);
    }

    /**
     * Enables alarms that ping the notification service once a day, starting in one hour, in order to check for
     * favorite stores with new offers.
     */
    public void enablePeriodicalChecks() {
        Timber.d("enablePeriodicalChecks()");
        // ELAPSED_REALTIME does not wake the device. Inexact repeating lets the system shift and
        // batch deliveries. The first run is about one hour from now, then about daily. Calling
        // this again replaces the earlier schedule for this PendingIntent.
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_DAY,
                mPendingIntent);
    }

    /**
     * Cancels pings to {@link FavoritesCheckService}.
     */
    public void cancelAlarm() {
        Timber.d("cancelAlarm()");
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * Cancels all notifications of this app.
     */
    public void cancelAllNotifications() {
        // This clears every notification posted by the app, not only favorites ones.
        mNotificationManager.cancelAll();
    }

}
