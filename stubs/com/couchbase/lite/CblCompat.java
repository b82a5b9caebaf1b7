// A stand-in for members of a patched Couchbase Lite build, which no registry serves. That build made
// Manager.forgetDatabase, Database.getPath and Database.replaceUUIDs public (1.4.1 keeps them
// protected, reachable from this package), had Manager.enableAllWarnLogs/disableAllLogs, and let a
// Replication report the "_replication_id" and "bulk_get" it was made with (1.4.1 ignores both).
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class CblCompat {

    /** The replication property naming the replication, as the app sets it. */
    public static final String REPLICATION_ID = "_replication_id";
    /** The replication property asking for _bulk_get, as the app sets it. */
    public static final String BULK_GET = "bulk_get";

    private static final String[] LOG_TAGS = {
            Log.TAG, Log.TAG_SYNC, Log.TAG_BATCHER, Log.TAG_SYNC_ASYNC_TASK, Log.TAG_REMOTE_REQUEST,
            Log.TAG_VIEW, Log.TAG_QUERY, Log.TAG_CHANGE_TRACKER, Log.TAG_ROUTER, Log.TAG_DATABASE,
            Log.TAG_LISTENER, Log.TAG_MULTI_STREAM_WRITER, Log.TAG_BLOB_STORE, Log.TAG_SYMMETRIC_KEY,
            Log.TAG_ACTION
    };

    /** Replication properties by replication; weak keys, so a dropped replication is forgotten. */
    private static final Map<Replication, Map<String, Object>> replicationProperties =
            Collections.synchronizedMap(new WeakHashMap<Replication, Map<String, Object>>());

    private CblCompat() {
    }

    /** Drops the manager's handle on the database, without closing it or deleting data. */
    public static void forgetDatabase(Manager manager, Database database) {
        manager.forgetDatabase(database);
    }

    /** The database's location on disk. */
    public static String getPath(Database database) {
        return database.getPath();
    }

    /** Gives the database new private and public UUIDs; false if that failed. */
    public static boolean replaceUUIDs(Database database) {
        return database.replaceUUIDs();
    }

    /** Every Couchbase Lite log tag logs warnings and errors. */
    public static void enableAllWarnLogs() {
        for (String tag : LOG_TAGS) {
            Log.enableLogging(tag, Log.WARN);
        }
    }

    /** No Couchbase Lite log tag logs anything: no level reaches one above ASSERT. */
    public static void disableAllLogs() {
        for (String tag : LOG_TAGS) {
            Log.enableLogging(tag, Log.ASSERT + 1);
        }
    }

    /**
     * {@link Manager#getReplicator(Map)}, keeping the replication's id and bulk_get setting for
     * {@link #getReplicationID(Replication)} and {@link #isUsingBulkGet(Replication)}.
     */
    public static Replication getReplicator(Manager manager, Map<String, Object> properties)
            throws CouchbaseLiteException {
        final Replication replication = manager.getReplicator(properties);
        if (replication != null) {
            final Map<String, Object> kept = new HashMap<>();
            kept.put(REPLICATION_ID, properties.get(REPLICATION_ID));
            kept.put(BULK_GET, properties.get(BULK_GET));
            // Only a replication made through this method is recorded. One made any other way
            // reports a null id and no bulk_get, whatever properties it was made with.
            replicationProperties.put(replication, kept);
        }
        return replication;
    }

    /** The "_replication_id" the replication was made with, or null if none was given. */
    public static String getReplicationID(Replication replication) {
        final Map<String, Object> kept = replicationProperties.get(replication);
        final Object id = kept == null ? null : kept.get(REPLICATION_ID);
        return id == null ? null : id.toString();
    }

    /** Whether the replication was made with "bulk_get" set to true. */
    public static boolean isUsingBulkGet(Replication replication) {
        final Map<String, Object> kept = replicationProperties.get(replication);
        return kept != null && Boolean.TRUE.equals(kept.get(BULK_GET));
    }
}
