/*
 * Works like OpenNavFunction, but each new top fragment first clears the back stack and hides the
 * spotman view once an activity is visible.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;

public class PresentNavFunction extends OpenNavFunction {

    @Override
    public void addTopFragment(Fragment fragment, String tag, boolean hasOwnToolbar) {
        // pop all
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            FragmentHelper.clearFragmentsBackStack(manager, "presentnav");

            PrireRoFunction function = new HideSpotmanFunction();
            function.execute(null);
        });

        // The fragment is added through the parent's addTopFragment after the clear and hide have
        // been handed to onActivityVisible.
        super.addTopFragment(fragment, tag, hasOwnToolbar);
    }
}
