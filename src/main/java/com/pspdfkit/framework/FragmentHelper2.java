/*
 * Keeps one StateFragment under a fixed tag in a FragmentManager, so that an object can outlive
 * configuration changes and saved instance state reaches a FragmentStateCallback. Each method
 * looks the fragment up by tag. setRetainedObject and attach create the fragment when it is absent
 * and pass it to FragmentTransactions.addFragment. restore only rebinds an existing fragment, and
 * detach removes it by tag.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

public final class FragmentHelper2 {

    @NonNull public final FragmentManager fragmentManager;
    @NonNull public final String tag;
    @Nullable private final FragmentStateCallback callback;

    /**
     * Builds a helper with no callback, so attach and restore install a null callback and any
     * saved Bundle stays pending inside the fragment.
     */
    public FragmentHelper2(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.callback = null;
    }

    public void setRetainedObject(@Nullable Object retainedObject) {
        // The cast assumes that only StateFragment instances use this tag; any other fragment
        // found under it makes the cast throw ClassCastException.
        StateFragment fragment = (StateFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new StateFragment();
        }
        fragment.retainedObject = retainedObject;

        // Only change the retain flag once the fragment has been created.
        if (fragment.created) {
            // Don't retain for nested fragments.
            fragment.setRetainInstance(retainedObject != null && fragment.getParentFragment() == null);
        }

        FragmentTransactions.addFragment(fragmentManager, fragment, tag);
    }

    public void attach() {
        StateFragment fragment = (StateFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new StateFragment();
        }
        fragment.setCallback(callback);
        FragmentTransactions.addFragment(fragmentManager, fragment, tag);
    }

    public void restore() {
        StateFragment fragment = (StateFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.setCallback(callback);
        }
    }

    public void detach() {
        FragmentTransactions.removeFragment(fragmentManager, tag);
    }

    public FragmentHelper2(@NonNull FragmentManager fragmentManager, @NonNull String tag, @NonNull FragmentStateCallback callback) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.callback = callback;
    }
}
