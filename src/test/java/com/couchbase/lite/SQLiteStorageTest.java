package com.couchbase.lite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Couchbase Lite's SQLite storage through the Java stand-ins in stubs/ (over sqlite-jdbc): a
 * database is created, written, read, queried through views whose keys need the JSON collations,
 * and deleted, without Couchbase Lite's own native library. To run it with that library out of
 * reach: {@code mvn -o test -Dtest=SQLiteStorageTest
 * -Dmaven.test.dependency.excludes=com.couchbase.lite:couchbase-lite-java-sqlite-custom}.
 */
public class SQLiteStorageTest {
    private File root;
    private Manager manager;

    @Before
    public void setUp() throws IOException {
        // Each test gets a fresh temporary directory, so no database survives from one run into
        // the next.
        root = Files.createTempDirectory("cblite-test").toFile();
        // This local copy fixes the directory the context returns, even if root is reassigned
        // later.
        final File dir = root;
        manager = new Manager(new JavaContext() {
            @Override
            public File getRootDirectory() {
                return dir;
            }
        }, Manager.DEFAULT_OPTIONS);
    }

    @After
    public void tearDown() {
        // setUp may fail before manager is assigned.
        if (manager != null) {
            manager.close();
        }
        // The directory is removed after close, so no database file is still open when it is
        // deleted.
        deleteRecursively(root);
    }

    @Test
    public void storesQueriesAndDeletesADatabase() throws Exception {
        final Database db = manager.getDatabase("events-test");
        assertNotNull(db);

        // Put and read a document, then update it (a second revision, ordered by REVID).
        Document doc = db.getDocument("agenda-1");
        Map<String, Object> props = new HashMap<>();
        props.put("title", "Opening");
        props.put("room", 3);
        doc.putProperties(props);
        // The copy keeps the current revision id that getProperties carries, which an update of an
        // existing document needs.
        Map<String, Object> update = new HashMap<>(doc.getProperties());
        update.put("title", "Opening talk");
        SavedRevision second = doc.putProperties(update);
        // Revision ids begin with their generation, so the update is generation 2.
        assertTrue(second.getId().startsWith("2-"));
        assertEquals(2, doc.getRevisionHistory().size());

        // A transaction that fails is rolled back.
        assertFalse(db.runInTransaction(new TransactionalTask() {
            @Override
            public boolean run() {
                try {
                    db.getDocument("rolled-back").putProperties(Collections.<String, Object>singletonMap("a", 1));
                } catch (CouchbaseLiteException e) {
                    // CouchbaseLiteException is checked, so it is rethrown unchecked to fit run().
                    throw new IllegalStateException(e);
                }
                // Returning false rolls back the write just made, so the document must not exist
                // afterwards.
                return false;
            }
        }));
        assertNull(db.getExistingDocument("rolled-back"));

        Document read = db.getExistingDocument("agenda-1");
        assertNotNull(read);
        assertEquals("Opening talk", read.getProperty("title"));
        // A stored number may come back as another Number type, hence intValue.
        assertEquals(3, ((Number) read.getProperty("room")).intValue());

        // Documents with keys of every JSON type, in an order that plain text would not give.
        List<Object> keys = Arrays.asList(
                Arrays.asList(1, 10), "c", 10, "B", true, Collections.singletonMap("a", 1),
                -1.5, "a", Arrays.asList(1, 2), Collections.singletonList(null), "b", 2, false,
                Collections.singletonList("a"));
        // There are 14 keys. Each document also stores its index n, and documents without type
        // "keyed" are never emitted.
        for (int i = 0; i < keys.size(); i++) {
            Map<String, Object> p = new HashMap<>();
            p.put("type", "keyed");
            p.put("key", keys.get(i));
            p.put("n", i);
            db.createDocument().putProperties(p);
        }
        Mapper byKey = new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                if ("keyed".equals(document.get("type"))) {
                    emitter.emit(document.get("key"), document.get("n"));
                }
            }
        };

        // "JSON" collation: null < false < true < numbers < strings (Unicode) < arrays < objects
        // (a null key is not emitted, so null shows inside an array).
        View view = db.getView("byKey");
        // This is the map's version string; a changed map function needs a new version for the
        // index to be rebuilt.
        view.setMap(byKey, "1");
        // Unicode order puts "b" before "B". Arrays compare item by item, so [1, 2] comes before
        // [1, 10].
        List<Object> expected = Arrays.asList(
                false, true, -1.5, 2, 10, "a", "b", "B", "c",
                Collections.singletonList(null), Arrays.asList(1, 2), Arrays.asList(1, 10), Collections.singletonList("a"),
                Collections.singletonMap("a", 1));
        // Both sides are normalised, because numbers may come back as doubles after the JSON round
        // trip.
        assertEquals(normalize(expected), keysOf(view.createQuery()));

        Query range = view.createQuery();
        // Both ends are inclusive: 2 to "b" gives 2, 10, "a", "b", but not "B", which sorts after
        // "b".
        range.setStartKey(2);
        range.setEndKey("b");
        assertEquals(normalize(Arrays.asList(2, 10, "a", "b")), keysOf(range));

        Query descending = view.createQuery();
        // Descending with limit 3 keeps the three largest keys. ["a"] is above [1, 10] because a
        // string outranks a number in the first item.
        descending.setDescending(true);
        descending.setLimit(3);
        assertEquals(normalize(Arrays.asList(Collections.singletonMap("a", 1),
                Collections.singletonList("a"), Arrays.asList(1, 10))), keysOf(descending));

        Query byKeys = view.createQuery();
        byKeys.setKeys(Arrays.<Object>asList(10, "B"));
        // setKeys matches exact keys, so 10 and "B" give 2 rows.
        assertEquals(2, byKeys.run().getCount());

        // "JSON_ASCII" collation: strings by code point, so "B" before "a".
        View ascii = db.getView("byKeyAscii");
        // In code-point order "B" (66) comes before "a" (97), so "B" to "c" gives B, a, b, c.
        ascii.setCollation(View.TDViewCollation.TDViewCollationASCII);
        ascii.setMap(byKey, "1");
        Query strings = ascii.createQuery();
        strings.setStartKey("B");
        strings.setEndKey("c");
        assertEquals(normalize(Arrays.asList("B", "a", "b", "c")), keysOf(strings));

        // Deleting a document leaves it out of the view.
        assertTrue(db.getExistingDocument("agenda-1").delete());
        // getDocument still returns the deleted document, flagged as deleted, not null.
        assertTrue(db.getDocument("agenda-1").isDeleted());
        // The view holds only the keyed documents, so the count stays at keys.size(), which is 14.
        assertEquals(keys.size(), view.createQuery().run().getCount());

        // The storage ran on sqlite-jdbc's natives, not Couchbase Lite's (Linux: the mapped libraries).
        File mapsFile = new File("/proc/self/maps");
        // /proc/self/maps exists only on Linux; elsewhere the native-library check is skipped.
        if (mapsFile.exists()) {
            String maps = new String(Files.readAllBytes(mapsFile.toPath()), StandardCharsets.UTF_8);
            assertFalse("Couchbase Lite's native SQLite library was loaded", maps.contains("cbljavasqlitecustom"));
            assertTrue("sqlite-jdbc's native library is not loaded", maps.contains("sqlitejdbc"));
        }

        // The path is read before delete, because it is needed to check that the files are gone.
        String path = db.getPath();
        db.delete();
        assertFalse(new File(path).exists());
        assertNull(manager.getExistingDatabase("events-test"));
    }

    private static List<Object> keysOf(Query query) throws CouchbaseLiteException {
        List<Object> keys = new ArrayList<>();
        QueryEnumerator rows = query.run();
        while (rows.hasNext()) {
            // Keys are normalised so they compare equal to the normalised expected lists.
            keys.add(normalize(rows.next().getKey()));
        }
        return keys;
    }

    /** Numbers as doubles, so that a key that comes back as 2.0 or 2 compares the same. */
    @SuppressWarnings("unchecked")
    private static Object normalize(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(normalize(item));
            }
            return list;
        } else if (value instanceof Map) {
            // HashMap equality ignores entry order, so objects compare by content alone.
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), normalize(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
