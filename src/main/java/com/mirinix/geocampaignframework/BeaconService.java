/*
 * Runs in the background only if the user has opted in. It binds to the beacon library, monitors
 * one region per beacon condition from the target manager, and reports region entries back to that
 * manager. A local "toggle-ranging" broadcast starts or stops ranging over all beacons with the
 * statically registered RangeNotifier. If the library is not bound yet, ranging is deferred
 * through mRangingPending until onBeaconServiceConnect. Start intents carrying
 * REGION_APPROACHED_EXTRA add region IDs that keep the service alive. A check once a minute stops
 * the service after two checks in a row find the last known location 200 m or more from every such
 * region.
 */
package com.mirinix.geocampaignframework;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.bluetooth.BluetoothCrashResolver;

/**
 * The <code>BeaconService</code> monitors the beacon regions and reports entered regions.
 *
 */
public class BeaconService extends Service implements BeaconConsumer {
    /**
     * Intent extra read in onStartCommand; its value is the extern ID of a condition, used later
     * with findConditionByExternId.
     */
    public static final String REGION_APPROACHED_EXTRA = "region_approached";
    /**
     * Unique ID of the ranging region; with all three identifiers null, that region matches every
     * beacon.
     */
    public static final String ALL_REGIONS = "RANGING_ALL_REGIONS";
    /**
     * Static, so it can be registered before the service exists; it is read each time a toggle
     * broadcast arrives.
     */
    private static RangeNotifier mRangeNotifier;

    /**
     * Together with the next field this gives a 5 s scan followed by a 55 s pause, so one scan per
     * minute while in background mode.
     */
    private long BACKGROUND_SCAN_PERIOD = 5000;
    private long BACKGROUND_BETWEEN_SCAN_PERIOD = 55000;

    /**
     * The shutdown check interval in milliseconds
     */
    private int SHUTDOWN_CHECK_INTERVAL = 1000 * 60;

    /**
     * Only stores the notifier; ranging starts on the next "toggle-ranging" broadcast whose enable
     * extra is true.
     */
    public static void registerRanger(RangeNotifier rangeNotifier) {
        mRangeNotifier = rangeNotifier;
    }

    private String TAG = "CimBeaconService";
    private BeaconManager beaconManager;
    /**
     * Extern IDs gathered from start intents; it stays null when onCreate stopped early, which
     * onStartCommand checks for.
     */
    private Set<String> _regionsToStayAwakeFor;
    private LocationFinder _locationFinder;
    private Context mContext;
    private BroadcastReceiver _toggleRangingMessageReceiver;
    private BluetoothCrashResolver bluetoothCrashResolver;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * Counts consecutive checks that found the service not needed; any check that finds it needed
     * resets this to 0.
     */
    private int serviceNotNeededCounter = 0;
    private GCFManager mGcfManager;
    private HandlerThread mHandlerThread;
    private Handler mShutdownCheckHandler;
    /**
     * Set when ranging is requested before the bind has completed, and consumed in
     * onBeaconServiceConnect.
     */
    private boolean mRangingPending = false;

    public BeaconService() {
        super();
        // The manager is obtained here so that every lifecycle method, including onDestroy after
        // an early stopSelf, can read the settings.
        mGcfManager = GCFManager.getInstanceForApplication(this);
    }

    @Override
    public void onCreate() {

        if( mGcfManager.getSettingsProvider().displayInfoLog() ) {
            mGcfManager.trackEvent("ANDROID_DEBUG", "", "app_start in BeaconService.onCreate", "", "", false);
        }

        // Without opt-in, all setup is skipped and the fields stay null; onStartCommand and
        // onDestroy null-check the ones they use.
        if (!mGcfManager.hasOptedIn()) {
            stopSelf();
        } else {
            // Started here and quit in onDestroy.
            mHandlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mContext = this;
            _regionsToStayAwakeFor = new HashSet<String>();
            _locationFinder = new LocationFinder(this);
            // Called with the same arguments as in isServiceStillNeeded, before the first shutdown
            // check runs.
            _locationFinder.getLastBestLocation(199, SHUTDOWN_CHECK_INTERVAL - 1, null);
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // Added to the library's parser list in addition to the parsers already there.
            BeaconParser beaconParser = new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");
            beaconManager.getBeaconParsers().add(beaconParser);
            beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);
            beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);
            // Background mode makes the library use the background scan periods set on the two
            // lines above.
            beaconManager.setBackgroundMode(true);

            // Binds only if the availability check passes; monitoring begins in
            // onBeaconServiceConnect once the bind completes.
            bindBeaconManagerIfBTAvailable();

            // Holding a reference lets the beacon library save battery while the application is not visible.
            backgroundPowerSaver = new BackgroundPowerSaver(this.getApplication());

            // Guards against bugs in the bluetooth stack on some devices.
            bluetoothCrashResolver = new BluetoothCrashResolver(this);
            bluetoothCrashResolver.start();

            _toggleRangingMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing "enable" extra counts as false. A true value with no registered
                    // notifier also ends in stopRanging.
                    boolean enableRanging = intent.getExtras().getBoolean("enable", false);
                    RangeNotifier rangeNotifier = mRangeNotifier;
                    if (enableRanging && rangeNotifier != null) {
                        startRanging(rangeNotifier);
                    } else {
                        stopRanging();
                    }
                }
            };
            // Registered only in the opted-in branch.
            LocalBroadcastManager.getInstance(this).registerReceiver(_toggleRangingMessageReceiver, new IntentFilter("toggle-ranging"));
            // Created on the thread running onCreate, so the shutdown checks run on that thread's
            // looper.
            mShutdownCheckHandler = new Handler();
            // The first check runs after 60,000 ms.
            mShutdownCheckHandler.postDelayed(serviceStillNeededRunnable, SHUTDOWN_CHECK_INTERVAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the start mode returned by the base Service implementation.
        int command = super.onStartCommand(intent, flags, startId);
        if (mGcfManager.getSettingsProvider().displayInfoLog()) {
            Log.i(TAG, "service starting");
        }

        // The intent can be null when the system restarts the service.
        String regionId = intent == null ? null : intent.getStringExtra(BeaconService.REGION_APPROACHED_EXTRA);

        // A null set means setup was skipped in onCreate.
        if (regionId != null && _regionsToStayAwakeFor != null) {
            _regionsToStayAwakeFor.add(regionId);
        }

        return command;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            // Unbinds only if bound, since binding depends on the availability check.
            if (beaconManager.isBound(this)) {
                beaconManager.unbind(this);
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_toggleRangingMessageReceiver);
        if (mShutdownCheckHandler != null) {
            // Stops any pending shutdown check so it cannot run after destruction.
            mShutdownCheckHandler.removeCallbacks(serviceStillNeededRunnable);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if ( mGcfManager.getSettingsProvider().displayInfoLog() ) {
            Log.i(TAG, "service done");
        }
    }

    /**
     * The library calls this once binding completes. It installs the monitor notifier, starts
     * monitoring, and then starts any ranging that was requested before the bind.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                // The region's unique ID was set to the condition's extern ID in
                // startMonitoringBeacons, so the target manager receives that ID.
                mGcfManager.getTargetManager().handleEnterRegion(region.getUniqueId());
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: "+state);
            }

        });
        startMonitoringBeacons();
        if (mRangingPending) {
            // The flag is cleared first so that a later reconnect does not start ranging again
            // unless it is requested again.
            mRangingPending = false;
            toggleRanging(true);
        }
    }

    /**
     * Example: a not-needed check sets the counter to 1 and reschedules; a second in a row sets it
     * to 2 and calls stopSelf without rescheduling. A needed check in between resets the counter
     * to 0.
     */
    private Runnable serviceStillNeededRunnable = new Runnable() {
        @Override
        public void run() {
            String debugText = "BeaconService ";

            if (isServiceStillNeeded()) {
                debugText += "still needed.";
                serviceNotNeededCounter = 0;
            } else {
                serviceNotNeededCounter++;
                debugText += "not needed. Counter : "+serviceNotNeededCounter;
            }
            if (serviceNotNeededCounter < 2) {
                debugText += " Rescheduling in 1min.";
                mShutdownCheckHandler.postDelayed(this, SHUTDOWN_CHECK_INTERVAL);
            } else {
                debugText += " Stopping.";
                stopSelf();
            }
            // The debug event is sent only when info logging is enabled.
            if( mGcfManager.getSettingsProvider().displayInfoLog() ) {
               mGcfManager.trackEvent("ANDROID_DEBUG", "", debugText, "", "", false);
            }
        }
    };

    /**
     * Returns true only when a location is known and some stay-awake region's condition lies under
     * 200 m away. No location, an empty set, or IDs with no matching condition all give false.
     */
    private boolean isServiceStillNeeded() {
        float[] results = new float[1];
        Location location = _locationFinder.getLastBestLocation(199, SHUTDOWN_CHECK_INTERVAL - 1, null);
        if (location != null) {
            for (String extern_id : _regionsToStayAwakeFor) {
                GeoCondition condition = mGcfManager.getTargetManager().findConditionByExternId(extern_id);
                if (condition != null) {
                    // distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), condition.getLatitude(), condition.getLongitude(), results);
                    // The test is strict, so exactly 200 m counts as too far.
                    if ( results[0] < 200f) {
                        // don't stop the service as distance is below usage of geofence
                        return true;
                    } else {

                        if( mGcfManager.getSettingsProvider().displayInfoLog() ) {
                            mGcfManager.trackEvent("ANDROID_DEBUG", "", "Distance too big", "", "", false);
                        }

                    }
                }
            }
        } else {
            if( mGcfManager.getSettingsProvider().displayInfoLog() ) {
                mGcfManager.trackEvent("ANDROID_DEBUG", "", "location is null", "", "", false);
            }

        }
        return false;
    }

    private void bindBeaconManagerIfBTAvailable() {
        boolean beaconShouldWork = verifyBeaconAvailability();
        if (beaconShouldWork) {
            // The isBound check prevents a second bind.
            if (!beaconManager.isBound(BeaconService.this)) {
                beaconManager.bind(BeaconService.this);
            }
        }
    }

    private boolean verifyBeaconAvailability() {
        boolean beaconShouldWork = false;
        try {
            BeaconManager bm = BeaconManager.getInstanceForApplication(this);
            // checkAvailability can throw a RuntimeException, which is caught below and treated as
            // unavailable.
            beaconShouldWork = bm.checkAvailability();
        } catch (RuntimeException e) {
            if ( mGcfManager.getSettingsProvider().displayInfoLog()) {
                Log.d(TAG, "Bluetooth LE not available");
            }

            beaconShouldWork = false;
        }
        return beaconShouldWork;
    }

    private void startMonitoringBeacons() {

        List<GeoCondition> conditionList = mGcfManager.getTargetManager().getBeaconConditions();
        // A null condition list means nothing is monitored.
        if (conditionList != null) {
            for (GeoCondition condition : conditionList) {
                // Conditions without a UUID are skipped; a null major or minor stays null and acts
                // as a wildcard in the region.
                if(condition.getUuid()!=null && condition.getUuid().length()>0) {
                    Identifier uuid = Identifier.parse(condition.getUuid());
                    Identifier major = condition.getMajor()==null?null:Identifier.parse(condition.getMajor().toString());
                    Identifier minor = condition.getMinor()==null?null:Identifier.parse(condition.getMinor().toString());

                    // Using the extern ID as the unique ID ties region entries back to
                    // handleEnterRegion and findConditionByExternId.
                    Region region = new Region(condition.getId_extern(), uuid, major, minor);
                    try {
                        // Below API level 18, no monitoring is started.
                        if (android.os.Build.VERSION.SDK_INT >= 18) {
                            beaconManager.startMonitoringBeaconsInRegion(region);
                        }
                    } catch (RemoteException e) {
                        if ( mGcfManager.getSettingsProvider().displayInfoLog()) {
                            Log.d(TAG, "Error while starting to monitor region " + region.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops monitoring and unbinds, then stops this service and the library's own beacon service.
     */
    private void shutdownService() {
        stopMonitoringBeacons();
        stopSelf();
        Intent intent = new Intent(this, org.altbeacon.beacon.service.BeaconService.class);
        stopService(intent);
    }

    private void stopMonitoringBeacons() {
        // Each monitored region is stopped one by one; a RemoteException on one region does not
        // stop the loop.
        Collection<Region> regions = beaconManager.getMonitoredRegions();
        if (regions != null) {
            for (Region region : regions) {
                try {
                    beaconManager.stopMonitoringBeaconsInRegion(region);
                } catch (RemoteException e) {
                    if ( mGcfManager.getSettingsProvider().displayInfoLog()) {
                        Log.d(TAG, "Error while stopping monitoring region " + region.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Unbinds after the loop, once every region has been asked to stop.
        beaconManager.unbind(this);
    }

    /**
     * When not yet bound, ranging waits for onBeaconServiceConnect. The notifier is set after the
     * bind or toggle request in both cases.
     */
    private void startRanging(RangeNotifier rangeNotifier) {
        if (beaconManager.isBound(this)) {
            toggleRanging(true);
        } else {
            mRangingPending = true;
            beaconManager.bind(this);
        }
        beaconManager.setRangeNotifier(rangeNotifier);
    }

    private void stopRanging() {
        // Clearing the flag stops a pending connect from starting ranging after a stop request.
        mRangingPending = false;
        beaconManager.setRangeNotifier(null);
        toggleRanging(false);
    }

    private void toggleRanging(boolean enabled) {
        // A fresh region is built on each call, always with the ALL_REGIONS ID and no identifiers.
        Region region = new Region(ALL_REGIONS, null, null, null);
        // As with monitoring, ranging is only started or stopped on API level 18 and above.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            try {
                if (enabled) {
                    beaconManager.startRangingBeaconsInRegion(region);
                } else {
                    beaconManager.stopRangingBeaconsInRegion(region);
                }
            } catch (RemoteException e) {
                if ( mGcfManager.getSettingsProvider().displayInfoLog()) {
                    e.printStackTrace();
                }
            }
        }
    }

}
