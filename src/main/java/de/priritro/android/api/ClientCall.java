package de.priritro.android.api;

import com.squareup.okhttp.Call;

import de.priritro.android.misc.Preconditions;

/** Handle for a pending API request that allows cancelling it. */
public final class ClientCall {

    /**
     * Runs Call.cancel() so that work is kept off the caller's thread.
     */
    private static class CallCancelRunnable implements Runnable {
        final Call mCall;

        /**
         * @param call the call to cancel.
         */
        CallCancelRunnable(Call call) {
            mCall = call;
        }

        @Override public void run() {
            mCall.cancel();
        }
    }

    private final Call mCall;

    /**
     * @param call the underlying call; must not be null.
     */
    public ClientCall(Call call) {
        mCall = Preconditions.checkNotNull(call);
    }

    /** Cancels the underlying call on a background thread. */
    public void cancel() {
        // Returns immediately. The call is cancelled some time later on a new thread.
        Thread thread = new Thread(new CallCancelRunnable(mCall));
        thread.start();
    }
}
