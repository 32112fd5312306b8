package com.mirinix.geocampaignframework;

import android.app.IntentService;
import android.content.Intent;

/**
 * onHandleIntent runs on a worker thread, and the service stops once its queue is empty.
 */
public class GeoFenceTransitionIntentService extends IntentService {

    private GCFManager mGcfManager;

    /**
     * Uses the shared manager singleton. If this is the first access, the service becomes the
     * manager's context.
     */
    public GeoFenceTransitionIntentService() {
        super("GeoFenceTransitionIntentService");
        mGcfManager = GCFManager.getInstanceForApplication(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
