/*
 * Dagger Factory for ScanHistoryPresenterFactory. It holds providers for the event tracker,
 * settings, database helper, legacy migrator and URI matcher, and passes them through unchanged.
 * get and the static newScanHistoryPresenterFactory each build a new ScanHistoryPresenterFactory,
 * while the static create builds a new instance of this factory class.
 */
package com.brivitro.android.scan;

import com.brivitro.android.misc.Settings;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.storage.LegacyScanHistoryMigrator;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.uri_matching.AppUriMatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanHistoryPresenterFactory_Factory implements Factory<ScanHistoryPresenterFactory> {
  private final Provider<Mixpanel> mixpanelProvider;
  private final Provider<Settings> settingsProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;
  private final Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider;
  private final Provider<AppUriMatcher> uriMatcherProvider;

  public ScanHistoryPresenterFactory_Factory(Provider<Mixpanel> mixpanelProvider, Provider<Settings> settingsProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider, Provider<AppUriMatcher> uriMatcherProvider) {  
    // Providers are stored without null checks. The ScanHistoryPresenterFactory constructor checks
    // each one when get or newScanHistoryPresenterFactory runs, so a null provider fails only at
    // that point.
    this.mixpanelProvider = mixpanelProvider;
    this.settingsProvider = settingsProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.legacyScanHistoryMigratorProvider = legacyScanHistoryMigratorProvider;
    this.uriMatcherProvider = uriMatcherProvider;
  }

  @Override
  public ScanHistoryPresenterFactory get() {  
    // Every call returns a new ScanHistoryPresenterFactory, but all of them share these provider
    // instances, so each presenter created reads its dependencies from the same providers.
    return new ScanHistoryPresenterFactory(mixpanelProvider, settingsProvider, databaseHelperProvider, legacyScanHistoryMigratorProvider, uriMatcherProvider);
  }

  public static ScanHistoryPresenterFactory_Factory create(Provider<Mixpanel> mixpanelProvider, Provider<Settings> settingsProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider, Provider<AppUriMatcher> uriMatcherProvider) {  
    return new ScanHistoryPresenterFactory_Factory(mixpanelProvider, settingsProvider, databaseHelperProvider, legacyScanHistoryMigratorProvider, uriMatcherProvider);
  }

  public static ScanHistoryPresenterFactory newScanHistoryPresenterFactory(Provider<Mixpanel> mixpanelProvider, Provider<Settings> settingsProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider, Provider<AppUriMatcher> uriMatcherProvider) {  
    return new ScanHistoryPresenterFactory(mixpanelProvider, settingsProvider, databaseHelperProvider, legacyScanHistoryMigratorProvider, uriMatcherProvider);
  }
}
