/*
 * Base class for functions that act on the UI; addTopFragment only delegates to FragmentHelper,
 * and subclasses can override it.
 */
package com.prirero.android.functions;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

public abstract class UIPrireRoFunction extends PrireRoFunction {
    @VisibleForTesting
    public void addTopFragment(Fragment frg, String id, boolean alreadyOpened) {
        FragmentHelper.addTopFragment(frg, id, alreadyOpened);
    }
}
