/*
 * Retrofit interface for GET endpoints that store a token and an asid and fetch settings.
 */
package de.priritro.android.rest;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CimService {

    @GET("/mobile/save_token")
    Call<Void> getSaveToken(@Query(value = "token") String token);

    /**
     * The defaultsubscriptions argument is sent under the query name "disabled".
     */
    @GET("/mobile/set_asid")
    Call<Void> getSaveAsid(@Query("asid") String asid, @Query("disabled") String defaultsubscriptions);

    /**
     * Returns the raw ResponseBody, so the caller parses the settings itself.
     */
    @GET("/mobile/andr_settings")
    Call<ResponseBody> getSettings();
}
