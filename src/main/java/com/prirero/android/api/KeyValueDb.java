/*
 * Namespaced string and Serializable storage over one process-wide SnappyDB store, opened once
 * when the class loads. Each instance adds "prefix:" to keys in get and put, but remove takes keys
 * that already carry it. That lets deleteAll pass the full keys it finds by prefix straight
 * through. Failures surface as KeyValueDbException, which is an IOException.
 */
package com.prirero.android.api;

import com.annimon.stream.Stream;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.prirero.android.PrireRoApplication;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

public class KeyValueDb {

    private final String dbNamePrefix;

    /**
     * Shared SnappyDB key value store; each KeyValueDb instance prefixes its keys.
     */
    static DB snappyDb;

    static {
        // If opening fails or the native library cannot link, the error is only logged and
        // snappyDb stays null. Every later call then fails through db() instead of at class load.
        try {
            snappyDb = DBFactory.open(PrireRoApplication.getInstance(), "com.prirero.megme15");
        } catch (SnappydbException e) {
            Timber.e("Unable to open key value db", e);
        } catch (UnsatisfiedLinkError e) {
            Timber.e("Unable to link to library", e);
        }
    }

    private static DB db() throws KeyValueDbException {
        if (snappyDb == null) {
            throw new KeyValueDbException(new IllegalStateException("Key value db is not open"));
        }
        return snappyDb;
    }

    public KeyValueDb(String dbNamePrefix) {
        // Example: prefix "events" stores key "a" as "events:a". The colon keeps findKeys for
        // "events:" from also matching keys under a prefix such as "events2".
        this.dbNamePrefix = dbNamePrefix + ":";
    }

    /** Deletes all docs under this prefix */
    public void deleteAll() throws KeyValueDbException {
        try {
            // findKeys returns whole keys with the prefix included, and ofNullable treats a null
            // result as no keys. Each key is removed on its own; a failed removal is logged and
            // the rest continue.
            Stream.ofNullable(db().findKeys(dbNamePrefix))
                  .forEach(this::removeSilent);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    private void removeSilent(String key) {
        try {
            remove(key);
        } catch (KeyValueDbException e) {
            Timber.e("Unable to remove doc: " + key, e);
        }
    }

    public String get(String key) throws KeyValueDbException {
        try {
            return db().get(dbNamePrefix + key);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T get(String key, Class<T> type) throws KeyValueDbException {
        try {
            return db().get(dbNamePrefix + key, type);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T[] getArray(String key, Class<T> type) throws KeyValueDbException {
        try {
            return db().getArray(dbNamePrefix + key, type);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void put(String key, Serializable value) throws KeyValueDbException {
        try {
            db().put(dbNamePrefix + key, value);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    /** It's up to the client to add any keyspace/prefixes to the keys */
    public void remove(String keyspacedKey) throws KeyValueDbException {
        try {
            db().del(keyspacedKey);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public static class KeyValueDbException extends IOException {
        public KeyValueDbException(Throwable throwable) {
            super(throwable);
        }
    }
}
