/*
 * Creates ScanHistoryLoader instances, reading the Context and DatabaseHelper from injected
 * providers on each create call. It fails fast with a NullPointerException if a provider or a
 * provided value is null.
 */
package com.brivitro.android.scan;

import android.content.Context;

import com.brivitro.android.storage.DatabaseHelper;

import javax.inject.Provider;

public final class ScanHistoryLoaderFactory {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  public ScanHistoryLoaderFactory(Provider<Context> contextProvider, Provider<DatabaseHelper> databaseHelperProvider) {
    this.contextProvider = checkNotNull(contextProvider, 1);
    this.databaseHelperProvider = checkNotNull(databaseHelperProvider, 2);
  }

  public ScanHistoryLoader create() {
    return new ScanHistoryLoader(checkNotNull(contextProvider.get(), 1), checkNotNull(databaseHelperProvider.get(), 2));
  }

  /**
   * The index in the message is the argument position: 1 for the context and 2 for the database
   * helper.
   */
  private static <T> T checkNotNull(T instance, int index) {
    if (instance == null) {
      throw new NullPointerException("@AutoFactory method argument is null but is not marked @Nullable. Argument index: " + index);
    }
    return instance;
  }
}
