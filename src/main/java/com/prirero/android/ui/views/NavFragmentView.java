/*
 * Base view for navigation fragments: it binds one nav document to one fragment and registers
 * itself with that fragment when constructed. Subclasses build on the shared behavior it supplies.
 * Toolbar setup reads the document's toolbar definition and fills the holder's button container.
 * Theming draws from the event theme, using the nav-specific block for the toolbar and the default
 * block for the progress wheel. Fade helpers animate alpha over the platform's short animation
 * time, and the show helper can cancel a pending hide. Subclasses supply the concrete view holder,
 * which looks up the progress bar, toolbar and button container by id.
 */
package com.prirero.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.ToolbarHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;

/**
 *
 * @param <ND> NavDoc used by this fragment
 * @param <F>  Fragment that use this view
 */
public abstract class NavFragmentView<ND extends NavDoc, F extends NavFragment> extends CoreFragmentView {
    /**
     * Fade length in milliseconds, read once from the platform's config_shortAnimTime, so both
     * fade helpers use the same length.
     */
    protected final int shortAnimationDuration;
    @SuppressWarnings("NullableProblems")
    protected ND navDoc;

    protected final F navFragment;

    protected NavFragmentView(final F navFragment, final ND navDoc, final View mainView) {
        super(navFragment, mainView);

        this.navDoc = navDoc;
        this.navFragment = navFragment;
        // Registers this view with the fragment during construction. This runs before any subclass
        // constructor body, so subclass fields are not yet set when the fragment receives the
        // view.
        this.navFragment.setNavView(this);
        shortAnimationDuration = mApp.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ND getNavDoc() {
        return navDoc;
    }

    protected F getNavFragment() { return navFragment; }

    public JsonNode getNavThemeDirectives() {
        // Returns the theme block specific to the current nav document; themeToolBar passes it
        // along with the key tool_bar.
        return ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
    }

    @Override @CallSuper
    public void hideProgressBar() {
        // The progress bar is optional in a layout, and the null check lets layouts without one
        // skip this step.
        if(getViewHolder().loadingProgressBar != null) {
            getViewHolder().loadingProgressBar.setVisibility(View.GONE);
        }
    }

    protected void hideViewWithAnimation(final View viewToHideAndAnimate) {
        // Fades the view to transparent and sets it GONE only when the fade ends, so the view
        // keeps its space during the fade. showViewWithAnimation clears this listener so that a
        // view brought back mid-fade is not hidden afterwards.
        viewToHideAndAnimate.animate()
                .alpha(0f)
                .setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewToHideAndAnimate.setVisibility(View.GONE);
                    }
                });
    }

    public void setNavDoc(ND navDoc) {
        this.navDoc = navDoc;
    }

    /**
     * setup the toolbar if needed
     */
    protected void setupToolBar() {
        if(!navFragment.providesOptionsMenu()){// if NavFragment does not provide an options menu, then parse the ToolBar
            // Because the button container must be empty, buttons are added only once, and a
            // second call with buttons present leaves the toolbar unchanged. Unless all three
            // conditions hold, the toolbar keeps whatever visibility the layout gives it.
            if (navDoc.getToolbar() != null && getViewHolder().toolbar != null && getViewHolder().buttonContainer.getChildCount() == 0) {
                ToolbarHelper.setupToolbar(getNavDoc(), new RenderValues(), getViewHolder().buttonContainer, getFragment());
                getViewHolder().toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override @CallSuper
    public void showProgressBar() {
        if(getViewHolder().loadingProgressBar != null) {
            getViewHolder().loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showViewWithAnimation(final View viewToShowAndAnimate) {
        // start from transparent only if previous visibility is not VISIBLE
        if (viewToShowAndAnimate != null && viewToShowAndAnimate.getVisibility() != View.VISIBLE) {
            // Clears any listener left by hideViewWithAnimation, so a hide still in progress
            // cannot set the view GONE after this fade-in starts.
            viewToShowAndAnimate.animate().setListener(null);
            // Starting from alpha 0 makes a hidden view fade in instead of appearing at full
            // opacity at once.
            viewToShowAndAnimate.setAlpha(0f);
            viewToShowAndAnimate.setVisibility(View.VISIBLE);
            viewToShowAndAnimate.animate().alpha(1f).setDuration(shortAnimationDuration);
        } else if (viewToShowAndAnimate != null) {
            // A hide fade may still be running on a visible view; drop its listener and fade back in.
            viewToShowAndAnimate.animate().setListener(null);
            viewToShowAndAnimate.animate().alpha(1f).setDuration(shortAnimationDuration);
        }
    }

    protected void themeToolBar() {
        if(getViewHolder().toolbar != null) Themer.themeBackgroundView("tool_bar", getViewHolder().toolbar, getNavThemeDirectives());
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        if(getViewHolder() != null && getViewHolder().loadingProgressBar != null) {
            // The progress wheel uses the event's default theme block, not the nav-specific one
            // returned by getNavThemeDirectives.
            JsonNode theme = ThemeHelper.getInstance().getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", getViewHolder().loadingProgressBar, theme);
        }
    }

    /**
     * Finds a string translation in the nav.i18n block
     * or if missing
     * in the i18n defined for the nav type
     */
    public String translate(final String key) {
        // Requires navDoc and its nav type to be set. The document's own i18n map is passed last,
        // as the override source.
        return trHelper.findNative(key, navDoc.getNavType().getNavString(), navDoc.getI18n());
    }

    /**
     * Finds a string translation in the i18n defined for the nav type
     */
    public String translateWithoutOverride(final String key) {
        return trHelper.findNative(key, navDoc.getNavType().getNavString());
    }

    @Override
    public abstract NavFragmentViewHolder getViewHolder();

    public static class NavFragmentViewHolder extends CoreFragmentView.FragmentViewHolder {
        public ProgressBar loadingProgressBar;
        protected final ViewGroup buttonContainer, toolbar;

        protected NavFragmentViewHolder(View view) {
            super(view);
            // The progress bar is found through getView(), while the other two views use the
            // constructor argument. Any of the three is null when the layout lacks its id; callers
            // check for that on the progress bar and the toolbar.
            this.loadingProgressBar = this.getView().findViewById(R.id.loading_progressBar);
            this.buttonContainer = view.findViewById(R.id.button_container);
            this.toolbar = view.findViewById(R.id.toolbar);
        }
    }

    @SuppressWarnings("unused")
    public abstract class HintingFragmentViewHolder extends NavFragmentView.NavFragmentViewHolder {
        protected HintingFragmentViewHolder(final View view) {
            super(view);
        }

        @SuppressWarnings("Convert2Lambda")
        protected final View.OnLongClickListener hinter = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                final int[] screenPos = new int[2]; // origin is device display
                view.getLocationOnScreen(screenPos);

                final Toast hint = Toast.makeText(getFragment().getActivity(), view.getContentDescription(), Toast.LENGTH_SHORT);
                // Anchors the toast at the top left of the screen, offset one view width to the
                // left of the pressed view and one view height down. For a 48-pixel view at screen
                // x 300, the offsets are x 252 and y 48.
                hint.setGravity(Gravity.TOP | Gravity.LEFT, screenPos[0] - view.getWidth(), view.getHeight());
                hint.show();
                // Returning true consumes the long press, so it is not passed on.
                return true;
            }
        };

        protected void addActionBarButtonHit(final View hintActionView) {
            // The hint text is the view's content description, so that description must be set on
            // the button for a useful hint.
            hintActionView.setOnLongClickListener(hinter);
        }
    }


}
