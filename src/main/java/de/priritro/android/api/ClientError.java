package de.priritro.android.api;

/**
 * Exception to represent errors retrieving and processing server responses.
 */
public final class ClientError extends Exception {

    public ClientError() { }

    public ClientError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public ClientError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    /**
     * Used by Client to wrap the IOException of a failed request, which is then available through
     * getCause().
     */
    public ClientError(Throwable cause) {
        super(cause);
    }

}
