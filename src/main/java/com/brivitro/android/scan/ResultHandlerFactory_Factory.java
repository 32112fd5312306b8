/*
 * Dependency-injection factory for ResultHandlerFactory. The URI handler factory comes from a
 * Provider that is read on every get call, and each call builds a new ResultHandlerFactory.
 */
package com.brivitro.android.scan;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResultHandlerFactory_Factory implements Factory<ResultHandlerFactory> {
  private final Provider<URIResultHandlerFactory> uriResultHandlerFactoryProvider;

  public ResultHandlerFactory_Factory(
      Provider<URIResultHandlerFactory> uriResultHandlerFactoryProvider) {
    this.uriResultHandlerFactoryProvider = uriResultHandlerFactoryProvider;
  }

  @Override
  public ResultHandlerFactory get() {
    return new ResultHandlerFactory(uriResultHandlerFactoryProvider.get());
  }

  /**
   * Static entry point that wraps a provider in a new factory.
   */
  public static ResultHandlerFactory_Factory create(
      Provider<URIResultHandlerFactory> uriResultHandlerFactoryProvider) {
    return new ResultHandlerFactory_Factory(uriResultHandlerFactoryProvider);
  }

  /**
   * Builds straight from a ready instance, without the Provider.
   */
  public static ResultHandlerFactory newResultHandlerFactory(
      URIResultHandlerFactory uriResultHandlerFactory) {
    return new ResultHandlerFactory(uriResultHandlerFactory);
  }
}
