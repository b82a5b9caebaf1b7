/*
 * Supplies app-wide bindings: Context is read from the bound application on every request, while
 * one ObjectMapper is shared for the component's lifetime.
 */
package com.prirero.android.di;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {

  @Provides
  @NonNull
  Context provideContext(PrireRoApplication application) {
    return application.getApplicationContext();
  }

  @Provides
  @Singleton
  @NonNull
  ObjectMapper provideObjectMapper() {
    return ObjectMapperFactory.getObjectMapper();
  }
}
