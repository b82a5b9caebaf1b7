/*
 * Builds the diagnostics screen and wires its controls. The nested holder looks up each widget and
 * sets the switches from default shared preferences. setupViews then attaches listeners that flush
 * replication streams, rerun the directory lookup, write preference flags and start or stop the
 * HTTP server. Slow work runs in SimpleTask subclasses, whose onSuccess or onError callbacks write
 * results back into holder widgets. The owning fragment pushes live data in through
 * updateReplicationSection, setNotificationAdapter and updateNotificationsHeight. The holder is
 * created in the constructor, so it exists before setupViews or any update method runs.
 */
package com.prirero.android.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.couchbase.lite.Manager;
import com.couchbase.lite.CblCompat;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.NotificationAdapter;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.exceptions.FindUserException;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.DiagnosticsFragment;
import com.prirero.android.functions.OpenEventsListFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ListViewHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.DeviceStatus;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.DirectoryServiceTask;
import com.prirero.android.ui.elements.DsOverrideDialog;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

import java.util.Map;

/**
 * Presenter for the diagnostics layout; all widget access goes through the DiagnosticsViewHolder
 * created in the constructor.
 */
public class DiagnosticFragmentView extends CoreFragmentView {

    /**
     * Static application singleton, read once when the class loads and shared by every instance
     * and by the inner holder, which reads preferences through it.
     */
    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Singleton that owns the replicators; the flush buttons and the bulk-get check in setupViews
     * go through it.
     */
    protected ServiceManager serviceManager = ServiceManager.getInstance();
    
    DiagnosticsViewHolder diagnosticsViewHolder;

    /**
     * The holder is built here, before setupViews attaches any listener, so its setChecked calls
     * on the switches do not fire those listeners and do not write preferences, start the HTTP
     * server or open the override dialog.
     */
    public DiagnosticFragmentView(CoreFragment fragment, View view) {
        super(fragment, view);
        diagnosticsViewHolder = new DiagnosticsViewHolder(view);
    }

    /**
     * Clears the whole fragment back stack, not just this entry. It is used after a notification
     * row is processed so the diagnostics screen does not remain underneath.
     */
    private void dismissDiagnosticFragment() {
        FragmentHelper.clearFragmentsBackStack(getFragmentManager());
    }

    /**
     * Fires an ACTION_VIEW intent for the given uri from the fragment's activity with request code
     * 27083, so any result goes to that activity's onActivityResult rather than to this class.
     */
    private void startViewIntent(Uri uri, View view) {
        final Intent i = new Intent(Intent.ACTION_VIEW, uri);
        getFragment().getActivity().startActivityForResult(i, 27083);
    }

    /**
     * Maps a replication status to a short label. STOPPED is split by the last error: a null error
     * gives "finished" and a non-null error gives "error". Any status not listed in the switch
     * keeps "na".
     */
    protected String debugStateForReplication(Replication replication) {
        String state = "na";
        switch (replication.getStatus()) {
            case REPLICATION_STOPPED:
                state = (replication.getLastError() == null) ? "finished" : "error";
                break;
            case REPLICATION_OFFLINE:
                state = "offline";
                break;
            case REPLICATION_IDLE:
                state = "idle";
                break;
            case REPLICATION_ACTIVE:
                state = "active";
                break;
        }
        return state;
    }

    /**
     * Public entry point that only starts the asynchronous node fetch, so it returns before the
     * node widgets change.
     */
    public void displayNodeSection() {
        updateNodeSection();
    }

    /**
     * Rows are handled in setupViews by casting getItemAtPosition to Map<String, Object>, so the
     * adapter's items must be such maps.
     */
    public void setNotificationAdapter(NotificationAdapter notificationAdapter) {
        diagnosticsViewHolder.notificationList.setAdapter(notificationAdapter);
    }


    /**
     * The clickable area of each row is the parent of the given label. If the parent is not a
     * ViewGroup, or child or parent is null, the resulting exception is logged as a warning and no
     * listener is set.
     */
    protected void setParentClickListener(final View child, View.OnClickListener listener) {
        final ViewGroup parent;
        try {
            parent = (ViewGroup) child.getParent();
            parent.setOnClickListener(listener);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to assign click listener to parent!", e);
        }
    }

    @Override
    public void setupViews() {

        // The top of the window's visible display frame is taken as the height of the status bar.
        // For example, a frame top of 63 px gives the scroller 63 px of top padding.
        final Rect rectangle = new Rect();
        Activity a = getFragment().getActivity();
        Window window = a.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarPadding = rectangle.top;

        diagnosticsViewHolder.scroller.setPadding(0, statusBarPadding, 0, 0); // Leaving room for the status bar.
        // Disabling clip-to-padding lets the scrolled content draw into the top padding instead of
        // being cut off at its edge.
        diagnosticsViewHolder.scroller.setClipToPadding(false);

        // Both pops run before OpenEventsListFunction: popBackStackImmediate removes the fragment
        // synchronously, then one bottom-navigation entry is popped.
        setParentClickListener(diagnosticsViewHolder.eventsList,
                v -> {
                    getFragmentManager().popBackStackImmediate();
                    BottomNavUtils.popBackstack(1);

                    new OpenEventsListFunction().execute(getFragment());
                });

        // With no active event the else branch runs, so only the sync stream row is hidden. With
        // rcouch sync on, the global and personal rows are hidden and the sync stream row is kept.
        if (mApp.getActiveEvent() != null && mApp.getActiveEvent().isRcouchSyncEnabled()) {
            ((View) diagnosticsViewHolder.replicationGlobal.getParent()).setVisibility(View.GONE);
            ((View) diagnosticsViewHolder.replicationPersonal.getParent()).setVisibility(View.GONE);
        } else {
            ((View) diagnosticsViewHolder.replicationSyncStream.getParent()).setVisibility(View.GONE);
        }

        setParentClickListener(diagnosticsViewHolder.replicationGlobal,
                v -> DiagnosticFragmentView.this.displayShortToast("Flushing Global"));

        // Each stream row flushes only its own ReplStreamType through ServiceManager, after
        // showing a short toast.
        setParentClickListener(diagnosticsViewHolder.replicationGlobal,
                v -> {
                    displayShortToast("Flushing Global");
                    serviceManager.flushReplication(ReplStreamType.GLOBAL);
                });

        setParentClickListener(diagnosticsViewHolder.replicationPersonal,
                v -> {
                    displayShortToast("Flushing Personal");
                    serviceManager.flushReplication(ReplStreamType.PERSONAL);
                });

        setParentClickListener(diagnosticsViewHolder.replicationUpstream,
                v -> {
                    displayShortToast("Flushing Upstream");
                    serviceManager.flushReplication(ReplStreamType.UPSTREAM);
                });

        setParentClickListener(diagnosticsViewHolder.replicationOnDemand,
                v -> {
                    displayShortToast("Flushing OnDemand");
                    serviceManager.flushReplication(ReplStreamType.ON_DEMAND);
                });

        setParentClickListener(diagnosticsViewHolder.replicationSyncStream,
                v -> {
                    displayShortToast("Flushing Sync Stream");
                    serviceManager.flushReplication(ReplStreamType.SYNCSTREAM);
                });


        // Flushes every replicator ServiceManager holds, unlike the per-stream rows above.
        setParentClickListener(diagnosticsViewHolder.flushreplications,
                v -> {
                    displayShortToast("Flushing All Replications...");
                    serviceManager.flushReplications();
                });


        // Flushes the shared WebViewPool singleton.
        setParentClickListener(diagnosticsViewHolder.flushwebviews,
                v -> {
                    displayShortToast("Flushing WebView Pool...");
                    WebViewPool.getInstance().flush();
                });


        // Writes a fresh device status document for the application.
        setParentClickListener(diagnosticsViewHolder.deviceStatus,
                v -> {
                    displayShortToast("Creating new DeviceStatus document...");
                    DeviceStatus.INSTANCE.updateDeviceStatusDocument(mApp);
                });

        // Reruns the directory lookup. The returned event is not read; onSuccess just refreshes
        // the node section, which reads the active event from mApp.
        setParentClickListener(diagnosticsViewHolder.nodeUrl,
                v -> {
                    displayShortToast("Re-querying Directory Service...");

                    // Only onSuccess is overridden, so a failed lookup leaves the node widgets as
                    // they were.
                    new DirectoryServiceTask() {
                        @Override
                        protected void onSuccess(PrireRoEvent e) {
                            updateNodeSection();
                        }
                    }.execute();
                });


        // The checks short-circuit so CblCompat is only asked about a non-null GLOBAL replicator.
        // In every other case the bulk-get label keeps its layout visibility.
        if (serviceManager.getReplicators() != null && serviceManager.getReplicators().get(ReplStreamType.GLOBAL) != null
                && CblCompat.isUsingBulkGet(serviceManager.getReplicators().get(ReplStreamType.GLOBAL))) {
            diagnosticsViewHolder.replicationGlobalBulkGet.setVisibility(View.VISIBLE);
        }

        // Build information is written once each time setupViews runs. It is not refreshed
        // afterwards.
        diagnosticsViewHolder.appVersion.setText(AppHelper.INSTANCE.getAppVersion());
        diagnosticsViewHolder.appBranch.setText(mApp.getAppBranch());
        diagnosticsViewHolder.appCommit.setText(mApp.getAppCommit());
        diagnosticsViewHolder.appBranding.setText(mApp.getAppBranding());
        diagnosticsViewHolder.appBuildDate.setText(mApp.getAppBuildDate());
        diagnosticsViewHolder.appIdentifier.setText(mApp.getPackageName());

        // This button is hidden unconditionally, and no listener is attached to it here.
        diagnosticsViewHolder.reloadLatestDevApp.setVisibility(View.GONE);

        // Crash on purpose to test error reporting.
        setParentClickListener(diagnosticsViewHolder.crashToFindUser,
                view -> {
                    // The lambda cannot declare checked exceptions, so FindUserException must be
                    // unchecked. It propagates out of the click dispatch on the main thread.
                    throw new FindUserException("New Test error");
                });

        setParentClickListener(diagnosticsViewHolder.reloadNotices,
                view -> {
                    // Both the active event and its config doc are required. The dispatcher
                    // reloads from the config doc, then the fragment refreshes its list. The cast
                    // means this view must be owned by a DiagnosticsFragment, or a
                    // ClassCastException is thrown.
                    if (mApp.getActiveEvent() != null && mApp.getActiveEvent().getConfigDoc() != null) {
                        displayToast("Reloading local notifications ...");

                        NotificationDispatcher.getInstance().reloadLocalNotifications(
                                mApp, mApp.getActiveEvent().getConfigDoc());

                        ((DiagnosticsFragment)getFragment()).loadLocalNotifications();
                    } else {
                        displayToast("Active event and/or config doc are NULL");
                    }
                });

        // Processes the tapped notice, then clears the entire back stack through
        // dismissDiagnosticFragment.
        diagnosticsViewHolder.notificationList.setOnItemClickListener((parent, view, position, id) -> {
            // Unchecked cast; it relies on the adapter contract noted on setNotificationAdapter.
            Map<String, Object> notice = (Map<String, Object>) parent.getItemAtPosition(position);
            NotificationDispatcher.getInstance().processNotification(new NotificationParams(notice));
            dismissDiagnosticFragment();
        });

        /*
         *  SWITCHES LISTENERS
         */
        diagnosticsViewHolder.appLogsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply updates the in-memory preferences at once and writes to disk later, so
            // setUpLogsPreferences, called next, can already read the new "appLogs" value.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("appLogs", isChecked);
            editor.apply();
            PrireRoLog.setUpLogsPreferences();

            // The database-logs switch can only be toggled while app logs are on.
            diagnosticsViewHolder.dbLogsSwitch.setEnabled(isChecked);
        });

        // Stores only the flag; nothing else is reconfigured here.
        diagnosticsViewHolder.dbLogsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("dbLogs", isChecked);
            editor.apply();
        });

        // Stores only the flag; the scan button itself is not touched here.
        diagnosticsViewHolder.showScanButtonSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("showScanButton", isChecked);
            editor.apply();
        });

        // Stores only the flag; no other state changes here.
        diagnosticsViewHolder.adminModeButtonSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("adminMode", isChecked);
            editor.apply();
        });

        // Opens the system app-details page for this package, using a "package" URI. It is
        // launched from the application's current activity, not the fragment's activity.
        diagnosticsViewHolder.openSettings.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mApp.getPackageName(), null));
            mApp.getCurrentActivity().startActivityForResult(intent, 27083);
        });

        // The switch is made unclickable while the server starts or stops in the background, so a
        // second toggle cannot start overlapping tasks.
        diagnosticsViewHolder.httpServerBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            diagnosticsViewHolder.httpServerBtn.setClickable(false);

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    mApp.startHttpServer(isChecked);
                }

                @Override
                protected void onSuccess() {
                    // The URL label is refreshed before the switch becomes clickable again. This
                    // callback is the only place here where clickability is restored.
                    updateHttpServerInfo(isChecked);
                    diagnosticsViewHolder.httpServerBtn.setClickable(true);
                }
            }.execute();
        });

        // Turning off clears the flag, the custom URL and the label, but keeps "ds_override_url",
        // so the dialog is prefilled next time. Turning on opens the dialog with that saved URL.
        diagnosticsViewHolder.dsOverrideSwicth.setOnCheckedChangeListener((buttonView, isChecked) -> {

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());

            // This one editor is shared by the off branch and the dialog callbacks below.
            final SharedPreferences.Editor settings = preferences.edit();

            if (!isChecked) {
                settings.putBoolean("ds_override", false);
                settings.apply();

                DirectoryService.setCustomDsUrl("");

                diagnosticsViewHolder.dsOverrideUrl.setText("");

            } else {
                DsOverrideDialog
                        .newInstance(preferences.getString("ds_override_url", ""), new DsOverrideDialog.DsOverrideListener() {
                            @Override
                            public void onCancelled() {
                                // Unchecking the switch re-enters this listener with isChecked
                                // false, which clears the override, the label and the custom URL.
                                diagnosticsViewHolder.dsOverrideSwicth.setChecked(false);
                            }

                            @Override
                            public void onNewDsSet(String dsUrl) {
                                // The flag and the URL are put into the editor together and
                                // committed in the single apply below.
                                settings.putBoolean("ds_override", true);
                                settings.putString("ds_override_url", dsUrl);

                                settings.apply();

                                DirectoryService.setCustomDsUrl(dsUrl);

                                diagnosticsViewHolder.dsOverrideUrl.setText(dsUrl);
                            }
                        })
                        .show(getFragment().getFragmentManager().beginTransaction(), "diagnostic_ds_override_dialog");
            }
        });


        // Saves the flag and tells the user a restart is needed. Any exception is logged at error
        // level, and no toast is shown.
        diagnosticsViewHolder.disableAppLockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final SharedPreferences settings;
            try {
                settings = PreferenceManager.getDefaultSharedPreferences(mApp);

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("disableAppLock", isChecked);
                editor.apply();

                Toast.makeText(getView().getContext(), "Please close the app for apply the changes", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to get shared preferences", e);
            }
        });

        // Saves the flag and asks for a restart. Nothing else is changed here.
        diagnosticsViewHolder.debuggingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("debugInProduction", isChecked);
            editor.apply();

            Toast.makeText(getView().getContext(), "Re-start the app to see the changes.", Toast.LENGTH_SHORT).show();
        });


        // The holder already set httpServerBtn from the same key, and no listener ran then. This
        // call fills the URL label to match that stored state.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());
        updateHttpServerInfo(settings.getBoolean("cbl_http_server", false));
    }

    /**
     * Logs at error level and applies no theming; this screen is expected to stay unthemed.
     */
    @Override
    protected void themeViews() {
        PrireRoLog.e(TAG, "Trying to use theming, but expected no theming for : " + DiagnosticFragmentView.class.getSimpleName());
    }

    /**
     * Disabled gives an empty label. Enabled with an address gives address plus ":" plus port: for
     * example, port 8080 gives "<address>:8080". A null address gives "Unreachable".
     */
    protected void updateHttpServerInfo(boolean enabled) {
        String httpServerUrl = "";

        if (enabled) {
            final String serverIp = NetworkHelper.getLocalIpAddress();
            final int port = mApp.getHttpServerListenerPort();

            if (serverIp != null) {
                httpServerUrl = serverIp + ":" + port;
            } else {
                httpServerUrl = "Unreachable";
            }
        }

        diagnosticsViewHolder.httpServerUrl.setText(httpServerUrl);
    }

    /**
     * Both fields are written in doInBackground and read in onSuccess, after the background step
     * has finished.
     */
    protected void updateNodeSection() {
        new SimpleTask() {
            String libnodeVersion;
            String dbVersion;

            @Override
            protected void doInBackground() throws Exception {
                final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

                // Fetches the node version document, parses its body as a Map and takes the
                // "status" entry as a String. The database version is the library's
                // Manager.VERSION constant.
                final String nodeVersionUrl = PrireRoApi.getNodeVersionUrl(mApp.getActiveEvent());
                libnodeVersion = (String) mapper.readValue(new RemoteUrlLoader(nodeVersionUrl, null).get().body()
                        .byteStream(), Map.class).get("status");
                dbVersion = Manager.VERSION;
            }

            @Override
            protected void onError(Throwable e) {
                // Without an active event nothing is shown. Otherwise the URL is set and both
                // versions show "Unknown", whatever step failed.
                if (mApp.getActiveEvent() == null) return;

                String nodeUrl = mApp.getActiveEvent().getNodeUrl();
                diagnosticsViewHolder.nodeUrl.setText(nodeUrl);
                diagnosticsViewHolder.dbVersion.setText("Unknown");
                diagnosticsViewHolder.nodeVersion.setText("Unknown");
            }

            @Override
            protected void onSuccess() {
                // The node URL is read again from the active event at callback time. It is not
                // captured when the task started.
                String nodeUrl = mApp.getActiveEvent().getNodeUrl();
                diagnosticsViewHolder.nodeUrl.setText(nodeUrl);
                diagnosticsViewHolder.dbVersion.setText(dbVersion);
                diagnosticsViewHolder.nodeVersion.setText(libnodeVersion);
            }
        }.execute();
    }

    /**
     * Call after the adapter's data changes, so the list height is recomputed from its current
     * rows.
     */
    public void updateNotificationsHeight() {
        ListViewHelper.setHeightBasedOnChildren(diagnosticsViewHolder.notificationList);
    }

    /**
     * The type and interval labels are shared by all streams, so the last call wins. A replication
     * that is ACTIVE with 40 of 120 changes done shows "active - 40/120"; a null replication shows
     * "Replication not found". The settings argument is dereferenced, so it must be non-null.
     */
    public void updateReplicationSection(ReplStreamType type, Replication replication, ReplSettings settings) {
        diagnosticsViewHolder.replicationType.setText(settings.getType());
        diagnosticsViewHolder.replicationInterval.setText(String.valueOf(settings.getRepeatInterval()));

        StringBuilder replicationText = new StringBuilder();
        if (replication != null) {
            replicationText.append(debugStateForReplication(replication));
            replicationText.append(" - ");
            replicationText.append(replication.getCompletedChangesCount());
            replicationText.append('/');
            replicationText.append(replication.getChangesCount());
        } else {
            replicationText.append("Replication not found");
        }

        TextView view = null;
        // Only the five listed stream types have a row. Any other value leaves view null, and no
        // text is set.
        switch (type) {
            case GLOBAL:
                view = diagnosticsViewHolder.replicationGlobal;
                break;
            case PERSONAL:
                view = diagnosticsViewHolder.replicationPersonal;
                break;
            case UPSTREAM:
                view = diagnosticsViewHolder.replicationUpstream;
                break;
            case ON_DEMAND:
                view = diagnosticsViewHolder.replicationOnDemand;
                break;
            case SYNCSTREAM:
                view = diagnosticsViewHolder.replicationSyncStream;
                break;
        }
        if (view != null) view.setText(replicationText.toString());
    }

    @Override
    public DiagnosticsViewHolder getViewHolder() {
        return diagnosticsViewHolder;
    }

    /**
     * Inner class, so it can read mApp and TAG from the enclosing view. Its fields are final and
     * assigned only in the constructor, except replicationOnDemand.
     */
    public class DiagnosticsViewHolder extends FragmentViewHolder {

        /**
         * The scroller whose top padding setupViews sets to the height of the status bar.
         */
        final ScrollView scroller;
        public final TextView eventsList;
        public final TextView dbVersion;
        public final TextView deviceStatus;
        public final TextView flushreplications;
        public final TextView flushwebviews;
        public final TextView nodeUrl;
        public final TextView nodeVersion;
        public final TextView replicationType;
        public final TextView replicationInterval;
        public final TextView replicationGlobal;
        /**
         * Hidden or shown only by the bulk-get check in setupViews.
         */
        public final TextView replicationGlobalBulkGet;
        public final TextView replicationPersonal;
        public final TextView replicationUpstream;
        public TextView replicationOnDemand;
        public final TextView replicationSyncStream;
        public final SwitchCompat appLogsSwitch;
        /**
         * Private, but the enclosing class can still reach it, because it is a member of a nested
         * class.
         */
        private final SwitchCompat dbLogsSwitch;
        public final SwitchCompat showScanButtonSwitch;
        public final SwitchCompat adminModeButtonSwitch;
        public final TextView openSettings;
        public final SwitchCompat disableAppLockSwitch;
        public final SwitchCompat debuggingSwitch;
        protected final TextView appIdentifier;
        protected final ImageButton reloadLatestDevApp;
        protected final TextView appVersion;
        protected final TextView appBranch;
        protected final TextView appCommit;
        protected final TextView appBranding;
        protected final TextView appBuildDate;
        protected final TextView httpServerUrl;
        protected final SwitchCompat httpServerBtn;
        protected final TextView crashToFindUser;
        protected final TextView reloadNotices;
        protected final ListView notificationList;
        protected final TextView dsOverrideUrl;
        protected final SwitchCompat dsOverrideSwicth;

        /**
         * Looks up every widget by id, then sets switch states from stored preferences. The casts
         * assume each id is bound to the matching widget type in the inflated layout.
         */
        public DiagnosticsViewHolder(View view) {
            super(view);

            scroller = (ScrollView) view.findViewById(R.id.diagnostic_scroller);
            eventsList = (TextView) view.findViewById(R.id.events_list);
            dbVersion = (TextView) view.findViewById(R.id.dbversion);
            deviceStatus = (TextView) view.findViewById(R.id.device_status);
            flushreplications = (TextView) view.findViewById(R.id.flushreplications);
            flushwebviews = (TextView) view.findViewById(R.id.flushwebviews);
            nodeUrl = (TextView) view.findViewById(R.id.nodeurl);
            nodeVersion = (TextView) view.findViewById(R.id.nodeversion);
            replicationType = (TextView) view.findViewById(R.id.replication_type);
            replicationInterval = (TextView) view.findViewById(R.id.replication_interval);
            replicationGlobal = (TextView) view.findViewById(R.id.globaldownstream);
            replicationGlobalBulkGet = (TextView) view.findViewById(R.id.tgv_global);
            replicationPersonal = (TextView) view.findViewById(R.id.personaldownstream);
            replicationUpstream = (TextView) view.findViewById(R.id.upstream);
            replicationOnDemand = (TextView) view.findViewById(R.id.on_demand);
            replicationSyncStream = (TextView) view.findViewById(R.id.sync_stream);
            appLogsSwitch = (SwitchCompat) view.findViewById(R.id.app_logs_switch);
            dbLogsSwitch = (SwitchCompat) view.findViewById(R.id.db_logs_switch);
            showScanButtonSwitch = (SwitchCompat) view.findViewById(R.id.show_scan_button);
            adminModeButtonSwitch = (SwitchCompat) view.findViewById(R.id.admin_mode_button);
            openSettings = (TextView) view.findViewById(R.id.open_settings);
            disableAppLockSwitch = (SwitchCompat) view.findViewById(R.id.app_lock_switch);
            debuggingSwitch = (SwitchCompat) view.findViewById(R.id.debug_in_production);
            appIdentifier = (TextView) view.findViewById(R.id.app_identifier);
            reloadLatestDevApp = (ImageButton) view.findViewById(R.id.reload_latest_dev_app);
            appVersion = (TextView) view.findViewById(R.id.app_version);
            appBranch = (TextView) view.findViewById(R.id.app_branch);
            appCommit = (TextView) view.findViewById(R.id.app_commit);
            appBranding = (TextView) view.findViewById(R.id.app_branding);
            appBuildDate = (TextView) view.findViewById(R.id.app_build_date);
            httpServerUrl = (TextView) view.findViewById(R.id.http_server_url);
            httpServerBtn = (SwitchCompat) view.findViewById(R.id.http_server_btn);
            crashToFindUser = (TextView) view.findViewById(R.id.crash_to_find_user);
            reloadNotices = (TextView) view.findViewById(R.id.reload_notices);
            notificationList = (ListView) view.findViewById(R.id.notices_list);
            dsOverrideUrl = (TextView) view.findViewById(R.id.ds_url);
            dsOverrideSwicth = (SwitchCompat) view.findViewById(R.id.activate_ds_override);

            // Every flag defaults to false when absent. If an exception is thrown, the switches
            // already set keep their values and the rest keep their layout state; only the message
            // is logged, without the exception.
            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());

                appLogsSwitch.setChecked(settings.getBoolean("appLogs", false));
                dbLogsSwitch.setChecked(settings.getBoolean("dbLogs", false));
                httpServerBtn.setChecked(settings.getBoolean("cbl_http_server", false));
                showScanButtonSwitch.setChecked(settings.getBoolean("showScanButton", false));
                adminModeButtonSwitch.setChecked(settings.getBoolean("adminMode", false));
                disableAppLockSwitch.setChecked(settings.getBoolean("disableAppLock", false));
                debuggingSwitch.setChecked(settings.getBoolean("debugInProduction", false));
                boolean dsOverrideEnabled = settings.getBoolean("ds_override", false);
                dsOverrideSwicth.setChecked(dsOverrideEnabled);
                // The saved override URL is shown only when the override is on, matching the empty
                // label the off branch leaves.
                if (dsOverrideEnabled) {
                    dsOverrideUrl.setText(settings.getString("ds_override_url", ""));
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to get shared preferences");
            }
        }
    }
}
