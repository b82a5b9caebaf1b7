// A stand-in for Couchbase Lite's native SQLite layer (SQLiteRevCollator of
// couchbase-lite-java-core 1.4.1), in Java over sqlite-jdbc, because the served natives
// (couchbase-lite-java-sqlite-custom) are for x86 only. register() gives a connection the
// "REVID" collation that Couchbase Lite's schema puts on revision ids, through sqlite-jdbc's
// collation API.
package com.couchbase.lite.storage;

import com.couchbase.lite.internal.database.sqlite.SQLiteConnection;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteException;

import org.sqlite.Collation;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLiteRevCollator {

    /** Registers "REVID" on the connection with this handle ({@link SQLiteConnection#getConnectionHandle()}). */
    public static void register(long connectionHandle) {
        Connection connection = SQLiteConnection.getJdbcConnection(connectionHandle);
        if (connection == null) {
            throw new SQLiteException("No open connection with handle " + connectionHandle);
        }
        try {
            Collation.create(connection, "REVID", new Collation() {
                @Override
                protected int xCompare(String a, String b) {
                    return compareRevIds(a, b);
                }
            });
        } catch (SQLException e) {
            throw new SQLiteException("Could not register the REVID collation", e);
        }
    }

    /**
     * Revision ids are "generation-digest": by generation as a number, then by digest as text.
     * Ids not of that form compare as text.
     */
    static int compareRevIds(String a, String b) {
        long generationA = generation(a);
        long generationB = generation(b);
        if (generationA < 0 || generationB < 0) {
            return a.compareTo(b);
        }
        if (generationA != generationB) {
            return generationA < generationB ? -1 : 1;
        }
        return a.substring(a.indexOf('-') + 1).compareTo(b.substring(b.indexOf('-') + 1));
    }

    /** The generation of a revision id, or -1 if it has none. */
    private static long generation(String revId) {
        int dash = revId.indexOf('-');
        if (dash <= 0 || dash > 18) {
            return -1;
        }
        long generation = 0;
        for (int i = 0; i < dash; i++) {
            char c = revId.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            generation = generation * 10 + (c - '0');
        }
        return generation;
    }
}
