package com.prirero.android.helpers;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.eventlist.EventListFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.reporting.ReportingUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentHelper {

    private static final String TAG = "FragmentHelper";
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    public static void addEventListFragment(FragmentManager fragmentManager, Map<String, Object> eventListParams) {
        addEventListFragmentInner(fragmentManager, eventListParams, true);
    }

    protected static void addEventListFragmentInner(FragmentManager fragmentManager, Map<String, Object> eventListParams, boolean addToBackStack) {
        EventListFragment eventListFragment = new EventListFragment();

        if (eventListParams != null) {
            Bundle bundle = new Bundle();
            // Copied into a LinkedHashMap so the bundle holds a Serializable map that keeps key
            // order.
            bundle.putSerializable("params", new LinkedHashMap<>(eventListParams));
            eventListFragment.setArguments(bundle);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.freeze, R.anim.freeze, R.anim.slide_out_bottom);
        ft.add(R.id.fullscreen_container, eventListFragment, "events");
        if (addToBackStack) ft.addToBackStack("events");
        ft.commit();
    }

    /**
     * Adds a landing fragment to the container
     */
    public static void addLandingFragment(FragmentManager fragmentManager) {
        addLandingFragmentInner(fragmentManager, true, null);
    }

    /**
     * Adds a landing fragment to the container. If user dismisses the Landing Page, returns where it was prev.
     *
     * @param fragmentManager   fragmentManager
     * @param addToBackStack    whether to add the fragment to the backstack or not
     */
    private static void addLandingFragmentInner(FragmentManager fragmentManager, boolean addToBackStack, Bundle arguments) {
        // creating the fragment
        Fragment landingPageFragment = new LandingPageFragment();

        // Both fragments are looked up before the transaction so that fullscreen and sync content
        // are removed together with the landing page being added.
        Fragment topFragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
        Fragment topFragmentSync = fragmentManager.findFragmentById(R.id.sync_container);
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // checking for arguments
        if (arguments != null) {
            landingPageFragment.setArguments(arguments);
        }

        // removes top fullscreen fragment if any is shown
        if (topFragmentSync != null) {
            ft.remove(topFragmentSync);
        }
        if (topFragment != null) {
            ft.remove(topFragment);
        }

        // add landing page to container
        ft.add(R.id.sync_container, landingPageFragment, "landing_fragment");
        if (addToBackStack) ft.addToBackStack("landing_fragment");
        // Allowing state loss means this can run after onSaveInstanceState, and the change may be
        // lost on restore.
        ft.commitAllowingStateLoss();

        // -1 is pushed onto the bottom-nav back stack so it stays in step with this entry.
        if (addToBackStack) BottomNavUtils.pushToBackstack(-1);
    }

    /**
     * Adds the loading fragment and commits the transaction immediately, full screen
     * if a full screen fragment is currently visible.
     */
    public static void addLoadingFragment(LoadingFragment fragment) {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            final boolean isHome = fragmentManager.getBackStackEntryCount() == 0;
            int container;
            // The second pane is used only on a dual-pane tablet with something on the back stack;
            // the home screen always goes to the first nav container.
            if (isHome || !mApp.isTablet() || !mApp.isDualPanes()) {
                container = R.id.nav_container;
            } else {
                container = R.id.nav_container2;
            }

            Fragment topFragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
            // When a fullscreen fragment is showing, the loader covers it instead and drops its
            // own toolbar.
            boolean showFullScreen = topFragment != null && topFragment.isVisible();
            if (showFullScreen) {
                fragment.setOwnToolbar(false);
                ft.add(R.id.fullscreen_container, fragment, "loading_fragment");
            } else {
                ft.add(container, fragment, "loading_fragment");
            }
            // Committed synchronously so the loader is attached before any later transaction looks
            // it up by "loading_fragment".
            ft.commitNow();
        });
    }

    /**
     * Replaces the currently loaded home screen fragment with this one.
     *
     * @param showFullScreen whether to show the new fragment to full screen
     */
    public static void addTopFragment(final Fragment fragment, final String tag, final boolean showFullScreen) {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            // Flushes pending transactions so the back-stack count and the fragment lookups below
            // reflect the current state.
            fragmentManager.executePendingTransactions();

            int container;
            final boolean isHome = fragmentManager.getBackStackEntryCount() == 0;
            if (!mApp.isTablet() || isHome) {
                container = R.id.nav_container;
            } else {
                container = R.id.nav_container2;
            }

            Fragment topFragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
            boolean wasFullScreenVisible = topFragment != null && topFragment.isVisible();
            boolean addFullScreen = showFullScreen || wasFullScreenVisible;

            Fragment topFragmentSync = fragmentManager.findFragmentById(R.id.sync_container);
            boolean wasSyncScreenVisible = topFragmentSync != null && topFragmentSync.isVisible();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // getPreviousBackStackFragment throws IllegalStateException on an empty back stack;
            // the catch lets the new fragment be added with nothing removed.
            try {
                Fragment fragmentToRemove;
                if (wasSyncScreenVisible) {
                    fragmentToRemove = topFragmentSync;
                } else if (!wasFullScreenVisible) {
                    // take the fragment of the top back stack entry
                    fragmentToRemove = getPreviousBackStackFragment(fragmentManager);
                } else {
                    fragmentToRemove = topFragment;
                }

                DeviceHelper.hideKeyboard(fragmentToRemove.getActivity(), fragmentToRemove.getView());

                // The old fragment is removed only when it sits in the same container, or when the
                // new one goes fullscreen or replaces the sync screen; otherwise it stays, e.g. in
                // the other pane.
                boolean isInSameContainer    = fragmentToRemove.getView() != null && (container == ((ViewGroup) fragmentToRemove.getView().getParent()).getId());

                if (isInSameContainer || addFullScreen || wasSyncScreenVisible) {
                    ft.remove(fragmentToRemove);
                }
            } catch (IllegalStateException e) {
                // no fragment on the back stack to remove
            }

            // Priority is sync container first, then fullscreen, then the nav container. Only the
            // nav-container path notifies the bottom nav.
            if (wasSyncScreenVisible) {
                if (fragment instanceof CoreFragment) {
                    ((CoreFragment) fragment).setOwnToolbar(false);
                }
                ft.add(R.id.sync_container, fragment, tag);
            } else if (addFullScreen) {
                if (fragment instanceof CoreFragment) {
                    ((CoreFragment) fragment).setOwnToolbar(false);
                }
                ft.add(R.id.fullscreen_container, fragment, tag);
            } else {
                ft.add(container, fragment, tag);
                if (BottomNavUtils.isNavAvailable()) {
                    BottomNavUtils.onFragmentAdded(fragmentManager, fragment);
                }
            }
            // The back-stack name equals the fragment tag; getPreviousBackStackFragment relies on
            // this to find the fragment by name.
            ft.addToBackStack(tag);
            ft.commit();
            removeLoadingFragmentIfNecessary(fragmentManager);
            // Hides the home screen from accessibility while another screen is on top;
            // clearFragmentsBackStack turns it back on.
            disableHomeAccessibility(fragmentManager);
        });
    }

    /**
     * Add a message to a bread crumb text that a user requested moving to 1st screen
     * and what screens are going to be removed.
     *
     * @param sb             message
     * @param fragmentManager fragment manager to get the list from
     * @param extraInfo      optional extra info for statio in which we want to get to 1st fragment
     */
    protected static void buildGoingTo1stScreenBreadCrumbText(StringBuilder sb, FragmentManager fragmentManager, String extraInfo) {
        sb.append("Going back to 1st screen. ");
        if (!Strings.isNullOrEmpty(extraInfo)) {
            sb.append("Caused by ");
            sb.append(extraInfo);
            sb.append(". ");
        }

        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount != 0) {
            sb.append("Following screens will be removed: ");
            // Lists entries from the top of the stack down to the first one.
            for (int i = backStackCount - 1; i >= 0; --i) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                sb.append(entry.getName());
                sb.append(",");
            }
        } else {
            sb.append("No screens was opened, nothing to remove.");
        }
    }

    /**
     * Clears the nav backstack once the activity is visible.
     */
    public static void clearFragmentsBackStack(FragmentManager fragmentManager) {
        clearFragmentsBackStack(fragmentManager, "");
    }

    /**
     * Asynchronous clear nav backstack after processing pending transactions
     */
    public static void clearFragmentsBackStackLazy(FragmentManager fragmentManager) {
        StringBuilder sb = new StringBuilder();
        sb.append("Lazy ");
        buildGoingTo1stScreenBreadCrumbText(sb, fragmentManager, "");
        ReportingUtils.leaveBreadcrumb(sb.toString());
        // Popping with no name, inclusively, empties the whole back stack. The pop is asynchronous
        // and, unlike the immediate version, it neither resets the bottom nav nor restores home
        // accessibility.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static void disableHomeAccessibility(FragmentManager fragmentManager) {
        NavFragment navFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (navFragment != null) {
            navFragment.disableViewAccessibility();
        }
    }

    /**
     * Shows an EventListFragment without adding it to the backstack.
     */
    public static void displayEventListFragment(FragmentManager fragmentManager) {
        addEventListFragmentInner(fragmentManager, null, false);
    }

    /**
     * Shows a LandingPageFragment without adding it to the backstack
     *
     * @param fragmentManager fragmentManager
     */
    public static void displayLoginFragment(FragmentManager fragmentManager) {
        addLandingFragmentInner(fragmentManager, false, null);
    }

    /**
     * Shows a LandingPageFragment without adding it to the backstack. Also passes data to the fragment.
     *
     * @param fragmentManager   fragmentManager
     * @param data  a bundle containing the data to be passed
     */
    public static void displayLoginFragmentWithBundle(FragmentManager fragmentManager, Bundle data) {
        addLandingFragmentInner(fragmentManager, false, data);
    }

    public static void enableHomeAccessibility(FragmentManager fragmentManager) {
        NavFragment navFragment = (NavFragment) fragmentManager.findFragmentByTag("home");
        if (navFragment != null) {
            navFragment.enableViewAccessibility();
        }
    }

    /**
     * Returns the fragment of the top backstack entry.
     */
    private static Fragment getPreviousBackStackFragment(FragmentManager fragmentManager) throws IllegalStateException {

        int count = fragmentManager.getBackStackEntryCount();
        // An empty back stack is signalled by IllegalStateException, which addTopFragment catches.
        if (count == 0) {
            throw new IllegalStateException("No nav fragment yet added");
        }

        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(count - 1);
        String fragmentNameToHide = backStackEntry.getName();

        return fragmentManager.findFragmentByTag(fragmentNameToHide);
    }

    public static String getTopFragmentTag(FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();
        // Null when the back stack is empty, meaning the home screen.
        return count > 0 ? fragmentManager.getBackStackEntryAt(count - 1).getName() : null;
    }

    /**
     * If there is a loading fragment in progress, try to hide it.
     */
    private static void removeLoadingFragmentIfNecessary(FragmentManager fragmentManager) {
        LoadingFragment loadingFragment = (LoadingFragment) fragmentManager.findFragmentByTag("loading_fragment");
        if (loadingFragment != null) {
            loadingFragment.removeSelf();
        }
    }

    /**
     * Asynchronous clear nav backstack after processing pending transactions.
     *
     * @param extraInfo Optional extra info that might will be written to log
     */
    public static void clearFragmentsBackStack(FragmentManager fragmentManager, String extraInfo) {
        AppHelper.INSTANCE.onActivityVisible(activityFragmentManager -> {
            StringBuilder sb = new StringBuilder();
            buildGoingTo1stScreenBreadCrumbText(sb, activityFragmentManager, extraInfo);
            ReportingUtils.leaveBreadcrumb(sb.toString());
            // Immediate pop, so the bottom-nav reset and the accessibility change below act on the
            // cleared state.
            activityFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            BottomNavUtils.clearBackstack();
            enableHomeAccessibility(activityFragmentManager);
        });
    }
}
