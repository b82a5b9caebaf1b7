/*
 * Keeps one shared UrlCacher.LoadingStatusDispatcher for each set of request ids, so every
 * receiver that asks about the same ids is attached to the same dispatcher. A single static
 * instance serves LoadingFragment receivers. Callers can check for an entry with
 * isLoadingDispatcherExists, create or join one with getLoadingDispatcher, and drop it with
 * removeDispatcher once the load is done.
 */
package com.prirero.android.helpers;

import com.prirero.android.fragments.LoadingFragment;

import java.util.HashMap;
import java.util.Set;

public final class OneTimeReplicationTracker<T extends UrlCacher.LoadingStatusReceiver> {
    /**
     * Keyed by Set equality, so two distinct sets holding the same ids find the same dispatcher;
     * changing a set after it is used as a key breaks the lookup.
     */
    private HashMap<Set<String>, UrlCacher.LoadingStatusDispatcher<T>> activeDispatchers = new HashMap<>();

    private static OneTimeReplicationTracker<LoadingFragment> fragmentBasedReplicationTracker;

    static {
        fragmentBasedReplicationTracker = new OneTimeReplicationTracker<>();
    }

    private OneTimeReplicationTracker() {
    }

    public static OneTimeReplicationTracker<LoadingFragment> getFragmentBasedReplicationTracker() {
        return fragmentBasedReplicationTracker;
    }

    /**
     * Creates the dispatcher on the first request for these ids, then attaches the receiver
     * whether the dispatcher is new or not.
     */
    public UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(Set<String> requestIds, T loadingReceiver) {
        UrlCacher.LoadingStatusDispatcher<T> dispatcher = activeDispatchers.get(requestIds);
        if (dispatcher == null) {
            dispatcher = new UrlCacher.LoadingStatusDispatcher<T>();
            activeDispatchers.put(requestIds, dispatcher);
        }

        dispatcher.attach(loadingReceiver);

        return dispatcher;
    }

    public boolean isLoadingDispatcherExists(Set<String> requestIds) {
        return activeDispatchers.containsKey(requestIds);
    }

    public void removeDispatcher(Set<String> requestIds) {
        activeDispatchers.remove(requestIds);
    }
}
