/*
 * Dagger Factory that builds a ScanHistoryLoaderFactory from the two providers it holds. get and
 * newScanHistoryLoaderFactory each return a fresh ScanHistoryLoaderFactory, while create wraps the
 * providers in a new instance of this class.
 */
package com.brivitro.android.scan;

import android.content.Context;

import com.brivitro.android.storage.DatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanHistoryLoaderFactory_Factory implements Factory<ScanHistoryLoaderFactory> {
  private final Provider<Context> contextProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;

  public ScanHistoryLoaderFactory_Factory(Provider<Context> contextProvider, Provider<DatabaseHelper> databaseHelperProvider) {  
    // Providers are stored without null checks; the ScanHistoryLoaderFactory constructor rejects
    // null ones when get runs.
    this.contextProvider = contextProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public ScanHistoryLoaderFactory get() {  
    return new ScanHistoryLoaderFactory(contextProvider, databaseHelperProvider);
  }

  public static ScanHistoryLoaderFactory_Factory create(Provider<Context> contextProvider, Provider<DatabaseHelper> databaseHelperProvider) {  
    return new ScanHistoryLoaderFactory_Factory(contextProvider, databaseHelperProvider);
  }

  public static ScanHistoryLoaderFactory newScanHistoryLoaderFactory(Provider<Context> contextProvider, Provider<DatabaseHelper> databaseHelperProvider) {  
    return new ScanHistoryLoaderFactory(contextProvider, databaseHelperProvider);
  }
}
