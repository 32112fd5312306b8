/*
 * Supplies the notification code with app details, GCM registration data and display options.
 * Nullable getters let callers skip a setting: CimNotificationBuilder applies the accent colour
 * and lights only when they are non-null. NotificationLightsParams holds an ARGB colour and on and
 * off durations in milliseconds, which are passed to setLights.
 */
package com.mirinix.notifications;

public interface PriritroNotificationsSettingsProviderInterface {

    int getAppBuildNumber();

    void setGCMRegistrationId(String registrationId);
    
    String getGCMRegistrationId();

    String getGCMSenderId();

	void setGCMAppVersion(int version);

    int getGCMAppVersion();

    int getSmallIcon();

    int getLargeIcon();

    String getAppName();

    Integer getNotificationAccentColor();


    public class NotificationLightsParams {
        int argb;
        int onMs;
        int offMs;

        public NotificationLightsParams(int argb, int onMs, int offMs) {
            this.argb = argb;
            this.onMs = onMs;
            this.offMs = offMs;
        }
    }

    NotificationLightsParams getNotificationLightsParams();

    boolean getNotificationsEnabled();

    boolean displayInfoLog();

    void sendGCMToken(String token);
}
