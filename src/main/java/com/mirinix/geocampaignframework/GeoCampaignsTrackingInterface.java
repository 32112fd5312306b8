/*
 * Analytics sink that GCFManager.trackEvent forwards campaign events to when one is set.
 */
package com.mirinix.geocampaignframework;

public interface GeoCampaignsTrackingInterface {
    public void trackEvent(String category, String action, String additional1, String term, String additional2, boolean sendToServerWithoutWait);
}
