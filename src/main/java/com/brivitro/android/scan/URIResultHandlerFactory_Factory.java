/*
 * Dagger `Factory` for `URIResultHandlerFactory`. It hands over the providers themselves rather
 * than their values, so the three dependencies are resolved only when
 * `URIResultHandlerFactory.create` runs. No null checks are made here; a null provider fails in
 * the `URIResultHandlerFactory` constructor instead.
 */
package com.brivitro.android.scan;

import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.storage.DatabaseHelper;
import com.brivitro.android.uri_matching.AppUriMatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class URIResultHandlerFactory_Factory implements Factory<URIResultHandlerFactory> {
  private final Provider<AppSettings> appSettingsProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;
  private final Provider<AppUriMatcher> uriMatcherProvider;
  
  public URIResultHandlerFactory_Factory(
      Provider<AppSettings> appSettingsProvider, 
      Provider<DatabaseHelper> databaseHelperProvider, 
      Provider<AppUriMatcher> uriMatcherProvider) {  
    this.appSettingsProvider = appSettingsProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.uriMatcherProvider = uriMatcherProvider;
  }

  /**
   * Each call returns a new `URIResultHandlerFactory`, all sharing the same three providers.
   */
  @Override
  public URIResultHandlerFactory get() {  
    return new URIResultHandlerFactory(
        appSettingsProvider, databaseHelperProvider, uriMatcherProvider);
  }

  /**
   * Static entry point that wraps the providers in a factory without building anything yet.
   */
  public static URIResultHandlerFactory_Factory create(
      Provider<AppSettings> appSettingsProvider, 
      Provider<DatabaseHelper> databaseHelperProvider, 
      Provider<AppUriMatcher> uriMatcherProvider) {  
    return new URIResultHandlerFactory_Factory(
        appSettingsProvider, databaseHelperProvider, uriMatcherProvider);
  }

  /**
   * Builds a `URIResultHandlerFactory` directly, skipping the `Factory` wrapper.
   */
  public static URIResultHandlerFactory newURIResultHandlerFactory(
      Provider<AppSettings> appSettingsProvider, 
      Provider<DatabaseHelper> databaseHelperProvider, 
      Provider<AppUriMatcher> uriMatcherProvider) {  
    return new URIResultHandlerFactory(
        appSettingsProvider, databaseHelperProvider, uriMatcherProvider);
  }
}
