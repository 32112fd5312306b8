/*
 * Retrofit interface that loads a store by id, with or without a geo query.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Store;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface StoreService {

    @GET("/stores/{id}")
    Call<Store> getStoreById(@Path("id") long storeId);

    /**
     * Same path as getStoreById; only the extra geo query differs.
     */
    @GET("/stores/{id}")
    Call<Store> getStoreWithLocationById(@Path("id") long storeId, @Query("geo") String geo);
}
