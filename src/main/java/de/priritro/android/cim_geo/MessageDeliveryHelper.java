/*
 * Schedules a geo campaign message as a one-shot wake-up alarm that later broadcasts to TimeAlarm,
 * with an intent carrying the action URL, tracking fields and message text.
 */
package de.priritro.android.cim_geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.mirinix.geocampaignframework.GeoAction;
import com.mirinix.geocampaignframework.GeoCondition;

import java.util.Date;

public class MessageDeliveryHelper {
    public static void scheduleLocalNotification( Context context, GeoAction action, GeoCondition condition, Date pushDate ) {
        if( pushDate == null ) {
            // A missing push date makes the alarm due now, so the notification shows almost at
            // once.
            pushDate = new Date();
        }

        AlarmManager     am  = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        // Using the truncated current time as request code keeps each alarm's PendingIntent
        // distinct, so FLAG_UPDATE_CURRENT does not replace an earlier pending message whose
        // intent matches.
        int              rc  = (int)System.currentTimeMillis();
        Intent           ni  = getIntent( context, action, condition, TimeAlarm.class );
        PendingIntent    pi  = PendingIntent.getBroadcast( context, rc, ni, PendingIntent.FLAG_UPDATE_CURRENT );

        // RTC_WAKEUP measures the trigger in wall-clock time and wakes the device when it is due.
        am.set( AlarmManager.RTC_WAKEUP, pushDate.getTime(), pi );
    }

    @NonNull
    private static Intent getIntent( final Context context, final GeoAction action, final GeoCondition condition, final Class<?> clazz ) {
        final String url = action.getAction_url();
        // Joins both external ids into one tracking value; for example, ids 7 and 9 give
        // "condition_id:7,action_id:9".
        final String trackingAdd2 = "condition_id:" + condition.getId_extern() + ",action_id:" + action.getId_extern();

        final Intent intent = new Intent( context, clazz );
        intent.setAction( "de.priritro.android.PRODUCTSUMMARY" );
        intent.putExtra( "de.priritro.android.SearchUrl", action.getAction_url() );
        intent.putExtra( "de.priritro.android.FromNotification", true );
        intent.putExtra( "de.priritro.android.TrackingType", "GCF_MESSAGE_OPEN" );
        intent.putExtra( "de.priritro.android.TrackingAdd1", url );
        intent.putExtra( "de.priritro.android.TrackingAdd2", trackingAdd2 );
        intent.putExtra( "barcode.intent.extra.NOTIFICATION_MESSAGE", action.getMessage() );

        return intent;
    }
}
