/*
 * Retrofit interface that loads a city by id or by a geo query.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.City;
import de.priritro.android.entity.CityResult;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CityService {

    @GET("/cities/{id}")
    Call<City> getCityById(@Path("id") long cityId);

    /**
     * The fixed sort and limit query is sent together with the caller's geo value.
     */
    @GET("/cities?sort=distance&limit=0,1")
    Call<CityResult> getCityByLocation(@Query("geo") String geo);
}
