/*
 * Stand-in for the Google Mobile Ads SDK (not served): ads are never shown. Only the members that
 * the app calls.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    /** The SDK's answer when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
