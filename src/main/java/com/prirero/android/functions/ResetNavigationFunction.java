/*
 * Returns navigation to its root once an activity is visible. It clears the fragment back stack
 * and the bottom bar nav back stack, notifies bottom bar listeners, and hides the spotman view.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.bottombar.BottomNavigationNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;

public class ResetNavigationFunction extends UIPrireRoFunction {

    @Override
    public void execute(Fragment fragment) {
        // All of the reset runs inside this callback, using the fragment manager it supplies
        // rather than one taken from the fragment argument.
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            // pop all
            FragmentHelper.clearFragmentsBackStack(fragmentManager);

            // Pop the bottombar nav backstack up to the root level.
            BottomNavigationNavFragment.navBackstack.clear();
            // Local broadcast that tells bottom bar listeners their nav back stack was emptied.
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
            BottomNavUtils.onNavigationUpdated(fragmentManager);

            // Hide drawer
            PrireRoFunction function = new HideSpotmanFunction();
            // Gets the same fragment this function received, which may be null.
            function.execute(fragment);
        });
    }
}
