/*
 * Obtains a GCM registration token and keeps it tied to the app build number. initGCMToken reads
 * the stored token through the settings provider and treats it as absent when it was saved under
 * another build. It then either registers on a background AsyncTask or reuses the stored token.
 * Both paths end in storeRegistrationId, which sends the token and records it with the current
 * build. checkPlayServices stands apart: it reports Play Services availability and tracks why it
 * is missing.
 */
package com.mirinix.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmManager {
    private static final String TAG = "GcmManager";

    /**
     * These three fields are shared by every method and are never null-checked, so the constructor
     * must receive non-null values.
     */
    Context _mContext;
    PriritroNotificationsSettingsProviderInterface _settingsProvider;
    PriritroNotificationTrackingInterface _tracker;

    public GcmManager(Context mContext, PriritroNotificationsSettingsProviderInterface settingsProvider, PriritroNotificationTrackingInterface tracker) {
        _mContext = mContext;
        _settingsProvider = settingsProvider;
        _tracker = tracker;
    }

    public static String getLibraryVersion()
    {
        return "1.7.1-9-20151215175446";
    }
    
    /**
     * Uses the context passed in, not _mContext. It returns true only on SUCCESS. Otherwise it
     * tracks the result code as a string, under one event name for user-recoverable errors and
     * another for unsupported devices.
     */
    public boolean checkPlayServices(Context context) {
        boolean isGooglePlayEnabled = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                _tracker.trackEvent("ANDROID_PLAY_SERVICE_NOT_ENABLED", "", resultCode + "", null, null, false);
            } else {
                Log.i("GooglePlayServices", "This device is not supported.");
                _tracker.trackEvent("ANDROID_PLAY_SERVICE_NOT_SUPPORTED", "", resultCode + "", null, null, false);
            }
        } else {
            isGooglePlayEnabled = true;
        }
        return isGooglePlayEnabled;
    }

    public void initGCMToken() {

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(_mContext);
        String regid = getRegistrationId();

        // An empty string means no usable token. getRegistrationId returns "" both when nothing is
        // stored and when the build changed. The provider must return a non-null string, or
        // length() throws.
        if (regid.length() == 0) {
            registerInBackground(_mContext, gcm);
        } else {
            // An existing token is still stored and sent again
            storeRegistrationId(regid);
        }

    }


    /**
     * Example: a token saved under build 41 while the current build is 42 returns "", which forces
     * a new registration.
     */
    private String getRegistrationId() {
        String registrationId = _settingsProvider.getGCMRegistrationId();
        if (registrationId.length() == 0) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        int registeredVersion = _settingsProvider.getGCMAppVersion();
        int currentVersion = _settingsProvider.getAppBuildNumber();
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Falls back to a fresh instance when no GoogleCloudMessaging is passed in. initGCMToken
     * always passes one.
     */
    private void registerInBackground(Context context, final GoogleCloudMessaging gcm) {

        final GoogleCloudMessaging gcmFinal;
        if (gcm == null) {
            gcmFinal = GoogleCloudMessaging.getInstance(context);
        }
        else{
            gcmFinal = gcm;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // A blocking network call, which is why it runs inside doInBackground and not
                    // on the caller's thread.
                    String regid = gcmFinal.register(_settingsProvider.getGCMSenderId());
                    msg = "Device registered, registration ID=" + regid;
                    _tracker.trackEvent("APN_REGISTER", "SUCCESS", null, null, null, false);
                    // Runs on the background thread, so sendGCMToken and the provider's setters
                    // are called off the main thread here.
                    storeRegistrationId(regid);

                } catch (IOException ex) {
                    // On failure nothing is stored, so the next initGCMToken call finds no valid
                    // token and registers again.
                    _tracker.trackEvent("APN_REGISTER", "FAIL", null, null, null, false);
                    msg = "Error :" + ex.getMessage();
                }


                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs on the main thread after doInBackground. msg is used only for this optional
                // log.
                if (_settingsProvider.displayInfoLog()) {
                    Log.i(TAG, msg);
                }
            }
        }.execute();
    }

    /**
     * Sends the token before persisting it. The build number saved here is what getRegistrationId
     * compares on later runs to decide whether the token is still valid.
     */
    private void storeRegistrationId(String regId) {

        int appVersion = _settingsProvider.getAppBuildNumber();

        if (_settingsProvider.displayInfoLog()) {
            Log.i(TAG, "Saving regId on app version " + appVersion);
        }

        _settingsProvider.sendGCMToken(regId);
        _settingsProvider.setGCMRegistrationId(regId);
        _settingsProvider.setGCMAppVersion(appVersion);
    }
}
