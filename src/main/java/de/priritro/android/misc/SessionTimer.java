package de.priritro.android.misc;

import android.os.SystemClock;

/**
 * Simple utility class for measuring elapsed time in a UI session (e.g. Activity).
 */
public final class SessionTimer {

    private long mStartTime;

    public SessionTimer() {
        mStartTime = 0;
    }

    /**
     * Resets timer.
     */
    public void startTimer() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the elapsed time since last call to {@link #startTimer()} in seconds.
     *
     * @return Seconds since last reset
     */
    public float getDuration() {
        // Zero means startTimer() was never called. elapsedRealtime() counts from boot, so a
        // started timer is nonzero.
        if (mStartTime == 0) {
            throw new IllegalStateException("Start timer first");
        }

        final long currentTime = SystemClock.elapsedRealtime();
        // For example, 2500 ms elapsed gives 2.5 seconds.
        return (currentTime - mStartTime) / 1000f;
    }
}
