package de.priritro.android.host;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import de.priritro.android.Marktjagd;
import de.priritro.android.misc.AppSettings;
import standin.StandInServer;

/**
 * Base of the tests that run the app: the stand-in server runs before the first application is
 * created, the app's web base setting points at it, and each test ends the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Singletons that a device keeps for the life of one process. Robolectric creates the
     * application anew for each test but keeps the app's classes loaded, so they are cleared when a
     * test ends.
     */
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

    protected static StandInServer sServer;

    @BeforeClass
    public static void startStandInServer() throws IOException {
        sServer = StandInServer.start();
    }

    @Before
    public void pointAppAtStandInServer() {
        AppSettings.getInstance().setBaseUrl(StandInServer.URL);
    }

    @After
    public void endTest() throws ReflectiveOperationException {
        endProcess();
        sServer.reset();
        // Robolectric resets its own shadows only.
        HostShadows.PlayServices.reset();
        HostShadows.Geofencing.reset();
        System.clearProperty(com.zenberix.scanditsdk.BelritraSDKAutoAdjustingBarcodePicker.FRAME_PROPERTY);
    }

    /**
     * Ends the app's process as Android does: its singletons go and its request queue stops; what
     * it stored stays.
     */
    protected static void endProcess() throws ReflectiveOperationException {
        Marktjagd.getContext().getRequestQueue().stop();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field managers = Class.forName("com.mirinix.cimTracker.CimTrackerManager").getDeclaredField("instanceMap");
        managers.setAccessible(true);
        Field submits = com.mirinix.cimTracker.CimTrackerEventClient.class.getDeclaredField("mExecutor");
        submits.setAccessible(true);
        for (Object manager : ((Map<?, ?>) managers.get(null)).values()) {
            java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService)
                    submits.get(((com.mirinix.cimTracker.CimTrackerManager) manager).getEventClient());
            executor.shutdown();
            try {
                executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ((Map<?, ?>) managers.get(null)).clear();
    }

    /**
     * Restarts the app's process: a new one creates the application again.
     */
    protected static void restartProcess() throws ReflectiveOperationException {
        endProcess();
        Marktjagd.getContext().onCreate();
    }

    /**
     * Taps the item of the screen's toolbar menu.
     */
    protected static void tapMenuItem(android.app.Activity screen, int id) {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(de.priritro.android.R.id.toolbar)).getMenu();
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /**
     * The intent of the app's started service of this type, as Android would start it.
     */
    protected static android.content.Intent startedService(Class<?> type) {
        android.content.Intent intent;
        do {
            intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /**
     * The intent of the app's alarm for this component, as Android would deliver it when it goes
     * off.
     */
    protected static android.content.Intent scheduledAlarm(Class<?> component) {
        android.app.AlarmManager alarms = (android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms()) {
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(component.getName())) {
                return intent;
            }
        }
        throw new AssertionError("No alarm for " + component);
    }

    /**
     * Runs the service with the intent, as Android does.
     */
    protected static void runService(Class<? extends android.app.IntentService> type, android.content.Intent intent) {
        org.robolectric.Robolectric.buildIntentService(type, intent).create().handleIntent();
    }

    /**
     * The next activity of the app that starts, waiting for it up to thirty seconds. The system's
     * screens (a permission request) are passed over.
     */
    protected static android.content.Intent awaitStartedActivity() throws Exception {
        final android.content.Intent[] next = new android.content.Intent[1];
        await("an activity to start", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The next activity of the app that has started, or null; the system's screens are passed
     * over.
     */
    protected static android.content.Intent nextStartedActivity() {
        android.content.Intent next;
        do {
            next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * The texts that the view and its children show.
     */
    protected static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view.getVisibility() == android.view.View.VISIBLE) {
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Waits up to thirty seconds for the condition, letting the main looper and its clock run in between.
     */
    protected static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
