/*
 * Stand-in for the Google Mobile Ads SDK (not served): a banner that never gets an ad. Each load
 * ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), as the SDK reports when nothing is served.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdView extends FrameLayout {

    private AdListener mAdListener;
    private String mAdUnitId;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
