package de.priritro.android.location;

import android.support.annotation.NonNull;

import de.priritro.android.api.parameter.Geo;
import de.priritro.android.entity.City;
import de.priritro.android.entity.CityResult;
import de.priritro.android.entity.Store;
import de.priritro.android.rest.CityService;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Locates the city of a {@link Store}'s coordinates.
 */
public final class StoreLocator implements FallbackLocator {

    private final Store mStore;
    private final CityService mCityService;
    private final Listener mListener;
    private final ErrorListener mErrorListener;

    /**
     * Construct new {@link StoreLocator}.
     *
     * @param store The store which we try to find the city
     * @param cityService The city service
     * @param listener Listener which gets called on success
     * @param errorListener Listener which gets called on error
     */
    public StoreLocator(@NonNull Store store,
                        @NonNull CityService cityService,
                        @NonNull Listener listener,
                        @NonNull ErrorListener errorListener) {
        mStore = store;
        mCityService = cityService;
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    public void locate() {
        double latitude = mStore.getLatitude();
        double longitude = mStore.getLongitude();
        // Asynchronous. The result reaches the listeners only through CityResultCallback.
        Call<CityResult> call = mCityService.getCityByLocation(Geo.getValue(latitude, longitude));
        call.enqueue(new CityResultCallback(mListener, mErrorListener));
    }

    /**
     * A callback for the result of a search.
     * Calls the method of the listener when it receives a suiting API response.
     */
    private static class CityResultCallback implements Callback<CityResult> {

        private final Listener mListener;
        private final ErrorListener mErrorListener;

        public CityResultCallback(@NonNull Listener listener,
                                  @NonNull ErrorListener errorListener) {
            mListener = listener;
            mErrorListener = errorListener;
        }

        @Override
        public void onResponse(Response<CityResult> response, Retrofit retrofit) {
            // Only the coordinates and the title of the first city are known here
            if (response.isSuccess() && !response.body().getCities().isEmpty()) {
                City city = response.body().getCities().get(0);
                // The address carries only the coordinates and title; every other field is null.
                if (city != null) {
                    FormattedAddress address =
                            new FormattedAddress(city.getLatitude(),
                                    city.getLongitude(),
                                    null,
                                    null,
                                    city.getTitle(),
                                    null,
                                    null);
                    mListener.onSuccess(address);

                    return;
                }
            }
            // A non-success response, an empty city list or a null first city all end here as ERROR_FAILURE.
            mErrorListener.onError(Locator.ERROR_FAILURE);
        }

        @Override
        public void onFailure(Throwable t) {
            // Network or conversion failures are reported the same way as an unusable response.
            mErrorListener.onError(Locator.ERROR_FAILURE);
        }
    }
}
