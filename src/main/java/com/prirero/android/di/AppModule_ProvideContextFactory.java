/*
 * Adapts AppModule.provideContext into a Factory: get pulls the application from its provider on
 * each call and passes it, with the module, to a static method that calls the module and rejects a
 * null result.
 */
package com.prirero.android.di;

import android.content.Context;

import com.prirero.android.PrireRoApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<PrireRoApplication> applicationProvider;

  public AppModule_ProvideContextFactory(
      AppModule module, Provider<PrireRoApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideInstance(module, applicationProvider);
  }

  public static Context provideInstance(
      AppModule module, Provider<PrireRoApplication> applicationProvider) {
    // The application provider is resolved here, at call time, not when the factory is created.
    return proxyProvideContext(module, applicationProvider.get());
  }

  public static AppModule_ProvideContextFactory create(
      AppModule module, Provider<PrireRoApplication> applicationProvider) {
    return new AppModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context proxyProvideContext(AppModule instance, PrireRoApplication application) {
    // A null from provideContext throws with this message instead of reaching the consumer.
    return Preconditions.checkNotNull(
        instance.provideContext(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
