/*
 * Broadcast receiver for one document that passes each document change to its registered JS
 * pending listeners, in the order they were added. Adding, removing and change delivery all
 * synchronize on the receiver, so a delivery does not interleave with an add or a remove.
 */
package com.prirero.android.appscripts.core.changetracker;

import com.google.common.base.MoreObjects;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsReloadReceiver extends AppReloadReceiver {

    final List<AsPendingListener> registeredJsListeners = new LinkedList<>();

    public synchronized void addJsListener(AsPendingListener listener) {
        registeredJsListeners.add(listener);
    }

    public boolean hasSingleListener() {
        // JsChangeTracker uses this to decide whether removing a listener empties the receiver.
        return registeredJsListeners.size() == 1;
    }

    @Override protected synchronized void onDocumentChanged(HashMap<String, Object> changes) {
        for (AsPendingListener jsListener : registeredJsListeners) {
            jsListener.trigger(changes);
        }
    }

    @Override protected void onNotify() {
    }

    public synchronized void removeJsListener(String listenerId) {
        for (Iterator<AsPendingListener> it = registeredJsListeners.iterator(); it.hasNext(); ) {
            AsPendingListener listener = it.next();

            // Removes every listener with a matching id, not just the first.
            if (listener.getId().equals(listenerId)) {
                it.remove();
            }
        }
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("registeredJsListeners", registeredJsListeners)
                .toString();
    }
}
