/*
 * Keeps the notifications feed in a lazily created singleton. It downloads the list asynchronously
 * over Retrofit, stores it as JSON in Settings together with a download timestamp, and counts
 * entries dated after a stored last-read timestamp. getUnreadCount uses the in-memory list,
 * falling back to the cached JSON, and starts a download when the data is older than two minutes.
 * The returned count therefore reflects the previous data until the response replaces
 * mJsonNotifications. State is shared through the Settings keys NOTIFICATIONS_FEED_JSON,
 * NOTIFICATIONS_DOWNLOAD_TS and NOTIFICATIONS_READ_TS.
 */
package de.priritro.android.cim_notifications;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.entity.Notification;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.misc.Settings;
import de.priritro.android.rest.CimNotificationsService;

import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public final class NotificationsManager {

    public static final String NOTIFICATIONS_JSON_UPDATED_EVENT = "notifications-json-updated";

    private static NotificationsManager sInstance;
    private final Marktjagd mApplication;
    private final Settings mSettings;
    private final CimNotificationsService mCimNotificationsService;
    /**
     * The cached JSON is written and read with this date pattern, so cached entries keep their
     * dates across a round trip.
     */
    private Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private List<Notification> mJsonNotifications;

    private NotificationsManager(Marktjagd application) {
        mApplication = application;
        mSettings = mApplication.getSettings();
        mCimNotificationsService = application.getCimNotificationsRetrofit().create(CimNotificationsService.class);
    }

    public static NotificationsManager getInstance() {
        // The first call builds the instance from the application object, and later calls return
        // that same instance.
        if (sInstance == null) {
            Marktjagd marktjagd = Marktjagd.getContext();
            sInstance = new NotificationsManager(marktjagd);
        }
        return sInstance;
    }

    public int getUnreadCount() {
        int unreadNotifications = 0;
        List<Notification> allNotifications = getNotificationsJson();
        if (allNotifications != null) {
            long lastRead = getNotificationsLastReadTimestamp();
            // A stored -1 means nothing has been read yet, so every entry counts. Otherwise, with
            // last read at 1000 ms and entries dated 900 and 1500 ms, the count is 1.
            if (lastRead != -1) {
                for (Notification notification : allNotifications) {
                    if (lastRead < notification.getDate().getTime()) {
                        unreadNotifications++;
                    }
                }
            } else {
                unreadNotifications = allNotifications.size();
            }
        }
        return unreadNotifications;
    }

    public void requestNotifications() {
        AppSettings.getInstance().setDefaultCookiesForHost(mApplication.getString(R.string.api_cim_notifications_base_uri));

        Call<List<Notification>> call = mCimNotificationsService.getNotifications(AppSettings.getInstance().getUserUuid());

        // On success the list replaces the in-memory copy, is persisted, and the download time is
        // stamped, which restarts the two-minute validity window. Errors leave the cache and
        // timestamp untouched, so a later read tries again.
        call.enqueue(new Callback<List<Notification>>() {
            @Override
            public void onResponse(Response<List<Notification>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    mJsonNotifications = response.body();
                    setCachedJsonForNotifications(mJsonNotifications);
                    mSettings.setLong("NOTIFICATIONS_DOWNLOAD_TS", new Date().getTime());
                } else {
                    Timber.w("Error while downloading JSON for Notifications");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Timber.w(t, "Error while downloading JSON for Notifications");
            }
        });
    }

    @Nullable
    public List<Notification> getCachedJsonForNotifications() {
        String savedValue = mSettings.getString("NOTIFICATIONS_FEED_JSON");
        // A missing or empty stored string yields null rather than an empty list.
        return !TextUtils.isEmpty(savedValue) ? mGson.<List<Notification>>fromJson(savedValue, new NotificationListTypeToken().getType()) : null;
    }

    public void setCachedJsonForNotifications(@Nullable List<Notification> jsonArray) {
        // Gson writes a null list as the text null, which reads back as null.
        String json = mGson.toJson(jsonArray);
        mSettings.setString("NOTIFICATIONS_FEED_JSON", json);
    }

    public long getNotificationsLastReadTimestamp() {
        return mSettings.getLong("NOTIFICATIONS_READ_TS");
    }

    public void setNotificationsLastReadTimestamp(long date) {
        mSettings.setLong("NOTIFICATIONS_READ_TS", date);
    }

    public boolean areCachedNotificationsStillValid() {
        long cimNotificationsCacheLastRefreshDate = mSettings.getLong("NOTIFICATIONS_DOWNLOAD_TS");
        // the cache stays valid for two minutes
        return cimNotificationsCacheLastRefreshDate > 0 && cimNotificationsCacheLastRefreshDate + 120000 > new Date().getTime();
    }

    @Nullable
    private List<Notification> getNotificationsJson() {
        // Settings are read only while the field is null. After that the field is used until a
        // download replaces it.
        if (mJsonNotifications == null) {
            mJsonNotifications = getCachedJsonForNotifications();
        }
        if (!areCachedNotificationsStillValid()) {
            requestNotifications();
        }
        return mJsonNotifications;
    }

    // boilerplate for Gson
    private static class NotificationListTypeToken extends TypeToken<List<Notification>> {}
}
