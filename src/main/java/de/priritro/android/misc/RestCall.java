package de.priritro.android.misc;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.LinkedList;
import java.util.Queue;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * To simplify interaction between e.g. MVC controllers and Retrofit, this class takes care of the unwieldy nature of
 * Retrofit's API by providing the user with the ability to queue work to be executed after an Async Rest-call has
 * returned, allowing for even work involving the UI to be queued, allowing for easy decoupling of the UI before request
 * and the handling of its response.<br/><br/>
 * Usage:<br/><pre>
 * {@code RestCall<List<Stuff>> restCall = new RestCall();
 *
 *  public void doStuff() {
 *     final Call<List<Stuff>> stuffCall = service.getStuff(arguments);
 *     restCall.enqueue(stuffCall);
 *  }
 *
 *  public void processStuff() {
 *     restCall.runOnResponse(new RestCall.Runnable<List<Stuff>>() {
 *         public void run(final List<Stuff> stuff) {
 *              ...
 *         }
 *     });
 *  }
 * }</pre>
 * In this example, processStuff() will be called at some later point, maybe when a view is attached or e.g. inside a
 * {@link retrofit.Callback#onResponse(retrofit.Response, retrofit.Retrofit)} outside of the scope of doStuff() - if the
 * webservice's call returned by then. If on the other hand the webservice's call has returned prior to calling
 * processStuff(), the passed runnable executes immediately.
 */
public final class RestCall<T> {
    /**
     * Runnables wait here until a non-null body arrives; each reads mResult when it runs, not when
     * it is queued.
     */
    private final Queue<java.lang.Runnable> mRunnableQueue;
    @Nullable
    private Call<T> mCall;
    @Nullable
    private T mResult;
    private boolean mIsCancelled;

    public RestCall() {
        mIsCancelled = false;
        mRunnableQueue = new LinkedList<>();
    }

    /**
     * Enqueues a call from retrofit.
     *
     * @param call A call returned by e.g. a Retrofit service's request methods.
     *
     * @throws IllegalStateException If there is already a call in progress.
     */
    @UiThread
    public void enqueue(final Call<T> call) {
        // mCall is never cleared, so each instance takes exactly one call. A second enqueue throws
        // even after the first has finished or been cancelled.
        if (mCall != null) {
            throw new IllegalStateException("Request already in progress");
        }

        mCall = call;
        mCall.enqueue(new ResultCallback());
    }

    /**
     * Signal that the call is no longer of interest to the user of this instance, cancels the underlying web call and
     * empties the queue of work.
     */
    @UiThread
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }

        // Once cancelled, later runnables are dropped instead of queued. A result that had already
        // arrived still makes runOnResponse run immediately.
        mIsCancelled = true;
        emptyRunnableQueue();
    }


    @UiThread
    public void runOnResponse(final Runnable<T> runnable) {
        // A null body counts as "no result yet": the runnable is queued and waits, and it never
        // runs if no non-null body follows.
        if (mResult != null) {
            runnable.run(mResult);
        } else {
            addToRunnableQueue(runnable);
        }
    }

    /**
     * Runs the whole runnable queue, meaning the result of the call should have arrived.
     */
    private void processRunnableQueue() {
        // With a null body the queue is left untouched, not cleared.
        if (mResult != null) {
            while (mRunnableQueue.peek() != null) {
                mRunnableQueue.poll().run();
            }
        }
    }

    /**
     * Empties the processing queue, e.g. after cancel call.
     */
    private void emptyRunnableQueue() {
        mRunnableQueue.clear();
    }

    /**
     * Adds a API call to the queue of executables.
     *
     * @param runnable The call to be added to the queue.
     */
    private void addToRunnableQueue(final Runnable<T> runnable) {
        // After cancel() or a failure, runnables are silently discarded and never run.
        if (!mIsCancelled) {
            mRunnableQueue.add(new java.lang.Runnable() {
                @Override
                public void run() {
                    runnable.run(mResult);
                }
            });
        }
    }

    /**
     * See {@link #runOnResponse(RestCall.Runnable)}
     */
    public interface Runnable<T> {
        void run(T result);
    }

    private final class ResultCallback implements Callback<T> {
        @Override
        public void onResponse(final Response<T> response, final Retrofit ignored) {
            mResult = response.body();
            processRunnableQueue();
        }

        @Override
        public void onFailure(final Throwable t) {
            // Failure is treated like cancel(), so later runOnResponse calls do not pile up in a
            // queue that can never drain.
            mIsCancelled = true;
            emptyRunnableQueue();
        }
    }
}
