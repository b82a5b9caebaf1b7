/*
 * Keeps one app-wide bottom navigation fragment in static state. bottomNav holds the fragment once
 * it is added, shown says whether it counts as visible, and every change is announced by a local
 * broadcast. Fragment changes come in through onFragmentAdded and onNavigationUpdated. These push
 * tab indexes onto BottomNavigationNavFragment.navBackstack and call handleVisibility, which shows
 * or hides the bar from the active NavDoc's fullscreen flag. The bar is handled only while the
 * active event enables bottom navigation and the app is not in dual panes, and remove drops the
 * fragment so the next show adds a new one.
 */
package com.prirero.android.bottombar;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.models.navdoc.NavDoc;

import org.apache.commons.lang3.BooleanUtils;

public class BottomNavUtils {
    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * hide only clears this flag and broadcasts; the fragment stays in the layout.
     */
    private static boolean shown = false;
    private static BottomNavigationNavFragment bottomNav = null;

    public static final int SHOW_HIDE_ANIMATION_START_DELAY = 50;
    public static final int SHOW_HIDE_ANIMATION_DURATION = 250;

    /**
     * Returns true when the bar was newly added or was hidden and is now marked shown; a null
     * manager or an already visible bar gives false. Re-showing a hidden bar puts nothing in the
     * transaction and only sets the flag and broadcasts.
     */
    private static boolean addOrShow(@Nullable FragmentManager fm) {
        boolean added = false;
        if (fm == null) {
            return false;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (bottomNav == null) {
            bottomNav = new BottomNavigationNavFragment();
            fragmentTransaction.add(R.id.flBottomNavigation, bottomNav, "bottom_navigation");
            added = true;
        } else {
            if (!isCurrentlyVisible()) {
                added = true;
            }
        }
        // When nothing changed, the transaction is never committed.
        if (added) {
            shown = true;
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#shown"));
            fragmentTransaction.commitAllowingStateLoss();
        }
        return added;
    }

    public static void clearBackstack() {
        BottomNavigationNavFragment.navBackstack.clear();
    }

    /**
     * A null fragment changes nothing. A fullscreen page hides a visible bar and a normal page
     * shows a hidden one; the other two cases leave it as it is.
     */
    private static void handleVisibility(@Nullable FragmentManager fm, NavFragment activeFragment) {
        if (activeFragment != null) {
            boolean visible = isCurrentlyVisible();
            NavDoc activeFragmentNavDoc = activeFragment.getNavDoc();
            if (activeFragmentNavDoc.isFullscreen() && visible) {
                hide();
            } else if (!activeFragmentNavDoc.isFullscreen() && !visible){
                addOrShow(fm);
            }
        }
    }

    private static boolean hide() {
        if (!isCurrentlyVisible()) {
            return false;
        }
        shown = false;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));
        return true;
    }

    public static boolean isCurrentlyVisible() {
        return bottomNav != null && shown;
    }

    public static boolean isEnabled() {
        return isNavAvailable() && (!app.isDualPanes());
    }

    /**
     * A null enabled flag counts as disabled, since BooleanUtils.isTrue(null) is false.
     */
    public static boolean isNavAvailable() {
        PrireRoEvent event = app.getActiveEvent();
        if (event == null) {
            return false;
        }
        BottomNavDoc bottomNav = event.getBottomNavDoc();
        if (bottomNav == null || !BooleanUtils.isTrue(bottomNav.isEnabled())) {
            return false;
        }
        return true;
    }

    /**
     * Pushes one entry per added fragment: the NavDoc's bottom-nav index for a NavFragment and -1
     * otherwise. Adding a NavFragment of index 2 and then a plain fragment leaves -1 on top of 2.
     */
    public static void onFragmentAdded(@Nullable FragmentManager fm, @NonNull Fragment addedFragment) {
        int rootIndexForBackstack = -1;
        boolean isNavFragment = false;
        NavFragment addedNavFragment = null;
        if (addedFragment instanceof NavFragment) {
            isNavFragment = true;
            addedNavFragment = (NavFragment) addedFragment;
            rootIndexForBackstack = addedNavFragment.getNavDoc().getBottomNavIndex();
        }

        if (isNavFragment) {
            BottomNavigationNavFragment.navBackstack.push(rootIndexForBackstack);
        } else {
            BottomNavigationNavFragment.navBackstack.push(rootIndexForBackstack);
        }

        // A plain fragment passes null here, so visibility stays as it was.
        if (BottomNavUtils.isEnabled()) {
            BottomNavUtils.handleVisibility(fm, addedNavFragment);
        }

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
    }

    /**
     * The fragment tagged "home" must be a NavFragment or null; null leaves visibility unchanged.
     */
    private static void onHomeShown(FragmentManager fm) {
        if (BottomNavUtils.isEnabled()) {
            Fragment base = fm.findFragmentByTag("home");
            handleVisibility(fm, (NavFragment) base);
        }
    }

    public static void onNavigationUpdated(@Nullable FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // An empty back stack means the home fragment is on screen.
        if (fm.getBackStackEntryCount() == 0) {
            onHomeShown(fm);
            return;
        }
        if (BottomNavUtils.isEnabled()) {
            // Looks up the fragment by the name of the top back-stack entry, so entries must be
            // named after fragment tags.
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            Fragment frag = fm.findFragmentByTag(tag);
            handleVisibility(fm, frag instanceof NavFragment ? (NavFragment)frag : null);
        } else if (isCurrentlyVisible()) {
            BottomNavUtils.hide();
        }
    }

    /**
     * Clamps to the stack size, so popping 5 from a stack of 3 removes all 3. Non-positive amounts
     * are ignored, and nothing is popped while bottom navigation is unavailable.
     */
    public static void popBackstack(int amount) {
        if (amount <= 0) {
            return;
        }
        if (!BottomNavUtils.isNavAvailable()) {
            return;
        }

        int amountToRemove = amount;
        if (amount > BottomNavigationNavFragment.navBackstack.size()) {
            amountToRemove = BottomNavigationNavFragment.navBackstack.size();
        }

        for (int i=0; i<amountToRemove; ++i) {
            BottomNavigationNavFragment.navBackstack.pop();
        }

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
    }

    public static void pushToBackstack(int index) {
        BottomNavigationNavFragment.navBackstack.push(index);
    }

    /**
     * The hidden broadcast goes out even when there is no fragment to remove; the removal commits
     * at once, and fm must not be null.
     */
    public static boolean remove(FragmentManager fm) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));
        if (bottomNav == null) {
            return false;
        }
        fm.beginTransaction().remove(bottomNav).commitNowAllowingStateLoss();
        bottomNav = null;
        shown = false;
        return true;
    }
}
