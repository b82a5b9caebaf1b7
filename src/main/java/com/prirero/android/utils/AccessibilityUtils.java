package com.prirero.android.utils;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Hides the fragment lying under the one on top from screen readers while it is covered, and gives
 * it back when the top one goes away.
 */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * The fragment added just before the top one, with all its views, stops being reachable by
     * accessibility services. Nothing happens with fewer than two fragments.
     */
    public static void disableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.size() < 2) {
            return;
        }
        // Only the fragment right under the top one is hidden; fragments deeper down keep their
        // setting.
        View previousView = fragments.get(fragments.size() - 2).getView();
        if (previousView != null) {
            previousView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Gives back accessibility to the topmost fragment that was hidden by
     * disableAccessibilityOnPreviousFragment; the top fragment may already be removed when this
     * runs, so the hidden one is looked up rather than taken by position.
     */
    public static void enableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        // Searches from the top and restores only the first hidden fragment it finds, so each
        // disable call is matched by one enable call.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View view = fragments.get(i).getView();
            if (view != null && view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                // Set to AUTO, not to the value the view had before it was hidden.
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                return;
            }
        }
    }
}
