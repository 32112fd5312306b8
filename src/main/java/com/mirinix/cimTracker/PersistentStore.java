package com.mirinix.cimTracker;

import android.support.annotation.NonNull;

/**
 * Provides easy access to a key-value store such as SharedPreferences
 */
public interface PersistentStore {
    public String getString(@NonNull String key);
    /**
     * Implementations return null for a missing key; SharedPreferencesStore also returns null for
     * a stored -1.
     */
    public Long getLong(@NonNull String key);
    public void set(@NonNull String key, String value);
    public void set(@NonNull String key, Long value);
}
