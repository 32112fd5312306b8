/*
 * Retrofit interface for the notification endpoints, keyed by a device id.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Notification;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CimNotificationsService {

    /**
     * The device id is substituted into the path, not sent as a query parameter.
     */
    @GET("/notifications/{uuid}")
    Call<List<Notification>> getNotifications(@Path(value = "uuid") String deviceId);

    /**
     * Sends the flag and the device id as query parameters and expects no response body.
     */
    @GET("/api/store_notifications")
    Call<Void> enableStoreNotifications(@Query(value = "subscribed") boolean subscribe, @Query(value = "uuid") String deviceId);
}
