package de.priritro.android.host;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import de.priritro.android.Marktjagd;

/**
 * Ends the app's process after a test. Robolectric creates the application anew for each test but
 * keeps the app's classes loaded, so the singletons that a device keeps for the life of one process
 * are cleared here, and the old request queue is stopped.
 */
public final class AppProcess extends ExternalResource {

    private static final String[] SINGLETONS = {
            "com.squareup.picasso.Picasso",
            "com.mirinix.geocampaignframework.GCFManager",
            "de.priritro.android.activity.NavigationDrawerActivity$NavigationDrawerFragment",
            "de.priritro.android.adapter.AdapterFactory",
            "de.priritro.android.ads.InterstitialAd",
            "de.priritro.android.cim_notifications.NotificationsManager",
            "de.priritro.android.location.LocationHistory",
            "de.priritro.android.misc.AppSettings",
            "de.priritro.android.misc.BitmapCache",
            "de.priritro.android.misc.BitmapPool",
            "de.priritro.android.misc.FavoritesManager",
            "de.priritro.android.misc.InterestsManager",
            "de.priritro.android.misc.RemoteSettings",
            "de.priritro.android.misc.Settings",
            "de.priritro.android.storage.CimDatabaseHelper",
            "de.priritro.android.storage.DatabaseHelper",
            "de.priritro.android.tracking.TrackerFactory",
            "de.priritro.android.user_registration.UserRegister",
    };

    @Override
    protected void after() {
        Marktjagd.getContext().getRequestQueue().stop();
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field managers = Class.forName("com.mirinix.cimTracker.CimTrackerManager").getDeclaredField("instanceMap");
            managers.setAccessible(true);
            ((Map<?, ?>) managers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
