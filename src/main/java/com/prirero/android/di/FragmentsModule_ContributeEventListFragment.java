/*
 * Defines the fragment subcomponent and puts its builder into the fragment injector map under
 * EventListFragment's class key, so the activity's dispatching injector can find it. The
 * subcomponent lists no modules of its own and draws on bindings visible from its parent graphs.
 */
package com.prirero.android.di;

import androidx.fragment.app.Fragment;

import com.prirero.android.eventlist.EventListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.class)
public abstract class FragmentsModule_ContributeEventListFragment {
  private FragmentsModule_ContributeEventListFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(EventListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(EventListFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface EventListFragmentSubcomponent extends AndroidInjector<EventListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EventListFragment> {}
  }
}
