// A stand-in for dagger-android-support's HasSupportFragmentInjector over AndroidX: the served
// dagger-android-support 2.16 is built on the old support library.
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

/**
 * Implemented by the fragments, activities and applications that inject the AndroidX fragments
 * below them.
 */
public interface HasSupportFragmentInjector {

    /** Returns the injector for the AndroidX fragments attached below this object. */
    AndroidInjector<Fragment> supportFragmentInjector();
}
