// A stand-in for dagger-android-support's AndroidSupportInjectionModule over AndroidX: the served
// dagger-android-support 2.16 is built on the old support library.
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.Module;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;
import dagger.multibindings.Multibinds;

import java.util.Map;

/**
 * Declares the (possibly empty) map of AndroidX fragment injector factories, next to the framework
 * maps of {@link AndroidInjectionModule}.
 */
@Module(includes = AndroidInjectionModule.class)
public abstract class AndroidSupportInjectionModule {

    @Multibinds
    abstract Map<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>
            supportFragmentInjectorFactories();

    private AndroidSupportInjectionModule() {
    }
}
