package de.priritro.android.location;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Abstraction of a locator.
 */
public interface Locator {

    /** Error codes */
    int ERROR_UNAVAILABLE = 1;
    /**
     * Reported when geocoding or a city lookup yields no result.
     */
    int ERROR_FAILURE = 2;
    /**
     * Reported when no fix arrives in time.
     */
    int ERROR_TIMEOUT = 3;

    /**
     * Source retention only: this lets lint check the values passed to onError and does not exist
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR_UNAVAILABLE, ERROR_FAILURE, ERROR_TIMEOUT})
    @interface Error {
    }

    /**
     * Retrieves the current location.
     * @param listener      Listener which gets called on success
     * @param errorListener Listener which gets called on error
     */
    void locate(Listener listener, ErrorListener errorListener);

    /**
     * The listener interface for receiving the location.
     * The class that is interested in processing a location implements this interface,
     * and the object created with that class is registered with a component using the listener.
     */
    interface Listener {

        /**
         * Will be called when the location has been determined successfully.
         *
         * @param location The client location
         */
        void onSuccess(FormattedAddress location);
    }

    /**
     * The listener interface for receiving the location errors.
     * The class that is interested in processing a location implements this interface,
     * and the object created with that class is registered with a component using the listener.
     */
    interface ErrorListener {

        /**
         * Will be called when instead of a location an error occurred.
         *
         * @param error The error code, one of the following:
         *              {@link Locator#ERROR_UNAVAILABLE},
         *              {@link Locator#ERROR_FAILURE},
         *              {@link Locator#ERROR_TIMEOUT}
         */
        void onError(@Error int error);
    }
}
