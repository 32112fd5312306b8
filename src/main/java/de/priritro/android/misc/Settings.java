/*
 * Wraps the application's default SharedPreferences behind one lazily created, lock-guarded
 * instance, and pairs each key constant with a fallback held in DEFAULTS. Typed getters read a key
 * and fall back to its default. Typed setters write through a fresh editor committed with apply().
 * The Key annotation limits string arguments to the listed constants, but only at lint time. The
 * visitor id is resolved once per instance under its own lock, either from stored preferences or
 * by hashing a fresh random UUID and persisting the result.
 */
package de.priritro.android.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

/**
 * Thread-safe singleton class to access SharedPreferences of application.
 */
public final class Settings {

    /**
     * These strings are the stored preference names; some carry a package-style prefix and others
     * are bare, and changing any value leaves data already saved under the old name unread.
     */
    public static final String FIRST_RUN                    = "de.marktjagd.android.Settings.FIRST_RUN";
    public static final String NOTIFICATIONS_SENT           = "de.marktjagd.android.Settings.NOTIFICATIONS_SENT";
    public static final String POPUP_DAY_RATING_REMINDER    = "de.marktjagd.android.Settings.POPUP_DAY_RATING_REMINDER";
    public static final String GCM_REG_ID                   = "GCM_REGISTRATION_ID";
    public static final String GCM_APP_VERSION              = "GCM_APP_VERSION";
    public static final String LAST_GCM_REGISTRATION_FAILED = "LAST_GCM_REGISTRATION_FAILED";
    public static final String PAUSE_TIMESTAMP              = "pause_timestamp";
    public static final String RATING_REMINDER_ENABLED                  = "de.marktjagd.android.Settings.RATING_REMINDER_ENABLED";
    public static final String RATING_REMINDER_SNOOZE_COUNTDOWN        = "de.marktjagd.android.Settings.RATING_REMINDER_SNOOZE_COUNTDOWN";
    public static final String CIM_SESSION_ID               = "cim_session_id";
    public static final String CIM_USER_UUID                = "uuid";
    public static final String BASEURL                      = "server_base";

    public static final String VISITOR_ID                   = "de.marktjagd.android.Settings.VISITOR_ID";
    public static final String VERSION_CODE                 = "de.marktjagd.android.Settings.VERSION_CODE";
    public static final String USER_ID                      = "de.marktjagd.android.Settings.USER_ID";
    public static final String AUTO_LOCATE_ON_STARTUP       = "de.marktjagd.android.Settings.AUTO_LOCATE_ON_STARTUP";
    public static final String MESSAGING_GENERAL_ENABLED    = "de.marktjagd.android.Settings.MESSAGING_GENERAL_ENABLED";
    public static final String MESSAGING_FAVORITE_STORES_ENABLED = "de.marktjagd.android.Settings.MESSAGING_FAVORITE_STORES_ENABLED";
    public static final String HAS_SEEN_LOCATION_REQUEST    = "HAS_SEEN_LOCATION_REQUEST";
    public static final String GCM_ENABLED                  = "GCM_ENABLED";
    public static final String BEACON_TIME_CAP_ENABLED      = "BEACON_TIME_CAP_ENABLED";
    public static final String INTERSTITIAL_FIRST_INSTALL_TIMESTAMP = "INTERSTITIAL_FIRST_INSTALL_TIMESTAMP";
    public static final String INTERSTITIAL_THROTTLE_TIMESTAMP = "INTERSTITIAL_THROTTLE_TIMESTAMP";
    public static final String ADVERTISING_ID_HASH          = "ADVERTISING_ID_HASH";
    public static final String COUPONS_URL                  = "COUPONS_URL";
    public static final String ENABLE_GEO_FENCES            = "ENABLE_GEO_FENCES";
    public static final String WHITELIST_AMEND              = "WHITELIST_AMEND";
    public static final String BLACKLIST_AMEND              = "BLACKLIST_AMEND";
    public static final String NOTIFICATIONS_DOWNLOAD_TS    = "NOTIFICATIONS_DOWNLOAD_TS";
    public static final String NOTIFICATIONS_FEED_JSON      = "NOTIFICATIONS_FEED_JSON";
    public static final String NOTIFICATIONS_READ_TS        = "NOTIFICATIONS_READ_TS";
    public static final String BEACON_DEFINITIONS_TS        = "BEACON_DEFINITIONS_TS";
    public static final String APP_STARTED                  = "APP_STARTED";

    /**
     * SOURCE retention means this set is checked by Android lint only, not at runtime. A new key
     * belongs both here and in DEFAULTS, or the typed getters have no fallback for it.
     */
    @StringDef({
            FIRST_RUN,
            AUTO_LOCATE_ON_STARTUP,
            NOTIFICATIONS_SENT,
            POPUP_DAY_RATING_REMINDER,
            RATING_REMINDER_ENABLED,
            RATING_REMINDER_SNOOZE_COUNTDOWN,
            VERSION_CODE,
            USER_ID,
            VISITOR_ID,
            MESSAGING_GENERAL_ENABLED,
            MESSAGING_FAVORITE_STORES_ENABLED,
            HAS_SEEN_LOCATION_REQUEST,
            GCM_REG_ID,
            GCM_APP_VERSION,
            LAST_GCM_REGISTRATION_FAILED,
            GCM_ENABLED,
            BEACON_TIME_CAP_ENABLED,
            INTERSTITIAL_FIRST_INSTALL_TIMESTAMP,
            INTERSTITIAL_THROTTLE_TIMESTAMP,
            ADVERTISING_ID_HASH,
            PAUSE_TIMESTAMP,
            CIM_SESSION_ID,
            ENABLE_GEO_FENCES,
            WHITELIST_AMEND,
            BLACKLIST_AMEND,
            BASEURL,
            CIM_USER_UUID,
            COUPONS_URL,
            NOTIFICATIONS_READ_TS,
            NOTIFICATIONS_DOWNLOAD_TS,
            NOTIFICATIONS_FEED_JSON,
            BEACON_DEFINITIONS_TS,
            APP_STARTED,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
    }

    /**
     * Defaults are boxed by type: Boolean for flags, Long for counters and timestamps, String for
     * ids, URLs and JSON, and Integer for GCM_APP_VERSION. The getter used for a key must match
     * that box, since getLong casts to long and throws ClassCastException on an Integer.
     * VISITOR_ID has no entry here; getVisitorId reads it with its own fallback instead.
     */
    public static final Map<String, Object> DEFAULTS;

    static {
        // This block runs when the class is first loaded, so the application object must already
        // be returned by getContext(); if it were null, the getResources call below would throw
        // and the class would fail to initialise.
        final Marktjagd app = Marktjagd.getContext();

        DEFAULTS = new ArrayMap<>();
        DEFAULTS.put(FIRST_RUN, true);
        DEFAULTS.put(AUTO_LOCATE_ON_STARTUP, true);
        DEFAULTS.put(NOTIFICATIONS_SENT, 0L);
        DEFAULTS.put(POPUP_DAY_RATING_REMINDER, 0L);
        DEFAULTS.put(RATING_REMINDER_ENABLED, true);
        DEFAULTS.put(RATING_REMINDER_SNOOZE_COUNTDOWN, 0L);
        DEFAULTS.put(VERSION_CODE, 0L);
        DEFAULTS.put(USER_ID, 0L);
        DEFAULTS.put(MESSAGING_GENERAL_ENABLED, true);
        DEFAULTS.put(MESSAGING_FAVORITE_STORES_ENABLED, true);
        DEFAULTS.put(HAS_SEEN_LOCATION_REQUEST, false);
        DEFAULTS.put(GCM_REG_ID, "");
        DEFAULTS.put(GCM_APP_VERSION, 0);
        DEFAULTS.put(LAST_GCM_REGISTRATION_FAILED, false);
        DEFAULTS.put(GCM_ENABLED, true);
        DEFAULTS.put(BEACON_TIME_CAP_ENABLED, true);
        DEFAULTS.put(NOTIFICATIONS_DOWNLOAD_TS, 0L);
        // This is the one default read from resources, so it reflects the configuration active
        // when the class loads.
        DEFAULTS.put(COUPONS_URL, app.getResources().getString(R.string.default_coupons_uri));
        DEFAULTS.put(INTERSTITIAL_FIRST_INSTALL_TIMESTAMP, 0L);
        DEFAULTS.put(INTERSTITIAL_THROTTLE_TIMESTAMP, 0L);
        DEFAULTS.put(ADVERTISING_ID_HASH, "");
        DEFAULTS.put(PAUSE_TIMESTAMP, 0L);
        DEFAULTS.put(CIM_SESSION_ID, "");
        DEFAULTS.put(ENABLE_GEO_FENCES, true);
        DEFAULTS.put(WHITELIST_AMEND, "");
        DEFAULTS.put(BLACKLIST_AMEND, "");
        DEFAULTS.put(BASEURL, AppSettings.BASE_URL_PRODUCTION_DE);
        DEFAULTS.put(CIM_USER_UUID, "");
        DEFAULTS.put(BEACON_DEFINITIONS_TS, 0L);
        DEFAULTS.put(NOTIFICATIONS_READ_TS, 0L);
        DEFAULTS.put(NOTIFICATIONS_FEED_JSON, "");
        DEFAULTS.put(APP_STARTED, false);
    }

    private static final Object sInstanceLock = new Object();

    private static Settings sInstance;

    private final SharedPreferences mSharedPreferences;

    private final Object mVisitorIdLock = new Object();

    private String mVisitorId;

    private Settings(final SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Every call takes the lock, so the null check and the construction cannot race. The context
     * passed on the first call decides which preferences file is used, and contexts passed later
     * are ignored.
     */
    public static Settings getInstance(final Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                sInstance = new Settings(sharedPreferences);
            }

            return sInstance;
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Each getter passes the key's DEFAULTS entry as the fallback for an absent key. getBoolean,
     * getLong and getInt unbox that entry before the lookup, so a key missing from DEFAULTS throws
     * NullPointerException even when a value is stored; getString falls back to null instead.
     * Reading a key under a different type than it was written with makes SharedPreferences throw
     * ClassCastException.
     */
    public String getString(@Key final String key) {
        return mSharedPreferences.getString(key, (String) DEFAULTS.get(key));
    }

    public boolean getBoolean(@Key final String key) {
        return mSharedPreferences.getBoolean(key, (boolean) DEFAULTS.get(key));
    }

    public long getLong(@Key final String key) {
        return mSharedPreferences.getLong(key, (long) DEFAULTS.get(key));
    }

    public int getInt(@Key final String key) {
        return mSharedPreferences.getInt(key, (int) DEFAULTS.get(key));
    }

    /**
     * Each setter opens a new editor and calls apply(), which updates the in-memory values at once
     * and writes to disk in the background. A following getter therefore already sees the new
     * value, and a failed disk write is not reported.
     */
    public void setString(@Key final String key, final String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void setBoolean(@Key final String key, final boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void setLong(@Key final String key, final long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void setInt(@Key final String key, final int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Once a key is removed, the getters return its DEFAULTS value again.
     */
    public void remove(@Key final String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    /**
     * The lock ensures that concurrent first calls generate the id once; later calls return the
     * cached field.
     */
    public String getVisitorId() {
        synchronized (mVisitorIdLock) {
            ensureVisitorIdIsGenerated();

            return mVisitorId;
        }
    }

    /**
     * This returns 0 until a user id has been stored, because the default is 0L.
     */
    public long getUserId() {
        return getLong(USER_ID);
    }

    public boolean hasSeenLocationRequest() {
        return getBoolean(HAS_SEEN_LOCATION_REQUEST);
    }

    public void setHasSeenLocationRequest() {
        setBoolean(HAS_SEEN_LOCATION_REQUEST, true);
    }

    /**
     * The id is resolved from the cached field first, then from the stored preference, then by
     * generating a new one. Callers must hold mVisitorIdLock, as getVisitorId does.
     */
    private void ensureVisitorIdIsGenerated() {
        if (mVisitorId != null) {
            return;
        }

        // An id that is already stored is reused, so it stays stable across process restarts.
        if (mSharedPreferences.contains(VISITOR_ID)) {
            mVisitorId = mSharedPreferences.getString(VISITOR_ID, "");
            return;
        }

        final MessageDigest digester;
        try {
            // Every Java platform must provide MD5, so this only turns a checked exception into an
            // unchecked one.
            digester = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // The 36-character UUID text hashes to 16 bytes.
        final UUID uuid = UUID.randomUUID();
        final byte[] visitorIdBytes = digester.digest(uuid.toString().getBytes());

        // Signum 1 reads the bytes as a non-negative number, and toString(16) prints lowercase hex
        // without leading zeros. The id therefore has at most 32 digits, and 31 when the first
        // byte is below 0x10, for example 0x0a, which prints as a leading "a".
        final String visitorId = new BigInteger(1, visitorIdBytes).toString(16);
        // The id is persisted and cached together, so this instance and later runs return the same
        // id once the write reaches disk.
        mSharedPreferences.edit().putString(VISITOR_ID, visitorId).apply();
        mVisitorId = visitorId;
    }
}
