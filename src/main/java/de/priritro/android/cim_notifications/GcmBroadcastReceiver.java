/*
 * Forwards each received broadcast to MyGcmIntentService by pointing the intent at that service
 * and starting it, then marks ordered broadcasts as handled with RESULT_OK.
 */
package de.priritro.android.cim_notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context, MyGcmIntentService.class);

        // Hand the message over to the intent service.
        context.startService(intent.setComponent(comp));
        // Result codes only apply to ordered broadcasts, hence the guard.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
