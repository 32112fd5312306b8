/*
 * Stand-in for AWS Mobile Analytics (not served). The app passes no AWS ids, so the service is
 * never started; starting it here fails as the SDK does when it can't be set up.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public abstract class MobileAnalyticsManager {

    public interface EventClient {

        void addGlobalAttribute(String name, String value);
    }

    public interface SessionClient {

        void pauseSession();

        void resumeSession();
    }

    public static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            CognitoCachingCredentialsProvider credentialsProvider, AnalyticsConfig config) throws InitializationException {
        throw new InitializationException("AWS Mobile Analytics is not available");
    }

    public abstract EventClient getEventClient();

    public abstract SessionClient getSessionClient();
}
