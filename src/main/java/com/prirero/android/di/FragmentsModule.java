/*
 * Gives EventListFragment its own injector, installed in the activity subgraph.
 */
package com.prirero.android.di;

import com.prirero.android.eventlist.EventListFragment;

import dagger.android.ContributesAndroidInjector;

@dagger.Module
public abstract class FragmentsModule {

  @ContributesAndroidInjector
  abstract EventListFragment contributeEventListFragment();
}
