// A stand-in for Couchbase Lite's native SQLite layer (SQLiteNativeLibrary of
// couchbase-lite-java-core 1.4.1), in Java over sqlite-jdbc, because the served natives
// (couchbase-lite-java-sqlite-custom) are for x86 only. The SQLite storage now runs through
// SQLiteConnection, SQLiteQueryCursor, SQLiteJsonCollator and SQLiteRevCollator in stubs/, which
// use sqlite-jdbc's own natives (Linux x86_64 and aarch64 among others), so there is nothing left
// for this class to load: load() is called from static initialisers and does nothing.
package com.couchbase.lite.storage;

public class SQLiteNativeLibrary {

    /** Nothing to load: the SQLite layer is Java over sqlite-jdbc, which loads its own natives. */
    public static void load() {
    }
}
