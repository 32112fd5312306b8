/*
 * Retrofit interface that loads one industry by its numeric id.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Industry;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

public interface IndustryService {

    @GET("/industries/{id}")
    Call<Industry> getIndustryById(@Path("id") long industryId);
}
