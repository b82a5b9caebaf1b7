// A stand-in for Couchbase Lite's native SQLite layer (SQLiteJsonCollator of
// couchbase-lite-java-core 1.4.1), in Java over sqlite-jdbc, because the served natives
// (couchbase-lite-java-sqlite-custom) are for x86 only. register() gives a connection the JSON
// collations that Couchbase Lite's view SQL names (view keys are JSON text): "JSON" (the default:
// strings by Unicode collation), "JSON_ASCII" (strings by code point) and "JSON_RAW" (raw order),
// through sqlite-jdbc's collation API.
package com.couchbase.lite.storage;

import com.couchbase.lite.internal.database.sqlite.SQLiteConnection;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import org.sqlite.Collation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

public class SQLiteJsonCollator {
    private static final JsonFactory JSON = new JsonFactory();

    /** Unicode order of two strings, by the default locale's collator. */
    public static int compareStringsUnicode(String a, String b) {
        return Collator.getInstance().compare(a, b);
    }

    /**
     * Registers the JSON collations on the connection with this handle
     * ({@link SQLiteConnection#getConnectionHandle()}); strings in "JSON" collate by this
     * locale's rules (a name such as "en_US"). The ICU data path is not needed in Java.
     */
    public static void register(long connectionHandle, String locale, String icuDataPath) {
        Connection connection = SQLiteConnection.getJdbcConnection(connectionHandle);
        if (connection == null) {
            throw new SQLiteException("No open connection with handle " + connectionHandle);
        }
        try {
            Collation.create(connection, "JSON", new JsonCollation(Mode.UNICODE, Collator.getInstance(toLocale(locale))));
            Collation.create(connection, "JSON_ASCII", new JsonCollation(Mode.ASCII, null));
            Collation.create(connection, "JSON_RAW", new JsonCollation(Mode.RAW, null));
        } catch (SQLException e) {
            throw new SQLiteException("Could not register the JSON collations", e);
        }
    }

    private static Locale toLocale(String name) {
        if (name == null || name.isEmpty()) {
            return Locale.getDefault();
        }
        String[] parts = name.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    private enum Mode { UNICODE, ASCII, RAW }

    /**
     * Compares two JSON values. UNICODE and ASCII: null < false < true < numbers < strings < arrays
     * < objects; RAW (CouchDB's raw order): numbers < false < null < true < objects < arrays <
     * strings. Numbers by value; arrays element by element, then the shorter first; objects member
     * by member (key, then value), then the smaller first. Text that is not JSON compares as text.
     */
    private static final class JsonCollation extends Collation {
        private final Mode mode;
        private final Collator collator;

        JsonCollation(Mode mode, Collator collator) {
            this.mode = mode;
            this.collator = collator;
        }

        @Override
        protected int xCompare(String a, String b) {
            try (JsonParser pa = JSON.createParser(a); JsonParser pb = JSON.createParser(b)) {
                pa.nextToken();
                pb.nextToken();
                return compareValues(pa, pb);
            } catch (IOException | RuntimeException e) {
                return compareCodePoints(a, b);
            }
        }

        private int compareValues(JsonParser a, JsonParser b) throws IOException {
            JsonToken ta = a.getCurrentToken();
            JsonToken tb = b.getCurrentToken();
            int order = Integer.compare(typeOrder(ta), typeOrder(tb));
            if (order != 0) {
                return order;
            }
            switch (ta) {
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                    double da = a.getDoubleValue();
                    double db = b.getDoubleValue();
                    return da < db ? -1 : (da > db ? 1 : 0);
                case VALUE_STRING:
                    return compareStrings(a.getText(), b.getText());
                case START_ARRAY:
                    return compareContainers(a, b, JsonToken.END_ARRAY);
                case START_OBJECT:
                    return compareContainers(a, b, JsonToken.END_OBJECT);
                default:
                    return 0;
            }
        }

        private int compareContainers(JsonParser a, JsonParser b, JsonToken end) throws IOException {
            while (true) {
                JsonToken ta = a.nextToken();
                JsonToken tb = b.nextToken();
                if (ta == end || tb == end) {
                    return ta == tb ? 0 : (ta == end ? -1 : 1);
                }
                if (ta == JsonToken.FIELD_NAME) {
                    int keys = compareStrings(a.getCurrentName(), b.getCurrentName());
                    if (keys != 0) {
                        return keys;
                    }
                    a.nextToken();
                    b.nextToken();
                }
                int values = compareValues(a, b);
                if (values != 0) {
                    return values;
                }
            }
        }

        private int typeOrder(JsonToken token) {
            boolean raw = mode == Mode.RAW;
            switch (token) {
                case VALUE_NULL:
                    return raw ? 2 : 0;
                case VALUE_FALSE:
                    return 1;
                case VALUE_TRUE:
                    return raw ? 3 : 2;
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                    return raw ? 0 : 3;
                case VALUE_STRING:
                    return raw ? 6 : 4;
                case START_ARRAY:
                    return 5;
                case START_OBJECT:
                    return raw ? 4 : 6;
                default:
                    throw new IllegalArgumentException("Not a JSON value: " + token);
            }
        }

        private int compareStrings(String a, String b) {
            return mode == Mode.UNICODE ? collator.compare(a, b) : compareCodePoints(a, b);
        }
    }

    /** Code point (UTF-8 byte) order. */
    private static int compareCodePoints(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i);
            int cb = b.codePointAt(j);
            if (ca != cb) {
                return ca < cb ? -1 : 1;
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }
}
