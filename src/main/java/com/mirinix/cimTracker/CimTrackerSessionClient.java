/*
 * Counts resumes that have not yet been paused and fires the listeners when the count goes from 0
 * to 1 (open) and from 1 to 0 (close). It also hands out a session ID that is kept in the
 * PersistentStore across short gaps. On close, the listeners run first, then the close time is
 * saved and the cached ID is cleared. getId loads the stored ID lazily and reuses it only if the
 * last close was less than SESSION_EXPIRATION_MS ago. Both calls are also forwarded to the
 * analytics session client when one is present.
 */
package com.mirinix.cimTracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Register and provides current session ID.
 * Session ID is stored in shared preferences and renewed after 20min of inactivity.
 */
public class CimTrackerSessionClient {

    public static final String STORE_KEY_TIMESTAMP = "com.mirinix.cimTracker.STORE_KEY_TIMESTAMP";
    public static final String STORE_KEY_SESSION = "com.mirinix.cimTracker.STORE_KEY_SESSION";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; the l suffix makes the product a long.
     */
    public static final long SESSION_EXPIRATION_MS = 20 * 60 * 1000l; //20 min

    /**
     * Number of resumes not yet matched by a pause; only the steps to 1 and to 0 trigger
     * listeners.
     */
    private final AtomicInteger mSessionCount = new AtomicInteger(0);
    private final MobileAnalyticsManager mAnalytics;
    /**
     * Guarded by this object's monitor through the synchronized add, remove, open and close
     * methods.
     */
    private List<SessionListener> mSessionListeners = new ArrayList<SessionListener>();
    private PersistentStore mPersistentStore;

    /**
     * Cached session ID; it is null before the first getId of a session and again after each
     * close.
     */
    private String mId;

    public CimTrackerSessionClient(@Nullable MobileAnalyticsManager analytics, @NonNull PersistentStore persistentStore) {
        mPersistentStore = persistentStore;
        mAnalytics = analytics;
    }

    public synchronized void addSessionListener(@NonNull SessionListener sessionListener) {
        mSessionListeners.add(sessionListener);
    }

    public synchronized void removeSessionListener(@NonNull SessionListener sessionListener) {
        mSessionListeners.remove(sessionListener);
    }

    /**
     * Calls must pair with earlier resumeSession calls. For example, two resumes and two pauses
     * take the count 1, 2, 1, 0, and only the last pause closes the session.
     */
    public void pauseSession() {
        if (mAnalytics != null && mAnalytics.getSessionClient() != null) {
            mAnalytics.getSessionClient().pauseSession();
        }

        int sessionCount = mSessionCount.decrementAndGet();
        if (sessionCount == 0) {
            closeSession();
        }
    }

    public void resumeSession() {
        // The listeners are notified before the call is forwarded to the analytics session client.
        int sessionCount = mSessionCount.incrementAndGet();
        if (sessionCount == 1) {
            openSession();
        }

        if (mAnalytics != null && mAnalytics.getSessionClient() != null) {
            mAnalytics.getSessionClient().resumeSession();
        }
    }

    private synchronized void openSession() {
        for (SessionListener sessionListener : mSessionListeners) {
            sessionListener.onSessionOpen();
        }
    }

    /**
     * The timestamp is written at close, so expiry is measured from the end of the last session
     * rather than its start. Clearing mId makes the next getId reload or renew the ID.
     */
    private synchronized void closeSession() {
        for (SessionListener sessionListener : mSessionListeners) {
            sessionListener.onSessionClose();
        }

        updateSessionTimestamp();
        mId = null;
    }

    private boolean isSessionOpened() {
        return mSessionCount.get() > 0;
    }

    /**
     * Returns null whenever no session is open, that is, while the count is zero or less.
     */
    @Nullable
    public String getId() {
        if (mId == null && isSessionOpened()) {
            mId = loadOrCreateSessionId();
        }

        return mId;
    }

    @NonNull
    private synchronized String loadOrCreateSessionId() {
        String sessionId = null;
        long currentTimestamp = System.currentTimeMillis();

        Long storedTimestamp = mPersistentStore.getLong(STORE_KEY_TIMESTAMP);
        if (storedTimestamp != null) {
            long timestampDifference = currentTimestamp - storedTimestamp;
            if (timestampDifference < SESSION_EXPIRATION_MS) {
                sessionId = mPersistentStore.getString(STORE_KEY_SESSION);
            }
        }

        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            mPersistentStore.set(STORE_KEY_SESSION, sessionId);
        }

        return sessionId;
    }

    private synchronized void updateSessionTimestamp() {
            mPersistentStore.set(STORE_KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Callbacks run while the client's monitor is held, on the thread that called resumeSession or
     * pauseSession.
     */
    public interface SessionListener {
        public void onSessionOpen();

        public void onSessionClose();
    }
}
