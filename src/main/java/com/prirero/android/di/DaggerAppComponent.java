/*
 * Implements the root component and its nested activity and fragment subcomponents. Building
 * requires an application. inject then gives the application a dispatching injector that maps
 * PrireRoActivity to a fresh subcomponent builder. Injecting an activity gives it a fragment
 * dispatching injector keyed by EventListFragment. Each fragment subcomponent injects a TrHelper
 * from the single root-level provider, so every fragment receives the same instance.
 */
package com.prirero.android.di;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoActivity_MembersInjector;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.PrireRoApplication_MembersInjector;
import com.prirero.android.eventlist.EventListFragment;
import com.prirero.android.eventlist.EventListFragment_MembersInjector;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.TrHelper_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Created once in initialize and wrapped in DoubleCheck, so the first get creates the TrHelper
   * and later calls, including those from fragment subcomponents, return the same one.
   */
  private Provider<TrHelper> trHelperProvider;

  /**
   * Yields a new activity subcomponent builder on each get; it is the value stored under
   * PrireRoActivity in the activity injector map.
   */
  private Provider<BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder> prireRoActivitySubcomponentBuilderProvider;

  private DaggerAppComponent(Builder builder) {

    // Assigns both providers; inject and the subcomponents rely on them being non-null.
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  private PrireRoApplication injectPrireRoApplication(PrireRoApplication instance) {
    // A new dispatching injector and map are built on each inject call; they share the single
    // builder provider.
    PrireRoApplication_MembersInjector.injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf());
  }

  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw cast lets a provider of the concrete builder type stand in for a provider of the
    // wider factory type, which Java generics do not allow directly.
    return ImmutableMap.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>of(PrireRoActivity.class, (Provider) prireRoActivitySubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.prireRoActivitySubcomponentBuilderProvider = new Provider<BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder>() {
      @Override
      public BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder get() {
        // A builder is never reused, so each activity gets its own subcomponent.
        return new PrireRoActivitySubcomponentBuilder();
      }
    };
    this.trHelperProvider = DoubleCheck.provider(TrHelper_Factory.create());
  }

  @Override
  public void inject(PrireRoApplication sta) {
    injectPrireRoApplication(sta);
  }

  private final class PrireRoActivitySubcomponentImpl implements BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent {
    /**
     * Same per-get builder pattern as the root, but held by one activity subcomponent instance.
     */
    private Provider<FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder> eventListFragmentSubcomponentBuilderProvider;

    private PrireRoActivitySubcomponentImpl(PrireRoActivitySubcomponentBuilder builder) {

      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PrireRoActivitySubcomponentBuilder builder) {
      this.eventListFragmentSubcomponentBuilderProvider = new Provider<FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder>() {
        @Override
        public FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder get() {
          return new EventListFragmentSubcomponentBuilder();
        }
      };
    }

    @Override
    public void inject(PrireRoActivity activity) {
      injectPrireRoActivity(activity);
    }

    private PrireRoActivity injectPrireRoActivity(PrireRoActivity instance) {
      // The activity receives a fragment injector whose map has one entry, EventListFragment.
      PrireRoActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }

    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf());
    }

    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> getMapOfClassOfAndProviderOfFactoryOf() {
      return ImmutableMap.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>of(EventListFragment.class, (Provider) eventListFragmentSubcomponentBuilderProvider);
    }

    private final class EventListFragmentSubcomponentBuilder extends FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder {
      private EventListFragment seedInstance;

      @Override
      public FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent build() {
        // build fails unless seedInstance was called first; AndroidInjector.Builder.create calls
        // seedInstance with the fragment before build.
        if (seedInstance == null) {
          throw new IllegalStateException(EventListFragment.class.getCanonicalName() + " must be set");
        }
        return new EventListFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(EventListFragment instance) {
        // Null fragments are rejected at seeding, so the check in build only catches a missing
        // call.
        this.seedInstance = Preconditions.<EventListFragment>checkNotNull(instance);
      }
    }

    private final class EventListFragmentSubcomponentImpl implements FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent {
      /**
       * The builder's seed is not kept; injection needs only the root TrHelper provider.
       */
      private EventListFragmentSubcomponentImpl(EventListFragmentSubcomponentBuilder builder) {

      }

      @Override
      public void inject(EventListFragment fragment) {
        injectEventListFragment(fragment);
      }

      private EventListFragment injectEventListFragment(EventListFragment instance) {
        // trHelperProvider is read from the enclosing DaggerAppComponent, so all fragments share
        // one TrHelper across activities.
        EventListFragment_MembersInjector.injectTrHelper(instance, trHelperProvider.get());
        return instance;
      }
    }
  }

  private final class PrireRoActivitySubcomponentBuilder extends BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder {
    private PrireRoActivity seedInstance;

    @Override
    public BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent build() {
      // Same seed check as for fragments: create sets the activity before build.
      if (seedInstance == null) {
        throw new IllegalStateException(PrireRoActivity.class.getCanonicalName() + " must be set");
      }
      return new PrireRoActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PrireRoActivity instance) {
      this.seedInstance = Preconditions.<PrireRoActivity>checkNotNull(instance);
    }
  }

  private static final class Builder implements AppComponent.Builder {
    private PrireRoApplication application;

    @Override
    public AppComponent build() {
      // Fails fast when application was not called; application itself rejects null through
      // checkNotNull.
      if (application == null) {
        throw new IllegalStateException(PrireRoApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder application(PrireRoApplication instance) {
      this.application = Preconditions.<PrireRoApplication>checkNotNull(instance);
      return this;
    }
  }
}
