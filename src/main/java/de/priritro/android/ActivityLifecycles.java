/*
 * Forwards Android activity lifecycle callbacks to tracking: each start and stop goes to
 * AgofSingleton, and each resume and pause opens and closes a page impression through the injected
 * PageImpressionManager. Creation, state saving and destruction are ignored.
 */
package de.priritro.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.priritro.android.tracking.AgofSingleton;
import de.priritro.android.tracking.PageImpressionManager;

public class ActivityLifecycles implements Application.ActivityLifecycleCallbacks {
    private final PageImpressionManager mPageImpressionManager;

    public ActivityLifecycles(PageImpressionManager pageImpressionManager) {
        mPageImpressionManager = pageImpressionManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AgofSingleton.INSTANCE.activityIsStarting(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause bracket the visible period, so startPageImpression is followed by
        // finishPageImpression for the same activity when it pauses.
        mPageImpressionManager.startPageImpression(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPageImpressionManager.finishPageImpression(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AgofSingleton.INSTANCE.activityIsStopping(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
