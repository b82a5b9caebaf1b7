/*
 * Runs the screen that activates an event and loads its data before showing the event's home.
 * Static entry points add this fragment to the sync container with either a pending event or an
 * activation code. onCreateView posts CHECK_ACTIVE_EVENT to a static handler, which either reloads
 * a known event or starts checkCode's chain of node lookup, activation and kickback loading.
 * EVENT_LOADING starts replication, waits for it, indexes views and loads the mandatory documents.
 * COMPLETED waits for before-start functions, then replaces this fragment with the home and
 * spotman fragments; errors post BACK_TO_PREVIOUS_PAGE.
 */
package com.prirero.android.fragments.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RxDatabase;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.context.AsNode;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.dialogs.BlockerDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.eventlist.EventListFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.fragments.sync.data.SyncParams;
import com.prirero.android.functions.RxCache;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.ActivationStats;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.DeviceStatus;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pushtoken.PushTokenManager;
import com.prirero.android.receivers.ConnectivityChangedReceiver;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.ActivateByCodeTask;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.tasks.BackEndTask;
import com.prirero.android.tasks.FetchAllNavsTask;
import com.prirero.android.tasks.FindNodeTask;
import com.prirero.android.tasks.IndexAllViewsTask;
import com.prirero.android.tasks.LoadKickbackTask;
import com.prirero.android.tasks.ReloadThemeTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.ui.views.SyncFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationCanceledEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationEvent;
import com.prirero.android.utils.analytics.events.UsageEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.prirero.android.utils.websockets.WebSocketManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class SyncFragment extends CoreFragment implements BlockerDialog.BlockerDialogListener {
    public static final long PROGRESSBAR_MAX_VALUE = 100;
    /**
     * Replication progress is scaled to 0..80 rather than 0..100, so 150 of 300 documents sets the
     * bar to 150 * 80 / 300 = 40.
     */
    private static final long DOCS_LOADING_MAX_VALUE = 80;
    public static final String ACTCODE_ARG = "actcode";
    public static final String PAX_FIELD_LABEL_ARG = "pax_field_label";
    public static final String PAX_FIELD_VALUE_ARG = "pax_field_value";
    public static final String NAV_NAME = "instantiation_nav";
    /**
     * Stored as the negation of SyncParams.isOpenedFromTheEventList, and read by isFromLoginScreen
     * to choose where backToPreviousPage goes.
     */
    public static final String OPEN_FROM_LOGIN_SCREEN_ARG = "open_from_login_screen";
    public static final String IS_INVITATION = "is_invitation";
    /**
     * Application singleton captured once, when the class is loaded, and shared with the static
     * handler.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * A single handler is shared by every SyncFragment and talks only to the instance attached in
     * onCreate. Its no-argument constructor binds it to the looper of the thread that first loads
     * this class.
     */
    protected static final SyncHandler mHandler = new SyncHandler();
    private static final String BREAD_CRUMB_NAME = "event data loading";
    private static final String TAG = SyncFragment.class.getSimpleName();
    /**
     * checkCode rejects codes of this length or shorter, so a code needs at least five characters.
     */
    private static final int MIN_POSSIBLE_CODE_LENGTH = 4;
    /**
     * Static so the public code outlives the fragment switch started by
     * startSyncFragmentWithPublicActCode. It is written to the ME document and reset to null only
     * after a successful activation.
     */
    private static String publicActivationCode;
    private static final int CALCULATION_TIME_VALUE = 20;

    /**
     * Set on every onCreateView. A non-null value at that point marks a recreated view, and
     * onCreateView then does not restart activation.
     */
    protected SyncFragmentView view;
    /**
     * Empty strings rather than null so isStandardPlusAuth can call isEmpty. They change only when
     * the arguments carry all three activation-plus values.
     */
    private String paxFieldLabel = "";
    private String paxFieldValue = "";
    protected String actcode;
    /**
     * Set by startSyncFragmentWithPendingEvent as a plain field, read by CHECK_ACTIVE_EVENT and
     * cleared on EVENT_LOADING.
     */
    protected PrireRoEvent pendingEvent;
    protected BroadcastReceiver themeUpdateReceiver;
    protected final ServiceManager serviceManager = ServiceManager.getInstance();

    private Snackbar snackbar;
    /**
     * replStart is set when kickbacks finish and replEnd when view indexing begins; the gap
     * between them is the replication time.
     */
    private Date replEnd, replStart;
    /**
     * Whole seconds for each phase. A value stays null when its phase did not run, and it is
     * passed to ActivationStats as it is.
     */
    private Integer replicationDuration, kickbackDuration, viewCalculationDuration;
    private ActivationStats activationStats;
    /**
     * Becomes true once the last blocker dialog is accepted. The next node lookup sends it inside
     * the NodeInfo.
     */
    protected boolean agreedBlockers;

    /**
     * Filled by the activation task's onBlockersReceived and indexed by the dialog position.
     */
    protected List<BlockersInfo.Blocker> blockers;
    /**
     * Set by the application-wide lifecycle callback whenever any activity stops, and copied into
     * the activation statistics.
     */
    private boolean appWasBackgrounded = false;

    /**
     * activationStarted is set when the first-load replication wait begins, and activationFinished
     * when the mandatory documents are loaded; leaving the screen between the two counts as a
     * canceled activation.
     */
    private boolean activationStarted, activationFinished;

    /**
     * Each before_start_executed local broadcast runs the next queued before-start function.
     */
    private BroadcastReceiver beforeStartExecutedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            safelyExecuteBeforeStartNav();
        }
    };

    /**
     * Registered with the activity in onResume and unregistered in onPause, so the snackbar reacts
     * to network changes only while this screen is resumed.
     */
    protected ConnectivityChangedReceiver connectivityChangedReceiver
            = new ConnectivityChangedReceiver(new ConnectivityChangedReceiver.ConnectivityChangeListener() {
        @Override
        public void onConnected() {
            hideConnectivitySnackbar();
        }

        @Override
        public void onDisconnected() {
            checkConnectionAndShowSnackbar();
        }
    });

    /**
     * Shows a snackbar that stays until dismissed, only when offline. With no active event, or one
     * whose initial load is not finished, it asks the user to connect to finish activation;
     * otherwise it asks the user to connect to get updates.
     */
    private void checkConnectionAndShowSnackbar() {
        if (!NetworkHelper.isOnline()) {
            boolean isActivating = true;
            if (mApp.getActiveEvent() != null && mApp.getActiveEvent().isInitialLoadCompleted()) {
                isActivating = false;
            }

            snackbar = Snackbar.make(view.getView(), isActivating
                    ? TrHelper.getInstance().find("instantiation.connect_to_finish_activation")
                    : TrHelper.getInstance().find("instantiation.connect_to_update"), Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    /**
     * The field holds only the latest snackbar. Each call of checkConnectionAndShowSnackbar
     * replaces it, so only that one is dismissed here.
     */
    private void hideConnectivitySnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Called from onDestroyView, so leaving mid-load (started but not finished) records
     * ProcessActivationCanceledEvent, while a completed or never-started activation records
     * nothing.
     */
    private void checkIfTasksFinished() {
        if (activationStarted && !activationFinished) {
            /**
             * login:finish_user_interruption : the user leaves this fragment even though
             * the loading of the application is not finished. This is a drop-call-event.
             */
            AnalyticManager.getInstance().add(new ProcessActivationCanceledEvent());
        }
    }

    @Override
    public void onCreate(Bundle $) {
        super.onCreate($);
        getPrireRoActivity().closeNavDrawer();
        getPrireRoActivity().addLoadingBackground();

        // Removes the fragments of a previously shown event before this activation starts.
        cleanHomeSpotman();
        mThemeHelper.resetEventTheme();
        // The standard values are read first. The plus variant then overwrites actcode with the
        // same argument and adds the pax fields only when all three arguments are present.
        setValuesForStandardActivationIfAvailable();
        setValuesForStandardPlusActivationIfAvailable();
        setOwnToolbar(false);

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(beforeStartExecutedReceiver, new IntentFilter("before_start_executed"));

        // Re-theme the views when the event theme gets updated
        themeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context $1, Intent $2) {
                view.reThemeViews();
            }
        };
        // Local broadcasts are used, so only senders inside this process through
        // LocalBroadcastManager reach these receivers. Both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(themeUpdateReceiver, new IntentFilter("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION"));

        // Must run before onCreateView posts CHECK_ACTIVE_EVENT; with no attached fragment,
        // handleMessage drops every message except CLEAN_LOCKS.
        mHandler.attach(this);

        // Registered on the application, so a stop of any activity during loading marks the
        // activation as backgrounded in its statistics.
        mApp.registerActivityLifecycleCallbacks(new AppHelper.ActivityVisibleListener() {
            @Override
            public void onActivityStopped(@NotNull Activity activity) {
                appWasBackgrounded = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        view.destroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(beforeStartExecutedReceiver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        checkIfTasksFinished();
        getPrireRoActivity().removeLoadingBackground();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View _v = inflateThemedView(container, inflater, R.layout.fragment_sync, android.R.style.Theme_Black_NoTitleBar, false);
        boolean updateContext = view != null;
        view = new SyncFragmentView(this, _v);
        if (!updateContext) {
            mHandler.sendEmptyMessage(SyncActions.CHECK_ACTIVE_EVENT);
        } else {
            view.showProgressBar();
        }

        return view.getView();
    }

    @Override
    public void onStart() {
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStop() {
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(connectivityChangedReceiver);
            if (!(AppLockManager.getInstance().isLockEnabled() || EventLockManager.getInstance().isLockEnabled())) {
                DeviceHelper.hideKeyboard(getActivity(), view.getView());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPrireRoActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getPrireRoActivity().registerReceiver(connectivityChangedReceiver, intentFilter);
            if (getPrireRoActivity().getSupportActionBar() != null) {
                getPrireRoActivity().getSupportActionBar().hide();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        view.updateDisplay();
        view.getViewHolder().splash.setAlreadyRendered(false);
        view.reThemeViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        hideActionBar();
    }

    /**
     * Opens the sync screen to activate an already known event
     *
     * @param pending instance of PrireRoEvent to activate
     */
    public static void startSyncFragmentWithPendingEvent(PrireRoEvent pending) {
        // Marks the event as activating before any fragment exists, then builds the sync screen
        // once an activity is visible and its FragmentManager is passed to the callback.
        pending.setActivating(true);
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            WebSocketManager.getInstance().closeWebSocketAndRemoveListeners(1002, "switch event");
            // The back stack and bottom navigation of the old event are removed, so the sync
            // screen is the only content left.
            FragmentHelper.clearFragmentsBackStack(manager);
            BottomNavUtils.remove(manager);
            final SyncFragment fragment = new SyncFragment();
            // Passed as a field, not as an argument; CHECK_ACTIVE_EVENT picks it up when the view
            // is created.
            fragment.pendingEvent = pending;

            manager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.sync_container, fragment, "sync")
                    .commit();
        });
    }

    /**
     * Opens the sync screen to activate an event by its activation code
     *
     * @param actcode activation code to check
     */
    public static void startSyncFragmentWithActCode(final String actcode, final SyncParams syncParams) {
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            // Offline, only the NoInternetDialog is shown and no fragment is changed.
            if (!NetworkHelper.isOnline()) {
                final NoInternetDialog dialogFragment = new NoInternetDialog();
                dialogFragment.show(manager, "no_internet_dialog");
                return;
            }

            WebSocketManager.getInstance().closeWebSocketAndRemoveListeners(1002, "switch event");
            FragmentHelper.clearFragmentsBackStack(manager);
            BottomNavUtils.remove(manager);
            final Fragment sync = new SyncFragment();
            final Bundle args = new Bundle();
            args.putString(ACTCODE_ARG, actcode);
            // Arguments are read back by setValuesForStandardActivationIfAvailable,
            // isFromLoginScreen and isInvitation.
            args.putBoolean(OPEN_FROM_LOGIN_SCREEN_ARG, !syncParams.isOpenedFromTheEventList());
            args.putBoolean(IS_INVITATION, syncParams.isInvitation());
            sync.setArguments(args);

            FragmentTransaction trans = manager.beginTransaction();

            // Whatever occupies the sync and fullscreen containers is removed in the same
            // transaction that adds the new sync fragment, so the user never sees the two
            // together.
            Fragment syncContainer = manager.findFragmentById(R.id.sync_container);
            if (syncContainer != null) {
                trans.remove(syncContainer);
            }

            Fragment fullscreenContainer = manager.findFragmentById(R.id.fullscreen_container);
            if (fullscreenContainer != null) {
                trans.remove(fullscreenContainer);
            }

            trans.add(R.id.sync_container, sync, "sync").commit();
        });
    }

    /**
     * When coming from Public event, activationCode is set in static value publicActivationCode
     * Once activation is successful, publicAppCode is stored to the ME doc
     *
     * @param $ activation code of the public event
     */
    public static void startSyncFragmentWithPublicActCode(final String $) {
        // Kept in a static field until savePublicActivationFlagInMeDocumentEventually stores it
        // after a successful activation.
        publicActivationCode = $;
        // Public codes count as not opened from the event list, so a failure returns to the login
        // screen.
        startSyncFragmentWithActCode($, SyncParams.INSTANCE.openedFromEventList(false));
    }

    /**
     * Only builds the fragment; the caller adds it. All three plus arguments are set, so the
     * fragment takes the activation-plus path unless the pax field or pax value is null.
     */
    public static SyncFragment newInstanceWithActivationPlus(String actCode, ActivationPlus activationPlus) {
        final Bundle args = new Bundle();
        args.putString(ACTCODE_ARG, actCode);
        args.putString(PAX_FIELD_LABEL_ARG, activationPlus.getPaxField());
        args.putString(PAX_FIELD_VALUE_ARG, activationPlus.getPaxValue());
        args.putBoolean(OPEN_FROM_LOGIN_SCREEN_ARG, true);
        final SyncFragment sync = new SyncFragment();
        sync.setArguments(args);
        return sync;
    }

    @Override
    public boolean onBackPressed() {
        // Detaches the handler first, so callbacks from tasks still running are dropped instead of
        // moving this screen. Returning true consumes the back press.
        clearHandlerAndLocks();
        backToPreviousPage(getFragmentManager());
        return true;
    }

    protected void cleanHomeSpotman() {
        // Both fragments are removed in one transaction, but only when a spotman fragment is
        // found.
        if (getFragmentManager() == null) {
            return;
        }

        // Remove home fragment if exists
        final Fragment spotmanFragment = getFragmentManager().findFragmentByTag("spotman");
        final Fragment homeFragment = getFragmentManager().findFragmentByTag("home");
        if (spotmanFragment != null) {
            final FragmentTransaction t = getFragmentManager().beginTransaction();
            t.remove(spotmanFragment).remove(homeFragment).commit();
        }
    }

    private boolean isStandardPlusAuth() {
        // Activation plus applies when either pax field is non-empty; for example a label with an
        // empty value still counts.
        return !paxFieldValue.isEmpty() || !paxFieldLabel.isEmpty();
    }

    //region Standard Activation specific code

    private void setValuesForStandardActivationIfAvailable() {
        // Leaves actcode null when no code argument exists, and CHECK_ACTIVE_EVENT then relies on
        // pendingEvent.
        if (getArguments() != null && getArguments().getString(ACTCODE_ARG) != null) {
            actcode = getArguments().getString(ACTCODE_ARG);
        }
    }

    /**
     * This method sets activation code and values from activation plus strategy only when
     * all of them are passed in the arguments
     */
    private void setValuesForStandardPlusActivationIfAvailable() {
        if (getArguments() != null && getArguments().getString(ACTCODE_ARG) != null &&
                getArguments().getString(PAX_FIELD_LABEL_ARG) != null && getArguments().getString(PAX_FIELD_VALUE_ARG) != null) {
            actcode = getArguments().getString(ACTCODE_ARG);
            paxFieldLabel = getArguments().getString(PAX_FIELD_LABEL_ARG);
            paxFieldValue = getArguments().getString(PAX_FIELD_VALUE_ARG);
        }
    }

    public boolean isFromLoginScreen() {
        // False when the fragment has no arguments, as with startSyncFragmentWithPendingEvent.
        return getArguments() != null && getArguments().getBoolean(OPEN_FROM_LOGIN_SCREEN_ARG);
    }

    public boolean isInvitation() {
        return getArguments() != null && getArguments().getBoolean(IS_INVITATION);
    }
    //endregion

    //region Activation Plus specific code

    /**
     * Leaves the Sync page and returns to the event list or to the login screen
     */
    public void backToPreviousPage(FragmentManager manager) {
        // Goes to the event list only when the fragment was not opened from the login screen and
        // the cached ME document has events or accounts. Otherwise it shows the login screen with
        // a bundle that holds the activation code and pax value.
        if (!isFromLoginScreen() && MeDoc.getCachedMeDocument().hasEventsOrAccounts()) {
            final EventListFragment f = new EventListFragment();
            manager.beginTransaction().remove(this).add(R.id.fullscreen_container, f, "events").commit();
        } else {
            FragmentHelper.displayLoginFragmentWithBundle(manager, createExtraActivationBundle());
        }
    }

    private Bundle createExtraActivationBundle() {
        Bundle savedData = new Bundle();
        savedData.putString(ACTCODE_ARG, actcode);
        savedData.putString(PAX_FIELD_VALUE_ARG, paxFieldValue);
        return savedData;
    }

    private void showBlockerDialog(final int position) {
        // Shows the dialog for blockers[position] once an activity is visible. The position
        // travels as the cpt argument, and this fragment is set as the listener that gets the
        // answer.
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            final BlockersInfo.Blocker blocker = blockers.get(position);

            Bundle args = new Bundle();
            args.putString("title", blocker.getTitle());
            args.putString("message", blocker.getMessage());
            args.putString("cancel_button_text", blocker.getCancelButtonText());
            args.putString("next_button_text", blocker.getNextButtonText());
            args.putInt("cpt", position);

            BlockerDialog dialog = new BlockerDialog();
            dialog.setArguments(args);
            dialog.setListener(SyncFragment.this);
            dialog.setCancelable(false); // Required to prevent dialog to be closed by tapping outside the popup
            dialog.show(manager, null);
        });
    }

    @Override
    public void onBlockerAgreed(int position) {
        if (position == blockers.size() - 1) {
            agreedBlockers = true;
            checkCode(actcode);
        } else {
            showBlockerDialog(position + 1);
        }
    }

    @Override
    public void onBlockerNotAgreed() {
        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
    }
    //endregion

    //region Node campaign code

    protected void checkCode(String code) {
        actcode = code;
        // The reporting user name is set before validation, so rejected codes are attributed as
        // well.
        ReportingUtils.setUsername(ReportingUtils.UserName.fromActivationCode(actcode));

        // Check if code is long enough
        if (actcode.length() <= MIN_POSSIBLE_CODE_LENGTH) {
            final Integer errorCode;
            if (isStandardPlusAuth()) {
                errorCode = 1175; // activation+ wrong code
                ErrorUiNotifier.showDialog(errorCode, "instantiation.activation_wrong_information");
            } else {
                errorCode = 1100; // standard wrong code
                ErrorUiNotifier.showDialog(errorCode, "instantiation.invalid_activation_code");
            }
            trackAnalyticLoginEventFailed(errorCode);
            mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            return;
        }

        // Load kickback while waiting for the server to respond
        final LoadKickbackTask kickback = new LoadKickbackTask() {

            private Date startKickbackTime;

            @Override
            protected void doInBackground()
                    throws Exception {

                // When the active event allows instant activation, the base kickback loading is
                // skipped.
                if (!mApp.getActiveEvent().isInstantActivationAllowed()) {
                    super.doInBackground();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Start time for the kickback duration computed in onSuccess.
                startKickbackTime = new Date();
            }

            @Override
            protected void onError(final Throwable e) {
                super.onError(e);
                PrireRoLog.e(TAG, "KickBacks were not loaded: 1184", e);
                ErrorUiNotifier.showDialog(1184, "instantiation.activation_assistance"); // Kickback error
                // A kickback failure removes the active event and resets the UI.
                new RemoveEventTask.RemoveEventAndResetUiTask().safelyExecute(mApp.getActiveEvent());
            }

            @Override
            protected void onSuccess() {
                // EVENT_LOADING starts replication and loading of event data on the handler.
                mHandler.sendEmptyMessage(SyncActions.EVENT_LOADING);
                if (mApp.getActiveEvent() != null) {
                    mApp.getActiveEvent().setKickbacksLoaded(true);
                }

                replStart = new Date();
                // Whole seconds, truncated; for example 2500 ms gives 2.
                kickbackDuration = (int) ((replStart.getTime() - startKickbackTime.getTime()) / 1000);
                PrireRoLog.i(TAG, "Kickbacks took " + String.valueOf(kickbackDuration) + " secondes to load");
            }
        };

        // Create the activation task with imported kickback loading task
        final ActivateByCodeTask activationTask = new ActivateByCodeTask() {
            // Time of the last progress shown, on the uptime clock, used to drop frequent updates.
            private long lastUiUpdateTime;

            @Override
            protected void onPreExecute() {
                // display the loading text for the user to read
                view.setLoadingText(TrHelper.getInstance().findBundled("instantiation.activating"));
                view.showProgressBar();
            }

            @Override
            protected void onWorkflowError(Throwable t) {
                super.onWorkflowError(t);

                ErrorUiNotifier.showDialog(1140, "instantiation.activation_assistance");
                onEventLoadingError(t, "Activation at node failed: 1140");
                trackAnalyticLoginEventFailed(1140);
            }

            @Override
            protected void onServiceError(BackEndTask.BackEndException e) {
                //disable logging because error reporting is handled in the ActivationTask
                disableLogging();
                // Each activation failure shows or logs its error, goes back through
                // onEventLoadingError and records a failed login with the server's UI code.
                super.onServiceError(e);
                onEventLoadingError(e, "Error at activation on node");
                trackAnalyticLoginEventFailed(e.getUiErrorCode());
            }

            @Override
            protected void onProgressUpdate(final Integer... progress) {
                // Shows at most one update per second. An update 400 ms after the last shown one
                // is dropped, and one 1200 ms after is shown.
                if (SystemClock.uptimeMillis() - lastUiUpdateTime < TimeUnit.SECONDS.toMillis(1)) {
                    return;
                }

                lastUiUpdateTime = SystemClock.uptimeMillis();

                final Integer percent = progress[0];

                view.setProgress(percent);

            }

            @Override
            protected void onSuccess(PrireRoEvent result) {

                // The public code is stored only after the server accepts the activation.
                savePublicActivationFlagInMeDocumentEventually();
                trackAnalyticLoginEventSuccess();

                if (null != result) {
                    // The result becomes the active event first. Only then are the invitation flag
                    // and kickback loading applied to it.
                    new ActivateEventTask() {
                        @Override
                        protected void onSuccess(Void v) {
                            super.onSuccess(v);
                            result.setIsInvitation(isInvitation());
                            kickback.setEvent(result);
                            kickback.execute();
                        }
                    }.execute(result);
                }
            }

            @Override
            protected void onBlockersReceived(BlockersInfo blockersInfo) {
                // Activation stops here; the handler shows the first blocker, and agreeing to all
                // of them runs checkCode again.
                blockers = blockersInfo.getBlockers();
                mHandler.sendEmptyMessage(SyncActions.SHOW_BLOCKERS);
            }
        };

        new FindNodeTask() {
            // Overridden with an empty body, so the base pre-execute step is skipped.
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onWorkflowError(Throwable exception) {
                super.onWorkflowError(exception);

                PrireRoLog.e(TAG, "Unable to find node: 1105", exception);
                ErrorUiNotifier.showDialog(1105, "instantiation.activation_assistance");
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            }

            @Override
            protected void onServiceError(final BackEndTask.BackEndException e) {
                super.onServiceError(e);
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
                trackAnalyticLoginEventFailed(e.getUiErrorCode());
            }

            @Override
            protected void onSuccess(final NodeInfo result) {
                // Blocker agreement and activation-plus credentials travel to the activation task
                // inside the NodeInfo.
                result.setBlockersAgreed(agreedBlockers);
                result.setActivationPlus(new ActivationPlus(paxFieldLabel, paxFieldValue));

                // Node found, now activate the event
                activationTask.execute(result);
            }
        }.execute(actcode.toUpperCase(Locale.ENGLISH), String.valueOf(isStandardPlusAuth()));
    }

    private void trackAnalyticLoginEventSuccess() {
        // Builds a LoginEvent only for activations started from the login screen, typed
        // StandardPlus when pax fields are present.
        if (isFromLoginScreen()) {
            final ActivationInfo.Type type = isStandardPlusAuth()
                    ? ActivationInfo.Type.StandardPlus
                    : ActivationInfo.Type.Standard;
            new LoginEvent(type, mApp.getAppBranding(), LoginProperty.State.Ok);
        }
    }

    private void trackAnalyticLoginEventFailed(final Integer errorCode) {
        // Same rule as the success case, with the failed state and the error code.
        if (isFromLoginScreen()) {
            final ActivationInfo.Type type = isStandardPlusAuth()
                    ? ActivationInfo.Type.StandardPlus
                    : ActivationInfo.Type.Standard;
            new LoginEvent(type, mApp.getAppBranding(), LoginProperty.State.Ko, errorCode);
        }
    }

    @SuppressLint("CheckResult")
    private void savePublicActivationFlagInMeDocumentEventually() {
        // Runs only when a public code is waiting. The code is cleared inside the callback after
        // the save is started, and a failure to read the ME document only logs it.
        if (SyncFragment.publicActivationCode != null && !SyncFragment.publicActivationCode.isEmpty()) {
            // Save the public code
            MeDoc.get().subscribe(doc -> {
                doc.setPublicAppCode(SyncFragment.publicActivationCode);
                doc.saveAsync();
                SyncFragment.publicActivationCode = null;
            }, Timber::e);
        }
    }

    protected void clearHandlerAndLocks() {
        // Stop checking handler UI events
        mHandler.removeCallbacksAndMessages(null);
        mHandler.detach();
        mHandler.sendEmptyMessage(SyncActions.CLEAN_LOCKS);
    }

    //endregion

    //region DB replication code

    protected void loadEvent(final PrireRoEvent event) {
        // Path for a pending event whose kickbacks are already loaded. Node lookup and kickback
        // loading are skipped, and EVENT_LOADING follows directly after the event is activated.
        new ActivateEventTask() {
            @Override
            protected void onWorkflowError(Throwable t) {
                PrireRoLog.w(TAG, t);
                super.onWorkflowError(t);
                ErrorUiNotifier.showDialog(1480, "general.operation_failed");
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            }

            @Override
            protected void onServiceError(BackEndTask.BackEndException e) {
                super.onServiceError(e);
                mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
            }

            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                mHandler.sendEmptyMessage(SyncActions.EVENT_LOADING);
            }
        }.execute(event);
    }

    /**
     * This method is executed when code is valid and kickbacks were loaded
     */
    protected void loadEventData() {
        // Decides between starting data initialisation now and waiting for replication and view
        // indexing, as chosen by the checks below.
        final PrireRoEvent activeEvent = mApp.getActiveEvent();
        checkConnectionAndShowSnackbar();

        // Created here but executed only when every replication has finished.
        final IndexAllViewsTask indexAllViewsTask = new IndexAllViewsTask() {
            private Date endIndexingViews;
            private String processingDataText = TrHelper.getInstance().findBundled("general.processing_data");

            @Override
            protected void onPreExecute() {
                replEnd = new Date();
                if (replStart != null) {
                    // Stays null when replStart was never set, as on the loadEvent path, where
                    // kickbacks are not loaded.
                    replicationDuration = CouchTyper.toInt(replEnd.getTime() - replStart.getTime()) / 1000;
                }
            }

            @Override
            protected Void doInBackground(Void... $) throws IOException, IllegalStateException {
                super.doInBackground($);

                // Set only after indexing succeeds in the background. Later loads of this event
                // take the fast path below and skip the replication wait.
                mApp.getActiveEvent().setInitialLoadCompleted(true);
                MeDoc.getAndSaveAsync();
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values holds processed, total and percent; for example 3, 10 and 30 show "3/10"
                // and move the bar to 30.
                final String processingLabel = processingDataText + " " + values[0] + "/" + values[1];
                PrireRoLog.i(TAG, processingLabel);
                if (!activeEvent.isInstantActivationAllowed()) {
                    view.setLoadingText(processingLabel);
                    view.setProgress(values[2]);
                }
            }

            @Override
            protected void onError(final Throwable t) {
                PrireRoLog.e(TAG, "Unable to index all views: ", t);

                // Statistics are saved even when indexing fails, and data initialisation still
                // runs for events without instant activation.
                saveActivationStatsDoc(activeEvent);

                if (!activeEvent.isInstantActivationAllowed()) {
                    initializeDataTask();
                }
            }

            @Override
            protected void onSuccess(Void $) {
                endIndexingViews = new Date();

                // Seconds from the end of replication to the end of indexing.
                viewCalculationDuration = CouchTyper.toInt((endIndexingViews.getTime() - replEnd.getTime()) / 1000);

                PrireRoLog.i(TAG, "IndexAllViews took " + String.valueOf(viewCalculationDuration) + " secondes to load");

                saveActivationStatsDoc(activeEvent);

                onReplicationAndViewCalculationFinished();

                // Events with instant activation already ran initializeDataTask before
                // replication, so it is not run a second time.
                if (!activeEvent.isInstantActivationAllowed()) {
                    initializeDataTask();
                }
            }

        };

        // Three cases: when the initial load is done, initialisation starts now with no
        // replication wait. When it is not done but instant activation is allowed, it starts now
        // and replication also runs. Otherwise it runs only after indexing.
        if (activeEvent.isInitialLoadCompleted() || activeEvent.isInstantActivationAllowed()) {
            initializeDataTask();
        }

        if (!activeEvent.isInitialLoadCompleted()) {

            // From here, leaving the screen before the mandatory documents are loaded records a
            // canceled activation.
            activationStarted = true;

            // Check global replication status and update progressbar text
            serviceManager.addServiceConnectedCallBack(new ReplicationServicesCallBack() {
                @Override
                public void onServiceConnected() {
                    // Fixed listener id, used to remove the listener once every replication has
                    // finished.
                    final String replicationsFinishedListenerId = SyncFragment.class.getSimpleName();
                    PrireRoLog.i(TAG, "Replication service started. Waiting for the end of replication.");

                    serviceManager.getReplicatorsStatus().addListener(replicationsFinishedListenerId, new ReplicatorsStatusListener() {
                        // Progress is posted to the main looper before it touches the views.
                        private final Handler uiHandler = new Handler(Looper.getMainLooper());
                        private String downloadingDataText = TrHelper.getInstance().findBundled("general.downloading_data");

                        @Override
                        public void onAllReplicationsFinished() {
                            // Removes itself first, so indexing starts once per registration.
                            serviceManager.getReplicatorsStatus().removeListener(replicationsFinishedListenerId);

                            //generate image file path in background
                            Completable.fromAction(activeEvent::calculateEventImageFilePath)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(MeDoc::getAndSaveAsync, Timber::v); //ignore: if it fails, the worst that can happen is that we download that image again.

                            indexAllViewsTask.execute();
                        }

                        @Override
                        public void onPersistentReplicationError(Throwable e, ReplStreamType streamType) {
                            // A persistent error ends activation: it leaves a breadcrumb, clears
                            // the active event, posts BACK_TO_PREVIOUS_PAGE and shows error 1602.
                            final String message = "Unable to perform initial replication of " + activeEvent.getEventId() + " (" + streamType + "): " + e;
                            ReportingUtils.leaveBreadcrumb(message);
                            onEventLoadingError(e, message);
                            ErrorUiNotifier.showDialog(1602, "instantiation.activation_assistance");
                        }

                        @Override
                        public void onProgressChanged(int replicated, int total) {
                            // A total of zero is skipped, so the percentage never divides by zero.
                            if (total == 0) {
                                return;
                            }

                            final String loadingLabel = downloadingDataText + " " + replicated + "/" + total;
                            PrireRoLog.i(TAG, loadingLabel);

                            if (!activeEvent.isInstantActivationAllowed()) {
                                uiHandler.post(() -> {
                                    view.setLoadingText(loadingLabel);
                                    // Long arithmetic keeps replicated * 80 from overflowing an
                                    // int on large document counts.
                                    long percent = ((long) replicated) * DOCS_LOADING_MAX_VALUE / ((long) total);
                                    view.setProgress((int) percent);
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    private void onReplicationAndViewCalculationFinished() {
        // Runs after indexing succeeds. The on-demand replication is flushed and the changes feed
        // started only after the event data is indexed.
        setGlobalMappings();

        // Flush the on demand replication
        serviceManager.flushReplication(ReplStreamType.ON_DEMAND);

        // Start the changes feed service now
        serviceManager.startChangesFeed();

        // Tell the handler we're done loading the event
        mHandler.sendEmptyMessage(SyncActions.COMPLETED_REPLICATION_AND_VIEW_CALCULATION);

        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new InAppNotificationIntent("event_data_replicated_and_calculated"));

        //evict Rx cache content
        RxCache.Activation.evict().subscribe(
                () -> Timber.i("Online-Only RxCache cleaned"),
                e -> Timber.e(e, "Unable to clean RxCache")
        );

    }

    protected void setGlobalMappings() {
        RenderValues.addGlobalMappings();
    }

    private void setActivatedPaxInfo() {
        // Copies the server auth key, the private key and the person id from the active event onto
        // its activated person. Without an active event or person it only logs a warning.
        PrireRoEvent activeEvent = mApp.getActiveEvent();

        if (null != activeEvent && null != activeEvent.getActivatedPerson()) {
            ActivatedPerson activatedPax = activeEvent.getActivatedPerson();

            activatedPax.setServerAuthKey(activeEvent.getServerAuthKey());
            activatedPax.setPrivateKey(activeEvent.getPrivateKey());
            activatedPax.setId(mApp.getActiveEvent().getPersonId());

            activeEvent.setActivatedPerson(activatedPax);
        } else {
            Timber.w("Active event or ActivatedPerson data are NULL!");
        }
    }


    /**
     * Will fetch home docs and show homefragment once finished.
     * (or execute home appscript and load the returning home-doc.)
     */
    @SuppressLint("CheckResult")
    protected void loadHome() {
        hideConnectivitySnackbar();

        ConfigDocument.FunctionalityConfig homeConfig = mApp.getActiveEvent().getConfigDoc().getHomeConfig();
        if (homeConfig == null || !homeConfig.getEnabled()) {
            selectHomeFragment();
        } else {
            // Reload triggers are registered before the first load.
            getPrireRoActivity().registerForHomeConfigChanges(homeConfig.getDataSource().getReloadTriggers());

            SourceLoader.forDataSource(homeConfig.getDataSource(), "home").load(new TypeReference<Map<String, Object>>() {
            })
                    .subscribeOn(Schedulers.io())
                    .map(homeData -> {
                        final String documentId = CouchTyper.toString(homeData.get("_id"));
                        // Data without an _id is used as the nav document as it is.
                        if (documentId.isEmpty()) {
                            return homeData;
                        }

                        final PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();
                        Map<String, Object> doc = new HashMap<>();
                        try {
                            // If the stored document cannot be read, doc stays an empty map and
                            // only the source data is used.
                            doc = db.get(Map.class, documentId);
                        } catch (DatabaseOperationException e) {
                            Timber.w(e, "DatabaseOperationException during loading of home-launcher");
                        }

                        // Source fields override stored fields; when both have "title", the source
                        // value wins.
                        doc.putAll(homeData);
                        return doc;
                    })
                    .subscribeOn(Schedulers.computation())
                    .map(navDocMap -> ObjectMapperFactory.getObjectMapper().convertValue(navDocMap, NavDoc.class))
                    .compose(RxCache.Activation.readCacheIfFail("home"))
                    .subscribe(
                            navDoc -> openHomeFragment(navDoc),
                            e -> {
                                PrireRoLog.e(TAG, "Unable to executes appscript home launcher", e);
                                selectHomeFragment();
                            });
        }
    }

    private void openHomeFragment(NavDoc navDoc) {
        // A breadcrumb is left and the fragment built at once; it is added only when an activity
        // is visible.
        ReportingUtils.leaveBreadcrumb("opening screen " + navDoc.getBreadcrumbName());
        final NavFragment navFragment = NavFragment.createNavFragment(navDoc);
        navFragment.setOwnToolbar(false);
        AppHelper.INSTANCE.onActivityVisible(manager -> onHomeFragmentLoaded(navFragment, manager));
    }

    private void selectHomeFragment() {
        // Events with a home blocks config use nav_home; all others use nav_home1.
        if (mApp.getActiveEvent().getEventManifest().getHomeBlocksConfig() != null) {
            loadHomeDocAndShowHomeFragment("nav_home");
        } else {
            loadHomeDocAndShowHomeFragment("nav_home1");
        }
    }

    protected void loadHomeDocAndShowHomeFragment(String uuid) {
        // A null id does nothing, so no home is shown.
        if (uuid == null) {
            return;
        }

        // The document is read from the event database and turned into a fragment on the
        // computation scheduler. A missing document is reported as error 1601.
        mApp.getActiveEvent().getRxDatabase()
                .getR(NavDoc.class, uuid)
                .observeOn(Schedulers.computation())
                .map(doc -> NavFragment.createNavFragment(doc))
                .doOnSuccess(navFragment -> navFragment.setOwnToolbar(false))
                .subscribe(
                        fragment -> AppHelper.INSTANCE.onActivityVisible(manager -> onHomeFragmentLoaded(fragment, manager)),
                        e -> reportEventLoadingError(e, "Home doc is missing in the db")
                );
    }

    protected void onHomeFragmentLoaded(NavFragment navFragment, FragmentManager fragmentManager) {
        // Replace the sync screen with the home and spotman fragments
        SpotManNavFragment spotmanFragment = new SpotManNavFragment();

        // commitNowAllowingStateLoss runs the swap at once, even if the activity state was already
        // saved, so the calls below see the new fragments.
        fragmentManager.beginTransaction()
                .remove(this)
                .add(R.id.home_container, navFragment, "home")
                .add(R.id.menu_container, spotmanFragment, "spotman")
                .commitNowAllowingStateLoss();

        // Keep a reference to the spotman fragment
        mApp.setSpotManNavFragment(spotmanFragment);

        BottomNavUtils.onNavigationUpdated(fragmentManager);

        try {
            // Failing to clear the back stack is only logged and does not stop the rest of the
            // home setup.
            FragmentHelper.clearFragmentsBackStack(fragmentManager, "new event loading");
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to pop stack on loading home screen.", e);
        }

        final String startWith = mApp.getActiveEvent().getStartWith();
        // startWith runs only for events with an activation flow; it is rendered as a Mustache
        // template and then parsed as a PrireRo URI function on the new home fragment.
        if (mApp.getActiveEvent().getEventManifest().getActivationFlow() != null && !Strings.isNullOrEmpty(startWith)) {
            final String rendered = MustacheHelper.execute(startWith, new RenderValues());
            final PrireRoUri prireRoUri = PrireRoUri.parse(rendered);
            final PrireRoFunction function = prireRoUri.getFunction();
            function.execute(navFragment);
        }

        // Redirect event to last event location before switching event
        if (mApp.getLastRestoredNavFragmentUri() != null) {
            NavEventsUtils.runAction(mApp.getLastRestoredNavFragmentUri(), new RenderValues());
            mApp.setLastRestoredNavFragmentUri(null);
        }

        // Reset last nav
        mApp.setLastNavFragmentUri(null);

        EventHelper.informActiveEvent(mApp.getActiveEvent());

        PushTokenManager.INSTANCE.createPushToken(mApp);

        // Done last, after the home is set up, so no further sync message reaches this fragment
        // and the loading locks are released.
        clearHandlerAndLocks();
    }

    protected void reportEventLoadingError(Throwable e, String reportingMessagePrefix) {
        // The error code 1601 is appended to the message; the user sees the no-retry assistance
        // dialog.
        onEventLoadingError(e, reportingMessagePrefix + ", 1601");
        ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance_noretry");
    }

    @SuppressLint("CheckResult")
    private Completable initializeDataTask() {
        WebSocketManager.getInstance().openIfEnabled();

        if (!mApp.getActiveEvent().isInitialLoadCompleted()) {
            //Fetch Navs in Background while we build the Home Fragment
            new FetchAllNavsTask().execute();
        }

        Completable initializeGlobalEventData = initializeGlobalEventData();
        initializeGlobalEventData.subscribe(
                () -> AppHelper.INSTANCE.onActivityVisible(activityManager -> {
                    // On a first load the changes feed is not started here;
                    // onReplicationAndViewCalculationFinished starts it after indexing.
                    if (mApp.getActiveEvent().isInitialLoadCompleted()) {
                        serviceManager.startChangesFeed();
                    }

                    serviceManager.startDirectoryServiceInquirer();
                    activationFinished = true;

                    // activationStats exists only after view indexing has saved it, so a load that
                    // skipped indexing records only the usage event.
                    if (activationStats != null) {
                        AnalyticManager.getInstance().add(new ProcessActivationEvent(activationStats));
                    }
                    AnalyticManager.getInstance().add(new UsageEvent());
                    mHandler.sendEmptyMessage(SyncActions.COMPLETED);
                }), (Throwable error) -> reportEventLoadingError(error, "Impossible to load mandatory docs"));
        return initializeGlobalEventData;
    }

    /**
     * Each document is read through a Single that stores its value on the active event. The same
     * Single becomes a Completable, and all of them are merged, so the result fails when a
     * required read fails.
     */
    private Completable initializeGlobalEventData() {
        final PrireRoEvent activeEvent = mApp.getActiveEvent();
        final RxDatabase eventDatabase = activeEvent.getRxDatabase();
        final List<Completable> loadingCompletables = new ArrayList<>();

        // Required: a missing spotman document fails the merge.
        final Single<SpotManNavDoc> spotManSingle = eventDatabase.getR(SpotManNavDoc.class, "nav_spotman");
        spotManSingle.subscribe(activeEvent::setSpotManDoc, Timber::e);
        loadingCompletables.add(spotManSingle.toCompletable());

        final Single<BottomNavDoc> bottomNavSingle = eventDatabase.getR(BottomNavDoc.class, "nav_navigation_bar");
        bottomNavSingle.subscribe(activeEvent::setBottomNavDoc, (Throwable e) -> Timber.i("Bottom nav is not configured for this event"));
        // onErrorComplete makes the bottom navigation optional; a missing document is only logged.
        loadingCompletables.add(bottomNavSingle.toCompletable().onErrorComplete());

        final Single<Map> translationsSingle = eventDatabase.getR(Map.class, "i18n");
        translationsSingle.subscribe(activeEvent::setTranslationDocument, Timber::e);
        loadingCompletables.add(translationsSingle.toCompletable());

        final Single<ConfigDocument> configSingle = eventDatabase.getR(ConfigDocument.class, "config");
        configSingle.subscribe(configDocument -> {
            activeEvent.setConfigDoc(configDocument);
            serviceManager.loadConfigDocument(configDocument);
        }, Timber::e);
        loadingCompletables.add(configSingle.toCompletable());

        // The activated person document is looked up by the event's person id. Its map and the
        // server auth key are made available to app scripts.
        final Single<Map> activatedPersonSingle = eventDatabase.getR(Map.class, mApp.getActiveEvent().getPersonId());
        activatedPersonSingle.subscribe(activatedPaxMap -> {
            final ActivatedPerson activatedPax = ActivatedPerson.newInstance(activatedPaxMap);
            AsActPax.setProperties(activatedPax.mapRepresentation());
            AsActPax.addProperty("auth_key", mApp.getActiveEvent().getServerAuthKey());
            activeEvent.setActivatedPerson(activatedPax);
        }, Timber::e);
        loadingCompletables.add(activatedPersonSingle.toCompletable());

        final Single<EventDocument> eventSingle = eventDatabase.getR(EventDocument.class, mApp.getActiveEvent().getEventId());
        eventSingle.subscribe(eventDoc -> {
            activeEvent.setEventDoc(eventDoc);
            activeEvent.setParentEvent(eventDoc.getParentEvent());
            activeEvent.setCategoryId(eventDoc.getCategoryId());
            MeDoc.getAndSaveAsync();
        }, e -> PrireRoLog.e(TAG, "event document not found for event: " + mApp.getActiveEvent().getEventId()));
        // A missing event document is logged and tolerated.
        loadingCompletables.add(eventSingle.toCompletable().onErrorComplete());

        // Settings document is optional
        if (mApp.getActiveEvent().getEventManifest().getContextSettings() != null) {
            final Single<Map> settingsObsolete = eventDatabase.getR(Map.class, "settings");
            settingsObsolete.subscribe(o -> {
                final SettingsDocument settingsDocument = SettingsDocument.newInstance(o);
                mApp.getActiveEvent().setSettingsDocument(settingsDocument);
                // Settings become a global render mapping under the key "settings".
                RenderValues.addGlobalMapping("settings", settingsDocument.asMap());
            }, e -> PrireRoLog.e(TAG, "Unable to get the settings document"));
            loadingCompletables.add(settingsObsolete.toCompletable());
        }

        // The app scripts document is required only while app scripts are enabled.
        if (AppScripts.INSTANCE.appScriptsEnabled()) {
            final Single<Map> appScriptSingle = eventDatabase.getR(Map.class, "appscripts");
            appScriptSingle.subscribe(doc -> AppScripts.INSTANCE.setSources(doc),
                    e -> PrireRoLog.e(TAG, "Unable to read/initialize app-scripts doc", e));
            loadingCompletables.add(appScriptSingle.toCompletable());
        }

        // activated person extensions document is optional
        if (mApp.getActiveEvent().getEventManifest().getContextActivatedPersonExtensions() != null) {
            final Single<ActivatedPersonExtensions> activatedPersonExtensionsSingle = eventDatabase.getR(ActivatedPersonExtensions.class, "activatedperson_extensions");
            activatedPersonExtensionsSingle.subscribe(activatedPersonExtensionsDoc ->
                            ActivatedPersonExtensionsHelper.updateActivatedPersonExtensionsAndRegisterListeners(activatedPersonExtensionsDoc.getDsValues())
                    , Timber::e
            );
            loadingCompletables.add(activatedPersonExtensionsSingle.toCompletable());
        }

        // Completes when every read completes; the first failure fails it, and initializeDataTask
        // reports that failure.
        return Completable.merge(loadingCompletables);
    }

    //endregion

    protected void onEventLoadingError(Throwable t, String context) {
        // Logs and reports the error, posts BACK_TO_PREVIOUS_PAGE, then clears the active event.
        // The message is handled later on the handler's looper, after the active event has been
        // cleared.
        PrireRoLog.e(TAG, "Unable to load event data: " + context, t);

        ReportingUtils.logHandledException(t, context);

        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);

        mApp.setActiveEvent(null);
    }


    private void saveActivationStatsDoc(PrireRoEvent activeEvent) {
        // Builds the statistics from the phase durations, the network type and the background
        // flag. It writes them to the event database asynchronously and keeps them for the
        // analytics event sent on completion.
        activationStats = new ActivationStats();
        activationStats.fpOwner = activeEvent.getPersonId();
        activationStats.eventUuid = activeEvent.getActivationUuid();
        activationStats.setDurations(kickbackDuration, replicationDuration, viewCalculationDuration);
        activationStats.networkType = NetworkHelper.getNetworkClass();
        activationStats.appWasBackgrounded = appWasBackgrounded;
        activeEvent.getEventDatabase().createAsync(activationStats);
    }


    protected void reloadTheme() {
        // Skipped without an active event, since the theme belongs to it.
        if (mApp.getActiveEvent() == null) {
            return;
        }

        new ReloadThemeTask().execute();
    }

    public void safelyExecuteBeforeStartNav() {
        // When an app lock is required but not yet set, the set-lock screen is requested first and
        // the before-starts run only after it is dismissed.
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            if (AppLockManager.getInstance().isLockEnabled() && !AppLockManager.getInstance().isLockSet()) {
                AppLockManager.getInstance().fetchLockCommand(LockCommand.SHOW_SET_LOCK, manager);
                // Run the before-starts once the set-lock screen is dismissed
                AppLockManager.getInstance().registerSetLockDismissedListener(() -> executeBeforeStartNav());
            } else {
                executeBeforeStartNav();
            }
        });
    }

    private void executeBeforeStartNav() {
        // Runs one before-start per call. With two entries A and B, the first call runs A and
        // clears the executed flag, and the next broadcast runs B. The call after that finds the
        // list empty and sets the flag that COMPLETED waits for.
        if (mApp.getActiveEvent() == null) {
            return;
        }

        if (mApp.getActiveEvent().getEventManifest().getActivationFlow() != null
                && mApp.getActiveEvent().getBeforeStarts() != null && !mApp.getActiveEvent().getBeforeStarts().isEmpty()) {
            mApp.getActiveEvent().setBeforeStartExecuted(false);
            // remove(0) consumes the entry from the event's own list, so each before-start runs
            // once.
            final String beforeStart = mApp.getActiveEvent().getBeforeStarts().remove(0);
            final PrireRoFunction function = PrireRoUri.parse(MustacheHelper.execute(beforeStart, new RenderValues()), true).getFunction();
            function.execute(this);

            // Without UI nothing reports back, so move on to the next before-start right away
            if (function.isBeforeStartFunctionWithoutUi()) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("before_start_executed"));
            }
        } else {
            mApp.getActiveEvent().setBeforeStartExecuted(true);
        }
    }

    /*
* Sync Page Actions (This SyncHandler only works when activating an event)
*/
    private enum SyncActions {
        CHECK_ACTIVE_EVENT(1),
        BACK_TO_PREVIOUS_PAGE(3),
        SHOW_BLOCKERS(4),
        EVENT_LOADING(6),
        COMPLETED(7),
        COMPLETED_REPLICATION_AND_VIEW_CALCULATION(8),
        CLEAN_LOCKS(9);
        public int value;

        SyncActions(int value) {
            this.value = value;
        }

        public static SyncActions from(int value) {
            // Linear search; a code with no match returns null.
            for (SyncActions action : SyncActions.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }
    }

    //region Sync Page Handler

    private static class SyncHandler extends Handler {

        private SyncFragment sync;
        /**
         * Acquired on EVENT_LOADING and released on COMPLETED, CLEAN_LOCKS or an unfinished
         * activation; any previous lock is released before a new one is taken.
         */
        private DeviceHelper.DataLoadingLock eventLoadingLock;
        private final ServiceManager serviceManager = ServiceManager.getInstance();

        private void attach(final SyncFragment $) {
            sync = $;
        }

        private void detach() {
            sync = null;
        }

        @Override
        public void handleMessage(final Message message) {

            // With no attached fragment, only CLEAN_LOCKS gets through, so the locks can still be
            // released after detach.
            if (sync == null && message.what != SyncActions.CLEAN_LOCKS.value) {
                PrireRoLog.w(TAG, "Got message " + SyncActions.from(message.what) + " when no Sync UI is available");
                return;
            }

            switch (SyncActions.from(message.what)) {


                // Select activation from deep link or from app start

                case CHECK_ACTIVE_EVENT: {
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Checking for the activated event");
                    String code = null;
                    // The pending event's code takes precedence over the code argument.
                    if (sync.pendingEvent != null && !TextUtils.isEmpty(sync.pendingEvent.getActcode())) {
                        code = sync.pendingEvent.getActcode();
                    } else if (sync.actcode != null) {
                        code = sync.actcode;
                    }
                    // Switch event activation
                    if (sync.pendingEvent != null && sync.pendingEvent.isKickbacksLoaded()) {
                        sync.loadEvent(sync.pendingEvent);
                    }
                    // Standard activation
                    else if (code != null) {
                        sync.checkCode(code);
                    }

                    // Scenario not supported
                    else {
                        PrireRoLog.e(TAG, "No event neither activation code provided. Nothing to activate!");
                        mHandler.sendEmptyMessage(SyncActions.BACK_TO_PREVIOUS_PAGE);
                        return;
                    }
                }
                // Returning here skips the lock release at the end.
                return;

                // Sync page observer for event loading from mhandler.

                case EVENT_LOADING: {
                    // Cleared so a later CHECK_ACTIVE_EVENT does not reload the same event.
                    sync.pendingEvent = null;

                    sync.reloadTheme();
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Event is loading");

                    sync.setGlobalMappings();

                    // save the information of the activated person
                    sync.setActivatedPaxInfo();

                    //additional 'view' lock that we release on event activation completed
                    if (eventLoadingLock != null) {
                        eventLoadingLock.releaseIfHeld();
                    }
                    eventLoadingLock = DeviceHelper.getLock(mApp.getApplicationContext(), "EventLoading");
                    // Marks the new event as replicating before the replication service is woken.
                    serviceManager.setNewEventReplicating(true);

                    // Start the replication service now
                    serviceManager.wakeup();

                    DeviceStatus.INSTANCE.updateDeviceStatusDocument(mApp);

                    sync.safelyExecuteBeforeStartNav();

                    // Activate default sponsors
                    if (mThemeHelper.getEventTheme().getDefault().get("sponsors") != null) {
                        sync.view.startSponsors();
                    }


                    final PrireRoEvent activeEvent = mApp.getActiveEvent();
                    // Script context fields are set from the active event before its data loads.
                    AsEvent.eid = activeEvent.getEventId();
                    AsEvent.appeid = PrireRoApi.getEventLocalDatabaseKey(activeEvent);
                    AsEvent.uuid = activeEvent.getActivationUuid();
                    AsEvent.pid = activeEvent.getPersonId();
                    AsEvent.actcode = activeEvent.getActcode();
                    AsEvent.shortcode = activeEvent.getShortCode();
                    AsNode.setNodeInfo(PrireRoApi.getNodeApiEventUrl(activeEvent), activeEvent.getNodeDbUuid());

                    // load the event data
                    sync.loadEventData();
                }
                return;

                // Goes back to the activation page and displays an error message

                case BACK_TO_PREVIOUS_PAGE: {
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Move to code prompt");
                    // Returns without reaching the lock release below.
                    AppHelper.INSTANCE.onActivityVisible((FragmentManager manager) -> {
                        sync.backToPreviousPage(manager);
                    });
                    return;
                }

                // Show the blockers agreement dialogs

                case SHOW_BLOCKERS:
                    PrireRoLog.v(TAG, "<<<< Message received >>>> Showing blocker");
                    // Does nothing when no blockers were received.
                    if (sync.blockers != null)
                        sync.showBlockerDialog(0);
                    return;

                // event is fully activated and loaded framework is complete navigate to activatedPerson's home screen

                case COMPLETED: {
                    // Clears the replicating flag and releases the loading lock before home is
                    // shown.
                    serviceManager.setNewEventReplicating(false);
                    eventLoadingLock.releaseIfHeld();

                    final PrireRoEvent activeEvent = mApp.getActiveEvent();

                    if (null == activeEvent) {
                        sync.reportEventLoadingError(new IllegalStateException("No active event. Unable to finish activation."),
                                "Unexpected situation occurred!");
                        // Breaks out of the switch to the final release below.
                        break;
                    }

                    if (!activeEvent.isBeforeStartExecuted()) {
                        // Checks again every two seconds until the before-starts are done;
                        // clearHandlerAndLocks removes these pending retries.
                        sendEmptyMessageDelayed(SyncActions.COMPLETED, TimeUnit.SECONDS.toMillis(2));
                        PrireRoLog.v(TAG, "<<<< Message received >>>> completed. Still Waiting ... for completing of 'before starts'");
                        return;
                    }

                    PrireRoLog.v(TAG, "<<<< Message received >>>> Load homescreen. activity: " + sync.getPrireRoActivity());

                    // Home loads only while the fragment has an activity.
                    if (sync.getPrireRoActivity() != null) {
                        sync.loadHome();
                    }
                }
                // COMPLETED has no break and falls through to this case after loadHome, ending at
                // the release below.
                case CLEAN_LOCKS:
                    // Only release the locks below
                    break;

                // Returns without releasing the locks, since loading continues.
                case COMPLETED_REPLICATION_AND_VIEW_CALCULATION:
                    PrireRoLog.e(TAG, "Initial loading and views' calculation is completed - offline mode is ON");
                    // Do nothing - this is not a termination state
                    return;
            }

            // Reached by CLEAN_LOCKS, by COMPLETED after loadHome, and by COMPLETED when there is
            // no active event.
            serviceManager.setNewEventReplicating(false);
            if (eventLoadingLock != null) {
                eventLoadingLock.releaseIfHeld();
            }
        }

        /**
         * Sends the enum's numeric value as Message.what, which SyncActions.from maps back.
         */
        void sendEmptyMessage(SyncActions event) {
            sendEmptyMessage(event.value);
        }


        public void sendEmptyMessageDelayed(SyncActions event, long timeMillis) {
            sendEmptyMessageDelayed(event.value, timeMillis);
        }
    }
    //endregion
}
