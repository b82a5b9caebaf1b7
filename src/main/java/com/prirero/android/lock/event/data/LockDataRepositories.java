/*
 * Static factory for lock repositories. Each call checks the service for null and builds a new
 * InDbLockRepository, so no instance or cache is shared between callers.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

public class LockDataRepositories {

    private LockDataRepositories() {
    }

    public synchronized static LockDataRepository getInSettingsDocEventLockInstance(@NonNull LockDataServiceApi lockDataServiceApi) {
        Preconditions.checkNotNull(lockDataServiceApi);
        return new InDbLockRepository(lockDataServiceApi);
    }
}
