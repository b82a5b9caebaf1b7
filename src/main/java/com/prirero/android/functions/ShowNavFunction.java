/*
 * Returns the UI to the page named by the "_id" parameter. For the two home ids it empties both
 * the fragment back stack and the bottom-navigation backstack, then broadcasts a nav event and
 * refreshes the bottom navigation. For any other id it pops fragments down to the entry tagged
 * with that id and tells BottomNavUtils how many entries were removed. Exceptions in either branch
 * are logged as warnings and not rethrown.
 */
package com.prirero.android.functions;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.bottombar.BottomNavigationNavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

class ShowNavFunction extends UIPrireRoFunction {
    @Override
    public void execute(final Fragment frg) {
        String pageId = (String) getParameters().get("_id");
        FragmentManager fragmentManager = frg.getFragmentManager();

        if (pageId.equals("nav_home1") || pageId.equals("nav_home")) {
            try {
                FragmentHelper.clearFragmentsBackStack(fragmentManager, "shownav 'home'");
                BottomNavigationNavFragment.navBackstack.clear();
                LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(
                        new Intent("BottomNavigationNavFragment#navEvent"));
                BottomNavUtils.onNavigationUpdated(frg.getFragmentManager());
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + pageId, e);
            }
        } else {
            try {
                ReportingUtils.leaveBreadcrumb("Going back to " + pageId + ". Caused by shownav.");
                int previousEntryCount = fragmentManager.getBackStackEntryCount();
                // Flag 0 keeps the named entry and pops only what sits above it; an unknown name
                // pops nothing.
                fragmentManager.popBackStackImmediate(pageId, 0);
                // Taking the count before the pop gives the number removed, e.g. 5 before and 3
                // after pops 2 bottom-nav entries.
                BottomNavUtils.popBackstack(previousEntryCount - fragmentManager.getBackStackEntryCount());
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + pageId, e);
            }
        }
    }
}
