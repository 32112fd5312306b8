/*
 * Supplies the notifications library with app-specific settings: the GCM registration id and app
 * version kept in Settings, the installed version code, the sender id, the app name, the icons and
 * the enabled flag. sendGCMToken uploads a token only when it differs from the stored registration
 * id or the previous upload failed. It records the outcome under LAST_GCM_REGISTRATION_FAILED, so
 * a failed upload is retried on the next call.
 */
package de.priritro.android.cim_notifications;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mirinix.notifications.PriritroNotificationsSettingsProviderInterface;

import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.Settings;
import de.priritro.android.rest.CimService;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class SettingsProvider implements PriritroNotificationsSettingsProviderInterface {

    private final Settings mSettings;
    private final Context mContext;
    private final CimService mCimService;
    /**
     * -1 means the version code has not been looked up yet, and getAppBuildNumber fills it in on
     * first use.
     */
    private int mAppVersionCode = -1;

    public SettingsProvider(Context context, Settings settings, CimService cimService) {
        mContext = context.getApplicationContext();
        mSettings = settings;
        mCimService = cimService;
    }

    @Override
    public boolean displayInfoLog() {
        return false;
    }

    @Override
    public String getGCMRegistrationId() {
        return mSettings.getString("GCM_REGISTRATION_ID");
    }

    @Override
    public void setGCMRegistrationId(String regId) {
        mSettings.setString("GCM_REGISTRATION_ID", regId);
    }

    @Override
    public int getGCMAppVersion() {
        return mSettings.getInt("GCM_APP_VERSION");
    }

    @Override
    public void setGCMAppVersion(int version) {
        mSettings.setInt("GCM_APP_VERSION", version);
    }

    @Override
    public int getAppBuildNumber() {
        if (mAppVersionCode == -1) {
            try {
                mAppVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package reports version 0, which is then cached like a real value so
                // the lookup is not repeated.
                mAppVersionCode = 0;
            }
        }
        return mAppVersionCode;
    }

    @Override
    public void sendGCMToken(String gcmToken) {
        boolean lastServerRequestFailed = mSettings.getBoolean("LAST_GCM_REGISTRATION_FAILED");
        // An empty token is never sent. A token equal to the stored id is sent only after a failed
        // upload. This method does not save the token, which happens only through
        // setGCMRegistrationId.
        if (!TextUtils.isEmpty(gcmToken) && (!gcmToken.equals(getGCMRegistrationId()) || lastServerRequestFailed)) {
            AppSettings.getInstance().setDefaultCookiesForCurrentHost();

            Call<Void> call = mCimService.getSaveToken(gcmToken);

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Response<Void> response, Retrofit retrofit) {
                    // A non-success HTTP response is recorded as a failure, just like a network
                    // error in onFailure.
                    mSettings.setBoolean("LAST_GCM_REGISTRATION_FAILED", !response.isSuccess());
                }

                @Override
                public void onFailure(Throwable t) {
                    mSettings.setBoolean("LAST_GCM_REGISTRATION_FAILED", true);
                }
            });
        }
    }

    @Override
    public String getGCMSenderId() {
        return mContext.getString(R.string.gcm_defaultSenderId);
    }

    @Override
    public String getAppName() {
        return mContext.getString(R.string.app_name);
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_notification_24dp;
    }

    @Override
    public int getLargeIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public boolean getNotificationsEnabled() {
        return mSettings.getBoolean("GCM_ENABLED");
    }

    @Override
    public NotificationLightsParams getNotificationLightsParams() {
        return null;
    }

    @Override
    public Integer getNotificationAccentColor() {
        return null;
    }
}
