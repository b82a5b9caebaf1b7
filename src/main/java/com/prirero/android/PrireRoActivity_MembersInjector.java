/*
 * Sets PrireRoActivity's fragment injector field from a Dagger provider. injectMembers asks the
 * provider for a value on each call and passes it to the static setter. The setter assigns the
 * field directly, so the field must stay visible to this package.
 */
package com.prirero.android;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class PrireRoActivity_MembersInjector implements MembersInjector<PrireRoActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  public PrireRoActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<PrireRoActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    return new PrireRoActivity_MembersInjector(fragmentDispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(PrireRoActivity instance) {
    // get() runs on every injection, so the provider alone decides whether instances are shared.
    injectFragmentDispatchingAndroidInjector(
        instance, fragmentDispatchingAndroidInjectorProvider.get());
  }

  /**
   * Static so that generated component code can set the field without creating an injector
   * instance.
   */
  public static void injectFragmentDispatchingAndroidInjector(
      PrireRoActivity instance,
      DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
  }
}
