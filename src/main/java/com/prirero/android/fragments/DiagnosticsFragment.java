/*
 * Builds a diagnostics screen that lists local notifications from the active event and shows the
 * state of each replication stream. onCreate creates the notification adapter, starts loading
 * notifications and, when a status source exists, registers a listener under the key "diagnostic".
 * onCreateView wraps the inflated layout in a DiagnosticFragmentView that shares that adapter.
 * onActivityCreated fills one replication section per replicator, and onDestroy removes the
 * listener under the same key. The adapter, the view wrapper and the replication status source are
 * the state shared between these callbacks.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.NotificationAdapter;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.DiagnosticFragmentView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DiagnosticsFragment extends CoreFragment {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ServiceManager mSmgr = ServiceManager.getInstance();
    protected NotificationAdapter mNotificationAdapter;
    protected DiagnosticFragmentView mView;
    /**
     * Bound to the main looper so replication callbacks can be moved onto the UI thread before
     * they touch views.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Flattens one source document into notification maps. A document holding the
     * local-notification key yields the list stored under that key, for example two maps for a
     * two-element value. Any other document is treated as a single notification and returned as a
     * one-element list, which cannot be resized.
     */
    public List<Map<String, Object>> getNotifications(Map<String, Object> elm) {
        final String fpType = PrireRoApi.FpType.LocalNotification.fpType;

        if (elm.containsKey(fpType)) {
            List<Map<String, Object>> dicts = CouchTyper.toList(elm.get(fpType));
            return dicts;
        }

        List<Map<String, Object>> list = Collections.singletonList(elm);
        return list;
    }

    public void loadLocalNotifications() {
        PrireRoEvent activeEvent = mApp.getActiveEvent();
        // Without an active event or config document, or with local notifications disabled,
        // nothing is loaded and the adapter keeps its current contents.
        if (activeEvent == null) return;

        ConfigDocument configDoc = activeEvent.getConfigDoc();
        if (configDoc == null) {
            return;
        }

        if (configDoc.isLocalNotificationsEnabled()) {
            configDoc.getLocalNotificationsSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> docs) {
                    // Clearing first means each load replaces the list instead of appending to the
                    // previous result.
                    mNotificationAdapter.clear();

                    for (Map<String, Object> doc: docs) {
                        List<Map<String, Object>> notifications = getNotifications(doc);
                        mNotificationAdapter.addAll(notifications);
                    }

                    // Resizes the notifications area after the adapter has its full contents.
                    mView.updateNotificationsHeight();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on mView having been created in onCreateView, which runs before this callback.
        mView.setupViews();


        Map<ReplStreamType, Replication> replicators = mSmgr.getReplicators();
        for (Map.Entry<ReplStreamType, Replication> entry : replicators.entrySet()) {
            // Draws the initial state of every stream; later changes arrive through the listener
            // registered in onCreate.
            mView.updateReplicationSection(entry.getKey(), entry.getValue(), mSmgr.getReplicationSettings());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNotificationAdapter = new NotificationAdapter(getActivity());

        loadLocalNotifications();

        // Registration is skipped entirely when there is no status source, and onDestroy repeats
        // the same check before removing.
        if (mSmgr.getReplicatorsStatus() != null) {
            ReplicatorsStatusListener replListeners = new ReplicatorsStatusListener() {
                @Override
                public void onSingleReplicationStatusChanged(final ReplStreamType type, final Replication replicator) {
                    // Status changes can arrive off the main thread, so the view update is posted
                    // to uiHandler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateReplicationSection(type, replicator, mSmgr.getReplicationSettings());
                        }
                    });
                }
            };

            // The key "diagnostic" must match the one used in onDestroy to remove this listener.
            mSmgr.getReplicatorsStatus().addListener("diagnostic", replListeners);

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        showActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_diagnostic, container, false);
        mView = new DiagnosticFragmentView(this, fragmentView);
        // The adapter already exists because onCreate runs before onCreateView.
        mView.setNotificationAdapter(mNotificationAdapter);
        return mView.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSmgr.getReplicatorsStatus() != null) {
            mSmgr.getReplicatorsStatus().removeListener("diagnostic");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the node section on every return to the screen, not only at creation.
        mView.displayNodeSection();
    }
}
