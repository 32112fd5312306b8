/*
 * Retrofit interface that loads one company by its numeric id.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Company;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CompanyService {

    @GET("/companies/{id}")
    Call<Company> getCompanyById(@Path("id") long companyId);
}
