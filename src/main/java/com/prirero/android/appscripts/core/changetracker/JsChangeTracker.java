/*
 * Keeps one JsReloadReceiver per document id, registered with the app's LocalBroadcastManager, and
 * lets JS functions subscribe to that document's changes. Adding a listener creates and registers
 * the receiver on first use, wraps the function through the JsEngine and returns the listener's
 * id. Removal looks that id up to find its document. The public add and remove methods keep the
 * two maps in step under the instance lock.
 */
package com.prirero.android.appscripts.core.changetracker;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsChangeTracker {

    private static JsChangeTracker instance;

    private LocalBroadcastManager broadcastManager;

    /** Map of <docId, receiver> */
    final Map<String, JsReloadReceiver> registeredReceivers;

    /**
     * Reverse index from listener id to document id, so removeJsListener can find the receiver
     * from the id alone.
     */
    final Map<String, String> listenerIdsToDocIds;

    private JsChangeTracker() {
        registeredReceivers = new HashMap<>();
        listenerIdsToDocIds = new HashMap<>();
    }

    public static JsChangeTracker getInstance() {
        if (instance == null) {
            instance = new JsChangeTracker();
        }

        return instance;
    }

    @NonNull private JsEngine getJsEngine() {
        return JsEngine.getInstance();
    }

    private JsReloadReceiver getReloadReceiverForAdding(String docId) {
        JsReloadReceiver receiver = registeredReceivers.get(docId);

        // Registration happens once per docId, when its first listener arrives, and later adds
        // reuse the same receiver.
        if (receiver == null) {
            receiver = new JsReloadReceiver();
            registeredReceivers.put(docId, receiver);

            getBroadcastManager().registerReceiver(receiver, new AppReloadFilter(docId));
        }

        return receiver;
    }

    private JsReloadReceiver getReloadReceiverForRemoving(String docId) {
        JsReloadReceiver receiver = registeredReceivers.get(docId);

        // When the listener being removed is the last one, the receiver is dropped and
        // unregistered before the caller removes that listener from it.
        if (receiver.hasSingleListener()) {
            registeredReceivers.remove(docId);

            getBroadcastManager().unregisterReceiver(receiver);
        }

        return receiver;
    }

    public synchronized String addJsListener(String docId, AsFunctionListener fn) {
        Verify.verifyNotNull(docId, "Not null docId is required");
        Verify.verifyNotNull(fn, "Listener function is required");

        JsReloadReceiver reloadReceiver = getReloadReceiverForAdding(docId);
        AsChangesPendingListener jsListener = getJsEngine().toChangesListener(fn, docId);
        reloadReceiver.addJsListener(jsListener);

        String listenerId = jsListener.getId();
        // The id comes from the wrapped listener, so callers must keep it to remove the listener
        // later.
        listenerIdsToDocIds.put(listenerId, docId);

        return listenerId;
    }

    public LocalBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            // Created lazily from the application context on first use.
            broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        }

        return broadcastManager;
    }

    public synchronized void removeAllDocJsListeners(String docId) {
        Verify.verifyNotNull(docId, "Not null docId is required");

        JsReloadReceiver reloadReceiver = registeredReceivers.remove(docId);
        getBroadcastManager().unregisterReceiver(reloadReceiver);

        // Drops every listener id mapped to this document so those ids no longer resolve.
        for (Iterator<Map.Entry<String, String>> it = listenerIdsToDocIds.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (docId.equals(entry.getValue())) {
                it.remove();
            }
        }
    }

    public synchronized void removeAllListenersOnUnload() {
        for (JsReloadReceiver receiver : registeredReceivers.values()) {
            getBroadcastManager().unregisterReceiver(receiver);
        }

        registeredReceivers.clear();
        listenerIdsToDocIds.clear();
    }

    public synchronized void removeJsListener(String listenerId) {
        Verify.verifyNotNull(listenerId, "Non null listenerId is required");

        String docId = listenerIdsToDocIds.remove(listenerId);
        // An unknown or already removed id fails verification here.
        Verify.verifyNotNull(docId, "Listener " + listenerId + " is not registered");

        JsReloadReceiver reloadReceiver = getReloadReceiverForRemoving(docId);

        reloadReceiver.removeJsListener(listenerId);
    }
}
