/*
 * Supplies TrHelper objects to the dependency injection framework: get, provideInstance and
 * newTrHelper each build a new TrHelper, while create returns one shared factory.
 */
package com.prirero.android.helpers;

import dagger.internal.Factory;

public final class TrHelper_Factory implements Factory<TrHelper> {
  private static final TrHelper_Factory INSTANCE = new TrHelper_Factory();

  @Override
  public TrHelper get() {
    return provideInstance();
  }

  public static TrHelper provideInstance() {
    return new TrHelper();
  }

  public static TrHelper_Factory create() {
    return INSTANCE;
  }

  public static TrHelper newTrHelper() {
    return new TrHelper();
  }
}
