/*
 * Declares that PrireRoActivity gets its own injector, whose subgraph installs the activity and
 * fragment modules.
 */
package com.prirero.android.di;

import com.prirero.android.PrireRoActivity;

import dagger.android.ContributesAndroidInjector;

@dagger.Module
public abstract class BuildersModule {

  @ContributesAndroidInjector(
      modules = {PrireroActivityModule.class, FragmentsModule.class}
  )
  abstract PrireRoActivity bindPrireRoActivity();
}
