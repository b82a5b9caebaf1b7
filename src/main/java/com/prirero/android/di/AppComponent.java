/*
 * Root singleton-scoped graph: the caller hands the application to the builder, builds, then calls
 * inject to fill the application's members.
 */
package com.prirero.android.di;

import com.prirero.android.PrireRoApplication;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class,
    AppModule.class,
    BuildersModule.class,
    NetworkModule.class
})
public interface AppComponent {

  void inject(PrireRoApplication sta);

  @Component.Builder
  interface Builder {
    AppComponent build();

    /**
     * The bound instance is what AppModule receives to derive Context.
     */
    @BindsInstance
    Builder application(PrireRoApplication sta);
  }
}
