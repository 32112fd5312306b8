/*
 * Retrofit interface that loads brochures and products by id, with or without their store.
 */
package de.priritro.android.rest;

import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Product;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OfferService {

    @GET("/offers/brochures/{id}")
    Call<Brochure> getBrochureById(@Path("id") long offerId);

    /**
     * Retrofit keeps the fixed with_store=true query and adds the geo query after it, so the store
     * lookup uses the caller's location.
     */
    @GET("/offers/brochures/{id}?with_store=true")
    Call<Brochure> getBrochureByIdWithStore(@Path("id") long offerId, @Query("geo") String geo);

    @GET("/offers/products/{id}")
    Call<Product> getProductById(@Path("id") long offerId);

    @GET("/offers/products/{id}?with_store=true")
    Call<Product> getProductWithStoreById(@Path("id") long offerId, @Query("geo") String geo);

}
