/*
 * Feeds push messages to the app as the platform's receive broadcast and checks what follows. A
 * push with a teaser posts a notification, one without runs its command and posts nothing, and
 * pushes are skipped when turned off or when they carry a token that is not the app's. Delivery
 * sends the broadcast, idles the main looper so the receiver runs, then runs the started intent
 * service by hand. Results are read from the notification manager's shadow, the preferences and
 * the events the server got from the tracker.
 */
package de.priritro.android.cim_notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import de.priritro.android.Marktjagd;
import de.priritro.android.activity.StartupActivity;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.HostShadows;
import de.priritro.android.misc.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGcmIntentServiceTest extends AppTest {

    private static Intent push(String teaser, String url) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", url)
                .putExtra("additional1", "campaign-7").putExtra("term", "milch");
        // Without a teaser the push also gets no icon URL, which is how the silent-push test
        // builds a message that should post nothing.
        return teaser == null ? push : push.putExtra("teaser", teaser)
                .putExtra("large_icon_url", "http://127.0.0.1:18080/images/1001_96x96.png");
    }

    /**
     * Android delivers the push to the app's receiver, which hands it to the service. The app is
     * open, so that its tracker has a session to submit to.
     */
    private static void deliver(Intent push) {
        org.robolectric.Robolectric.buildActivity(de.priritro.android.activity.TermsActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // The broadcast reaches the receiver only when the main looper runs, and the service start
        // that the receiver makes is recorded, not run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        runService(MyGcmIntentService.class, startedService(MyGcmIntentService.class));
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean tracked(String event, String action) {
        for (Map<String, Object> track : sServer.tracks()) {
            // equals is called on the given strings, so a track without that key simply does not
            // match.
            if (event.equals(track.get("event")) && action.equals(track.get("action"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withPlayServicesTheStartRegistersATokenThatTheServerHolds() throws Exception {
        HostShadows.PlayServices.setInstalled(true);
        // Restarting creates the application again, so its start-up runs anew now that Play
        // services count as installed.
        restartProcess();

        // The app sends the token, then keeps it.
        await("the token at the server and in the app", () -> sServer.token(AppSettings.getInstance().getUserUuid()) != null
                && sServer.token(AppSettings.getInstance().getUserUuid())
                        .equals(Marktjagd.getContext().getSettings().getString("GCM_REGISTRATION_ID")));
    }

    @Test
    public void aPushWithATeaserPostsANotificationThatOpensItsLink() throws Exception {
        deliver(push("Frische Vollmilch im Angebot", "cim2://products?product_id=1001"));

        await("the notification", () -> posted().size() == 1);
        Notification notification = posted().get(0);
        assertEquals("Frische Vollmilch im Angebot", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.getLargeIcon() != null);
        // Tapping the notification goes through the start-up screen with the push's URL as data,
        // just as a link does.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartupActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("cim2://products?product_id=1001", tap.getDataString());
        await("the receipt at the tracker", () -> tracked("NOTIF_APN", "RECEIVED"));
    }

    @Test
    public void aSilentPushRunsItsCallback() throws Exception {
        deliver(push(null, "cim:///?cmd=agof_opt_out"));

        assertTrue(posted().isEmpty());
        // The audience measurement is turned off for good.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("agof_optout", false));
    }

    @Test
    public void noNotificationAfterOptOutOrForAnotherDevicesToken() throws Exception {
        Marktjagd.getContext().getSettings().setBoolean("GCM_ENABLED", false);
        deliver(push("Neue Gutscheine", "http://127.0.0.1:18080/web/coupons"));
        await("the skip at the tracker", () -> tracked("NOTIF_APN", "SKIP"));

        Marktjagd.getContext().getSettings().setBoolean("GCM_ENABLED", true);
        Marktjagd.getContext().getSettings().setString("GCM_REGISTRATION_ID", "our-token");
        // The token in the push differs from the one stored as GCM_REGISTRATION_ID, so the app
        // reports it as old instead of showing the push.
        deliver(push("Neue Gutscheine", "http://127.0.0.1:18080/web/coupons").putExtra("gcm_token", "another-token"));
        await("the old token at the tracker", () -> tracked("ANDROID_OLD_GCM_TOKEN", ""));

        // posted() holds the notifications of both deliveries, so this one check covers each of
        // them.
        assertTrue(posted().isEmpty());
    }
}
