/*
 * Broadcast receiver whose onReceive ignores every intent, so a delivery to it has no effect.
 */
package com.mirinix.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /* No-op */
    }
}
