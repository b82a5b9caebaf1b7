/*
 * Fetches url content into caches scoped to the active event and reports the outcome through a
 * CacheParams callback object. Both cache entry points go through cacheAndTrackLoading. It can
 * show a loading fragment, asks the shared UrlCacher tracker for a per-url dispatcher, and starts
 * the inner worker only when no load for that url is already tracked. cacheInner serves disk
 * caches: it reads the cache on an io thread, falls back to UrlCacher when the read fails, and
 * checks for a newer copy after a hit. cacheWithRxCacheInner serves a reactive cache refreshed by
 * ETag. Finished loads remove their dispatcher from the tracker and tell it loading is complete.
 */
package com.prirero.android.functions;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.annimon.stream.Objects;
import com.annimon.stream.function.Supplier;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.function.Consumer4;

import io.reactivecache2.Provider;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class CacheFileHelper {
    private static final String TAG = CacheFileHelper.class.getSimpleName();
    protected static final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Synchronized on the class, like the other entry points, so the checks and dispatcher lookups
     * in cacheAndTrackLoading run for one caller at a time.
     */
    public static synchronized void cache(final CacheFileHelper.CacheParams cacheParams, DiskCache cache) throws VerifyException {
        cacheAndTrackLoading(cacheParams, cache, CacheFileHelper::cacheInner);
    }

    /**
     * T is a File for disk caches and a Single of String for the reactive cache.
     * isFragmentOnScreen is the value the dispatcher's onLoadingComplete returned.
     */
    public interface CacheParams<T> {
        String getLoadingTitle();
        boolean getShowLoadingIndicator();
        String getUriToCache();
        void onFail(Throwable throwable, boolean isFragmentOnScreen);
        void onSuccess(T fileOrCachingStrategy, boolean isFragmentOnScreen);
        void onUpdate(T updatedFileOrCachingStrategy);
    }

    /**
     * Each constant lazily builds one disk cache for the current active event. PERMANENT has no
     * size limit and sits in the permanent dir, while DATA and MEDIA are LRU caches in the cache
     * dir.
     */
    public enum CacheType {
        PERMANENT(() -> getUnlimitedDiskCache(Dirs.PERMANENT)),
        DATA(() -> getLruDiskCache(Dirs.DATA)),
        MEDIA(() -> getLruDiskCache(Dirs.MEDIA));

        private final Supplier<DiskCache> perEventCacheCreator;

        /**
         * The event the current diskCache was built for. A change of active event causes a
         * rebuild.
         */
        private PrireRoEvent event;
        private DiskCache diskCache;

        CacheType(Supplier<DiskCache> perEventCacheCreator) {
            this.perEventCacheCreator = perEventCacheCreator;
        }

        private static final class Dirs {
            private static final String DATA        = "js_data_cache";
            private static final String MEDIA       = "js_media_cache";
            private static final String PERMANENT   = "js_permanent_cache";
        }

        private static long getExternalCacheSizeLimit() {
            File filesDir = Environment.getExternalStorageDirectory();
            // Max size of a cache is half of the usable storage, but no bigger than 1Gb
            long usableSpace = filesDir.getUsableSpace();
            // For example, 1 GiB usable gives 512 MiB. 8 GiB usable is above the 2 GiB threshold
            // and gives the 1 GiB cap. Zero usable gives zero.
            return (usableSpace == 0 || usableSpace <= 4L * 512 * 1024 * 1024) ? usableSpace / 2 : 1024 * 1024 * 1024;
        }

        private static DiskCache getLruDiskCache(String dirName) {
            try {
                File subDir = getInternalEventCacheSubDir(dirName);
                // The null argument means no reserve directory, and a file count of 0 sets no
                // count limit, which leaves size as the only bound.
                return new LruDiskCache(subDir, null, DefaultConfigurationFactory.createFileNameGenerator(), getExternalCacheSizeLimit(), 0);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to create JS data cache", e);
                // getDiskCache can therefore return null, for example when no event is active and
                // the event dir lookup throws.
                return null;
            }
        }

        private static UnlimitedDiskCache getUnlimitedDiskCache(String dirName) {
            try {
                File subDir = CacheFileHelper.getInternalEventPermanentSubDir(dirName);
                return new UnlimitedDiskCache(subDir);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to create JS data cache", e);
                return null;
            }
        }

        /**
         * Starting from a null event, a call while no event is active returns the still-null
         * diskCache without building anything. Switching to event A builds A's cache, and
         * switching away and back rebuilds it.
         */
        public DiskCache getDiskCache() {
            PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            if (!Objects.equals(event, activeEvent)) {
                this.event = activeEvent;
                this.diskCache = perEventCacheCreator.get();
            }
            return diskCache;
        }
    }

    private static void handleCachingError(final UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> dispatcher, final CacheFileHelper.CacheParams cacheParams, final UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker, Throwable throwable) {
        final String urlToCache = cacheParams.getUriToCache();
        PrireRoLog.e(TAG, "File not cached: " + urlToCache, throwable);

        // The url leaves the tracker before onFail, in the same order as the success paths, so the
        // callback runs with the load no longer tracked.
        cacheTaskTracker.removeDispatcher(urlToCache);
        cacheParams.onFail(throwable, dispatcher.onLoadingComplete());

    }

    private static void cacheInner(final CacheFileHelper.CacheParams cacheParams, final DiskCache cache, final UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker, final UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> dispatcher) {
        final String urlToCache = cacheParams.getUriToCache();
        final UrlCacher.CacheUriParams cacheUriParams = new UrlCacher.CacheUriParams(urlToCache, dispatcher, cache);

        // A null from cache.get, which RxJava's map rejects, or a failed validate sends the flow
        // to the fallback branch.
        Single.just(urlToCache)
                .subscribeOn(Schedulers.io())
                .map(cache::get)
                .doOnSuccess(FileHelper::validate)
                .subscribe(
                        cachedFile -> {
                            // On a hit, the caller is answered first. A later check for a newer
                            // copy may then call onUpdate; update failures are only logged and the
                            // caller keeps the copy it already has.
                            cacheTaskTracker.removeDispatcher(urlToCache);
                            boolean isFragmentOnScreen = dispatcher.onLoadingComplete();
                            cacheParams.onSuccess(cachedFile, isFragmentOnScreen);

                            Single.just(cacheUriParams)
                                    .map(UrlCacher::getCacheUpdate)
                                    .filter(cacheUpdate -> cacheUpdate != UrlCacher.NO_UPDATE)
                                    .doOnSuccess(FileHelper::validate)
                                    .subscribe(
                                            cacheParams::onUpdate,
                                            e -> PrireRoLog.w(TAG, "Unable to update " + urlToCache + "; " + e));
                        },
                        e -> Single.just(cacheUriParams)
                                .map(UrlCacher::getCachedFile)
                                .doOnSuccess(FileHelper::validate)
                                .subscribe(cachedFile -> {
                                            // In the fallback, UrlCacher.getCachedFile supplies
                                            // the file and a validated result is reported like a
                                            // hit. Only a failure here reaches handleCachingError.
                                            cacheTaskTracker.removeDispatcher(urlToCache);
                                            final boolean isFragmentOnScreen = dispatcher.onLoadingComplete();
                                            cacheParams.onSuccess(cachedFile, isFragmentOnScreen);
                                        },
                                        e1 -> handleCachingError(dispatcher, cacheParams, cacheTaskTracker, e1))
                );
    }

    /**
     * Verify throws VerifyException for null params or a null url. When the url is already
     * tracked, no new work starts, and the running load keeps the callbacks from the call that
     * started it.
     */
    public static synchronized <T> void cacheAndTrackLoading(final CacheFileHelper.CacheParams cacheParams, final T cache, Consumer4<CacheFileHelper.CacheParams, T, UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver>, UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver>> cacheInner) throws VerifyException {
        Verify.verifyNotNull(cacheParams);
        Verify.verifyNotNull(cacheParams.getUriToCache());

        final String urlToCache = cacheParams.getUriToCache();
        final boolean showLoadingIndicator = cacheParams.getShowLoadingIndicator();
        final String loadingTitle = cacheParams.getLoadingTitle();
        final UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker =  UrlCacher.getCacheTaskTracker();

        // Read before getLoadingDispatcher is called, so this call's own lookup cannot affect the
        // answer.
        final boolean dispatcherExists = cacheTaskTracker.isLoadingDispatcherExists(urlToCache);
        final UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> dispatcher;
        if (showLoadingIndicator) {
            final LoadingFragment loadingFragment = LoadingFragment.newInstance(false, loadingTitle);
            FragmentHelper.addLoadingFragment(loadingFragment);
            dispatcher = cacheTaskTracker.getLoadingDispatcher(urlToCache, loadingFragment);
        } else {
            // Without an indicator, an empty dispatcher is used and no loading fragment is added.
            dispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        }
        if (!dispatcherExists) {
            cacheInner.accept(cacheParams, cache, cacheTaskTracker, dispatcher);
        }
    }

    /**
     * The caller gets memoryEtagSingle at once through onSuccess, with isFragmentOnScreen true,
     * before anything is loaded. It joins the cache with the ETag request through readWithLoader.
     */
    private static void cacheWithRxCacheInner(final CacheFileHelper.CacheParams<Single<String>> cacheParams, final Provider<String> rxCache, final UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker, final UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> dispatcher) {
        final String urlToCache = cacheParams.getUriToCache();

        // share followed by singleOrError lets subscribers that overlap use one upstream run.
        final Single<String> responseSingle = rxCache.read()
                .<String>toObservable()
                .share()
                .singleOrError();

        final Single<String> etagSingle = UrlCacher.readUrlIfNewETagSingle(urlToCache).subscribeOn(Schedulers.io())
                .<String>toObservable()
                .share()
                .singleOrError();
        final Single<String> memoryEtagSingle = etagSingle.compose(rxCache.readWithLoader());
        cacheParams.onSuccess(memoryEtagSingle, true);

        // "nullObj" marks an empty cache: the url data was already handed over in onSuccess
        Single.zip(etagSingle, responseSingle.onErrorReturnItem("nullObj"), (String etagData, String cachedData) -> {
                    if (cachedData == "nullObj") {
                        throw new IllegalStateException("Cache was empty and url data was already passed in OnSuccess");
                    }
                    // With a cached value present, the freshly fetched data is emitted and handed
                    // to onUpdate.
                    return etagData;
                })
                .subscribe(newData -> cacheParams.onUpdate(Single.just(newData)),
                        throwable -> {
                            // A 304 Not Modified means the cached copy is current, so it is not
                            // logged.
                            if (!eTagNotModified(throwable)) {
                                Timber.w(throwable, "Unable to update cache for uri: " + urlToCache);
                            }
                        });
        // Used for both success and error of the cache read, so the loading state is cleared even
        // when the cache is empty.
        final Consumer consumer = t -> {
            cacheTaskTracker.removeDispatcher(urlToCache);
            dispatcher.onLoadingComplete();
        };
        responseSingle.subscribe(consumer, consumer);
    }

    /**
     * Same tracking as the disk variant, but the callbacks receive Singles of strings.
     */
    public static synchronized void cache(final CacheFileHelper.CacheParams<Single<String>> cacheParams, Provider<String> rxCache) throws VerifyException {
        cacheAndTrackLoading(cacheParams, rxCache, CacheFileHelper::cacheWithRxCacheInner);
    }

    @NonNull
    private static File createSubDir(String dirName, File parent) throws IOException {
        File subDir = new File(parent, dirName);
        if (!subDir.exists()) {
            // mkdir creates only the last level, so the parent must already exist. An existing dir
            // is reused.
            if (!subDir.mkdir()) {
                throw new IOException("Unable to create dir: " + subDir);
            }
        }
        return subDir;
    }


    private static boolean eTagNotModified(Throwable throwable) {
        return throwable instanceof UrlLoader.HttpException && ((UrlLoader.HttpException) throwable).getStatusCode() == 304;
    }

    public static File getETagsCacheDirectory() throws IOException {
        // ETags live in the event's permanent dir, outside the cache dir that the system may
        // clear.
        return getInternalEventPermanentDir();
    }

    public static File getInternalEventCacheDir() throws IOException {
        return getInternalEventCacheDir(app.getActiveEvent());
    }

    public static File getInternalEventCacheSubDir(String subDirName) throws IOException {
        return createSubDir(subDirName, getInternalEventCacheDir());
    }

    public static File getInternalEventPermanentDir() throws IOException {
        return getInternalEventPermanentDir(app.getActiveEvent());
    }

    public static File getInternalEventPermanentSubDir(String sudDirName) throws IOException {
        return createSubDir(sudDirName, getInternalEventPermanentDir());
    }

    public static File getInternalEventCacheDir(PrireRoEvent event) throws IOException {
        if (event == null) {
            throw new IOException("Unable to create event cache dir, event is null");
        }
        // A per-event folder under the app cache dir. Only this one level is created here.
        File dir = new File(app.getCacheDir(), MeDoc.getEventUniqueCacheDirName(event));
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                throw new IOException("Unable to create event cache dir: " + dir);
            }
        }
        return dir;
    }

    public static File getInternalEventPermanentDir(PrireRoEvent event) throws IOException {
        if (event == null) {
            throw new IOException("Unable to create event permanent dir, event is null");
        }
        // Context.getDir creates the folder if needed, under the app's private data dir rather
        // than the cache dir.
        return app.getDir(MeDoc.getEventUniqueCacheDirName(event), Context.MODE_PRIVATE);
    }

}
