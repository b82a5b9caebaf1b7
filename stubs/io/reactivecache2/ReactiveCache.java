// A stand-in for ReactiveCache (io.reactivecache2), which is not served: a key/value cache kept in
// memory and persisted as one JSON file per key in its directory, read and written through Rx types.
package io.reactivecache2;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.reactivex.Completable;
import io.victoralbertos.jolyglot.JacksonSpeaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ReactiveCache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_DATA = "data";

    private final File cacheDirectory;
    private final JacksonSpeaker speaker;
    private final Map<String, Object> memory = new HashMap<>();

    ReactiveCache(File cacheDirectory, JacksonSpeaker speaker) {
        this.cacheDirectory = cacheDirectory;
        this.speaker = speaker;
    }

    /** Starts a provider for values of type T; give it a key with {@link ProviderBuilder#withKey}. */
    public <T> ProviderBuilder<T> provider() {
        return new ProviderBuilder<>(this);
    }

    /** Removes every value of this cache, in memory and on disk. */
    public Completable evictAll() {
        return Completable.fromAction(() -> {
            synchronized (ReactiveCache.this) {
                memory.clear();
                File[] files = cacheDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile() && !file.delete()) {
                            throw new IOException("Unable to delete " + file);
                        }
                    }
                }
            }
        });
    }

    synchronized Object get(String key) throws IOException {
        if (memory.containsKey(key)) {
            return memory.get(key);
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        JsonNode record = speaker.readTree(new String(readAll(file), UTF8));
        Object value = null;
        JsonNode data = record.get(FIELD_DATA);
        if (data != null && !data.isNull()) {
            try {
                value = speaker.fromTree(data, Class.forName(record.path(FIELD_TYPE).asText()));
            } catch (ClassNotFoundException | IOException | RuntimeException e) {
                // a type that is gone or can't be rebuilt is read back as plain JSON values
                value = speaker.fromTree(data, Object.class);
            }
        }
        memory.put(key, value);
        return value;
    }

    synchronized void put(String key, Object value) throws IOException {
        if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()) {
            throw new IOException("Unable to create " + cacheDirectory);
        }
        ObjectNode record = JsonNodeFactory.instance.objectNode();
        record.put(FIELD_TYPE, value.getClass().getName());
        record.set(FIELD_DATA, speaker.toTree(value));
        File file = fileFor(key);
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(speaker.toJson(record).getBytes(UTF8));
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
        memory.put(key, value);
    }

    synchronized void remove(String key) throws IOException {
        memory.remove(key);
        File file = fileFor(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    private File fileFor(String key) {
        return new File(cacheDirectory, hash(key));
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return buffer;
        }
    }

    /**
     * Only the key can be set here, so values never expire; the library's builder also takes
     * lifeCache, encrypt and expirable options before withKey.
     */
    public static class ProviderBuilder<T> {
        private final ReactiveCache cache;

        ProviderBuilder(ReactiveCache cache) {
            this.cache = cache;
        }

        /** The provider for the value stored under {@code key}. */
        public Provider<T> withKey(Object key) {
            return new Provider<>(cache, String.valueOf(key));
        }
    }

    /**
     * No disk size or encryption key can be given here, unlike the library's Builder, which offers
     * diskCacheSize and encrypt before using.
     */
    public static class Builder {

        /** The cache kept in {@code cacheDirectory}, written and read with {@code speaker}. */
        public ReactiveCache using(File cacheDirectory, JacksonSpeaker speaker) {
            return new ReactiveCache(cacheDirectory, speaker);
        }
    }
}
