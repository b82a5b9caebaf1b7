/*
 * A base fragment that gives subclasses the shared app and helper instances, an optional toolbar
 * of their own, title handling, back-press registration and execution of nav events.
 * inflateFragmentView wraps a subclass layout under that toolbar when hasIsOwnToolbar is set.
 * getFragmentToolbar, setTitle and setFragmentToolbarVisibility then choose between that toolbar
 * and the activity's toolbar or action bar, depending on mApp.isDualPanes(). onCreate turns on
 * instance retention and the options menu by default, and each options-menu build refreshes
 * toolbar visibility and the title.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

abstract public class CoreFragment extends Fragment implements PrireRoActivity.BackPressedListener {

    /**
     * Static references fetched once, when the class loads, so every fragment shares the same
     * application and helper instances.
     */
    public static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final TrHelper mTrHelper = TrHelper.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();
    protected static final String TAG = CoreFragment.class.getSimpleName();

    /**
     * Set by registerBackPressedListener so that onStop knows to remove the listener.
     */
    protected boolean isBackPressedListenerRegistered;

    protected Toolbar toolbar;
    /**
     * True by default, so every fragment gets the toolbar wrapper unless setOwnToolbar turns it
     * off.
     */
    private boolean hasIsOwnToolbar = true;

    private String truncateTitleIfInDualPanes(String title) {
        // In dual panes, a title longer than 35 characters is cut to its first 35 plus an
        // ellipsis, so a 40-character title becomes 38 characters; in a single pane titles are
        // left unchanged.
        final int maxLengthOnDualPanes = 35;
        if (mApp.isDualPanes() && title.length() > maxLengthOnDualPanes) {
            title = title.substring(0, maxLengthOnDualPanes) + "...";
        }
        return title;
    }

    protected void clearCustomActionBar() {
        if (getActionBar().getCustomView() != null) {
            getActionBar().getCustomView().setVisibility(View.GONE);
        }
    }


    /**
     * Clears whichever toolbar getFragmentToolbar resolves to, and does nothing when there is
     * none.
     */
    public void clearMenu() {
        if (getFragmentToolbar() != null) {
            getFragmentToolbar().getMenu().clear();
        }
    }

    /**
     * Executes all events regardless of their type.
     *
     * @param navEvents
     * @param values
     */
    public void executeEvents(List<NavEvent> navEvents, RenderValues values) {
        // A null event type means every event in the list runs.
        executeEvents(navEvents, null, values);
    }

    public ActionBar getActionBar() {
        if (getPrireRoActivity() == null) {
            return null;
        }

        return getPrireRoActivity().getSupportActionBar();
    }

    @Nullable
    public FragmentManager getActivityFragmentManager() {
        return getActivity() == null ? null : getActivity().getSupportFragmentManager();
    }

    protected Toolbar getFragmentToolbar() {
        // The fragment's own toolbar is used only when the flag is set and panes are dual.
        // Otherwise the activity's main toolbar is used, or null when no activity is attached.
        if (this.hasIsOwnToolbar && mApp.isDualPanes()) {
            return this.toolbar;
        }

        return getPrireRoActivity() != null
                ? getPrireRoActivity().getMainToolbar()
                : null;
    }

    protected JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getDefault();
    }

    /**
     * @return ServiceManager instance
     */
    public ServiceManager getServiceManager() {
        return ServiceManager.getInstance();
    }

    @MainThread
    public PrireRoActivity getPrireRoActivity() {
        return (PrireRoActivity) super.getActivity();
    }

    public ThemeHelper getThemeHelper() {
        return mThemeHelper;
    }

    public TrHelper getTrHelper() {
        return mTrHelper;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void hideActionBar() {
        if (getActionBar() != null && getActionBar().isShowing()) {
            getActionBar().hide();
        }
    }

    protected View inflateFragmentView(LayoutInflater inflater, ViewGroup container, int nested) {
        if (this.hasIsOwnToolbar) {
            // Builds a RelativeLayout root that holds the toolbar and, beneath it, the subclass
            // layout; the toolbar's id lets the nested view be placed BELOW it.
            RelativeLayout _rootView = new RelativeLayout(getActivity());
            _rootView.setId(R.id.fragment_toolbar_layout_id);
            _rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.toolbar = (Toolbar) inflater.inflate(R.layout.toolbar_fragment, null);
            this.toolbar.setId(R.id.fragment_toolbar_id);
            // In nav_container2 with dual panes, the toolbar spans the full width and takes the
            // navigation_bar theme. Elsewhere it wraps its content, sits at the right edge and is
            // transparent.
            if (
                    container != null &&
                            mApp.isDualPanes() &&
                            container.getId() == R.id.nav_container2
            ) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                this.toolbar.setLayoutParams(layoutParams);

                JsonNode themeDirectives = ThemeHelper.getInstance().getEventTheme().getDefault();
                Themer.themeToolbar("navigation_bar", this.toolbar, themeDirectives);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                this.toolbar.setLayoutParams(layoutParams);
                this.toolbar.setBackgroundColor(Color.TRANSPARENT);
            }
            _rootView.addView(this.toolbar);

            View _view = inflater.inflate(nested, null);
            RelativeLayout.LayoutParams _viewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            _viewParams.addRule(RelativeLayout.BELOW, this.toolbar.getId());
            _view.setLayoutParams(_viewParams);
            _rootView.addView(_view);

            // Hides the toolbar straight away outside dual panes, so a single pane shows only the
            // nested view.
            setFragmentToolbarVisibility();

            return _rootView;
        }
        // Without the own toolbar, the layout uses the container's params but is not attached; the
        // fragment framework attaches the returned view.
        return inflater.inflate(nested, container, false);
    }

    protected Menu inflateMenu(int resource) {
        // Returns null when no toolbar can be resolved, so callers must check the result.
        if (getFragmentToolbar() == null) return null;
        getFragmentToolbar().inflateMenu(resource);
        return getFragmentToolbar().getMenu();
    }

    protected View inflateThemedView(ViewGroup container, LayoutInflater inflater, int resLayout, int resTheme, boolean attachToRoot) {
        // Wrapping the activity in a ContextThemeWrapper and cloning the inflater applies resTheme
        // to this one layout only.
        Context context = new ContextThemeWrapper(getActivity(), resTheme);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        return localInflater.inflate(resLayout, container, attachToRoot);
    }

    public boolean isActive() {
        return isAdded() && !isDetached();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework callback passes through the overloads, which default retention and the
        // options menu to true.
        onCreate(savedInstanceState, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs on every menu build, so toolbar visibility and the title follow the current pane
        // mode.
        setFragmentToolbarVisibility();

        setTitle();
    }

    @Override
    public void onStop() {
        // Removes the listener only if registerBackPressedListener ran for this fragment.
        if (this.isBackPressedListenerRegistered) {
            getPrireRoActivity().removeBackPressedListener(this);
        }

        super.onStop();
    }

    protected void registerBackPressedListener() {
        this.isBackPressedListenerRegistered = true;

        getPrireRoActivity().registerBackPressedListener(this);
    }

    protected void setFragmentToolbarVisibility() {
        if (this.toolbar == null) return;

        // The own toolbar is shown only in dual panes; if no toolbar was created, nothing changes.
        if (!mApp.isDualPanes()) {
            this.toolbar.setVisibility(View.GONE);
        } else {
            this.toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void setOwnToolbar(boolean hasOwnToolbar) {
        // Own toolbars are allowed only on tablets; on any other device the flag is false whatever
        // the argument says.
        this.hasIsOwnToolbar = mApp.isTablet() && hasOwnToolbar;
    }

    public void setTitle() {
        // The default title is empty; subclasses override this to supply one.
        setTitle("");
    }

    // uses the fragment's own toolbar when it is shown in the second pane, otherwise the activity's action bar
    public void setTitle(String title) {
        title = truncateTitleIfInDualPanes(title);

        if (mApp.isDualPanes()) {
            // The identity check sends any fragment that is not the one in nav_container2, and any
            // fragment without its own toolbar, to the action bar.
            Fragment fragment = getActivityFragmentManager().findFragmentById(R.id.nav_container2);
            if (fragment != null && fragment == this && this.toolbar != null) {
                this.toolbar.setTitle(title);
                return;
            }
        }

        if (getPrireRoActivity().getSupportActionBar() != null) {
            getPrireRoActivity().getSupportActionBar().setTitle(title);
        }
    }

    protected void showActionBar() {
        if (getActionBar() != null && !getActionBar().isShowing()) {
            getActionBar().show();
        }
    }

    public void executeEvents(List<NavEvent> navEvents, NavEvent.NavEventType eventFormat, RenderValues renderValues) {
        if (navEvents == null) {
            return;
        }

        for (NavEvent navEvent : navEvents) {
            // Null entries are skipped, and a non-null eventFormat keeps only events of that type.
            if (navEvent != null && (eventFormat == null || navEvent.getType() == eventFormat)) {
                try {
                    // The target is rendered as a Mustache template with the render values, then
                    // parsed as a PrireRoUri, and its function runs against this fragment. Any
                    // exception is logged, so the remaining events still run.
                    String targetWithValues = MustacheHelper.execute(navEvent.getTarget(), renderValues);
                    PrireRoUri.parse(targetWithValues).getFunction().execute(this);
                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to execute event!", e);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState, boolean retainInstance) {
        onCreate(savedInstanceState, retainInstance, true);
    }

    public void onCreate(Bundle savedInstanceState, boolean retainInstance, boolean hasOptionsMenu) {
        super.onCreate(savedInstanceState);

        // Retention keeps the instance across configuration changes, and the options menu flag
        // makes the framework call onCreateOptionsMenu.
        setRetainInstance(retainInstance);
        setHasOptionsMenu(hasOptionsMenu);
    }
}
