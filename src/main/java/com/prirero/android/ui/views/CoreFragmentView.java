/*
 * Base for the views behind a CoreFragment: it keeps the fragment and its root view, and leaves
 * building (setupViews) and the view holder to subclasses, with progress and theming hooks that do
 * nothing here. It shows toasts through the application context and routes snackbars either to a
 * visible bottom navigation fragment or onto the fragment's own view. executeNavEvents turns each
 * nav event's target into a PrireRoUri and runs its function against the fragment.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.bottombar.BottomNavigationNavFragment;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public abstract class CoreFragmentView {
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = CoreFragmentView.class.getSimpleName();
    protected final View fragmentView;
    protected final ThemeHelper themeHelper = ThemeHelper.getInstance();
    protected final TrHelper trHelper = TrHelper.getInstance();
    /**
     * Every fragment-manager accessor, the snackbar visibility check and every nav event go
     * through this fragment.
     */
    private final CoreFragment coreFragment;

    /**
     * The view may be null; it is then not made clickable and getView returns null.
     */
    protected CoreFragmentView(CoreFragment coreFragment, View view) {
        this.coreFragment = coreFragment;
        this.fragmentView = view;

        // Consume touch events passing them to fragments below (set custom TouchListener if you need event handling)
        if (fragmentView != null) {
            fragmentView.setClickable(true);
        }
    }

    /**
     * Vote and comment fragments take the nav doc from their parent, which must be a
     * VoteCommentNavFragment for the cast to succeed; a NavFragment uses its own doc; any other
     * fragment counts as not fullscreen.
     */
    private boolean isNavFullscreen() {
        if (getFragment() instanceof VoteFragment || getFragment() instanceof CommentFragment) {
            return ((VoteCommentNavFragment) getFragment().getParentFragment()).getNavDoc().isFullscreen();
        } else if (getFragment() instanceof NavFragment) {
            return ((NavFragment) getFragment()).getNavDoc().isFullscreen();
        }
        return false;
    }

    /**
     * Short-duration toast; displayToast below is the same with the long duration.
     */
    public void displayShortToast(String toast) {
        Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every snackbar overload defaults to LENGTH_SHORT and no callback, and all of them end in the
     * three-argument version.
     */
    public void displaySnackbar(String text) {
        displaySnackbar(text, Snackbar.LENGTH_SHORT);
    }

    public void displayToast(String toast) {
        Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Each event's target is rendered as a mustache template with the overrides, parsed as a
     * PrireRoUri and run against the fragment. A failing event is logged and skipped so the rest
     * still run.
     */
    protected void executeNavEvents(List<NavEvent> events, RenderValues overrides) {
        // Events run in list order; an empty list does nothing.
        for (final NavEvent navEvent : events) {
            try {
                final String mustachified = MustacheHelper.execute(navEvent.getTarget(), overrides);
                final PrireRoUri prireRoUri = PrireRoUri.parse(mustachified);
                prireRoUri.getFunction().execute(coreFragment);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to execute nav event: " + navEvent.getTarget(), e);
            }
        }
    }

    protected FragmentManager getChildFragmentManager() {
        return coreFragment.getChildFragmentManager();
    }

    protected CoreFragment getFragment() {
        return coreFragment;
    }

    protected FragmentManager getFragmentManager() {
        return coreFragment.getFragmentManager();
    }

    /**
     * Subclasses return their holder; DocumentFragmentView returns null, so callers cannot assume
     * one exists.
     */
    public abstract FragmentViewHolder getViewHolder();

    public void hideProgressBar() {
        // Override me
    }

    public void reThemeViews() {
        // Override me
    }

    public abstract void setupViews();

    public void showProgressBar() {
        // Override me
    }

    /**
     * Protected, unlike reThemeViews: subclasses such as EnumFragmentView call it themselves, from
     * their constructor and from reThemeViews.
     */
    protected void themeViews() {
        // Override me
    }

    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }

    public TrHelper getTrHelper() {
        return trHelper;
    }

    public View getView() {
        return fragmentView;
    }

    public void displaySnackbar(@NonNull String text, @Nullable BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        displaySnackbar(text, Snackbar.LENGTH_SHORT, callback);
    }

    public void displaySnackbar(@NonNull String text, int duration) {
        displaySnackbar(text, duration, null);
    }

    public void displaySnackbar(@NonNull String text, int duration, @Nullable BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        // While the fragment is not visible nothing is shown and the callback is never attached.
        if (!coreFragment.isVisible()) {
            return;
        }
        // Check if we can find a BottomNavigation fragment to forward the snackbar to, otherwise fallback to the default snackbar behaviour
        if (BottomNavUtils.isEnabled() && !mApp.isTablet() && !isNavFullscreen()) {
            BottomNavigationNavFragment bottomNavigationNavFragment = (BottomNavigationNavFragment) getFragment().getActivityFragmentManager().findFragmentByTag("bottom_navigation");
            // Forwarding needs bottom navigation on, a non-tablet, a nav doc that is not
            // fullscreen and a visible fragment under that tag; if any check fails, the snackbar
            // falls back to this fragment's own view.
            if (bottomNavigationNavFragment != null && bottomNavigationNavFragment.isVisible()) {
                bottomNavigationNavFragment.displaySnackbar(text, duration, callback);
                return;
            }
        }
        Snackbar snackbar = Snackbar.make(fragmentView, text, duration);
        // The callback is added before show().
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }

    /**
     * Holds a fragment's root view; subclasses add lookups of their child views. The public field
     * and getView return the same view.
     */
    public abstract static class FragmentViewHolder {
        public final View view;

        protected FragmentViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }

}
