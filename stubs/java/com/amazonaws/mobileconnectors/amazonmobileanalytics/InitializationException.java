/*
 * Stand-in for AWS Mobile Analytics (not served): the failure to start the service.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
