/*
 * Creates `URIResultHandler` instances, pairing a caller's activity and parsed result with
 * dependencies drawn from three stored providers. `create` calls each provider afresh on every
 * invocation. Every argument is null-checked, and the check reports the argument's 1-based
 * position.
 */
package com.brivitro.android.scan;

public final class URIResultHandlerFactory {
  private final javax.inject.Provider<com.brivitro.android.misc.AppSettings> appSettingsProvider;

  private final javax.inject.Provider<com.brivitro.android.storage.DatabaseHelper> databaseHelperProvider;

  private final javax.inject.Provider<com.brivitro.android.uri_matching.AppUriMatcher> uriMatcherProvider;

  /**
   * The indexes 1 to 3 here number this constructor's parameters.
   */
  public URIResultHandlerFactory(javax.inject.Provider<com.brivitro.android.misc.AppSettings> appSettingsProvider, javax.inject.Provider<com.brivitro.android.storage.DatabaseHelper> databaseHelperProvider, javax.inject.Provider<com.brivitro.android.uri_matching.AppUriMatcher> uriMatcherProvider) {
    this.appSettingsProvider = checkNotNull(appSettingsProvider, 1);
    this.databaseHelperProvider = checkNotNull(databaseHelperProvider, 2);
    this.uriMatcherProvider = checkNotNull(uriMatcherProvider, 3);
  }

  public URIResultHandler create(final android.app.Activity activity, final com.google.zxing.client.result.ParsedResult result) {
    // The indexes 1 to 5 follow the argument order of the `URIResultHandler` constructor. Whether
    // handlers share an `AppSettings`, `DatabaseHelper` or matcher depends on each provider's
    // scope.
    return new URIResultHandler(checkNotNull(activity, 1), checkNotNull(result, 2), checkNotNull(appSettingsProvider.get(), 3), checkNotNull(databaseHelperProvider.get(), 4), checkNotNull(uriMatcherProvider.get(), 5));
  }

  /**
   * `argumentIndex` is used only to build the exception message.
   */
  private static <T> T checkNotNull(T reference, int argumentIndex) {
    if (reference == null) {
      throw new NullPointerException("@AutoFactory method argument is null but is not marked @Nullable. Argument index: " + argumentIndex);
    }
    return reference;
  }
}
