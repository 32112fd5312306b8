/*
 * Controls AGOF audience measurement through the IOLSession library. It keeps enable and opt-out
 * flags in the default SharedPreferences and caches them in the singleton's fields. Tracking is
 * allowed only when the enabled preference is true and the opt-out preference is false. initialize
 * starts or terminates the session to match. The activity lifecycle hooks and trackViewAppearance
 * read the cached flags, not the preferences.
 */
package de.priritro.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import timber.log.Timber;

public enum AgofSingleton {
    INSTANCE;

    private static String PREF_KEY_AGOF_OPTOUT = "agof_optout";
    private static String PREF_KEY_AGOF_ENABLED = "agof_enabled";

    private boolean mInitialized = false;
    private boolean mTrackingAllowed = false;
    private boolean mOptOuted = false;

    /**
     * Besides returning the result, this refreshes the cached opt-out flag from preferences, and
     * the lifecycle hooks later read that flag.
     */
    public boolean isTrackingAllowed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mOptOuted = prefs.getBoolean(PREF_KEY_AGOF_OPTOUT, false);
        return prefs.getBoolean(PREF_KEY_AGOF_ENABLED, false) && !mOptOuted;
    }

    public void optOutTracking(Context context) {
        mTrackingAllowed = false;
        mOptOuted = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the opt-out is on disk before the session is terminated.
        prefs.edit().putBoolean(PREF_KEY_AGOF_OPTOUT, true).commit();
        IOLSession.terminateSession();
    }

    public void disableTracking(Context context) {
        mTrackingAllowed = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_KEY_AGOF_ENABLED, false).commit();
        IOLSession.terminateSession();
    }

    public void enableTracking(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_KEY_AGOF_ENABLED, true).commit();
        // The flag is recomputed rather than set to true, so an earlier opt-out still keeps
        // tracking off and no session starts.
        mTrackingAllowed = isTrackingAllowed(context);
        if (mTrackingAllowed) {
            IOLSession.startSession();
        }
    }

    public void initialize(Context ctx) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            mOptOuted = prefs.getBoolean(PREF_KEY_AGOF_OPTOUT, false);
            final boolean isTrackingAllowed = isTrackingAllowed(ctx);

            // After an opt-out the session is neither started nor terminated here.
            // mTrackingAllowed ends false because isTrackingAllowed has already returned false.
            if (!mOptOuted) {
                if (!mInitialized) {
                    mInitialized = true;
                }

                if (!isTrackingAllowed) {
                    IOLSession.terminateSession();
                } else {
                    IOLSession.startSession();
                }
            }

            mTrackingAllowed = isTrackingAllowed;
        } catch (Exception e) {
            // Any failure, including one from the IOLSession calls, leaves tracking disabled.
            Timber.d(e, "Error during AGOF initialization");
            mTrackingAllowed = false;
        }
    }

    public void activityIsStarting(Context ctx) {
        try {
            // Uses the cached opt-out flag, which changes only when isTrackingAllowed,
            // initialize or optOutTracking runs.
            if (!mOptOuted) {
                IOLSession.onActivityStart();
            }
        } catch (Exception e) {
            Timber.w(e, "Exception in onActivityStart");
        }
    }

    public void activityIsStopping(Context ctx) {
        try {
            if (!mOptOuted) {
                IOLSession.onActivityStop();
            }
        } catch (Exception e) {
            Timber.w(e, "Exception in onActivityStop");
        }
    }

    /**
     * track a view appearance
     * @param ctx context (f.e. getApplicationContext())
     * @param categoryCode AGOF category
     */
    public void trackViewAppearance(Context ctx, String categoryCode) {
        Timber.d("tracking AGOF category " + categoryCode);
        try {
            if (mTrackingAllowed) {
                // Re-reads preferences and calls startSession or terminateSession on every tracked
                // view. A null category is logged as "default".
                initialize(ctx);
                IOLSession.logEvent(IOLEventType.ViewAppeared, categoryCode == null ? "default" : categoryCode, "");
            }
        } catch (Exception e) {
            Timber.e("error while tracking");
        }
    }
}
