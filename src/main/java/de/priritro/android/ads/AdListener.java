/*
 * Reports the lifecycle events of one ad placement to the tracker's event client. Each event
 * carries the placement type, a fixed label and a map holding the ad unit id. The ad SDK calls the
 * overridden callbacks: load requests, closes, clicks (leaving the app) and loads each send one
 * event. Failures are only logged and opens are ignored. Subclasses that override a callback must
 * call super so that the event is still sent.
 */
package de.priritro.android.ads;

import android.support.annotation.CallSuper;
import android.support.annotation.StringDef;

import com.mirinix.cimTracker.CimTrackerManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Generic ad event listener implementation that sends ad events
 * to the {@link CimTrackerManager}.
 */
public class AdListener extends com.google.android.gms.ads.AdListener {

    @StringDef({
            BANNER_OFFER,
            BANNER_PROD,
            BANNER_STORE,
            BANNER_QRURL,
            BANNER_NOTIFICATIONS,
            BANNER_STARTSCREEN,
            BANNER_HISTORY,
            INTERSTITIAL,
            INTERSTITIAL_OFFER,
            INTERSTITIAL_PROD,
            INTERSTITIAL_STORE,
            INTERSTITIAL_QRURL,
            INTERSTITIAL_BROCHURE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public static final String BANNER_OFFER = "AD_BANNER_OFFER";
    public static final String BANNER_PROD = "AD_BANNER_PROD";
    public static final String BANNER_STORE = "AD_BANNER_STORE";
    public static final String BANNER_QRURL = "AD_BANNER_QRURL";
    public static final String BANNER_NOTIFICATIONS = "AD_BANNER_NOTIF_CENTER";
    public static final String BANNER_STARTSCREEN = "AD_BANNER_STARTSCREEN";
    public static final String BANNER_HISTORY = "AD_BANNER_HISTORY";

    public static final String INTERSTITIAL = "AD_IS";
    public static final String INTERSTITIAL_OFFER = "AD_IS_OFFER";
    public static final String INTERSTITIAL_PROD = "AD_IS_PROD";
    public static final String INTERSTITIAL_STORE = "AD_IS_STORE";
    public static final String INTERSTITIAL_QRURL = "AD_IS_QRURL";
    public static final String INTERSTITIAL_BROCHURE = "AD_IS_BROCHURE";

    /**
     * Action sent by trackAdRequest; the other callbacks pass their actions as literals.
     */
    public static final String LOAD = "LOAD";
    /**
     * Passed as the third argument of every event this class sends.
     */
    public static final String ADD1 = "yocDoubleclick";

    private final CimTrackerManager mCimTrackerManager;
    private final String mTrackingType;
    /**
     * Built once in the constructor with the single key "ad_unit_id". The same map instance is
     * passed to every trackEvent call of this listener.
     */
    private final Map<String, String> mAdd2;

    public AdListener(
            CimTrackerManager cimTrackerManager,
            @Type String trackingType,
            String adUnitId) {
        mCimTrackerManager = cimTrackerManager;
        mTrackingType = trackingType;
        mAdd2 = new HashMap<>();
        mAdd2.put("ad_unit_id", adUnitId);
    }

    /**
     * The SDK does not call this. Callers invoke it when they request an ad, so that a LOAD event
     * is recorded for the placement.
     */
    public void trackAdRequest() {
        mCimTrackerManager.getEventClient().trackEvent(mTrackingType, LOAD, ADD1, mAdd2);
    }

    @Override
    @CallSuper
    public void onAdClosed() {
        mCimTrackerManager.getEventClient().trackEvent(mTrackingType, "CLOSE", ADD1, mAdd2);
    }

    @Override
    @CallSuper
    public void onAdFailedToLoad(int errorCode) {
        // Only writes a debug log with the placement and error code; no tracking event is sent for
        // failures.
        Timber.d("Failed to load ad for location %s (error:%s)", mTrackingType, errorCode);
    }

    @Override
    @CallSuper
    public void onAdLeftApplication() {
        // Leaving the application through the ad is counted as a CLICK.
        mCimTrackerManager.getEventClient().trackEvent(mTrackingType, "CLICK", ADD1, mAdd2);
    }

    @Override
    @CallSuper
    public void onAdOpened() {
        // Ignored.
    }

    @Override
    @CallSuper
    public void onAdLoaded() {
        // Sends SHOW when the SDK reports the ad as loaded.
        mCimTrackerManager.getEventClient().trackEvent(mTrackingType, "SHOW", ADD1, mAdd2);
    }

}
