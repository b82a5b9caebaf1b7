/*
 * Gives each constant its own folder of reactive cache, and each event keeps its own cache per
 * folder. The call chain is readCacheIfFail(requestId) to getCacheProvider(requestId), to the
 * active event's cache, to a provider keyed by the request id. The active event is looked up when
 * these methods are called, not when the returned Single is subscribed. A wrapped Single stores
 * every successful value under its key and falls back to the stored value when it fails.
 */
package com.prirero.android.functions;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import io.reactivecache2.Provider;
import io.reactivecache2.ReactiveCache;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;

public enum RxCache {

    /**
     * Each constant's string is the folder name passed to PrireRoEvent.getReactiveCache.
     */
    Activation("rx-cache-instant-activation"),
    Scripts("rx-cache-app-scripts");

    private final String cacheFolderName;

    RxCache(String cacheFolderName) {
        this.cacheFolderName = cacheFolderName;
    }

    private PrireRoEvent getActiveEvent() {
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    private ReactiveCache getReactiveCache(PrireRoEvent event) {
        return event.getReactiveCache(cacheFolderName);
    }

    /**
     * Clears every entry in this folder, but only for the event that is active at call time.
     */
    public Completable evict() {
        return getReactiveCache(getActiveEvent()).evictAll();
    }

    public <T> Provider<T> getCacheProvider(String requestId, ReactiveCache reactiveCache) {
        return reactiveCache.<T>provider().withKey(requestId);
    }

    public <T> SingleTransformer<T, T> readCacheIfFail(Provider<T> provider) {
        return single -> readCacheOnFailSingle(single, provider);
    }

    public <T> Single<T> readCacheOnFailSingle(Single<T> single, Provider<T> provider) {
        // replace() writes each successful emission into the cache, and on any upstream error the
        // Single switches to reading the stored value for the same key.
        return single.compose(provider.replace()).onErrorResumeNext(provider.read());
    }

    public <T> Provider<T> getCacheProvider(String requestId, PrireRoEvent prireRoEvent) {
        return getCacheProvider(requestId, getReactiveCache(prireRoEvent));
    }

    public <T> SingleTransformer<T, T> readCacheIfFail(String requestId) {
        return readCacheIfFail(getCacheProvider(requestId));
    }

    public <T> Provider<T> getCacheProvider(String requestId) {
        // The shortest overload, which resolves the active event and then its cache for this
        // folder.
        return getCacheProvider(requestId, getActiveEvent());
    }
}
