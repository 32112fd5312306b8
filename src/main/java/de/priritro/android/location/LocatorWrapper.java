package de.priritro.android.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Abstract locator wrapper to implement common functionality.
 */
abstract class LocatorWrapper implements Runnable {

    @NonNull
    private final Context mContext;
    @NonNull
    private final Handler mHandler;

    /**
     * The Handler binds to the constructing thread's Looper. That thread must have one, and the
     * timeout runs on it.
     */
    public LocatorWrapper(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler();
    }

    /**
     * Cancel timeout, then sub class will be notified.
     */
    @Override
    public final void run() {
        // removeCallbacks clears any other pending posts of this runnable, for example from
        // repeated startTimeout calls.
        cancelTimeout();
        onTimeout();
    }

    /**
     * The getContext returns the application {@link Context},
     * use it to access the Google API client or the location manager.
     * @return The application context
     */
    protected final Context getContext() {
        return mContext;
    }

    /**
     * Starts the timeout action, if the timeout action is still active after 5000ms,
     * {@link LocatorWrapper#onTimeout()}
     * will be called on each sub class.
     */
    protected final void startTimeout() {
        // Each call queues another post of the same runnable, and cancelTimeout removes all of
        // them.
        mHandler.postDelayed(this, 5000L);
    }

    /**
     * Cancels the timeout action.
     */
    protected final void cancelTimeout() {
        mHandler.removeCallbacks(this);
    }

    /**
     * Checks for location providers
     * @return true if a location provider exists, false if not
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected final boolean hasLocationProviders() {
        // LOCATION_MODE exists from KitKat on. A missing setting counts as no provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat, this holds a comma-separated list of allowed providers. Null or empty
            // means none.
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Will be called when the location timed out.
     */
    public abstract void onTimeout();
}
