// A stand-in for the corruption-handler hook of a patched Couchbase Lite build, which no registry
// serves: Couchbase Lite 1.4.1 has no such interface.
package com.couchbase.lite.spotme;

/**
 * Told when the storage engine finds the database {@code D} corrupted. The handler decides what to
 * do with it: log, close, rebuild.
 *
 * @param <D> the storage engine's database handle
 */
public interface DbCorruptionHandler<D> {

    void onCorruption(D database);
}
