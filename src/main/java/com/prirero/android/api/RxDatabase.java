package com.prirero.android.api;

import io.reactivex.Single;

/**
 * A database that reads documents reactively.
 */
public interface RxDatabase {

    /**
     * Reads the document with the given id and maps it to the given type.
     */
    <T> Single<T> getR(Class<T> type, String id);
}
