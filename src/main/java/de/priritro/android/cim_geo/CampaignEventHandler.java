/*
 * Reacts to a geo campaign event. An action with message text becomes a local notification
 * scheduled through MessageDeliveryHelper, and an action with only a URL is handled silently.
 * Either way, a GCF_MESSAGE_SENT event with action id, condition id and type is sent to the
 * tracker.
 */
package de.priritro.android.cim_geo;

import android.content.Context;

import com.mirinix.cimTracker.CimTrackerManager;
import com.mirinix.geocampaignframework.GCFManager;
import com.mirinix.geocampaignframework.GeoAction;
import com.mirinix.geocampaignframework.GeoCampaignsActionHandlerInterface;
import com.mirinix.geocampaignframework.GeoCondition;

import de.priritro.android.misc.CallbackHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class CampaignEventHandler implements GeoCampaignsActionHandlerInterface {
    private final Context              mContext;
    private final GCFManager           mGCFManager;
    private final CimTrackerManager    mCimTrackerManager;

    public CampaignEventHandler( final Context context, final GCFManager gcfManager, final CimTrackerManager cimTrackerManager ) {
        // Stores the application context rather than the one passed in, so no activity context is
        // held for the handler's lifetime.
        mContext           = context.getApplicationContext();
        mGCFManager        = gcfManager;
        mCimTrackerManager = cimTrackerManager;
    }

    @Override
    public void handleGeoCampaignEvent( final GeoAction action, final GeoCondition condition ) {
        final HashMap<String, Object> extraData = new HashMap<>();
        // Stays "push" even when the action has neither message nor URL; such an event is still
        // tracked, though nothing is scheduled or processed.
        String actionType = "push";

        if( action.getMessage() != null && action.getMessage().length() > 0 ) {
            // A null push date makes MessageDeliveryHelper schedule for the current time and
            // leaves delay_until out of the tracked data.
            final Date scheduleForPush = mGCFManager.getActionPushDate( action );
            MessageDeliveryHelper.scheduleLocalNotification( mContext, action, condition, scheduleForPush );

            if( scheduleForPush != null ) {
                // Uses the default locale and time zone with hours and minutes joined, so 14:05
                // gives a time part of "1405".
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HHmm" );
                String           s   = sdf.format( scheduleForPush );
                extraData.put( "delay_until", s );
            }
        } else if ( action.getAction_url() != null ) {
            final String actionUrl   = action.getAction_url();
            actionType = "silent";
            // Only URLs that CallbackHelper recognises as callbacks are acted on; other silent
            // URLs are only tracked.
            if ( CallbackHelper.isCallback( actionUrl ) ) {
                final CallbackHelper        callbackHelper    = new CallbackHelper(mContext);
                callbackHelper.processRequest( actionUrl );
            }
        }

        extraData.put( "action_id", action.getId_extern() );
        extraData.put( "condition_id", condition.getId_extern() );
        extraData.put( "type", actionType);

        mCimTrackerManager.getEventClient().trackEvent( "GCF_MESSAGE_SENT", null, null, extraData );
    }
}
