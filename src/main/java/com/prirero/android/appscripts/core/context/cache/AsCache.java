/*
 * Exposes one script cache: keyed values live in the RxCache script providers, and URIs can be
 * downloaded into files. Keyed put and remove block on the cache provider, so put does its work on
 * a background worker and reports through a callback. File caching builds a JsCacheParams from the
 * script options; CacheFileHelper then drives it, calling its success, failure and update hooks.
 * Each hook wraps the result as a script cache-result adapter and triggers the matching pending
 * script callback.
 */
package com.prirero.android.appscripts.core.context.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult;
import com.prirero.android.appscripts.core.context.cache.cacheresult.RxCacheResult;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.functions.RxCache;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.PrireRoLog;

import io.reactivecache2.Provider;
import io.reactivex.Single;

import java.util.Map;

/**
 * Access to local file and memory cache for script programs.
 */
@SuppressWarnings({"PMD.TooManyMethods", "REDUNDANT_MODIFIER"})
public class AsCache extends JsAwareObject {

    private static final long serialVersionUID = 8776402931262493500L;

    private static final String TAG = AsCache.class.getSimpleName();

    // Filled in by initialize from the chosen cache type; the other methods shown here go through
    // RxCache providers instead.
    private DiskCache diskCache;

    // Carries the script options and callbacks into CacheFileHelper and turns its results into
    // script callback calls.
    public static class JsCacheParams implements CacheFileHelper.CacheParams<Single<String>> {

        private static final String URI_TO_CACHE = "uri";
        private static final String CACHE_RESULT = "cacheResult";
        private static final String COMPLETED_WITH_LOADING_UI = "completedWithLoadingUi";
        private static final String LOADING_TITLE_KEY = "loading_title";
        private static final String SHOW_LOADING_SCREEN_KEY = "show_loading_screen";

        private final String uriToCache;
        private final AsPendingFunction onFileCallBack;
        private final AsPendingFunction fileUpdatedCallBack;
        private boolean showLoadingIndicator;
        private String loadingTitle;

        public JsCacheParams(@Nullable Map options, AsPendingFunction onFileCallBack, AsPendingFunction fileUpdatedCallBack) throws RuntimeException {

            // A null options map throws a VerifyException, which is a RuntimeException, so
            // cacheToFile catches it and reports it to the download callback.
            Verify.verifyNotNull(options);
            uriToCache = CouchTyper.toString(options.get(URI_TO_CACHE));
            this.onFileCallBack = onFileCallBack;
            this.fileUpdatedCallBack = fileUpdatedCallBack;

            try {
                // An unreadable flag is only logged, and the indicator stays at its default of
                // false.
                showLoadingIndicator = CouchTyper.toBoolean(options.get(SHOW_LOADING_SCREEN_KEY));
            } catch (RuntimeException rex) {
                PrireRoLog.e(TAG, "Unable to read show_loading_screen", rex);
            }

            try {
                // When the title cannot be read the error is logged and the title stays null.
                loadingTitle = CouchTyper.toString(options.get(LOADING_TITLE_KEY));
            } catch (RuntimeException rex) {
                PrireRoLog.e(TAG, "Unable to read loading_title", rex);
            }
        }

        private JsEngine<?, ?> getJsEngine() {
            return JsEngine.getInstance();
        }

        @Override
        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        @Override
        public String getLoadingTitle() {
            return loadingTitle;
        }

        @Override
        public String getUriToCache() {
            return uriToCache;
        }

        @Override
        public void onSuccess(Single<String> source, boolean withLoadingUi) {

            RxCacheResult cacheResult = RxCacheResult.Companion.from(source, uriToCache);
            JsObjectAdapter<AsCacheResult> jsAdapter = getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
            // The download callback gets a null error and a map holding the result adapter and
            // whether a loading UI was shown.
            onFileCallBack.trigger(null, ImmutableMap.of(CACHE_RESULT, jsAdapter, COMPLETED_WITH_LOADING_UI, withLoadingUi));
        }

        @Override
        public void onFail(Throwable exception, boolean withLoadingUi) {

            // Failures reach only the download callback, with the exception as its sole argument;
            // the loading-UI flag is not passed on.
            onFileCallBack.trigger(exception);
        }

        @Override
        public void onUpdate(Single<String> stringSingle) {
            RxCacheResult cacheResult = RxCacheResult.Companion.from(stringSingle, uriToCache);
            JsObjectAdapter<AsCacheResult> jsAdapter = getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
            // Updates go to the separate update callback, whose map has only the cache result.
            fileUpdatedCallBack.trigger(null, ImmutableMap.of(CACHE_RESULT, jsAdapter));
        }
    }

    public void initialize(CacheFileHelper.CacheType cacheType) {
        this.diskCache = cacheType.getDiskCache();
    }

    @VisibleForTesting
    @NonNull
    public AsCacheResult getCacheResult(@NonNull String uriToCache) {
        // Builds a result directly from the key, without a worker; get uses it for non-null keys.
        return RxCacheResult.Companion.from(uriToCache);
    }

    public JsObjectAdapter<AsCacheResult> get(@Nullable String cacheKey) {
        // A null key returns null to the script instead of an adapter.
        if (cacheKey == null) return null;
        AsCacheResult cacheResult = getCacheResult(cacheKey);
        return getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
    }

    /**
     * Puts jsObject with cacheKey-key in cache
     *
     * @param cacheKey String key
     * @param toPut any Object
     * @param callBackFunction - Function called with the error map, or null on success
     */
    public void put(@Nullable String cacheKey, @Nullable Object toPut, final @NonNull AsFunction callBackFunction) {
        // A null key returns at once and the callback is never called.
        if (cacheKey == null) return;
        executeAppScriptsWorkers(() -> {
            ImmutableMap<String, String> errorMap = null;
            if (toPut != null) { // not null so put in cache under cacheKey

                Provider cacheProvider = RxCache.Scripts.getCacheProvider(cacheKey);
                Single jsonObjectSingle = Single.just(toPut)
                        .compose(cacheProvider.replace());
                try {
                    jsonObjectSingle.blockingGet();
                } catch (Exception e) {
                    errorMap = toErrorMap(e);
                }
            } else {
                // Putting null removes the key, and the callback still gets a null error.
                remove(cacheKey);
            }
            return toArray(errorMap);
        }, callBackFunction);
    }

    /**
     * Removes object in cache at cacheKey key
     *
     * @param cacheKey String key
     * @return if removed by checking if null
     */
    public boolean remove(@Nullable String cacheKey) {
        if (cacheKey == null) return false;

        // Eviction blocks the calling thread; the result is true only when the evict result is
        // null, and a null key returns false without touching the cache.
        return RxCache.Scripts.getCacheProvider(cacheKey).evict().blockingGet() == null;
    }


    public void cacheUri(@Nullable Map options, @NonNull AsFunction callbackFunction, @NonNull AsFunction onFileCallBack) {
        // Only queues the work; the callable later calls cacheToFile on the worker with these
        // callbacks and options.
        executeAppScriptsWorkers(new CacheUriCallable(this, callbackFunction, onFileCallBack, options));
    }

    public void cacheToFile(@NonNull AsFunction onFileDownloaded, @NonNull AsFunction onFileUpdated, @Nullable Map options) throws Exception {

        // Both script callbacks are wrapped as pending functions before any work begins, so an
        // error during setup can still be reported through the first one.
        AsPendingFunction asPendingFunction = toPendingFunction(onFileDownloaded);
        AsPendingFunction asUpdatePendingFunction = toPendingFunction(onFileUpdated);

        try {
            final JsCacheParams jsCacheParams = new JsCacheParams(options, asPendingFunction, asUpdatePendingFunction);
            // The provider is keyed by a hash of the URI rather than the raw URI; for example, two
            // options maps with the same "uri" share a provider.
            final String hashedKey = UrlCacher.urlToCacheKey(jsCacheParams.getUriToCache());
            CacheFileHelper.cache(jsCacheParams, RxCache.Scripts.getCacheProvider(hashedKey));
        } catch (RuntimeException rex) {
            PrireRoLog.e(TAG, "Unable to cacheUri: ", rex);
            asPendingFunction.trigger(rex);
        }
    }

}
