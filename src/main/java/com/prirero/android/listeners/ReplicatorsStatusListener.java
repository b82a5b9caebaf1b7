package com.prirero.android.listeners;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.services.ReplicationService;

/**
 * Base listener with empty default callbacks, so a subclass overrides only the events it needs;
 * nothing here does any work when an event fires.
 */
public class ReplicatorsStatusListener {
    /**
     * Called when all replications are finished.
     */
    public void onAllReplicationsFinished() {
    }

    /**
     * Called when event data sync status is changed.
     *
     * @param status - {@link com.prirero.android.services.ReplicationService.EventSyncStatus}
     */
    public void onEventSyncStatusChanged(ReplicationService.EventSyncStatus status) {
    }

    /**
     * Called when syncing progress is changed
     *
     * @param finishedCount - number of repl streams completed
     * @param totalCount - total number of repls
     */
    public void onProgressChanged(int finishedCount, int totalCount) {
    }

    /**
     * Called when we encounter a persistent repl error on a repl stream
     *
     * @param exception - the error
     * @param type - repl stream type
     */
    public void onPersistentReplicationError(Throwable exception, ReplStreamType type) {
    }

    /**
     * Called when the status of a single replication is changed.
     */
    public void onSingleReplicationStatusChanged(ReplStreamType replStreamType, Replication replication) {
    }
}
