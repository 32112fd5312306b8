/*
 * Robolectric tests of the geo campaign flow. The app starts at a fixed Dresden location, loads
 * campaign definitions from the test server and registers fences. Crossings are simulated and run
 * through the transition service, and firing the TimeAlarm alarms turns queued messages into
 * notifications that the tests inspect. startInDresden must run before cross or deliverMessages,
 * which act on the fences and alarms it sets up. The last test instead calls the manager's delay
 * calculation directly.
 */
package com.mirinix.geocampaignframework;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.priritro.android.Marktjagd;
import de.priritro.android.activity.StartupActivity;
import de.priritro.android.cim_geo.TimeAlarm;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.host.HostShadows;
import de.priritro.android.misc.CallbackHelper;
import de.priritro.android.webview.ResultViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GCFManagerTest extends AppTest {

    /**
     * The fence of the store most tests cross; the neighbouring store's fence belongs to the same
     * campaign.
     */
    private static final String ALTSTADT = "frischmarkt-altstadt";

    /**
     * The app starts in Dresden on a device with Play services: the definitions come from the
     * server and their fences are registered.
     */
    private static void startInDresden() throws Exception {
        // Play services and the location are set before the process restarts, so the new start
        // runs with both.
        HostShadows.PlayServices.setInstalled(true);
        Device.locateAt(Device.DRESDEN_LATITUDE, Device.DRESDEN_LONGITUDE);
        restartProcess();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Once the definitions are stored, the fence service starts.
        await("the definitions' fences", () -> registerFences());
    }

    /** Runs the fence service as often as it was started; false if it wasn't. */
    private static boolean registerFences() {
        boolean started = false;
        // The update clause runs only after the loop body, so started turns true once at least one
        // start was run. Two queued starts run twice and return true; none returns false at once.
        for (Intent start; (start = startedService(GeoFenceService.class)) != null; started = true) {
            runService(GeoFenceService.class, start);
        }
        return started;
    }

    private static void cross(String fence, int transition) throws Exception {
        HostShadows.Geofencing.cross(fence, transition);
        // The crossing is recorded in the shadow first, so the transition service it starts can
        // then be run with its start intent.
        runService(GeoFenceTransitionIntentService.class, startedService(GeoFenceTransitionIntentService.class));
    }

    /** The messages that go off, as their alarms fire. */
    private static List<Notification> deliverMessages() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent targets TimeAlarm are fired; other scheduled alarms
            // are left alone.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(TimeAlarm.class.getName())) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs the work that the alarms posted to the main thread, so their notifications exist
        // before they are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The list holds every notification posted so far, not only the new ones.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theStartWithALocationRegistersTheFencesOfTheCampaignsNearby() throws Exception {
        startInDresden();

        // The refresh fence is registered alongside the store fences; the registered list serves
        // as the failure message.
        assertTrue(HostShadows.Geofencing.registered().toString(), HostShadows.Geofencing.registered().containsAll(Arrays.asList(
                ALTSTADT, "frischmarkt-neustadt", "technikwelt-dresden", "REFRESH_BEACON_DEFINITION_GEOFENCE")));
        // A fence far from the start location is left out.
        assertTrue(!HostShadows.Geofencing.registered().contains("frischmarkt-leipzig"));
    }

    @Test
    public void enteringAFencePostsItsMessageAndNotAgainWithinTheTimeCap() throws Exception {
        startInDresden();

        cross(ALTSTADT, Geofence.GEOFENCE_TRANSITION_ENTER);
        List<Notification> posted = deliverMessages();
        assertEquals(1, posted.size());
        assertEquals("Frische Vollmilch bei Frischmarkt, nur diese Woche", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ResultViewActivity.class.getName(), open.getComponent().getClassName());
        // The URL travels in the extra written by Intents.ResultDisplayIntent.getInstanceForUrl.
        assertEquals("cim2://products?product_id=1001", open.getStringExtra("de.priritro.android.SearchUrl"));

        // The same campaign at the next store within the hour.
        cross("frischmarkt-neustadt", Geofence.GEOFENCE_TRANSITION_ENTER);
        // The count stays at one because the list counts all notifications, so the second crossing
        // added none.
        assertEquals(1, deliverMessages().size());
    }

    @Test
    public void anActionThatTheUserOptedOutOfPostsNothing() throws Exception {
        startInDresden();
        // The opt-out arrives as a callback command naming the action id, before any crossing
        // happens.
        new CallbackHelper(RuntimeEnvironment.getApplication()).processRequest("cim:///?cmd=geoOptOut&actionIds=frischmarkt-milch");

        cross(ALTSTADT, Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(deliverMessages().isEmpty());
    }

    @Test
    public void turningOffMessagesOptsOutOfGeoAndRemovesTheFences() throws Exception {
        startInDresden();

        Marktjagd.getContext().getSettings().setBoolean("GCM_ENABLED", false);
        // The process restarts after the setting changes, so the next start runs with it.
        restartProcess();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        final GCFManager geo = GCFManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        await("the opt-out", () -> !geo.hasOptedIn());
        // The fence service still runs after the opt-out, and afterwards no fence and no geo
        // condition remains.
        await("the fence service", () -> registerFences());
        assertTrue(HostShadows.Geofencing.registered().isEmpty());
        assertTrue(geo.getTargetManager().allGeoConditions().isEmpty());
    }

    @Test
    public void theDefinitionsLoadAgainWhenTheUserLeavesTheirAreaAndAtAStartAfter46Hours() throws Exception {
        startInDresden();
        // Leaving the refresh fence triggers the second definitions download; the first came at
        // the start.
        cross("REFRESH_BEACON_DEFINITION_GEOFENCE", Geofence.GEOFENCE_TRANSITION_EXIT);
        await("the definitions again", () -> sServer.definitionsRequests() == 2);

        // A start within 46 hours of the last download loads none; one after does.
        restartProcess();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Idling three seconds and then sleeping half a second leave time for any download at this
        // start, so the unchanged count shows that none was made.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(2, sServer.definitionsRequests());
        // Moves the last download time 47 hours back, past the 46-hour limit, so the next start
        // downloads again.
        Marktjagd.getContext().getSettings().setLong("BEACON_DEFINITIONS_TS",
                System.currentTimeMillis() - java.util.concurrent.TimeUnit.HOURS.toMillis(47));
        restartProcess();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        await("the definitions at the start", () -> sServer.definitionsRequests() == 3);
    }

    @Test
    public void withBluetoothTheBeaconAreaWakesTheBeaconServiceAndItsBeaconPostsTheMessage() throws Exception {
        // Bluetooth LE support and an enabled adapter are both set before the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startInDresden();

        cross("BEACON_WAKEUP_beacon-frischmarkt-altstadt", Geofence.GEOFENCE_TRANSITION_ENTER);
        // The wake-up fence id is the beacon condition id with a BEACON_WAKEUP_ prefix, and that
        // id reaches the beacon service as region_approached.
        Intent wake = startedService(BeaconService.class);
        assertEquals("beacon-frischmarkt-altstadt", wake.getStringExtra("region_approached"));
        // The beacon library's scanning service runs in the app, as on a device.
        android.content.ComponentName scanner = new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                org.altbeacon.beacon.service.BeaconService.class);
        // Binding to the library's scanning service returns the binder of a service built here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(scanner,
                Robolectric.buildService(org.altbeacon.beacon.service.BeaconService.class).create().get()
                        .onBind(new Intent().setComponent(scanner)));
        Robolectric.buildService(BeaconService.class, wake).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The scanner sees the beacon of the condition.
        org.altbeacon.beacon.BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoringNotifier()
                .didEnterRegion(new org.altbeacon.beacon.Region("beacon-frischmarkt-altstadt", null, null, null));
        assertEquals(1, deliverMessages().size());

        // The ranging screen names a beacon after the condition of its uuid, major and minor.
        TargetManager targets = GCFManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getTargetManager();
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        assertEquals("beacon-frischmarkt-altstadt", targets.findConditionByUuidAndMajorAndMinor(uuid, 1, 1).getId_extern());
        // The same uuid and major with minor 2 match no condition.
        assertNull(targets.findConditionByUuidAndMajorAndMinor(uuid, 1, 2));
    }

    @Test
    public void aDelayedMessageWhoseHourIsDisabledMovesToTheNextAllowedHourAhead() throws Exception {
        // The target is one hour from now, the moment a 3600-second delay would reach.
        Calendar target = Calendar.getInstance(Locale.GERMANY);
        target.add(Calendar.SECOND, 3600);
        // Only 10 o'clock on the weekday before the target's is allowed: Monday is "0", Sunday "6".
        int allowedDay = (target.get(Calendar.DAY_OF_WEEK) + 4) % 7;
        // Every hour of every day is disabled except hour 10 on allowedDay, 167 of 168 hours.
        // Calendar counts Sunday as 1 through Saturday as 7, so (d + 4) % 7 maps a Monday target
        // (2) to 6, which is Sunday, and a Sunday target (1) to 5, which is Saturday.
        JSONObject disabled = new JSONObject();
        for (int day = 0; day < 7; day++) {
            JSONArray hours = new JSONArray();
            for (int hour = 0; hour < 24; hour++) {
                if (day != allowedDay || hour != 10) {
                    hours.put(hour);
                }
            }
            disabled.put(String.valueOf(day), hours);
        }
        GeoAction action = new GeoAction();
        action.setExtra_payload("{\"delay_seconds\":3600}");
        action.setFilter_wdays(disabled.toString());

        // The allowed weekday is the one before the target's, first reached six days later at
        // 10:00:00. For example, a Monday 15:30 target expects the next Sunday at 10:00.
        target.add(Calendar.DAY_OF_MONTH, 6);
        target.set(Calendar.HOUR_OF_DAY, 10);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        // The values are compared in whole seconds because target keeps the milliseconds of the
        // current time.
        assertEquals(target.getTimeInMillis() / 1000,
                GCFManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getActionPushDate(action).getTime() / 1000);
    }
}
