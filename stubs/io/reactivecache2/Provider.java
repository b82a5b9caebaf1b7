// A stand-in for ReactiveCache's Provider (io.reactivecache2), which is not served: the Rx view of
// one key of a ReactiveCache.
package io.reactivecache2;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.rx_cache2.RxCacheException;

public class Provider<T> {
    private final ReactiveCache cache;
    private final String key;

    Provider(ReactiveCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    /**
     * The cached value; fails with {@link RxCacheException} when the key holds none.
     */
    @SuppressWarnings("unchecked")
    public Single<T> read() {
        return Single.fromCallable(() -> {
            Object value = cache.get(key);
            if (value == null) {
                throw new RxCacheException("The cache has no data for the key " + key);
            }
            return (T) value;
        });
    }

    /**
     * Stores what the loader emits under the key, replacing the old value, and passes it on. A
     * loader error leaves the cache as it was and is passed on.
     */
    public SingleTransformer<T, T> replace() {
        return loader -> loader.flatMap(value -> Single.fromCallable(() -> {
            cache.put(key, value);
            return value;
        }));
    }

    /**
     * Emits the cached value when the key holds one; else subscribes to the loader, stores what it
     * emits and passes it on.
     */
    public SingleTransformer<T, T> readWithLoader() {
        return loader -> read().onErrorResumeNext(error -> {
            if (error instanceof RxCacheException) {
                return loader.compose(replace());
            }
            return Single.error(error);
        });
    }

    /** Removes the value stored under the key. */
    public Completable evict() {
        return Completable.fromAction(() -> cache.remove(key));
    }
}
