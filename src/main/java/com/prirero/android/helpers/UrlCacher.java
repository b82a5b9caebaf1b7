/*
 * Copies a local file or downloads an HTTP(S) resource into a disk cache, using eTags kept in a
 * per-event properties registry to skip content that has not changed. cacheFile takes the eTag
 * stored under the cached file's name, and cacheFileInner sends it as If-None-Match, compares it
 * with the new eTag and throws a 304 HttpException on a match. cacheFile turns that exception into
 * the old cached file or into the NO_UPDATE marker. readUrlIfNewETag does the same for text, keyed
 * by URL. LoadingStatusDispatcher and CacheTaskTracker relay copy progress and cancellation for
 * each URI to weakly held receivers.
 */
package com.prirero.android.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharStreams;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.patched.RemoteBufferedInputStream;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download of data from given URL specified by resource path
 */
public class UrlCacher {

    // NO_UPDATE is constant usable in checks with identity ("=="), not with "equals"
    public static final File NO_UPDATE = new File("NO_UPDATE");
    /**
     * Shared listener whose onBytesCopied returns true for every chunk, so a copy is never
     * stopped; getCachedFile(String) uses it by default.
     */
    public static final FullCopyListener fullCopyListener = new FullCopyListener();
    protected final static String TAG = PrireRoApplication.class.getSimpleName();
    /**
     * One tracker for all callers; it maps each file URI to the dispatcher currently loading it.
     */
    protected final static CacheTaskTracker<LoadingStatusReceiver> cacheTaskTracker = new CacheTaskTracker<>();

    /**
     * Only reports whether the file that the disk cache maps to the URL exists on disk; nothing is
     * downloaded.
     */
    public static boolean isFileCached(String url, DiskCache diskCache) {
        File cachedFile = diskCache.get(url);
        return cachedFile.exists();
    }

    public static String urlToCacheKey(String url) throws UnsupportedEncodingException {
        String[] cleanName = url.split("/");
        url.substring(url.indexOf("/") + 1);
        return cleanName[cleanName.length - 1] + "_" + url.hashCode();
    }

    public static File getCacheUpdate(CacheUriParams u) throws IOException {
        return getCacheUpdate(u.getUriString(), u.getCopyListener(), u.getDiskCache());
    }

    /**
     * Update variant: when the content is unchanged, it returns the NO_UPDATE marker, which
     * callers test with "==".
     */
    public static File getCacheUpdate(String urlString, IoUtils.CopyListener listener, DiskCache diskCache) throws IOException {
        return cacheFile(urlString, diskCache, listener, true);
    }

    public static File getCachedFile(String urlString) throws IOException {
        return getCachedFile(urlString, fullCopyListener);
    }

    public static File getCachedFile(String urlString, IoUtils.CopyListener listener) throws IOException {
        // Falls back to the MEDIA disk cache.
        return getCachedFile(urlString, listener, CacheFileHelper.CacheType.MEDIA.getDiskCache());
    }

    public static File getCachedFile(CacheUriParams u) throws IOException {
        return getCachedFile(u.getUriString(), u.getCopyListener(), u.getDiskCache());
    }

    /**
     * Unlike getCacheUpdate, returns the existing cached file when the content is unchanged.
     */
    public static File getCachedFile(String urlString, IoUtils.CopyListener listener,
                                     DiskCache diskCache) throws IOException {
        return cacheFile(urlString, diskCache, listener, false);
    }

    @NonNull
    private static File cacheFile(final String url, DiskCache diskCache, IoUtils.CopyListener copyListener, boolean returnNoUpdate) throws IOException {
        // The eTag is looked up by the cached file's name, and UrlETags.get(File) gives null when
        // FileHelper.isValid rejects the file, so that case sends no If-None-Match and triggers a
        // full copy.
        File cachedFile = diskCache.get(url);
        String eTag = UrlETags.getInstance().get(cachedFile);
        try {
            cachedFile = cacheFileInner(url, eTag, diskCache, copyListener);
        } catch (UrlLoader.HttpException e) {
            // Only status 304 is absorbed; any other HTTP error reaches the caller, and cachedFile
            // then keeps the file returned by diskCache.get.
            if (e.getStatusCode() == 304) { // NOT_MODIFIED
            } else {
                throw e;
            }
            if (returnNoUpdate) return NO_UPDATE;
        }
        return cachedFile;
    }

    @NonNull
    public static Single<String> readUrlIfNewETagSingle(final String url) {
        // readUrlIfNewETag runs only on subscription, and an unchanged eTag reaches the subscriber
        // as an HttpException error with status 304.
        return Single.fromCallable(() -> readUrlIfNewETag(url));
    }

    private static String readUrlIfNewETag(final String url) throws UrlLoader.HttpException, IOException {

        UriScheme uriScheme = UriScheme.fromUriString(url);
        // Only http and https are accepted; file and other schemes throw IllegalArgumentException.
        if (uriScheme != UriScheme.HTTP && uriScheme != UriScheme.HTTPS) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        final UrlETags registry = UrlETags.getInstance();
        // Text eTags are stored under the URL itself, whereas cached files store theirs under the
        // file name.
        final String eTag = registry.get(url);
        Map<String, String> headers = eTag != null ? ImmutableMap.of("If-None-Match", eTag) : ImmutableMap.of();
        UrlLoader urlLoader = new UrlLoader(url, headers);
        InputStream inputStream = urlLoader.getInputStream();
        String newETag = null;
        // An eTag can be read only when the loader returns a RemoteBufferedInputStream; otherwise
        // newETag stays null.
        if (inputStream instanceof RemoteBufferedInputStream) {
            newETag = ((RemoteBufferedInputStream) inputStream).getETag();
        }
        // Besides a real 304, a response carrying the stored eTag counts as unchanged: the stream
        // is closed here because the caller never receives it.
        if (eTag != null && eTag.equals(newETag)) {
            IoUtils.closeSilently(inputStream);
            throw new UrlLoader.HttpException(304, "eTag not changed: " + newETag);
        }
        // A response without an eTag removes the old entry, so the next request is unconditional;
        // these changes stay in memory until saveToStorage runs.
        if (newETag != null) registry.add(url, newETag); else registry.remove(url);
        return CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
    }

    @NonNull
    private static File cacheFileInner(String url, String eTag, DiskCache diskCache, IoUtils.CopyListener listener) throws IOException {
        File cachedFile;
        String newETag;
        InputStream inputStream;
        File inputFile;
        UriScheme uriScheme = UriScheme.fromUriString(url);
        switch (uriScheme) {
            case FILE:
                // For local files, the eTag is the file length as text, so new content of the same
                // length counts as unchanged; e.g. two 1024-byte versions both give "1024".
                inputFile = new File(url);
                inputStream = new FileInputStream(url);
                newETag = String.valueOf(inputFile.length());
                break;
            case HTTP:
            case HTTPS:
                // If-None-Match is sent only when a previous eTag is known.
                Map<String, String> headers = eTag != null ? ImmutableMap.of("If-None-Match", eTag) : ImmutableMap.of();
                UrlLoader urlLoader = new UrlLoader(url, headers);
                inputStream = urlLoader.getInputStream();
                newETag = null;
                if (inputStream instanceof RemoteBufferedInputStream) {
                    newETag = ((RemoteBufferedInputStream) inputStream).getETag();
                }
                break;
            default:
                // Any scheme other than file, http or https is rejected.
                throw new MalformedURLException("Unable to parse URI's scheme : " + url);
        }

        // A matching eTag ends the call with a 304 exception, which cacheFile catches; the stream
        // is closed first because nothing else will read it.
        if (eTag != null && eTag.equals(newETag)) {
            IoUtils.closeSilently(inputStream);
            throw new UrlLoader.HttpException(304, "eTag not changed: " + newETag);
        }

        // The stream is closed whether or not the save succeeds; the listener can stop the copy by
        // returning false from onBytesCopied.
        try {
            diskCache.save(url, inputStream, listener);
        } finally {
            IoUtils.closeSilently(inputStream);
        }
        // The file is fetched again after saving, and its eTag is stored under the file name,
        // matching the lookup in cacheFile.
        cachedFile = diskCache.get(url);
        if (newETag != null) UrlETags.getInstance().add(cachedFile.getName(), newETag);
        else UrlETags.getInstance().remove(cachedFile.getName());
        return cachedFile;
    }

    public static CacheTaskTracker<LoadingStatusReceiver> getCacheTaskTracker() {
        return cacheTaskTracker;
    }

    /**
     * Receives the loading status: copy progress, completion, and the tracker
     * through which cancellation of the loading is requested.
     */
    public interface LoadingStatusReceiver {

        /**
         * Receives copy progress forwarded by LoadingStatusDispatcher.onBytesCopied.
         */
        void onBytesLoaded(int current, int total);

        /**
         * Its result is what the dispatcher's onLoadingComplete returns.
         */
        boolean onLoadingComplete();

        /**
         * Receives the dispatcher's flag; setting it to true stops the copy at the next chunk.
         */
        void setCancellationTracker(AtomicBoolean cancellationTracker);
    }

    private static class FullCopyListener implements IoUtils.CopyListener {

        @Override
        public boolean onBytesCopied(int current, int total) {
            return true;
        }
    }

    /**
     * Forwards copy progress and completion to a weakly referenced receiver
     * and stops copying once cancellation is requested.
     * Note, this is about COPIED bytes, not the LOADED ones!
     */
    public static class LoadingStatusDispatcher<T extends UrlCacher.LoadingStatusReceiver> implements IoUtils.CopyListener {

        /**
         * Shared dispatcher with no receiver; its uiFeedbackerRef is never set, so its overrides
         * do not read that field.
         */
        public static LoadingStatusDispatcher empty = new NoReceiverDispatcher();
        /**
         * Weak, so the dispatcher does not keep a UI receiver alive; after collection, progress is
         * dropped.
         */
        private WeakReference<T> uiFeedbackerRef;
        /**
         * One flag per dispatcher, handed to every receiver attached to it.
         */
        private AtomicBoolean cancellationTracker = new AtomicBoolean();

        public static <T extends UrlCacher.LoadingStatusReceiver> LoadingStatusDispatcher<T> getEmpty() {
            return empty;
        }

        @Deprecated
        private T getLoadingStatusReceiver() {
            return uiFeedbackerRef.get();
        }

        /**
         * Must precede onBytesCopied and onLoadingComplete, which read uiFeedbackerRef without a
         * null check; a later attach replaces the receiver but passes it the same flag.
         */
        public void attach(T uiFeedbacker) {
            this.uiFeedbackerRef = new WeakReference<>(uiFeedbacker);
            uiFeedbacker.setCancellationTracker(this.cancellationTracker);
        }

        public boolean isCancellationRequested() {
            return this.cancellationTracker.get();
        }

        @Override
        public boolean onBytesCopied(int current, int total) {
            UrlCacher.LoadingStatusReceiver uiFeedbacker = uiFeedbackerRef.get();
            if (uiFeedbacker != null) uiFeedbacker.onBytesLoaded(current, total);
            // Returns false once cancellation is requested, which tells the copy to stop.
            return !isCancellationRequested();
        }

        public boolean onLoadingComplete() {
            UrlCacher.LoadingStatusReceiver uiFeedbacker = uiFeedbackerRef.get();
            // Returns false when the receiver has already been collected.
            if (uiFeedbacker == null) return false;
            return uiFeedbacker.onLoadingComplete();
        }

        /**
         * Dispatcher without a receiver: never cancels, keeps copying and reports completion.
         */
        private static class NoReceiverDispatcher extends LoadingStatusDispatcher {

            @Override
            public boolean onBytesCopied(int current, int total) {
                return true;
            }

            private NoReceiverDispatcher() {
            }

            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public boolean onLoadingComplete() {
                return true;
            }
        }
    }

    /**
     * All methods synchronize on the tracker; an entry stays in the map until removeDispatcher is
     * called for its URI.
     */
    public static final class CacheTaskTracker<T extends LoadingStatusReceiver> {

        private HashMap<String, LoadingStatusDispatcher<T>> activeDispatchers = new HashMap<>();

        private CacheTaskTracker() {
        }

        /**
         * Returns the dispatcher for the given uri, creating it if none is active,
         * and attaches the receiver to it.
         */
        public synchronized LoadingStatusDispatcher<T> getLoadingDispatcher(String fileUri, T uiFeedbacker) {
            // A second caller for the same URI gets the existing dispatcher, becomes its receiver
            // and shares its cancellation flag.
            LoadingStatusDispatcher<T> dispacher = this.activeDispatchers.get(fileUri);
            if (dispacher == null) {
                dispacher = new LoadingStatusDispatcher<>();
                this.activeDispatchers.put(fileUri, dispacher);
            }
            dispacher.attach(uiFeedbacker);
            return dispacher;
        }

        public synchronized boolean isLoadingDispatcherExists(String fileUri) {
            return this.activeDispatchers
                    .containsKey(fileUri);
        }

        public synchronized void removeDispatcher(String fileUri) {
            this.activeDispatchers.remove(fileUri);
        }
    }

    /**
     * Registry of key-to-eTag pairs for the active event, held in a Properties object and loaded
     * from the eTag file in the eTags cache directory.
     */
    public static class UrlETags {
        private static UrlETags instance;
        private final String eTagFileName = "eTag_rx";
        private final Properties eTaggedFiles = new Properties();
        private final PrireRoEvent event;

        private UrlETags(final PrireRoEvent event) {
            this.event = event;
        }

        private File getETagsFile() throws IOException {
            final File eTagsDir = CacheFileHelper.getETagsCacheDirectory();
            return new File(eTagsDir, eTagFileName);
        }

        public static UrlETags getInstance() throws IOException {
            final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
            // With no active event, no registry can be built, so callers get an IOException.
            if (event == null) {
                throw new IOException("Unable to create etags registry for null event");
            }
            // When the active event differs (by equals) from the one held, a new registry is built
            // and loaded from storage, dropping the previous one's unsaved entries.
            if (instance == null || !instance.event.equals(event)) {
                UrlETags.instance = new UrlETags(event);
                instance.initFromStorage();
            } else {
                event.equals(instance.event);
            }
            return instance;
        }

        public void add(String key, String eTag) {
            this.eTaggedFiles.setProperty(key, eTag);
        }

        @Nullable
        public String get(String url) {
            return this.eTaggedFiles.getProperty(url);
        }

        @Nullable
        public String get(File file) {
            // Files are keyed by name alone, not by path.
            if (!FileHelper.isValid(file)) return null;
            return get(file.getName());
        }

        public void initFromStorage() throws IOException {
            File eTagsFile = getETagsFile();
            // A missing file leaves the registry empty.
            if (!eTagsFile.exists()) return;
            InputStream inputStream = new FileInputStream(eTagsFile);
            this.eTaggedFiles.load(inputStream);
            inputStream.close();
        }

        public boolean remove(String key) {
            return this.eTaggedFiles.remove(key) != null;
        }

        public boolean remove(File file) {
            return remove(file.getName());
        }

        /**
         * Overwrites the eTag file with every entry currently held.
         */
        public void saveToStorage() throws IOException {
            File eTagsFile = getETagsFile();
            OutputStream outputStream = new FileOutputStream(eTagsFile);
            this.eTaggedFiles.store(outputStream, "");
            outputStream.close();
        }
    }

    public static class CacheUriParams {

        private final String uriString;
        private final IoUtils.CopyListener copyListener;
        private final DiskCache diskCache;
        private final Map<String, String> documentHeaders;

        public CacheUriParams(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            // documentHeaders is null when no headers are given.
            this.documentHeaders = null;
        }

        public CacheUriParams(String uriString,
                              IoUtils.CopyListener copyListener,
                              DiskCache diskCache,
                              Map<String, String> documentHeaders) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            this.documentHeaders = documentHeaders;
        }

        public IoUtils.CopyListener getCopyListener() {
            return copyListener;
        }

        public DiskCache getDiskCache() {
            return diskCache;
        }

        public Map<String, String> getDocumentHeaders() {
            return documentHeaders;
        }

        public String getUriString() {
            return uriString;
        }

    }
}
