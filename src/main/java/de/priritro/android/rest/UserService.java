/*
 * Retrofit interface for users and their devices and favorites. Nested resources take the user id
 * first in the path, and the two @Url methods fetch from a full URL given by the caller.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Device;
import de.priritro.android.entity.Favorite;
import de.priritro.android.entity.User;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Url;

public interface UserService {

    @POST("/users")
    Call<User> postUser(@Body User user);

    @GET("/users/{id}")
    Call<User> getUserById(@Path("id") long userId);

    @GET
    Call<User> getUserByLocation(@Url String url);

    @POST("/users/{user_id}/devices")
    Call<Device> postUserDevice(@Path("user_id") long userId, @Body Device device);

    @GET("/users/{user_id}/devices/{device_id}")
    Call<Device> getUserDevice(@Path("user_id") long userId, @Path("device_id") long deviceId);

    /**
     * Replaces the device at the given ids with the body and returns the server's version.
     */
    @PUT("/users/{user_id}/devices/{device_id}")
    Call<Device> putUserDevice(@Path("user_id") long userId, @Path("device_id") long deviceId, @Body Device device);

    @GET
    Call<Device> getDeviceByLocation(@Url String url);

    @POST("/users/{user_id}/favorites")
    Call<Favorite> postUserFavorite(@Path("user_id") long userId, @Body Favorite favorite);

    @GET("/users/{user_id}/favorites/{favorite_id}")
    Call<Favorite> getUserFavorite(@Path("user_id") long userId, @Path("favorite_id") long favoriteId);

    /**
     * Takes the favorite id as a String, while getUserFavorite takes a long, so callers must
     * convert.
     */
    @DELETE("/users/{user_id}/favorites/{favorite_id}")
    Call<Void> deleteUserFavorite(@Path("user_id") long userId, @Path("favorite_id") String favoriteId);
}
