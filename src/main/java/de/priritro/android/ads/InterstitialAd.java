/*
 * Keeps one process-wide interstitial ad, loads it only outside a throttle window and shows it on
 * request. preloadNext asks interstitialThrottled, which reads two timestamps from Settings: when
 * throttling was first checked and when an ad was last shown. show writes the second of these.
 * Each display gets a fresh MyAdListener, which tracks events, calls preloadNext on close and then
 * calls the caller's callback. If no ad is ready, show starts a load when none is running and
 * calls the callback at once, so the caller can continue without an ad.
 */
package de.priritro.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.misc.Settings;

import java.util.Date;

/**
 * A singleton wrapper around a throttled full-screen interstitial advertisement.
 */
public final class InterstitialAd {

    /**
     * Callback invoked when the ad is finished.
     */
    public interface OnAdFinishedListener {

        /**
         * Called when the ad has been closed, or right away if no ad
         * could be shown.
         */
        void onAdFinished();

    }

    /**
     * Created lazily on the first getInstance call and then kept in this static field.
     */
    private static InterstitialAd sInstance;

    private final PublisherInterstitialAd mAd;
    private final Settings mSettings;
    private final CimTrackerManager mCimTrackerManager;
    /**
     * Both values come from integer resources in hours; interstitialThrottled converts them to
     * milliseconds.
     */
    private final int mHoursInitialDelay;
    private final int mHoursThrottle;

    private InterstitialAd(
            Context context,
            Settings settings,
            CimTrackerManager cimTrackerManager,
            String adUnitId) {
        mSettings = settings;
        mCimTrackerManager = cimTrackerManager;
        // Uses the application context, because the singleton outlives the context of any single
        // caller.
        mAd = new PublisherInterstitialAd(context.getApplicationContext());
        mAd.setAdUnitId(adUnitId);
        Resources resources = context.getResources();
        mHoursInitialDelay = resources.getInteger(R.integer.interstitial_initial_delay_hours);
        mHoursThrottle = resources.getInteger(R.integer.interstitial_throttle_hours);
    }

    /**
     * On the first call, takes the settings, tracker and interstitial ad unit string from the
     * application object. Later calls return that same instance.
     */
    public static InterstitialAd getInstance() {
        if (sInstance == null) {
            Marktjagd context = Marktjagd.getContext();
            Settings settings = context.getSettings();
            CimTrackerManager cimTrackerManager = context.getCimTrackerManager();
            String adUnitId = context.getString(R.string.ad_unit_interstitial);
            sInstance = new InterstitialAd(context, settings, cimTrackerManager, adUnitId);
        }
        return sInstance;
    }

    /**
     * Loads the next ad unless ads are currently throttled.
     */
    public void preloadNext() {
        // The LOAD event is tracked here directly with a null map, so unlike
        // AdListener.trackAdRequest it carries no ad_unit_id.
        if (!interstitialThrottled()) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            mAd.loadAd(adRequest);
            mCimTrackerManager.getEventClient().trackEvent(AdListener.INTERSTITIAL, AdListener.LOAD, "yocDoubleclick", null);
        }
    }

    /**
     * Shows the ad if it is loaded.
     *
     * <p>Follow-up ads will either be preloaded automatically when the user
     * closes this ad, or using preloadNext() if no ad was loaded.</p>
     */
    public void show(@AdListener.Type String trackingType, @Nullable OnAdFinishedListener listener) {
        // A new listener is set on each show, so the close callback reaches the caller of this
        // particular show.
        if (mAd.isLoaded()) {
            AdListener adListener = new MyAdListener(mCimTrackerManager, trackingType, mAd, listener);
            mAd.setAdListener(adListener);
            mAd.show();
            // Starts the throttle window. preloadNext does not load again until mHoursThrottle
            // hours have passed since this time, and that includes the preload MyAdListener
            // triggers on close.
            mSettings.setLong("INTERSTITIAL_THROTTLE_TIMESTAMP", (new Date()).getTime());
        } else {
            // Avoids starting a second load while one is already in progress.
            if (!mAd.isLoading()) {
                preloadNext();
            }
            // When nothing is shown, the callback runs synchronously, before show returns.
            if (listener != null) {
                listener.onAdFinished();
            }
        }
    }

    private boolean interstitialThrottled() {
        long now = (new Date()).getTime();
        // A stored 0 counts as not yet recorded. The first check stores the current time, so the
        // initial delay starts then.
        long firstInstallTimestamp = mSettings.getLong("INTERSTITIAL_FIRST_INSTALL_TIMESTAMP");
        if (firstInstallTimestamp == 0) {
            // Remember when an interstitial was first requested.
            mSettings.setLong("INTERSTITIAL_FIRST_INSTALL_TIMESTAMP", now);
            firstInstallTimestamp = now;
        }
        long timeSinceFirstInstall = now - firstInstallTimestamp;
        // Computed in int before widening to long. Example: 24 hours gives 24*60*60*1000 =
        // 86,400,000 ms. Values stay correct up to 596 hours (2,145,600,000 ms); 597 hours exceeds
        // Integer.MAX_VALUE.
        long initialDelayMillis = mHoursInitialDelay * 60 * 60 * 1000;
        if (timeSinceFirstInstall < initialDelayMillis) {
            return true;
        } else {
            // If no show has been stored yet (0), timeSinceThrottle equals the current epoch
            // millis, far above any throttle window, so loading is allowed.
            long lastThrottleTimestamp = mSettings.getLong("INTERSTITIAL_THROTTLE_TIMESTAMP");
            long timeSinceThrottle = now - lastThrottleTimestamp;
            long throttleMillis = mHoursThrottle * 60 * 60 * 1000;
            // Example: with a throttle of 4 hours (14,400,000 ms) and a last show 3 hours ago
            // (10,800,000 ms), the result is true, so the load is skipped.
            return timeSinceThrottle < throttleMillis;
        }
    }

    /**
     * A non-static inner class, so that onAdClosed can call preloadNext on the enclosing
     * singleton.
     */
    private class MyAdListener extends AdListener {

        @Nullable
        private final OnAdFinishedListener mListener;

        public MyAdListener(
                CimTrackerManager cimTrackerManager,
                @Type String trackingType,
                PublisherInterstitialAd ad,
                @Nullable OnAdFinishedListener listener) {
            super(cimTrackerManager, trackingType, ad.getAdUnitId());
            mListener = listener;
        }

        @Override
        public void onAdClosed() {
            // Calling super keeps the CLOSE tracking event that AdListener sends.
            super.onAdClosed();
            // Requests the next ad before notifying the caller; the throttle check in preloadNext
            // still applies.
            preloadNext();
            if (mListener != null) {
                mListener.onAdFinished();
            }
        }

    }

}
