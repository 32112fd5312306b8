/*
 * Creates ScanHistoryPresenter instances. The caller supplies the ActivityCallbacks, and the other
 * five dependencies come from injected providers that are read on each create call. Null providers
 * are rejected in the constructor. A null callbacks argument or a null provided value is rejected
 * in create with a NullPointerException.
 */
package com.brivitro.android.scan;

import com.brivitro.android.misc.Settings;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.storage.LegacyScanHistoryMigrator;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.uri_matching.AppUriMatcher;

import javax.inject.Provider;

public final class ScanHistoryPresenterFactory {
  private final Provider<Mixpanel> mixpanelProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider;

  private final Provider<AppUriMatcher> uriMatcherProvider;

  public ScanHistoryPresenterFactory(Provider<Mixpanel> mixpanelProvider, Provider<Settings> settingsProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<LegacyScanHistoryMigrator> legacyScanHistoryMigratorProvider, Provider<AppUriMatcher> uriMatcherProvider) {
    this.mixpanelProvider = checkNotNull(mixpanelProvider, 1);
    this.settingsProvider = checkNotNull(settingsProvider, 2);
    this.databaseHelperProvider = checkNotNull(databaseHelperProvider, 3);
    this.legacyScanHistoryMigratorProvider = checkNotNull(legacyScanHistoryMigratorProvider, 4);
    this.uriMatcherProvider = checkNotNull(uriMatcherProvider, 5);
  }

  public ScanHistoryPresenter create(ScanHistoryPresenter.ActivityCallbacks activityCallbacks) {
    // Indexes in the error message follow the presenter's constructor order, so callbacks is 1 and
    // the URI matcher is 6. In the constructor the same providers are numbered 1 to 5, so one
    // dependency can carry two different indexes depending on where the check fails.
    return new ScanHistoryPresenter(checkNotNull(activityCallbacks, 1), checkNotNull(mixpanelProvider.get(), 2), checkNotNull(settingsProvider.get(), 3), checkNotNull(databaseHelperProvider.get(), 4), checkNotNull(legacyScanHistoryMigratorProvider.get(), 5), checkNotNull(uriMatcherProvider.get(), 6));
  }

  private static <T> T checkNotNull(T instance, int index) {
    if (instance == null) {
      throw new NullPointerException("@AutoFactory method argument is null but is not marked @Nullable. Argument index: " + index);
    }
    return instance;
  }
}
