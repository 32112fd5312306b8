/*
 * Checks the notification centre: the drawer of a screen fetches the feed and shows an unread
 * badge, the centre lists the server's notifications, a tapped one opens its link, and leaving the
 * centre tells the receiver, after which a new screen shows no badge.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.priritro.android.R;
import de.priritro.android.cim_notifications.NotificationsManager;
import de.priritro.android.host.AppTest;
import de.priritro.android.receiver.NotificationsReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsActivityTest extends AppTest {

    /**
     * Builds a new search screen on each call, so the badge reflects the state at that moment.
     */
    private static View unreadBadge() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.item_notifications_badge);
    }

    @Test
    public void theCentreListsTheServersNotificationsAndReadingThemClearsTheUnreadBadge() throws Exception {
        // The drawer asks for the feed; once it is there, it shows the unread badge.
        unreadBadge();
        // The badge is read on a new screen only after the feed is cached, because the first
        // screen was built before the feed arrived.
        await("the feed", () -> NotificationsManager.getInstance().getCachedJsonForNotifications() != null);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_notifications_badge).getVisibility());

        screen.findViewById(R.id.item_notifications).performClick();
        Intent centre = awaitStartedActivity();
        ActivityController<NotificationsActivity> notifications = Robolectric.buildActivity(NotificationsActivity.class, centre).setup();
        final View list = notifications.get().findViewById(R.id.contentPlaceholder);
        await("the notifications", () -> texts(list).contains("Frische Vollmilch im Angebot") && texts(list).contains("Neue Gutscheine"));

        // The newest first: the coupons are second.
        ((android.widget.ListView) list).getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:18080/web/coupons",
                awaitStartedActivity().getStringExtra("de.priritro.android.SearchUrl"));

        notifications.pause().stop();
        // Every recorded broadcast is checked; an implicit one has no component and is skipped by
        // the null check.
        boolean badgeTold = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badgeTold |= broadcast.getComponent() != null
                    && broadcast.getComponent().getClassName().equals(NotificationsReceiver.class.getName());
        }
        assertTrue(badgeTold);
        // A fresh screen built after leaving the centre must hide the badge.
        assertEquals(View.GONE, unreadBadge().getVisibility());
    }
}
