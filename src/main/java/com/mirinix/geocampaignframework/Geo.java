package com.mirinix.geocampaignframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.mirinix.geocampaignframework.internal.FrameworkState;
import com.mirinix.geocampaignframework.internal.GeoConditionsRepository;
import com.mirinix.geocampaignframework.internal.GooglePlayServicesLocator;
import com.mirinix.geocampaignframework.internal.Logger;

/**
 * Process-wide singleton; prepare() must run once before instance() is used.
 */
public class Geo {
    private static final String PREF_GCF_OPTED_IN = "GCF_opted_in";

    private static final String TAG = Geo.class.getName();

    private final FrameworkState state;
    /**
     * Serializes definition loads when several checkForUpdates threads overlap.
     */
    private final Object definitionsUpdate = new Object();
    private static Geo instance = null;

    private Geo(FrameworkState state) {
        this.state = state;
    }

    /**
     * Prepare the framework by passing instances of classes that need to be implemented by the app
     * before calling the constructor.
     *
     * @param context         any of the app's accessible context classes
     * @param settings        return / change settings
     * @param actions         handle the effects of a campaign
     * @param tracking        log data required for tracking
     */
    public synchronized static void prepare(Context context, GeoSettingsProvider settings,
                                            GeoActionHandler actions, GeoTracking tracking) {
        // A second call throws even with identical arguments; reset() clears only this field, not
        // FrameworkState.
        if (instance != null) {
            throw new IllegalStateException("Instance already initialized, prepare() may only be " +
                    "called once");
        }

        FrameworkState.setup(context, settings, actions, tracking);
        instance = new Geo(FrameworkState.instance());
    }

    public synchronized static Geo instance() {
        if (instance == null) {
            throw new IllegalStateException("Instance needs to be initialized by calling " +
                    "prepare() first");
        }

        return instance;
    }

    /**
     * Explicitly makes the singleton forget about the instance so that subsequent calls to
     * {@link #instance()} will throw an IllegalStateException. Usually you should never do this.
     */
    synchronized static void reset() {
        instance = null;
    }

    /**
     * Use to switch GCF on.
     */
    public void optIn() {
        preferences().edit().putBoolean(PREF_GCF_OPTED_IN, true).apply();
        GeoFetchTaskService.scheduleTask(state.getContext());
    }

    /**
     * Use this to switch GCF off. Make sure you have an instance of Context.
     *
     * @param context an instance of {@link Context}
     */
    public void optOut(Context context) {
        preferences().edit().putBoolean(PREF_GCF_OPTED_IN, false).apply();
        context.getApplicationContext();
        GeoFetchTaskService.cancelTask(context);

        // Opting out also wipes stored conditions, not just the scheduled fetch task.
        GeoConditionsRepository.getInstance(state.getContext()).deleteAll();
    }

    /**
     * Check if the user has consented to the use of GCF functionality.
     *
     * @return true if user has opted in
     */
    public boolean hasOptedIn() {
        // Defaults to false, so the framework is off until optIn() runs.
        return preferences().getBoolean(PREF_GCF_OPTED_IN, false);
    }

    /**
     * Use this to trigger checking for conditions at the client side and loading definitions
     * from the server.
     */
    public void checkForUpdates() {
        Logger.v(TAG, "checkForUpdates()");

        // Starts a new thread per call; the location lookup and the definition load run off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Without a location no definitions are loaded; the miss is tracked as a
                // client-side error instead.
                if (new GooglePlayServicesLocator(state.getContext()).locate() != null) {
                    synchronized (definitionsUpdate) {
                        state.getDefinitionsUpdater().loadDefinitions("client");
                    }
                } else {
                    state.getTracker().trackEvent("GCF_LOAD_ERROR", null, null, null,
                            "reason:client,error:no_location");
                }
            }
        }).start();
    }

    /**
     * Fetches the current status object.
     *
     * @return An instance of current status.
     */
    public GeoStatus getGeoStatus() {
        GeoConditionsRepository repo = GeoConditionsRepository.getInstance(state.getContext());
        // The repository count is narrowed to int.
        return new GeoStatus((int) repo.count(), state.getBeaconDefinitionsDownloadTimestamp());
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(state.getContext());
    }

    /**
     * Fetch the version of the GCF.
     *
     * @return version of the GCF
     */
    public static String version() {
        return "4.2.1--1-20181213135629";
    }
}
