/*
 * Stand-in for Google Cloud Messaging (not served). A push service is not rebuilt: register()
 * hands out a registration token for the sender, kept in the app's preferences so that the same
 * sender gets the same token, and fails without Play services as the real client does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences preferences = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String key = "token_" + senderIds[0];
        // One register at a time, so that registers running together hand out the same token.
        synchronized (GoogleCloudMessaging.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
