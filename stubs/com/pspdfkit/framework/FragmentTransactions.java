// Stand-in for the PDF SDK's FragmentTransactions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Adds and removes headless fragments. */
public final class FragmentTransactions {
    private FragmentTransactions() {
    }

    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull String tag) {
        fragmentManager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
    }

    public static void removeFragment(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }
}
