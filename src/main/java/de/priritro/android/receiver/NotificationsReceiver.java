/*
 * Updates the app badge with the unread notification count whenever the broadcast signalling that
 * notification data was refreshed arrives.
 */
package de.priritro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.priritro.android.cim_notifications.Badge;
import de.priritro.android.cim_notifications.NotificationsManager;

public final class NotificationsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isHandlerFor(intent))
			updateBadge(context);
	}

	private boolean isHandlerFor(Intent intent) {
		// Any other action, and a null action, is ignored.
		return "notifications-json-updated".equals(intent.getAction());
	}

	private void updateBadge(Context context) {
		int count = NotificationsManager.getInstance().getUnreadCount();
		new Badge(context).update(count);
	}

}
