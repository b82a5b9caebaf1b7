/*
 * Decorates a remote RxDatabase. Each getR call is forwarded to it, and the resulting Single
 * passes through the RxCache activation readCacheIfFail transformer, keyed by the same id.
 */
package com.prirero.android.api;

import com.prirero.android.functions.RxCache;

import io.reactivex.Single;

public class CacheIfErrorRxDatabase implements RxDatabase {

    private final RxDatabase adapteeRemoteRxDb;

    public CacheIfErrorRxDatabase(RxDatabase adapteeRemoteRxDb) {
        this.adapteeRemoteRxDb = adapteeRemoteRxDb;
    }

    @Override
    public <T> Single<T> getR(Class<T> type, String id) {
        return adapteeRemoteRxDb.getR(type, id)
                .compose(RxCache.Activation.readCacheIfFail(id));
    }
}
