/*
 * Defines the activity subcomponent and maps PrireRoActivity to its builder, so a dispatching
 * injector can look up that builder by the activity's class.
 */
package com.prirero.android.di;

import android.app.Activity;

import com.prirero.android.PrireRoActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Registers the activity subcomponent builder as the injector factory keyed by PrireRoActivity.
 */
@dagger.Module(subcomponents = BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.class)
public abstract class BuildersModule_BindPrireRoActivity {
  /**
   * Private constructor: the class only carries bindings and is never instantiated.
   */
  private BuildersModule_BindPrireRoActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(PrireRoActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(PrireRoActivitySubcomponent.Builder builder);

  @Subcomponent(modules = {PrireroActivityModule.class, FragmentsModule.class})
  public interface PrireRoActivitySubcomponent extends AndroidInjector<PrireRoActivity> {
    // The builder takes the activity as seed instance before build.
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PrireRoActivity> {}
  }
}
