/*
 * Dagger member injector for EventListFragment: it holds a TrHelper provider, and on each
 * injectMembers call it takes an instance from the provider and assigns it to the fragment's
 * trHelper field.
 */
package com.prirero.android.eventlist;

import com.prirero.android.helpers.TrHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventListFragment_MembersInjector implements MembersInjector<EventListFragment> {
  private final Provider<TrHelper> trHelperProvider;

  public EventListFragment_MembersInjector(Provider<TrHelper> trHelperProvider) {
    this.trHelperProvider = trHelperProvider;
  }

  public static MembersInjector<EventListFragment> create(Provider<TrHelper> trHelperProvider) {
    return new EventListFragment_MembersInjector(trHelperProvider);
  }

  @Override
  public void injectMembers(EventListFragment instance) {
    injectTrHelper(instance, trHelperProvider.get());
  }

  /**
   * Static, so a TrHelper can be set directly without a provider. The fragment's field must be
   * visible from this package.
   */
  public static void injectTrHelper(EventListFragment instance, TrHelper trHelper) {
    instance.trHelper = trHelper;
  }
}
