/*
 * Base fragment for screens described by a nav doc: it builds the matching fragment subclass from
 * the doc's nav type, keeps the doc in its arguments and saved state, and ties the doc to the
 * fragment lifecycle. During creation it restores the doc, renders the title, registers a local
 * broadcast receiver for the doc's reload triggers, creates the analytics event and runs the
 * onLoad script. onStart and onStop register and unregister a theme-update receiver, record
 * analytics and run the onAppear and onDisappear scripts, and onDestroy unregisters the reload
 * receiver. The toolbar menu is built from the doc's navigation bar actions, each of which runs a
 * JS script through the AsExecutor. Docs with a hidden top bar make the window fullscreen on
 * create, and the window is restored when the view is destroyed.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.NavFragmentType;
import com.prirero.android.R;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.actions.NavigationBarAction;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.HomeEvent;
import com.prirero.android.utils.analytics.events.NavEvent;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Generic over the nav doc type ND and the view type V; subclasses must implement
 * onReloadTriggered, which the default reload receiver calls.
 */
public abstract class NavFragment<ND extends NavDoc, V extends NavFragmentView> extends CoreFragment {
    /**
     * Created by initAnalyticsTracking during onCreate; the tracking methods below dereference it,
     * so they must not run before onCreate.
     */
    protected NavEvent analyticsNavEvent;
    /**
     * Assigned in registerReloadTriggers and unregistered through unregisterFromChanges in
     * onDestroy, so the same instance is registered and removed.
     */
    protected BaseAppReloadReceiver updateReceiver;
    /**
     * When true, onDestroy sends a local "before_start_executed" broadcast.
     */
    protected boolean isBeforeStart = false;
    /**
     * Used only to register and unregister the reload receiver.
     */
    private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);
    /**
     * Replaced with a new receiver on each onStart and unregistered in onStop through this field.
     */
    protected BroadcastReceiver themeUpdateReceiver;
    /**
     * Stored and returned as passed to setParameters.
     */
    protected Map<String, Object> mParams;
    protected V view;
    protected String title;
    /**
     * Highest back-stack entry count seen by the back-stack listener; it never decreases.
     */
    protected volatile int greatestBackStackSize;
    /**
     * Kept so onDestroy can remove the same listener that registerBackStackListener added.
     */
    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    protected ND navDoc;
    /**
     * Set by the first completed data source load, after which neither start nor completion is
     * reported again.
     */
    protected boolean dsLoadAlreadyTracked = false;

    /**
     * Uses the defaults of the full factory: not a before-start screen, and the fragment has its
     * own toolbar.
     */
    public static NavFragment createNavFragment(NavDoc navDoc) throws IllegalStateException {
        return createNavFragment(navDoc, false, true);
    }

    @NonNull
    private NavDoc.LifecycleAppScripts getLifecycleAppScripts() {
        return getNavDoc().getLifecycleAppScripts();
    }

    /**
     * Returns early when the action has no JS path or is already executing. The executing flag is
     * set before the script starts and cleared in onError, onSuccess or the IOException catch, so
     * a second tap while the script runs is ignored.
     */
    private void handleNavigationAction(NavigationBarAction action) {
        if (TextUtils.isEmpty(action.getJsPath())) return;
        if (action.isExecuting()) return;
        action.setExecuting(true);
        try {
            // A new map on every call: the action's static params go in first, then the subclass
            // hook may add entries, which replace static ones with the same key.
            Map<String, Object> paramsToPass = new HashMap<>();

            if (action.getParams() != null)
                paramsToPass.putAll(action.getParams());

            if (!Strings.isNullOrEmpty(action.getActionKey()))
                addParamsToNavigationAction(action.getActionKey(), paramsToPass);

            // Loading the source or starting the script can throw IOException; the catch below
            // clears the flag so the action can be tapped again.
            String jsSourceCode = AppScripts.INSTANCE.getJsSourceCode(action.getJsPath());

            // The script's result value is ignored; the observer only logs errors and clears the
            // executing flag.
            getAsExecutor().performScript(jsSourceCode, paramsToPass, action.getJsPath())
                    .subscribeWith(new DisposableSingleObserver<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            action.setExecuting(false);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            action.setExecuting(false);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            action.setExecuting(false);
        }
    }

    /**
     * A null info means the doc defines no script for that lifecycle point, so nothing runs.
     */
    private void runAppScriptIfAny(@Nullable AppScriptInfo info) {
        if (info == null) {
            return;
        }
        getAsExecutor().runScript(info);
    }

    /**
     * NO_HIDE_DESCENDANTS hides the root view and every child from accessibility services; nothing
     * happens before the view is inflated.
     */
    public void disableViewAccessibility() {
        if (view != null && view.getView() != null) {
            view.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Marking the root important again lifts the hiding of descendants set by
     * disableViewAccessibility.
     */
    public void enableViewAccessibility() {
        if (view != null && view.getView() != null) {
            view.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Runs all of the doc's nav event specs; the overload further down restricts them to one event
     * type.
     */
    public void executeEvents(RenderValues renderValues) {
        executeEvents(getNavDoc().getNavEventSpecs(), renderValues);
    }

    /**
     * Get instance of the appreload receiver used for this fragment.
     * This can be override whenever a custom implementation of appreload receiver is required
     *
     * @return BaseAppReloadReceiver instance that will handle this fragment reload logic
     */
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // The anonymous receiver only forwards a triggered reload to this fragment's abstract
        // onReloadTriggered.
        return new SimpleDelayedAppReloadReceiver() {
            @Override public void onReloadTriggered() {
                NavFragment.this.onReloadTriggered();
            }
        };
    }

    @NonNull
    protected AsExecutor getAsExecutor() {
        // Shared executor returned by AsExecutors; subclasses may override to run scripts
        // elsewhere.
        return AsExecutors.getAsExecutor();
    }

    /**
     * Lazily reads the doc from the "nav_doc" argument when the field is empty and caches it;
     * returns null when neither the field nor the arguments hold one. The unchecked cast assumes
     * the stored doc matches ND.
     */
    public ND getNavDoc() {
        if (navDoc == null && getArguments() != null) {
            NavDoc parsedNavDoc = (NavDoc) getArguments().get("nav_doc");
            if (parsedNavDoc != null) navDoc = (ND) parsedNavDoc;
        }
        return navDoc;
    }

    @Override
    protected JsonNode getNavThemeDirectives() {
        // Theme directives for this doc; setNavMenu reads the navigation bar title colour from
        // them to tint action icons.
        return ThemeHelper.getInstance().getEventTheme().getNav(getNavDoc());
    }

    /**
     * Get the view associated with this NavFragment.
     */
    protected V getNavView() {
        return this.view;
    }

    public Map<String, Object> getParameters() {
        return mParams;
    }

    /**
     * Starts from the data source's triggers; any exception while reading them, or a missing
     * source, gives a fresh ReloadTriggers. Example: doc "nav_home" without a data source yields
     * new triggers holding doc id nav_home.
     */
    protected ReloadTriggers getReloadTriggers() {
        ReloadTriggers rv = null;

        try {
            DataSource ds = this.getNavDoc().getDataSource();

            if (ds != null) rv = ds.getReloadTriggers();
        } catch (Exception e) {
            // fall back to default triggers
        }

        if (rv == null) rv = new ReloadTriggers();

        // Home screens also reload when their own doc changes.
        if (isHomeFragment()) rv.addDocId(getNavDoc().getId());

        // Spotman screens also reload on the "activatedperson_updated" timer or in-app notice.
        if (isSpotmanFragment()) rv.addTimerOrInAppNotice("activatedperson_updated");

        return rv;
    }

    @CallSuper
    protected void initAnalyticsTracking() {
        // CallSuper ensures overriding subclasses still create analyticsNavEvent, which the track
        // methods depend on.
        analyticsNavEvent = new NavEvent(this);
    }

    /**
     * Id comparisons are case-insensitive, and a missing doc gives false.
     */
    protected boolean isBottomNavigationFragment() {
        if (getNavDoc() == null) return false;

        return "nav_navigation_bar".equalsIgnoreCase(getNavDoc().getId());
    }

    protected boolean isHomeFragment() {
        if (getNavDoc() == null) return false;

        // Two ids count as home, so "NAV_HOME1" also returns true.
        return ("nav_home".equalsIgnoreCase(getNavDoc().getId()) ||
                "nav_home1".equalsIgnoreCase(getNavDoc().getId()));
    }

    protected boolean isSpotmanFragment() {
        if (getNavDoc() == null) return false;

        return "nav_spotman".equalsIgnoreCase(getNavDoc().getId());
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Prevent crashes caused by the view hierarchy having an already attached view
        if (view != null && view.getView() != null && view.getView().getParent() != null) {
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Fragments hiding the top bar consume the back press
        if (getNavDoc() != null && getNavDoc().isTopBarHidden()) return true;

        // Recorded only when the press is not consumed above, before the base class decides
        // whether it handles it.
        ReportingUtils.leaveBreadcrumb("Going back from " + getNavDoc().getBreadcrumbName());

        return super.onBackPressed();
    }

    /**
     * Fullscreen navdocs in dual-pane mode don't use their own toolbar; navdocs hiding
     * the top bar also hide the status bar, action bar and fragment toolbar and lock the drawer.
     */
    @SuppressLint ("MissingSuperCall") @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call happens through this overload chain, which restores the doc, renders the
        // title, registers reload triggers and analytics and runs onLoad, so the checks below see
        // the restored doc.
        onCreate(savedInstanceState, true);

        if (getNavDoc() != null && getNavDoc().isFullscreen() && mApp.isDualPanes()) {
            // In dual-pane mode a fullscreen doc shares the activity's toolbar instead of using
            // its own.
            setOwnToolbar(false);
        }
        if (getNavDoc() != null && getNavDoc().isTopBarHidden()) {
            // Hiding both actionbar and top status bar!
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar();
            if (getFragmentToolbar() != null) {
                getFragmentToolbar().setVisibility(View.GONE);
            }
            if (getPrireRoActivity().getDrawerLayout() != null) {
                // Locked closed so the drawer cannot be swiped open; onDestroyView unlocks it.
                getPrireRoActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Shows the action bar if hidden, and clears existing menu items except for home, spotman
        // and bottom navigation screens, which keep them; setNavMenu then adds this doc's actions.
        if (getActionBar() != null) {
            if (!getActionBar().isShowing()) {
                getActionBar().show();
            }

            if (!isHomeFragment() && !isSpotmanFragment() && !isBottomNavigationFragment()) clearMenu();
        }
        setNavMenu();

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        // Stops reload callbacks and back-stack callbacks before the fragment is destroyed.
        unregisterFromChanges();

        if (onBackStackChangedListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }

        if (isBeforeStart) {
            // Tells local listeners that this before-start screen has been destroyed.
            Intent intent = new Intent("before_start_executed");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the fullscreen setup from onCreate; the activity is checked because the
        // fragment may already be detached.
        if (getNavDoc() != null && getNavDoc().isTopBarHidden() && getPrireRoActivity() != null) {
            // Restoring status bar, action bar and drawer
            getPrireRoActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getPrireRoActivity().getSupportActionBar() != null) {
                getPrireRoActivity().getSupportActionBar().show();
            }
            if (getPrireRoActivity().getDrawerLayout() != null) {
                getPrireRoActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard so it does not stay open after this screen pauses.
        DeviceHelper.forceHideKeyboard(getActivity());

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under "nav_doc_saved"; onCreate reads it back only when the field is still empty.
        outState.putSerializable("nav_doc_saved", getNavDoc());
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh receiver on every start; it re-themes the current view when a theme update is
        // broadcast.
        themeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (view != null) {
                    view.reThemeViews();
                }
            }
        };

        // Home, spotman and bottom navigation screens do not register the back-pressed listener.
        if (!isSpotmanFragment() && !isHomeFragment() && !isBottomNavigationFragment()) {
            registerBackPressedListener();
        }

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(themeUpdateReceiver, new IntentFilter("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION"));

        // Analytics are recorded before the onAppear script runs.
        trackNavigationEventOnStart();

        // Fullscreens should not show action bar is there is one
        if (getNavDoc() != null && getNavDoc().isTopBarHidden() && view != null && view.getView() != null) {
            // Posted so the hide runs after work already queued on the view's thread, since
            // onCreateOptionsMenu shows the action bar.
            view.getView().post(() -> {
                if (getPrireRoActivity() != null && getPrireRoActivity().getSupportActionBar() != null) {
                    getPrireRoActivity().getSupportActionBar().hide();
                }
            });
        }

        runAppScriptIfAny(getLifecycleAppScripts().getOnAppear());
    }

    @Override
    public void onStop() {
        // Tracking, unregistering and the onDisappear script all run before the base class stops.
        trackNavigationEventOnStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeUpdateReceiver);

        runAppScriptIfAny(getLifecycleAppScripts().getOnDisappear());

        super.onStop();
    }

    /**
     * True only when the doc has actions, no other visible fragment fills the fullscreen
     * container, and either panes are dual, this is the top tagged fragment, or the back stack is
     * empty. Example: single pane, two back-stack entries and another fragment on top gives false.
     */
    public boolean providesOptionsMenu() {
        Fragment fullScreenedContainer = getFragmentManager().findFragmentById(R.id.fullscreen_container);

        Fragment topFragment = null;
        String topFragmentTag = FragmentHelper.getTopFragmentTag(getFragmentManager());
        if (topFragmentTag != null) {
            topFragment = getFragmentManager().findFragmentByTag(topFragmentTag);
        }

        boolean isFullscreen = fullScreenedContainer != null && fullScreenedContainer != this && fullScreenedContainer.isVisible();

        return !getNavDoc().getNavigationBarActions().isEmpty() && !isFullscreen && (mApp.isDualPanes() || (topFragment != null && topFragment == this) || getFragmentManager().getBackStackEntryCount() == 0);
    }

    /**
     * Raises greatestBackStackSize on pushes; whenever the count is below that peak and this
     * fragment is not being removed, onPoppedFromBackStack runs. Example: 0, 1, 2 then a pop to 1
     * fires, and a further pop to 0 fires again.
     */
    protected void registerBackStackListener() {
        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount > greatestBackStackSize) {
                    greatestBackStackSize = backStackEntryCount;
                }

                // an entry above this fragment has been popped
                if (greatestBackStackSize > backStackEntryCount && !isRemoving()) {
                    onPoppedFromBackStack();
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }

    protected void registerReloadTriggers() {
        // The filter is built from getReloadTriggers, so the doc must be available before this
        // runs.
        updateReceiver = getAppReloadReceiver();

        broadcastManager.registerReceiver(updateReceiver, new AppReloadFilter(getReloadTriggers()));
    }

    /**
     * Reuses an existing arguments bundle so other arguments are kept; getNavDoc reads the
     * "nav_doc" key. Fragments refuse setArguments once their state is saved, so call this before
     * adding the fragment.
     */
    public void setArgumentsNavDoc(ND navDoc) {
        Bundle args = getArguments();

        if (args == null) args = new Bundle();

        args.putSerializable("nav_doc", navDoc);

        setArguments(args);
    }

    public void setBeforeStart(boolean beforeStart) {
        isBeforeStart = beforeStart;
    }

    public void setNavDoc(ND navDoc) {
        this.navDoc = navDoc;
    }

    /**
     * Override this to add view-specific nav menu options, from navdoc.navigationbar
     */
    public void setNavMenu() {
        Toolbar toolbar = getFragmentToolbar();

        // In dual-pane mode the fragment in the second container uses its own toolbar field
        // instead of getFragmentToolbar.
        if (mApp.isDualPanes()) {
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.nav_container2);
            boolean isInSecondFragment = (currentFragment != null && currentFragment == this);
            if (isInSecondFragment) {
                toolbar = this.toolbar;
            }
        }

        // The menu is taken from the toolbar before providesOptionsMenu is checked. Without a
        // toolbar there is no menu to add the actions to.
        if (toolbar == null) return;
        Menu mMenu = toolbar.getMenu();

        if (!providesOptionsMenu()) return;


        final ArrayList<NavigationBarAction> actions = getNavDoc().getNavigationBarActions();
        if (actions.isEmpty()) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Text actions are added at once; icon actions are added later when their image loads. The
        // order argument i keeps the menu order stable regardless of load order, and every item
        // has id 0, so clicks are told apart by their listeners.
        for (int i = 0; i < actions.size(); i++) {

            final NavigationBarAction action = actions.get(i);
            final String imageUrl = action.getIconUrl();

            if (TextUtils.isEmpty(imageUrl)) {
                // Group 0, id 0, order i; the title is the action's title.
                MenuItem item = mMenu.add(0, 0, i, action.getTitle());
                item.setOnMenuItemClickListener(menuItem -> {
                    this.handleNavigationAction(action);
                    return true;
                });
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                // Copy of the loop index for use inside the async callback.
                final int finalI = i;
                imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        MenuItem menuItem = mMenu.add(0, 0, finalI, action.getTitle());

                        LayoutInflater inflater = (LayoutInflater) mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View inflatedLayout = inflater.inflate(R.layout.navigation_menu_item, null);
                        TypedValue outValue = new TypedValue();
                        // Resolves the borderless selectable background so the custom action view
                        // shows touch feedback.
                        mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                        inflatedLayout.setBackgroundResource(outValue.resourceId);

                        ImageView imageView = (ImageView) inflatedLayout.findViewById(R.id.navIcon);
                        Drawable image = new BitmapDrawable(loadedImage);
                        imageView.setImageDrawable(image);

                        // Without a title the JS path is used, so the icon still has a content
                        // description.
                        if (action.getTitle() == null) {
                            menuItem.setTitle(action.getJsPath());
                            imageView.setContentDescription(menuItem.getTitle());
                        } else {
                            menuItem.setTitle(action.getTitle());
                            imageView.setContentDescription(menuItem.getTitle());
                        }
                        // Tints the icon with the theme's navigation_bar.title.font_color, passing
                        // white as the default; SRC_ATOP keeps the icon's shape and replaces its
                        // colour.
                        imageView.setColorFilter(ThemeHelper.getInstance().parseColor(getNavThemeDirectives().path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE), PorterDuff.Mode.SRC_ATOP);

                        // With up to three actions every icon is always shown; with four or more
                        // each is shown only if room allows.
                        menuItem.setShowAsAction(actions.size() <= 3 ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);

                        menuItem.setActionView(inflatedLayout);
                        // A custom action view receives the clicks itself, so the listener goes on
                        // the view instead of the menu item.
                        menuItem.getActionView().setOnClickListener(v -> {
                            handleNavigationAction(action);
                        });

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure no menu item is added for this action.
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            }
        }
    }

    public void setNavView(V view) {
        this.view = view;
    }

    public void setParameters(Map<String, Object> params) {
        mParams = params;
    }

    /**
     * Spotman doesn't have a title
     */
    @Override
    public void setTitle(String title) {
        if (isSpotmanFragment()) return;

        super.setTitle(title);
    }

    /**
     * Reports completion once; afterwards trackDsLoadStart stops reporting as well.
     */
    protected final void trackDsLoadFinished() {
        if (!dsLoadAlreadyTracked) {
            analyticsNavEvent.onDsLoadCompleted();
            dsLoadAlreadyTracked = true;
        }
    }

    /**
     * Reports a start on every call until the first completion is tracked.
     */
    protected final void trackDsLoadStart() {
        if (!dsLoadAlreadyTracked) {
            analyticsNavEvent.onDsLoadStart();
        }
    }

    private void trackNavigationEventOnStart() {
        // Nothing is tracked without an active event or on the spotman screen.
        if (mApp.getActiveEvent() == null || isSpotmanFragment()) {
            return;
        }

        // A home screen at the bottom of the back stack reports a HomeEvent instead of its nav
        // event.
        if (isHomeFragment() && getFragmentManager().getBackStackEntryCount() == 0) {
            AnalyticManager.getInstance().add(new HomeEvent());
        } else {
            //track all nav fragment
            AnalyticManager.getInstance().add(analyticsNavEvent);
        }
    }

    private void trackNavigationEventOnStop() {
        if (mApp.getActiveEvent() == null || isSpotmanFragment()) {
            return;
        }

        // On stop the nav event is recorded, plus a HomeEvent when the back stack is empty.
        AnalyticManager.getInstance().add(analyticsNavEvent);
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            AnalyticManager.getInstance().add(new HomeEvent());
        }
    }

    protected void unregisterFromChanges() {
        // Removes the receiver stored by registerReloadTriggers.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    public static NavFragment createNavFragment(NavDoc navDoc, boolean isBeforeStart, boolean setOwnToolbar)
            throws IllegalStateException {
        // A null doc gives a null fragment rather than an exception.
        if (null == navDoc) {
            return null;
        }

        final NavFragmentType navType = navDoc.getNavType();
        // Only an UNKNOWN nav type throws; any failure while creating the fragment is logged and
        // gives null.
        if (navType == NavFragmentType.UNKNOWN) {
            throw new IllegalStateException("Unknown 'navtype' in nav doc: " + navDoc);
        }

        Class fragmentClass = navType.getFragmentClass();

        try {
            // Needs an accessible no-argument constructor, and the class must be a NavFragment
            // subclass or the cast fails and is caught below. The doc goes into both the field and
            // the arguments so it survives recreation.
            NavFragment fragment = (NavFragment) fragmentClass.newInstance();
            fragment.setOwnToolbar(setOwnToolbar);
            fragment.setNavDoc(navDoc);
            fragment.setArgumentsNavDoc(navDoc);
            fragment.setBeforeStart(isBeforeStart);

            return fragment;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to create new NavFragment of type: " +
                    fragmentClass.getSimpleName(), e);
            return null;
        }
    }

    public void executeEvents(com.prirero.android.models.NavEvent.NavEventType type, RenderValues renderValues) {
        executeEvents(getNavDoc().getNavEventSpecs(), type, renderValues);
    }

    /**
     * Maps decoration keys "plain", "index" and "grouped" to constants; being Serializable, values
     * can be stored in bundles.
     */
    public enum DecorationType implements Serializable {
        PlainDecoration ("plain"),
        IndexedDecoration ("index"),
        GroupedDecoration ("grouped");

        String decorationType;

        DecorationType(String decorationType) {
            this.decorationType = decorationType;
        }

        /**
         * Case-insensitive match on the key; null or unknown input gives PlainDecoration. Example:
         * "Grouped" gives GroupedDecoration and "list" gives PlainDecoration.
         */
        public static DecorationType fromString(String type) {
            if (type != null) {
                for (DecorationType decorationType : DecorationType.values()) {
                    if (type.equalsIgnoreCase(decorationType.decorationType)) {
                        return decorationType;
                    }
                }
            }
            return PlainDecoration;
        }

        @Override
        public String toString() {
            // Returns the key, so fromString(value.toString()) returns the same constant.
            return decorationType;
        }
    }

    /**
     * Called by the receiver from getAppReloadReceiver whenever one of the registered reload
     * triggers fires.
     */
    protected abstract void onReloadTriggered();

    /**
     * Empty by default; called only when the action has a non-empty key, and entries added to
     * params are passed to the script.
     */
    protected void addParamsToNavigationAction(String actionKey, Map<String, Object> params){

    }

    /**
     * Called by the back-stack listener when entries above this fragment are popped.
     */
    protected void onPoppedFromBackStack() {
        // do nothing extra
    }

    /**
     * Set title to custom title stored in field
     */
    @Override
    public void setTitle() {
        // Uses the title rendered in onCreate; a null title leaves the current title unchanged,
        // and spotman screens ignore it in setTitle(String).
        if (this.title != null) {
            setTitle(this.title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean restoreConfiguration) {
        // Always asks the base class to restore navigation as well.
        onCreate(savedInstanceState, restoreConfiguration, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean restoreConfiguration, boolean restoreNav) {
        // The base class runs first; a doc already set by createNavFragment takes precedence over
        // the saved copy.
        super.onCreate(savedInstanceState, restoreConfiguration, restoreNav);

        if (savedInstanceState != null) {
            Object obj = savedInstanceState.get("nav_doc_saved");
            if (this.navDoc == null && obj != null) {
                this.navDoc = (ND) obj;
            }
        }

        // Rendered once with a fresh, empty RenderValues, so no screen data is used in the title.
        this.title = MustacheHelper.execute(getNavDoc().getTitle(),new RenderValues());

        // Paired with unregisterFromChanges in onDestroy.
        registerReloadTriggers();

        // Initialise Analytics for the nav fragment
        initAnalyticsTracking();

        // The onLoad script runs last, after receivers and analytics are ready.
        runAppScriptIfAny(getLifecycleAppScripts().getOnLoad());
    }
}
