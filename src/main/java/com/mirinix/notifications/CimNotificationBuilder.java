/*
 * Wraps a NotificationCompat.Builder so callers can chain text, image URLs and intents, then call
 * build() to get an Android Notification. Setters ignore null or empty input, so an earlier value
 * stays in place. build() downloads the big picture and the large icon synchronously over HTTP
 * with 15-second timeouts, so it cannot run on the main thread. It then applies the settings
 * provider's lights, accent colour and small icon, the scaled icon and the big-picture style, and
 * caches the result. Each instance takes a distinct notification id from a shared counter, and
 * that id also keys its pending intents.
 */
package com.mirinix.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CimNotificationBuilder {
    private static final String ID_LARGE_ICON = "large_icon";
    private static final String ID_BIG_PICTURE = "big_picture";

    /**
     * Seeded at random between 1 and 10000 and incremented atomically, so ids stay distinct across
     * instances and threads in one process. For example, a seed of 4321 gives the first builder
     * the id 4322.
     */
    @NonNull private static final AtomicInteger sNotificationIdSeed = new AtomicInteger((int) (Math.random() * 10000.0 + 1.0));

    @Nullable private PriritroNotificationsSettingsProviderInterface mSettingsProvider;
    @NonNull private final OkHttpClient mHttpClient;
    @NonNull private Context mContext;
    /**
     * Also used as the PendingIntent request code, so intents from two builders for the same
     * target stay separate.
     */
    private int mNotificationId;
    @Nullable private Notification mNotification;
    @Nullable private Bitmap mLargeIcon;
    @Nullable private Bitmap mBigPicture;
    @Nullable private String mTitle;
    @Nullable private String mTicker;
    @Nullable private String mLargeIconUrl;
    @Nullable private String mBigPictureUrl;
    private NotificationCompat.Builder mProxiedBuilder;

    public CimNotificationBuilder(@NonNull Context context) {
        mContext = context;
        mNotificationId = sNotificationIdSeed.incrementAndGet();

        mHttpClient = new OkHttpClient();
        mHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(15, TimeUnit.SECONDS);

        mProxiedBuilder = new NotificationCompat.Builder(mContext)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= 21)
            mProxiedBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    @NonNull
    public CimNotificationBuilder setSettingsProvider(@Nullable PriritroNotificationsSettingsProviderInterface provider) {
        mSettingsProvider = provider;
        return this;
    }

    @NonNull
    public CimNotificationBuilder setTitle(@Nullable String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
            mProxiedBuilder.setContentTitle(title);
        }
        return this;
    }

    @NonNull
    public CimNotificationBuilder setTicker(@Nullable String ticker) {
        if (!TextUtils.isEmpty(ticker)) {
            // Tickers longer than 50 characters keep their first 50 characters plus "...", so a
            // 60-character ticker becomes 53 characters. build() also uses the trimmed text as the
            // big-picture summary.
            if (ticker.length() > 50) {
                ticker = ticker.substring(0, 50) + "...";
            }
            mTicker = ticker;
            mProxiedBuilder.setTicker(ticker);
        }
        return this;
    }

    @NonNull
    public CimNotificationBuilder setMessage(@Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            // The big-text style shows the whole message when the notification is expanded.
            // build() replaces it with the big-picture style if a picture downloads.
            mProxiedBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            mProxiedBuilder.setContentText(message);
        }
        return this;
    }

    @NonNull
    public CimNotificationBuilder setLargeIconUrl(@Nullable String largeIconUrl) {
        if (!TextUtils.isEmpty(largeIconUrl)) {
            mLargeIconUrl = largeIconUrl;
        }
        return this;
    }

    /**
     * If a {@code bigPictureUrl} is provided, that image is shown in the big picture style.
     * @param bigPictureUrl
     * @return
     */
    @NonNull
    public CimNotificationBuilder setBigPictureUrl(@Nullable String bigPictureUrl) {
        if (!TextUtils.isEmpty(bigPictureUrl)) {
            mBigPictureUrl = bigPictureUrl;
        }
        return this;
    }

    /**
     * Set the intent that's fired when the user clicks on the notification.
     *
     * @param destinationIntent
     * @return
     */
    @NonNull
    public CimNotificationBuilder setContentIntent(@Nullable Intent destinationIntent) {
        if (destinationIntent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, mNotificationId, destinationIntent, 0);
            mProxiedBuilder.setContentIntent(contentIntent);
        }
        return this;
    }

    /**
     * Set the intent that's fired when the user swipes the notification away.
     *
     * @param deleteIntent
     * @return
     */
    @NonNull
    public CimNotificationBuilder setDeleteIntent(@Nullable Intent deleteIntent) {
        if (deleteIntent != null) {
            // Built with getActivity, so swiping the notification away starts the given intent as
            // an activity.
            PendingIntent intent = PendingIntent.getActivity(mContext, mNotificationId, deleteIntent, 0);
            mProxiedBuilder.setDeleteIntent(intent);
        }
        return this;
    }

    /**
     * Builds the notification.
     *
     * @return The notification instance.
     */
    @NonNull
    public Notification build() {
        PriritroNotificationsSettingsProviderInterface provider = mSettingsProvider;

        // Download images if urls are provided.
        if (!TextUtils.isEmpty(mBigPictureUrl)) {
            // The downloads run on every build() call, even when the cached Notification is
            // returned unchanged.
            mBigPicture = downloadImage(mBigPictureUrl);
        }
        if (!TextUtils.isEmpty(mLargeIconUrl)) {
            Bitmap icon = downloadImage(mLargeIconUrl);
            if (icon != null) {
                // Only a downloaded icon is scaled. If the download fails, mLargeIcon keeps any
                // earlier value.
                mLargeIcon = resizeLargeIcon(icon);
            }
        }

        // The proxied builder is built only once. Later calls return the cached Notification, and
        // setter calls made after the first build do not reach it.
        if (mNotification == null) {

            if (mSettingsProvider != null) {
                // Set light colour if configured in the settings provider.
                PriritroNotificationsSettingsProviderInterface.NotificationLightsParams lightParams = provider.getNotificationLightsParams();
                if (lightParams != null) {
                    // The lights fields are package-private and read directly here, since this
                    // class is in the same package.
                    mProxiedBuilder.setLights(lightParams.argb, lightParams.onMs, lightParams.offMs);
                }

                Integer color = provider.getNotificationAccentColor();
                if (color != null) {
                    mProxiedBuilder.setColor(color);
                }

                mProxiedBuilder.setSmallIcon(provider.getSmallIcon());
            }

            if (mLargeIcon != null) {
                mProxiedBuilder.setLargeIcon(mLargeIcon);
            }

            // The big-picture style replaces the big-text style from setMessage. The title and the
            // trimmed ticker become the expanded title and summary.
            if (mBigPicture != null) {
                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                notificationStyle.bigPicture(mBigPicture);

                if (!TextUtils.isEmpty(mTitle)) {
                    notificationStyle.setBigContentTitle(mTitle);
                }
                if (!TextUtils.isEmpty(mTicker)) {
                    notificationStyle.setSummaryText(mTicker);
                }

                mProxiedBuilder.setStyle(notificationStyle);
            }

            mNotification = mProxiedBuilder.build();
        }

        return mNotification;
    }

    /*
     * Private Utilities
     */

    private Bitmap downloadImage(String url) {
        // Returns null on a network failure, a non-2xx response, or image data BitmapFactory
        // cannot decode.
        Bitmap bitmap = null;

        // Attempt download of the image.
        Request request = new Request.Builder().url(url).tag(url).build();
        Response response = null;
        try {
            response = mHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null) {
            try {
                try {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } finally {
                    // Closed in finally, so the response body is released whether the response
                    // succeeded or decoding threw.
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Nullable
    private Bitmap resizeLargeIcon(@NonNull Bitmap image) {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float scale = dm.density;
        // Get the default large icon size in pixels.
        float iconSize = 64.0f * scale;

        // Scale the icon.
        int baseWidth = image.getWidth();
        int baseHeight = image.getHeight();
        float largest = Math.max(baseWidth, baseHeight);
        // The longest side becomes 64 dp in pixels and the aspect ratio is kept. At density 2.0,
        // iconSize is 128, so a 400x200 image gets ratio 0.32 and becomes 128x64. Images smaller
        // than the target are scaled up.
        float ratio = iconSize / largest;
        int width = (int) (ratio * baseWidth);
        int height = (int) (ratio * baseHeight);

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        Bitmap resizedIcon = Bitmap.createScaledBitmap(image, width, height, false);
        return resizedIcon;
    }
}
