/*
 * Background IntentService that reads a condition id and an action id from each incoming intent
 * and, only when both are non-null and non-empty, hands them to a TargetManager on the service's
 * worker thread. Intents missing either id are dropped without any other effect.
 */
package com.mirinix.geocampaignframework;

import android.app.IntentService;
import android.content.Intent;

public class LingeredActionsService extends IntentService {

    public static final String KEY_CONDITION_ID = "conditionId";
    public static final String KEY_ACTION_ID = "actionId";

    private GCFManager mGcfManager;
    private TargetManager mTargetManager;

    public LingeredActionsService() {
        super("LingeredActionsService");
        mGcfManager = GCFManager.getInstanceForApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, where the service's context is fully attached, and shared by every
        // intent this instance handles.
        mTargetManager = new TargetManager(this, mGcfManager);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String conditionId = intent.getStringExtra(KEY_CONDITION_ID);
        String actionId = intent.getStringExtra(KEY_ACTION_ID);

        if(actionId != null && actionId.length() > 0 && conditionId != null && conditionId.length() > 0) {
            mTargetManager.handleLingeringAction(actionId, conditionId);
        }
    }
}
