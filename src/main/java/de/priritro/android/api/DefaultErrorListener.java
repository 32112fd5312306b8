/*
 * An error listener for Client that discards every error it receives.
 */
package de.priritro.android.api;

public final class DefaultErrorListener implements Client.ErrorListener {

    private final Class<?> mType;

    public DefaultErrorListener(Class<?> type) {
        mType = type;
    }

    @Override
    public void onErrorResponse(ClientError error) {
        // Errors are ignored.
    }

}
