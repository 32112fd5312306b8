/*
 * Contract for a locator that is started with locate(). It reports either a FormattedAddress to a
 * Listener or one of three error codes to an ErrorListener.
 */
package de.priritro.android.location;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FallbackLocator {
    /**
     * Lets lint check, at source level only, that an error code argument is one of the three
     * constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ ERROR_UNAVAILABLE, ERROR_FAILURE, ERROR_TIMEOUT })
    @interface Error {}

    int ERROR_UNAVAILABLE = 0x01;
    int ERROR_FAILURE = 0x02;
    int ERROR_TIMEOUT = 0x03;

    void locate();

    interface Listener {
        void onSuccess(FormattedAddress formattedAddress);
    }

    interface ErrorListener {
        void onError(@Error int error);
    }
}
